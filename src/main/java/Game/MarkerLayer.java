/*
 * Draws up to five tracked units as coloured marker icons on a single shared layer. setMarker
 * fills slot type, which must be 0 to 4, and clear empties all slots. paint places each marker 18
 * pixels above its unit and pulls off-screen markers onto the screen border.
 */
package Game;

import javax.microedition.lcdui.Graphics;

import Math.Point;
import Util.SpriteImage;

final class MarkerLayer {

    private Unit[] markers = new Unit[5];
    private SpriteImage markSprite = new SpriteImage("/marks.gif");
    private static MarkerLayer instance;

    public final static MarkerLayer getInstance() {
        if (instance == null) instance = new MarkerLayer();
        return instance;
    }

    private MarkerLayer() {}

    public final void setMarker(Unit unit, int type) {
        markers[type] = unit;
    }

    public final void clear() {
        for (int i = markers.length - 1; i >= 0; --i)
            markers[i] = null;
    }

    public final void paint(Graphics g, int width, int height, Point focus) {
        Unit u;
        Point p;
        int x, y;
        for (int i = markers.length - 1; i >= 0; --i) {
            if ((u = markers[i]) != null) {
                p = GameUtil.toScreen(u.getPosition(), width, height, focus);
                x = p.x;
                y = p.y - 18;
                // project markers above the screen onto its top edge
                if (y < (1 + 5)) {
                    // This is true only when the point is above both screen diagonals. The line
                    // from the screen centre through the point is then cut at the top margin.
                    if (y * width < x * height  && y * width < height * (width - x)) {
                        x = (width >> 1) + ((height >> 1) - (1 + 5)) * (x - (width >> 1)) / ((height >> 1) - y);
                        y = (1 + 5);
                    }
                }
                // Both coordinates are clamped to stay 6 pixels inside every edge, so the 13-pixel
                // icon stays fully visible.
                if      (y > height - (1 + 5)) y = height - (1 + 5);
                else if (y < (1 + 5)) y = (1 + 5);
                if      (x > width - (1 + 5)) x = width - (1 + 5);
                else if (x < (1 + 5)) x = (1 + 5);
                int dx = ((width >> 1) - x);
                int dy = ((height >> 1) - y);
                if (dx < 0) dx = -dx;
                if (dy < 0) dy = -dy;
                // t grows with distance from the screen centre: dx 40, dy 30 gives 110, the colour
                // (110, 145, 145). The shifts clear the low bit, and t is capped at 255, which
                // gives pure red.
                int t = (dx > dy ? dx : dy) + dx + dy;
                t >>= 1;
                t <<= 1;
                t = t > 255 ? 255 : t;
                g.setColor( t, 255 - t, 255 - t);
                g.fillRect(x - (1 + 5) - 1, y - (1 + 5) - 1, 13 + 2, 13 + 2);
                // Lower slots are drawn last, so they overlap higher ones.
                markSprite.drawRegion(g, x - (1 + 5), y - (1 + 5), i * 13, 0, 13, 13);
            }
        }
    }
}
