/*
 * Static helpers shared by the game classes: fixed-point conversion, vector length and
 * normalisation, world-to-screen projection, a shared random source, ordinal suffixes, image
 * loading and shadowed text drawing.
 */
package Game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import Math.Point;

public final class GameUtil {
   private static Random rnd = new Random();

   // World coordinates are fixed point with 10 fractional bits.
   public static final int fromFixed(int value) {
      return value >> 10;
   }

   public static final int toFixed(int value) {
      return value << 10;
   }

   // Writes the vector scaled to a length of 1024 into result; a zero vector leaves result untouched.
   public static final void normalizeInto(Point vector, Point result) {
      if(vector.x != 0 || vector.y != 0) {
         int length;
         // Above 102400 the length is divided down first so that x * 1024 cannot overflow.
         // Example: (3000, 4000) has length 5500 and gives (558, 744).
         if((length = vectorLength(vector)) > 102400) {
            int scaled = length >> 10;
            result.x = vector.x / scaled;
            result.y = vector.y / scaled;
         } else {
            result.x = vector.x * 1024 / length;
            result.y = vector.y * 1024 / length;
         }
      }
   }

   // Cheap length approximation: (max + |x| + |y|) / 2.
   public static final int vectorLength(Point vector) {
      int absX = vector.x;
      if(absX < 0) {
         absX = -absX;
      }

      int absY = vector.y;
      if(absY < 0) {
         absY = -absY;
      }

      // Addition binds tighter than the shift, so the whole sum is halved: (3, 4) gives (4 + 3 +
      // 4) >> 1 = 5.
      return (absX > absY?absX:absY) + absX + absY >> 1;
   }

   public static final Point toScreen(Point point, int width, int height, Point camera) {
      // The camera point maps to the centre of the screen.
      return new Point(fromFixed(point.x - camera.x) + (width >> 1), fromFixed(point.y - camera.y) + (height >> 1));
   }

   public static final int nextRandom() {
      // Callers take this modulo a table length to pick entries.
      return Math.abs(rnd.nextInt());
   }

   public static final String ordinalSuffix(int number) {
      switch(number) {
      case 1:
         return "st";
      case 2:
         return "nd";
      case 3:
         return "rd";
      default:
         return "th";
      }
   }

   public static final Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static final void drawShadowedText(Graphics graphics, String text, int x, int y, int anchor, int highlight) {
      graphics.setColor(0);
      // A black copy one pixel down and right is drawn first as the shadow; a highlight above zero
      // picks the other text colour.
      graphics.drawString(text, x + 1, y + 1, anchor);
      if(highlight > 0) {
         graphics.setColor(16724787);
      } else {
         graphics.setColor(16755080);
      }

      graphics.drawString(text, x, y, anchor);
   }

   public static final void drawText(Graphics graphics, String text, int x, int y, int anchor) {
      drawShadowedText(graphics, text, x, y, anchor, 0);
   }
}
