/*
 * Screen-space rain of 70 drops. Each drop moves 1 right and 7 down per update. It restarts at the
 * top with a new x and a new random fall length once it passes its own length.
 */
package Game;

import javax.microedition.lcdui.Graphics;

import Math.Point;

final class Rain extends Entity {

    private int[] xs = new int[70], ys = new int[70], lengths = new int[70];
    private int dx = 1, dy = 7;
    private int width, height;

    public Rain(int width, int height) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < 70; ++i) {
            ys[i] = i * this.height / 70;
            // The x range extends a quarter width left of the screen, so drops drifting right can
            // enter from off screen.
            xs[i]  = GameUtil.nextRandom() % (this.width + (this.width >> 2)) - (this.width >> 2);
            lengths[i] = GameUtil.nextRandom() % this.height;
        }
    }

    public final void update() {
        for (int i = 69; i >= 0; --i) {
            xs[i] += dx;
            ys[i] += dy;
            if (ys[i] > lengths[i]) {
                ys[i] = 0;
                xs[i] = GameUtil.nextRandom() % (width + (width >> 2)) - (width >> 2);
                lengths[i] = GameUtil.nextRandom() % height;
            }
        }
    }

    public final void render(Graphics graphics, int width, int height, Point focus) {
        graphics.setColor(0x005577FF);
        for (int i = 69; i >= 0; --i) {
            // Drops with x at or below 0 are not drawn. The effect ignores focus, so it stays
            // fixed to the screen.
            if (xs[i] > 0)
            graphics.drawLine(
                xs[i], ys[i], xs[i] + 1, ys[i] + 2
            );
        }
    }
}
