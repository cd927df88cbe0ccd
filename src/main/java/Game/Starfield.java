/*
 * Parallax star background of 70 stars. Positions are kept in fixed point with shift 9 bits, so
 * 512 units make one pixel.
 */
package Game;

import javax.microedition.lcdui.Graphics;

import Math.Point;

final class Starfield extends Entity {

    private int[] xs = new int[70], ys = new int[70],
        baseYs = new int[70], vxs = new int[70],
        vys = new int[70], ax = new int[70],
        ay = new int[70], resets = new int[70];
    private static int shift = 9;
    private int width, height;

    public Starfield(int width, int height) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < 70; ++i) {
            ys[i] = i * this.height / 70 << shift;
            xs[i]  = GameUtil.nextRandom() % this.width << shift;
            baseYs[i] = ys[i];
        }
    }

    public final void update() {
        for (int i = 69; i >= 0; --i) {
            ++resets[i];
            if ((resets[i] & 7) == 3) {
                // Every eighth tick each star gets a new random acceleration in -8..7 per axis.
                // Added to velocity, this gives a wandering drift on top of a steady 2 pixels down
                // per tick.
                ax[i] = (GameUtil.nextRandom() & 15) - 8;
                ay[i] = (GameUtil.nextRandom() & 15) - 8;
            }
            vxs[i] += ax[i] << 2;
            vys[i] += ay[i] << 2;
            xs[i] += vxs[i];
            ys[i] += vys[i];
            ys[i] += 1024;
            // respawn a star that drifted too far from its starting row
            if ((ys[i] > baseYs[i] + (height << shift)) ||
                (ys[i] < baseYs[i] - (height << shift - 1))) {
                ++resets[i];
                ys[i] = (GameUtil.nextRandom() & 255) << shift;
                xs[i] = (GameUtil.nextRandom() & 255) << shift;
                baseYs[i] = ys[i];
                vxs[i] = 0;
                vys[i] = 0;
            }
        }
    }

    public final void render(Graphics graphics, int width, int height, Point focus) {
        Point u;
        int x, y;

        u = GameUtil.toScreen(new Point(0, 0), width, height, focus);
        // The field origin is halved for parallax. Odd stars halve it again, so they scroll at a
        // quarter speed. The & 255 wraps every star into a 256-pixel tile.
        x = u.x >> 1;
        y = u.y >> 1;
        graphics.setColor(0x00FFFFFF);
        for (int i = 69; i >= 0; --i) {
            graphics.fillRect(
                (((xs[i] >> shift) + (x >> (i & 1))) & 255) - 1,
                (((ys[i] >> shift) + (y >> (i & 1))) & 255) - 1,
                2, 2
            );
        }
    }
}
