/*
 * Stand-in for the Nokia UI API's DirectUtils, which MicroEmulator does not have. Its
 * DirectGraphics draws 4444 ARGB pixels through an RGB Image, so the Graphics' clip and
 * translation apply, and reads pixels back from the mutable image the Graphics draws on.
 * Loaded by MicroEmulator's MIDlet class loader, so it names only java.* and javax.microedition.*:
 * the display graphics' getImage() is reached by name.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {

            public void drawPixels(short[] pixels, boolean transparency, int offset,
                    int scanlength, int x, int y, int width, int height, int manipulation,
                    int format) {
                if (width <= 0 || height <= 0) {
                    return;
                }
                // Here only FLIP_HORIZONTAL counts and format is ignored in both methods; Nokia's
                // also rotates, flips vertically and takes other formats.
                boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                        int a = transparency ? ((p >> 12) & 0xF) * 17 : 0xFF;
                        int c = (a << 24) | (((p >> 8) & 0xF) * 17 << 16)
                                | (((p >> 4) & 0xF) * 17 << 8) | ((p & 0xF) * 17);
                        argb[row * width + (flip ? width - 1 - col : col)] = c;
                    }
                }
                g.drawImage(Image.createRGBImage(argb, width, height, true), x, y,
                        Graphics.TOP | Graphics.LEFT);
            }

            public void getPixels(short[] pixels, int offset, int scanlength, int x, int y,
                    int width, int height, int format) {
                Image image;
                try {
                    image = (Image) g.getClass().getMethod("getImage", new Class[0])
                            .invoke(g, new Object[0]);
                } catch (Exception e) {
                    throw new IllegalStateException("no image behind this Graphics: " + e);
                }
                int[] argb = new int[width * height];
                image.getRGB(argb, 0, width, x + g.getTranslateX(), y + g.getTranslateY(), width,
                        height);
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int c = argb[row * width + col];
                        pixels[offset + row * scanlength + col] = (short) (((c >>> 28) << 12)
                                | (((c >> 20) & 0xF) << 8) | (((c >> 12) & 0xF) << 4)
                                | ((c >> 4) & 0xF));
                    }
                }
            }
        };
    }
}
