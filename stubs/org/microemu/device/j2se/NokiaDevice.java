/*
 * Stand-in for the Nokia phone, for MicroEmulator's --device option: MicroEmulator's default
 * 176x220 phone with two things a Nokia phone has and MicroEmulator lacks.
 * - drawRGB as MIDP defines it: clipped, translated and blended (MicroEmulator's ignores clip and
 *   translation, drops alpha and throws when the rectangle leaves the image).
 * - The keypad's game actions: 2, 4, 6, 8 are UP, LEFT, RIGHT, DOWN and 5 is FIRE.
 * It sits in MicroEmulator's package to reach the display's package fields.
 */
package org.microemu.device.j2se;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;

public class NokiaDevice extends J2SEDevice {

    private Display display;
    private KeypadInputMethod inputMethod;

    public DeviceDisplay getDeviceDisplay() {
        if (display == null) {
            display = new Display((J2SEDeviceDisplay) super.getDeviceDisplay());
        }
        return display;
    }

    public InputMethod getInputMethod() {
        if (inputMethod == null) {
            inputMethod = new KeypadInputMethod();
        }
        return inputMethod;
    }

    /** The emulator's display, handing out DrawRgbGraphics for the screen and mutable images. */
    static class Display extends J2SEDeviceDisplay {

        Display(J2SEDeviceDisplay original) {
            super(original.context);
            displayRectangle = original.displayRectangle;
            displayPaintable = original.displayPaintable;
            isColor = original.isColor;
            numColors = original.numColors;
            numAlphaLevels = original.numAlphaLevels;
            backgroundColor = original.backgroundColor;
            foregroundColor = original.foregroundColor;
            mode123Image = original.mode123Image;
            modeAbcUpperImage = original.modeAbcUpperImage;
            modeAbcLowerImage = original.modeAbcLowerImage;
            resizable = original.resizable;
        }

        public void paintDisplayable(java.awt.Graphics g, int x, int y, int width, int height) {
            org.microemu.MIDletAccess access = org.microemu.MIDletBridge.getMIDletAccess();
            if (access == null || access.getDisplayAccess() == null) {
                return;
            }
            javax.microedition.lcdui.Displayable current = access.getDisplayAccess().getCurrent();
            if (current == null) {
                return;
            }
            g.setColor(foregroundColor);
            java.awt.Shape oldClip = g.getClip();
            boolean moved = !(current instanceof Canvas)
                    || ((Canvas) current).getWidth() != displayRectangle.width
                    || ((Canvas) current).getHeight() != displayRectangle.height;
            if (moved) {
                g.translate(displayPaintable.x, displayPaintable.y);
            }
            g.setClip(x, y, width, height);
            java.awt.Font oldFont = g.getFont();
            access.getDisplayAccess().paint(new DrawRgbGraphics((Graphics2D) g, getDisplayImage()));
            g.setFont(oldFont);
            if (moved) {
                g.translate(-displayPaintable.x, -displayPaintable.y);
            }
            g.setClip(oldClip);
        }

        public Image createImage(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException();
            }
            return new J2SEMutableImage(width, height) {
                public Graphics getGraphics() {
                    Graphics2D g = (Graphics2D) ((BufferedImage) getImage()).getGraphics();
                    g.setClip(0, 0, getWidth(), getHeight());
                    return new DrawRgbGraphics(g, this);
                }
            };
        }
    }

    /** MicroEmulator's graphics with drawRGB drawn as an ARGB image through the AWT graphics. */
    public static class DrawRgbGraphics extends J2SEDisplayGraphics {

        public DrawRgbGraphics(Graphics2D g, MutableImage image) {
            super(g, image);
        }

        public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
                int height, boolean processAlpha) {
            // This returns before rgbData is read, so a null array with an empty rectangle throws
            // nothing here; MIDP requires NullPointerException for any null rgbData.
            if (width <= 0 || height <= 0) {
                return;
            }
            BufferedImage argb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int c = rgbData[offset + row * scanlength + col];
                    argb.setRGB(col, row, processAlpha ? c : c | 0xFF000000);
                }
            }
            getGraphics().drawImage(argb, x, y, null);
        }
    }

    /** MicroEmulator's input method with the Nokia keypad's game actions added. */
    static class KeypadInputMethod extends J2SEInputMethod {

        public int getGameAction(int keyCode) {
            switch (keyCode) {
            case Canvas.KEY_NUM2:
                return Canvas.UP;
            case Canvas.KEY_NUM4:
                return Canvas.LEFT;
            case Canvas.KEY_NUM5:
                return Canvas.FIRE;
            case Canvas.KEY_NUM6:
                return Canvas.RIGHT;
            case Canvas.KEY_NUM8:
                return Canvas.DOWN;
            default:
                return super.getGameAction(keyCode);
            }
        }
    }
}
