/*
 * A single shared play-selection screen. Keys move through five running or four passing plays,
 * switch category or flip the current play, and paint draws the chosen schematic with its marks,
 * scroll bar, down and yards left. Selection state is static, so it survives between uses of the
 * instance. selected indexes the Play list, the preloaded schematic images and the mark table
 * alike, and getPlay returns the play it names.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import Util.SpriteImage;
import Util.ResourceReader;

final class PlaySelector implements InputHandler {
   /**
    * Running plays come first, then passing; the counts add up to the nine schematic images.
    */
   private static final int[] playCounts = new int[]{5, 4};
   /**
    * selectedIndex is the position within the category; selected is the index in the combined
    * list.
    */
   private static int selectedIndex = 0;
   private static int category = 0;
   private static int selected = 0;
   private SpriteImage markSheet = new SpriteImage("/smarks.png");
   private SpriteImage playImage;
   /**
    * One row per play, holding alternating x and y pixel offsets for the marks.
    */
   private int[][] markOffsets;
   private static SpriteImage decorImage;
   private static PlaySelector instance;
   private static SpriteImage[] schematicImages = new SpriteImage[9];

   public static final PlaySelector getInstance() {
      if(instance == null) {
         instance = new PlaySelector();
      }

      return instance;
   }

   private PlaySelector() {
      // Each cell goes through Integer.parseInt, so a non-numeric cell throws during construction.
      String[][] table = ResourceReader.readTable("/sch/mc");
      this.markOffsets = new int[table.length][];

      for(int row = 0; row < table.length; ++row) {
         this.markOffsets[row] = new int[table[row].length];

         for(int column = 0; column < table[row].length; ++column) {
            this.markOffsets[row][column] = Integer.parseInt(table[row][column]);
         }
      }

      this.refreshImages();
   }

   private void refreshImages() {
      // The image is one of the preloaded schematics; decorImage is loaded lazily and then kept.
      this.playImage = schematicImages[selected];
      if(decorImage == null) {
         decorImage = new SpriteImage("/a.gif");
      }

   }

   public final boolean handleInput(int key, int state) {
      // Only state 0 acts; other states are consumed without change.
      if(state == 1) {
         return true;
      } else {
         switch(key) {
         case 0:
            --selectedIndex;
            break;
         case 1:
            ++selectedIndex;
            break;
         case 2:
            // Switching category keeps selectedIndex, and the wrap below resets it when it is out
            // of range. Example: index 4 of the running plays becomes 0 in the passing list of
            // four.
            category = 0;
            break;
         case 3:
            category = 1;
            break;
         case 4:
            Play.byIndex(selected).toggle();
            break;
         case 101:
            // Key 101 is the only key reported as not handled.
            return false;
         default:
            return true;
         }

         if(selectedIndex < 0) {
            // Stepping below 0 wraps to the last play of the category; stepping past the end wraps
            // to 0.
            selectedIndex = playCounts[category] - 1;
         } else if(selectedIndex >= playCounts[category]) {
            selectedIndex = 0;
         }

         // Passing plays follow the running plays in the shared list.
         if(category == 0) {
            selected = selectedIndex;
         } else {
            selected = selectedIndex + playCounts[0];
         }

         this.refreshImages();
         return true;
      }
   }

   public final void paint(Graphics graphics, int width, int height, int down, int yardsLeft) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(12114431);
      // Subtraction binds tighter than the shift, so this centres the image horizontally.
      int left = width - this.playImage.getWidth() >> 1;
      int iconSize = decorImage.getHeight();
      String text = category == 0?"Running":"Passing";
      graphics.drawString(text + " plays", width >> 1, 19, Graphics.TOP | Graphics.HCENTER);
      // decorImage is a strip of square iconSize cells. Running draws cell 1 to the right of the
      // image, and passing draws cell 0 to the left of it.
      if(category == 0) {
         decorImage.drawRegion(graphics, left + this.playImage.getWidth(), 18, iconSize, 0, iconSize, iconSize);
      } else if(category == 1) {
         decorImage.drawRegion(graphics, left - iconSize, 18, 0, 0, iconSize, iconSize);
      }

      graphics.drawString(Play.byIndex(selected).getTitle(), 5, 55, Graphics.TOP | Graphics.LEFT);
      text = down + GameUtil.ordinalSuffix(down) + " down";
      graphics.drawString(text, 5, height - 40, Graphics.TOP | Graphics.LEFT);
      text = yardsLeft + "y left";
      graphics.drawString(text, 5, height - 24, Graphics.TOP | Graphics.LEFT);
      // The flip is stored on the play, so the shared image is brought into line before drawing.
      if(Play.byIndex(selected).isFlipped() != this.playImage.getFlipped()) {
         this.playImage.toggleFlipped();
      }

      this.playImage.draw(graphics, left, 75);
      this.drawMarks(graphics, width, height, left, 75, this.playImage);
      decorImage.drawRegion(graphics, left + this.playImage.getWidth(), 75, 2 * iconSize, 0, iconSize, iconSize);
      decorImage.drawRegion(graphics, left + this.playImage.getWidth(), 75 + this.playImage.getHeight() - iconSize, 3 * iconSize, 0, iconSize, iconSize);
      // Scroll bar showing the position within the current category.
      graphics.setColor(5806576);
      // The bar moves over the column height less its own 15 pixels and two end icons. Example:
      // height 100, iconSize 10 and index 2 of the four passing plays give 65 * 2 / 3 = 43.
      int barY = selectedIndex * (this.playImage.getHeight() - 15 - 2 * iconSize) / (playCounts[category] - 1);
      graphics.fillRect(left + this.playImage.getWidth(), 75 + barY + iconSize, iconSize, 15);
      graphics.setColor(12114431);
      // These lines outline the bar column and separate its top and bottom icon cells.
      graphics.drawLine(left + this.playImage.getWidth(), 75, left + this.playImage.getWidth(), 75 + this.playImage.getHeight());
      graphics.drawLine(left + this.playImage.getWidth() + iconSize, 75, left + this.playImage.getWidth() + iconSize, 75 + this.playImage.getHeight());
      graphics.drawLine(left + this.playImage.getWidth(), 75, left + this.playImage.getWidth() + iconSize, 75);
      graphics.drawLine(left + this.playImage.getWidth(), 75 + this.playImage.getHeight(), left + this.playImage.getWidth() + iconSize, 75 + this.playImage.getHeight());
      graphics.drawLine(left + this.playImage.getWidth(), 75 + iconSize, left + this.playImage.getWidth() + iconSize, 75 + iconSize);
      graphics.drawLine(left + this.playImage.getWidth(), 75 + this.playImage.getHeight() - iconSize, left + this.playImage.getWidth() + iconSize, 75 + this.playImage.getHeight() - iconSize);
      // Horizontal rules below and above the schematic.
      graphics.drawLine(5, 75 + this.playImage.getHeight() + 3, width - 5, 75 + this.playImage.getHeight() + 3);
      graphics.drawLine(5, 72, width - 5, 72);
      graphics.setColor(16777215);
      graphics.drawString("Select Play", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
   }

   private void drawMarks(Graphics graphics, int width, int height, int originX, int originY, SpriteImage image) {
      boolean flipped = image.getFlipped();
      int[] offsets = new int[this.markOffsets[selected].length];

      // Even entries are x offsets and get mirrored when the play is flipped.
      for(int index = offsets.length - 1; index >= 0; --index) {
         // Example: with image width 80, a mark at x 20 is drawn at 60 when flipped.
         offsets[index] = flipped && (index & 1) == 0?image.getWidth() - this.markOffsets[selected][index]:this.markOffsets[selected][index];
      }

      // markSheet holds four equal frames side by side, and each mark is centred on its offset.
      int markWidth = this.markSheet.getWidth() / 4;
      int markHeight = this.markSheet.getHeight();
      // Passing plays use the first six offsets for three marks and running plays the first four
      // for two, so each row needs at least that many entries.
      if(category == 1) {
         this.markSheet.drawRegion(graphics, originX - markWidth / 2 + offsets[0], originY - markHeight / 2 + offsets[1], markWidth, 0, markWidth, markHeight);
         this.markSheet.drawRegion(graphics, originX - markWidth / 2 + offsets[2], originY - markHeight / 2 + offsets[3], 0, 0, markWidth, markHeight);
         this.markSheet.drawRegion(graphics, originX - markWidth / 2 + offsets[4], originY - markHeight / 2 + offsets[5], 2 * markWidth, 0, markWidth, markHeight);
      } else if(category == 0) {
         this.markSheet.drawRegion(graphics, originX - markWidth / 2 + offsets[0], originY - markHeight / 2 + offsets[1], markWidth, 0, markWidth, markHeight);
         this.markSheet.drawRegion(graphics, originX - markWidth / 2 + offsets[2], originY - markHeight / 2 + offsets[3], 2 * markWidth, 0, markWidth, markHeight);
      }

   }

   public final Play getPlay() {
      return Play.byIndex(selected);
   }

   static {
      for(int index = 0; index < schematicImages.length; ++index) {
         // Loaded once per class, one schematic per play index.
         schematicImages[index] = SpriteImage.create("/sch/" + index + ".png", 1);
      }

   }
}
