/*
 * Builds a commentary line for the last play from state the caller sets: yards gained, whether a
 * pass was thrown, an outcome code, a style and a name index. The name lists and phrase tables are
 * read from resources once and kept in static fields that every instance shares. getLine picks a
 * phrase table and a name from that state, fills a random template and caches the wrapped result.
 * reset must run before the state for a new play is set, or the old line keeps being returned.
 */
package Game;

import javax.microedition.lcdui.Font;
import Util.TextWrapper;
import Util.ResourceReader;

final class Announcer {
   private int style = 1;
   private int nameIndex = 3;
   private boolean passThrown = false;
   private int outcome = 0;
   private int yards = 0;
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
      // nameList doubles as the loaded flag, and all tables are filled in the same pass, so later
      // instances skip the resource reads.
      if(nameList == null) {
         // Rows 0 to 4 of the names table are the player names, the nicknames and three team name
         // lists. getLine indexes each by nameIndex, so every row needs more than nameIndex
         // entries.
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
      // Outcome 3 is neither 1 nor 2, so a thrown pass with no gain falls to the last branch of
      // getLine until setOutcome is called.
      this.outcome = 3;
      this.passThrown = false;
      this.yards = 0;
      this.cachedLine = null;
   }

   public final void setNameIndex(int nameIndex) {
      this.nameIndex = nameIndex;
   }

   public final void setStyle(int style) {
      this.style = style;
   }

   public final void setPassThrown() {
      this.passThrown = true;
   }

   public final void setOutcome(int outcome) {
      this.outcome = outcome;
   }

   public final void setYards(int yards) {
      this.yards = yards;
   }

   // Replaces '*' with the name and '#' with the number, then wraps the first line to the screen width.
   private static String[] fillTemplate(String[] template, String name, int number) {
      String[] lines = new String[template.length];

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

      return TextWrapper.wrapText(lines[0], Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 120);
   }

   public final String[] getLine() {
      if(this.cachedLine == null) {
         String name = "";
         String[][] phrases;
         // Example: yards 7 with a pass and style 0 picks a random team row and goodPlayPhrases.
         // Yards -3 without a pass uses nameList and badPhrases and prints 3.
         if(this.yards > 0) {
            if(this.passThrown) {
               name = this.style == 0?teamNames[GameUtil.nextRandom() % 3][this.nameIndex]:nicknames[this.nameIndex];
               phrases = this.style == 0?goodPlayPhrases:goodPhrases;
            } else {
               name = nameList[this.nameIndex];
               phrases = goodPhrases;
            }
         } else if(!this.passThrown) {
            phrases = badPhrases;
            name = nameList[this.nameIndex];
         } else {
            String[][] candidates;
            int choice;
            if(this.outcome == 1) {
               candidates = badPlayPhrases;
               // The first two entries of badPlayPhrases take the player name; later entries take
               // a team name or nickname, drawn with a second random number.
               if((choice = GameUtil.nextRandom() % candidates.length) < 2) {
                  name = nameList[this.nameIndex];
               } else {
                  name = this.style == 0?teamNames[GameUtil.nextRandom() % 3][this.nameIndex]:nicknames[this.nameIndex];
               }

               // With outcome 1 the number inserted is minus the yards.
               this.cachedLine = fillTemplate(candidates[choice], name, -this.yards);
               return this.cachedLine;
            }

            if(this.outcome == 2) {
               // name is still empty here, so any '*' in an idea phrase is dropped.
               phrases = ideaPhrases;
            } else {
               name = this.style == 0?teamNames[GameUtil.nextRandom() % 3][this.nameIndex]:nicknames[this.nameIndex];
               phrases = this.style == 0?badPlayPhrases:badPhrases;
            }
         }

         // The chosen table must not be empty, since its length is the modulus.
         return this.cachedLine = fillTemplate(phrases[GameUtil.nextRandom() % phrases.length], name, Math.abs(this.yards));
      } else {
         return this.cachedLine;
      }
   }
}
