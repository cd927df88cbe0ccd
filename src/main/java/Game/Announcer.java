package Game;

import javax.microedition.lcdui.Font;
import Util.TextWrapper;
import Util.ResourceReader;

final class Announcer {
   private int style = 1;
   private int phraseIndex = 3;
   private boolean active = false;
   private int urgency = 0;
   private int delay = 0;
   private static String[] nameList;
   private static String[] nicknames;
   private static String[][] teamNames = new String[3][];
   private static String[][] goodPhrases;
   private static String[][] badPhrases;
   private static String[][] goodPlayPhrases;
   private static String[][] badPlayPhrases;
   private static String[][] ideaPhrases;
   private String[] cachedLine = null;

   public Announcer() {
      this.loadPhrases();
   }

   private void loadPhrases() {
      // The phrase tables are static and read on first use only.
      if(nameList == null) {
         String[][] table = ResourceReader.readTable("/names");
         nameList = table[0];
         nicknames = table[1];
         teamNames[0] = table[2];
         teamNames[1] = table[3];
         teamNames[2] = table[4];
         goodPhrases = ResourceReader.readTableWithSeparators("/rg", '$', '\n');
         badPhrases = ResourceReader.readTableWithSeparators("/rb", '$', '\n');
         goodPlayPhrases = ResourceReader.readTableWithSeparators("/pg", '$', '\n');
         badPlayPhrases = ResourceReader.readTableWithSeparators("/pb", '$', '\n');
         ideaPhrases = ResourceReader.readTableWithSeparators("/pi", '$', '\n');
      }
   }

   public final void reset() {
      this.urgency = 3;
      this.active = false;
      this.delay = 0;
      this.cachedLine = null;
   }

   public final void setPhraseIndex(int phraseIndex) {
      this.phraseIndex = phraseIndex;
   }

   public final void setStyle(int style) {
      this.style = style;
   }

   public final void activate() {
      this.active = true;
   }

   public final void setUrgency(int urgency) {
      this.urgency = urgency;
   }

   public final void setDelay(int delay) {
      this.delay = delay;
   }

   // Replaces '*' with the name and '#' with the number, then wraps the first line to the screen width.
   private static String[] fillTemplate(String[] template, String name, int number) {
      String[] lines = new String[template.length];

      // Every template line is filled, but only the first is wrapped and returned.
      for(int line = lines.length - 1; line >= 0; --line) {
         StringBuffer buffer = new StringBuffer();
         int length = template[line].length();

         for(int pos = 0; pos != length; ++pos) {
            char current;
            if((current = template[line].charAt(pos)) == '*') {
               buffer.append(name);
            } else if(current == '#') {
               buffer.append(number);
            } else {
               buffer.append(current);
            }
         }

         lines[line] = buffer.toString();
      }

      // Wraps to 120 pixels in the font built from these style arguments.
      return TextWrapper.wrapText(lines[0], Font.getFont(0, 1, 8), 120);
   }

   public final String[] getLine() {
      // The line stays fixed until reset, so repeated calls during one display keep the same text.
      if(this.cachedLine == null) {
         String name = "";
         Object placeholder = null;
         String[][] phrases;
         if(this.delay > 0) {
            if(this.active) {
               // Picks one of three team-name columns at random for the same phrase index.
               name = this.style == 0?teamNames[GameUtil.nextRandom() % 3][this.phraseIndex]:nicknames[this.phraseIndex];
               phrases = this.style == 0?goodPlayPhrases:goodPhrases;
            } else {
               name = nameList[this.phraseIndex];
               phrases = goodPhrases;
            }
         } else if(!this.active) {
            phrases = badPhrases;
            name = nameList[this.phraseIndex];
         } else {
            String[][] candidates;
            int choice;
            if(this.urgency == 1) {
               candidates = badPlayPhrases;
               // The first two bad-play phrases use the plain name; later ones use the team name
               // or nickname.
               if((choice = GameUtil.nextRandom() % candidates.length) < 2) {
                  name = nameList[this.phraseIndex];
               } else {
                  name = this.style == 0?teamNames[GameUtil.nextRandom() % 3][this.phraseIndex]:nicknames[this.phraseIndex];
               }

               // With urgency 1 the number inserted is minus the delay.
               this.cachedLine = fillTemplate(candidates[choice], name, -this.delay);
               return this.cachedLine;
            }

            if(this.urgency == 2) {
               phrases = ideaPhrases;
            } else {
               name = this.style == 0?teamNames[GameUtil.nextRandom() % 3][this.phraseIndex]:nicknames[this.phraseIndex];
               phrases = this.style == 0?badPlayPhrases:badPhrases;
            }
         }

         return this.cachedLine = fillTemplate(phrases[GameUtil.nextRandom() % phrases.length], name, Math.abs(this.delay));
      } else {
         return this.cachedLine;
      }
   }
}
