/*
 * Base for game objects that update each tick and draw relative to a camera.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import Math.Point;

abstract class Entity {
   public abstract void update();

   public abstract void render(Graphics graphics, int width, int height, Point camera);
}
