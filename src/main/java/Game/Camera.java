/*
 * Keeps a camera centre in fixed-point world coordinates that eases toward a point and stays at
 * least Arena.scale * 8 inside the arena edges.
 */
package Game;

import Math.Point;

final class Camera {
   private int posX;
   private int posY;

   public Camera(Point position) {
      this.setPosition(position);
   }

   public final void setPosition(Point position) {
      this.posX = position.x;
      this.posY = position.y;
      this.clampToBounds();
   }

   public final Point getPosition() {
      return new Point(this.posX, this.posY);
   }

   // Moves one eighth of the way toward the given point.
   public final void follow(Point position) {
      // Example: posX 0 following x 800 gives (0 + 800) >> 3 = 100, before clamping.
      this.posX = (this.posX * 7 + position.x) >> 3;
      this.posY = (this.posY * 7 + position.y) >> 3;
      this.clampToBounds();
   }

   private void clampToBounds() {
      int border;
      // Clamping runs after every move, so both setPosition and follow stay inside the border.
      if(this.posX < (border = Arena.scale * 8)) {
         this.posX = border;
      } else if(this.posX > Arena.width - border) {
         this.posX = Arena.width - border;
      }

      if(this.posY < border) {
         this.posY = border;
      } else if(this.posY > Arena.height - border) {
         this.posY = Arena.height - border;
      }

   }
}
