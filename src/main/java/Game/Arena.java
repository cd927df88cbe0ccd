/*
 * Builds and draws the playing field. The constructor loads shared sprites once, takes colour,
 * frame and an optional weather Entity from the static mode, then paints the whole field into a
 * static off-screen buffer. Each frame, paintView copies that buffer to the screen position of the
 * field origin and draws the focus line. paintEntities then adds the end panels and the effect on
 * top, and update advances the effect.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Math.Point;
import Util.SpriteImage;

final class Arena {

    /**
     * The field is 54 by 120 world units, held in the fixed-point units of GameUtil.toFixed. The
     * point tests and getters compare against these, and the drawing code converts them back with
     * fromFixed.
     */
    public final static int   scale = GameUtil.toFixed(9),
                              width = 54 * scale, height = 120 * scale;
    /**
     * The constructor and the backColor initializer read this to pick the theme. It indexes
     * palette, so a value outside 0 to 3 throws at construction, and a later change has no effect
     * until a new Arena is built.
     */
    public static int mode = 0;

    private final int[]      palette = {0x00008000, 0x00338870, 0x00005544, 0x00447722};
    private int               backColor = palette[mode];
    private static SpriteImage  panelImage,
                              sliderImage,
                              lampImage,
                              lampImageAlt,
                              digitsImage,
                              logoImage;
    private static SpriteImage[] frameImages = {new SpriteImage("/f/1.gif"), new SpriteImage("/f/2.gif"), new SpriteImage("/f/3.gif"), new SpriteImage("/f/4.gif")};
    private SpriteImage         frameImage;
    private static SpriteImage  backgroundImage;
    /**
     * This single buffer is shared by all instances. It is created on first use and repainted by
     * each constructor, so a new Arena replaces the previous background.
     */
    private static Image      buffer;
    private int                 focusX, focusY;
    private Entity            effect;


    public Arena() {

        if (panelImage == null) {
            panelImage = new SpriteImage("/gp.gif");
            sliderImage = new SpriteImage("/sl.gif");
            lampImage = new SpriteImage("/l.gif");
            lampImageAlt = new SpriteImage("/l.gif");
            digitsImage = new SpriteImage("/digits.gif");
            logoImage = new SpriteImage("/flogo");
            backgroundImage = new SpriteImage("/background.png");
        }
        backColor = palette[mode];
        effect = null;
        // Modes 1 and 2 add a Starfield or Rain sized to a fixed 176 by 208 pixels. Modes 0 and 3
        // leave effect null, which update and paintEntities skip.
        switch (mode) {
            case 1: frameImage = frameImages[3];
                    effect = new Starfield(176, 208);
                    break;
            case 2: frameImage = frameImages[1];
                    effect = new Rain(176, 208);
                    break;
            case 3: frameImage = frameImages[2];
                    break;
            case 0: frameImage = frameImages[0];
                    break;
        }
        int width  = GameUtil.fromFixed(Arena.width);
        int height = GameUtil.fromFixed(Arena.height);
        if (buffer == null) {
            buffer = Image.createImage(width, height);
        }
        buildBackground(buffer.getGraphics());
    }

    /**
     * The focus is stored multiplied by scale, and paintView later maps that point through
     * toScreen to place the horizontal focus line.
     */
    public final void setFocus(Point focus) {
        focusX = focus.x * scale;
        focusY = focus.y * scale;
    }

    public final void update() {
        if (effect != null) effect.update();
    }

    /**
     * The comparisons are strict, so a point exactly on an edge counts as off the field.
     */
    public final boolean isOnField(Point point) {
        if (point.x > 0 && point.x < width
         && point.y > 0 && point.y < height) return true;
        else return false;
    }

    public final boolean isInEndZone(Point point) {
        // The end zone is the top 10 units of the arena height.
        if (point.x > 0 && point.x < width
         && point.y > 0 && point.y < 10 * scale) return true;
        else return false;
    }

    /**
     * Addition binds tighter than the shift, so x is (u.x + v.x) / 2, the field's screen centre.
     * One panel sits with its bottom on the top edge and is drawn only when that edge is below the
     * screen top. The other sits with its bottom on the bottom edge. Each is skipped when it lies
     * off screen, and the effect is drawn last.
     */
    public final void paintEntities(Graphics g, int width, int height, Point focus) {
        Point  u, v;
        int x, y, w, h;

        u = GameUtil.toScreen(new Point(0, 0), width, height, focus);
        v = GameUtil.toScreen(new Point(Arena.width, Arena.height), width, height, focus);
        w = panelImage.getWidth();
        h = panelImage.getHeight();
        x = u.x + v.x >> 1;
        y = u.y;
        if (y > 0) {
            if ((x - (w >> 1) < width) && (x + (w >> 1) > 0))
                panelImage.draw(g, x - (w >> 1), y - h);
        }
        y = v.y;
        if (y - h < height) {
            if ((x - (w >> 1) < width) && (x + (w >> 1) > 0))
                panelImage.draw(g, x - (w >> 1), y - h);
        }
        if (effect != null) effect.render(g, width, height, focus);
    }

    public final void paintView(Graphics g, int width, int height, Point focus) {
        Point u, v, focusPos;

        u = GameUtil.toScreen(new Point(0, 0), width, height, focus);
        v = GameUtil.toScreen(new Point(Arena.width, Arena.height), width, height, focus);
        focusPos = GameUtil.toScreen(new Point(focusX, focusY), width, height, focus);
        // These clamps clip the field's screen rectangle to the screen. Any difference from the
        // full screen means gaps around the field, so they are painted grey first.
        int top = Math.max(0, u.y);
        int bottom = Math.min(height, v.y);
        int left = Math.max(0, u.x);
        int right = Math.min(width, v.x);
        // clear the screen when the arena does not cover it entirely
        if (top != 0 || bottom != height || left != 0 || right != width) {
            g.setColor(0x00777777);
            g.fillRect(0, 0, width, height);
        }
        g.drawImage(buffer, u.x, u.y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x00AAAA00);
        g.drawLine(left, focusPos.y, right, focusPos.y);
    }

    /**
     * Paints the buffer in layers, each covering the one before: fill colour, tiled background,
     * lamps and sliders on 12 equal bands, digit labels, the two frames, then four logos.
     */
    private void buildBackground(Graphics g) {
        int width  = GameUtil.fromFixed(Arena.width);
        int height = GameUtil.fromFixed(Arena.height);

        g.setColor(backColor);
        g.fillRect(0, 0, width, height);
        int sf = GameUtil.fromFixed(scale);
        int realX = 0, realY = 0, bgX = 0;
        switch (mode) {
            case 0: bgX = 0; break;
            case 1: bgX = 2; break;
            case 2: bgX = 1; break;
            case 3: bgX = 3; break;
        }
        // The background sheet is four columns by two rows. The first x is half of the width left
        // over modulo one tile width, minus a whole tile, so the tiles are centred and the first
        // column starts off the left edge.
        for (int i = (width % (backgroundImage.getWidth() >> 2) >> 1) - (backgroundImage.getWidth() >> 2); i < width; i += backgroundImage.getHeight() >> 1)
            for (int j = 0; j < height; j += backgroundImage.getWidth() >> 2) {
                // The source row comes from the parity of i + j, so neighbouring tiles alternate
                // between the two rows whenever the steps are odd.
                backgroundImage.drawRegion(g, i, j,
                    bgX * (backgroundImage.getWidth() >> 2),
                    ((i & 1) + (j & 1) & 1) * (backgroundImage.getHeight() >> 1),
                    backgroundImage.getWidth() >> 2,
                    backgroundImage.getHeight() >> 1
                );
            }

        for (int i = 0; i < 13; ++i) {
            int y;
            // Bands 1 to 10 also get an alternate lamp halfway to the next line (for i = 1, height
            // * 3 / 24) and two pairs of sliders at four world x positions.
            if (i >= 1 && i < 11) {
                y = realY + height * (2 * i + 1) / 24;
                lampImageAlt.draw(g, realX, y);

                y = realY + height * i / 12;
                int v = sf * 4;
                int vv = sf * 6;
                sliderImage.draw(g, v - 4, y + sf);
                sliderImage.draw(g, v - 4, y + vv);
                v = sf * 52;
                sliderImage.draw(g, v - 4, y + sf);
                sliderImage.draw(g, v - 4, y + vv);
                v = sf * 21;
                sliderImage.draw(g, v - 4, y + sf);
                sliderImage.draw(g, v - 4, y + vv);
                v = sf * 33;
                sliderImage.draw(g, v - 4, y + sf);
                sliderImage.draw(g, v - 4, y + vv);
            }
            y = realY + height * i / 12;
            lampImage.draw(g, realX, y - 1);

            // The label index counts up from both ends toward the middle. i = 2..6 give 1..5 and i
            // = 7..10 give 4..1, while i = 0, 1, 11 and 12 get no digits.
            int ii = (i > 6 ? 12 - i - 1 : i - 1);
            if (ii > 0) {
                int digitWidth = 23;
                int digitHeight = 19;
                int realDigitY = y - 21;
                int realDigitX = -1;
                // The extra cell comes from source x 0, two cells above the line, on the upper
                // half. On the lower half it comes from source x 23, one cell below. At i = 6 it
                // is skipped because realDigitX stays -1.
                if (i < 6) {
                    realDigitY = y - 38;
                    realDigitX = 0;
                }
                if (i > 6) {
                    realDigitY = y + 19;
                    realDigitX = 23;
                }

                int shift = sf * 14;
                digitsImage.drawRegion(g,
                    shift,
                    y - digitHeight - 1,
                    0, ii * digitHeight, digitWidth, digitHeight);
                digitsImage.drawRegion(g,
                    shift,
                    y + 1,
                    0, 0, digitWidth, digitHeight);
                if (realDigitX != -1)
                    digitsImage.drawRegion(g,
                        shift,
                        realDigitY,
                        realDigitX, 114, digitWidth, digitHeight);

                // The right column mirrors the left: the ii digit, from the second sheet column,
                // sits below the line and row 0 sits above it.
                shift = sf * 42;
                digitsImage.drawRegion(g,
                    shift,
                    y + 1,
                    digitWidth, ii * digitHeight,
                    digitWidth, digitHeight);
                digitsImage.drawRegion(g,
                    shift,
                    y - 1 - digitHeight,
                    digitWidth, 0,
                    digitWidth, digitHeight);
                if (realDigitX != -1)
                    digitsImage.drawRegion(g,
                        shift,
                        realDigitY,
                        realDigitX, 114, digitWidth, digitHeight);
            }
        }
        frameImage.draw(g, (width - frameImage.getWidth()) >> 1, realY + 15);
        frameImage.draw(g, (width - frameImage.getWidth()) >> 1, realY + height - frameImage.getHeight() - 15);

        int halfLogoWidth = logoImage.getWidth() >> 1;
        int halfLogoHeight = logoImage.getHeight() >> 1;
        // Each logo is centred on one of four world points, (11, 8), (11, 112), (45, 8) and (45,
        // 112), multiplied by sf.
        logoImage.draw(g, sf * 11 - halfLogoWidth, sf * 8 - halfLogoHeight);
        logoImage.draw(g, sf * 11 - halfLogoWidth, sf * 112 - halfLogoHeight);
        logoImage.draw(g, sf * 45 - halfLogoWidth, sf * 8 - halfLogoHeight);
        logoImage.draw(g, sf * 45 - halfLogoWidth, sf * 112 - halfLogoHeight);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
