/*
 * Stand-in for the Nokia UI API's DirectGraphics, which MicroEmulator does not have: the members
 * the game calls, pixels as shorts in the 4444 ARGB format.
 */
package com.nokia.mid.ui;

/**
 * Declares only the members the game calls; Nokia's interface also has drawImage, triangles,
 * polygons and more pixel formats.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    int TYPE_USHORT_4444_ARGB = 4444;

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);

    void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
            int format);
}
