package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.j2se.NokiaDevice;

/** What a match draws: the receivers' markers, the ball in flight and the players' frames. */
class DrawingTest {
    /**
     * The same paused match that GameRulesTest starts and drives.
     */
    static Object game;

    @BeforeAll
    static void startAMatch() throws Exception {
        // Boots the MIDlet and loads a paused match, so only these tests render or move it.
        GameRulesTest.startAMatch();
        game = GameRulesTest.game;
    }

    @BeforeEach
    void newMatch() throws Exception {
        // Reset before each test so that positions, markers and the ball's holder from earlier
        // tests do not carry over.
        Midlet.call(game, "reset");
    }

    /**
     * Shared by all the drawings; each test reads back only the pixels it has just drawn.
     */
    static J2SEMutableImage image = new J2SEMutableImage(176, 220);

    /** A 176x220 graphics on image that also records the squares drawn, as {x, y, size}. */
    static Object graphics(final List<int[]> squares) {
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, 176, 220);
        return new NokiaDevice.DrawRgbGraphics(g, image) {
            public void fillRect(int x, int y, int width, int height) {
                // Only squares are recorded, and a test finds the one it wants by its corner and
                // size.
                if (width == height) {
                    squares.add(new int[] { x, y, width });
                }
                super.fillRect(x, y, width, height);
            }
        };
    }

    @Test
    void aMarkedReceiverAboveTheScreenIsShownWhereTheRayFromTheCentreMeetsTheTop() throws Exception {
        Object camera = Midlet.call(Midlet.get(game, "camera"), "getPosition");
        int cameraX = (Integer) Midlet.get(camera, "x"), cameraY = (Integer) Midlet.get(camera, "y");
        // The marker point (18 px above the unit) is at (120, -100), 32 px right of the centre
        // (88, 110) and 210 px above it. The ray meets y 6, 104 px above the centre, at x 88+15.
        Object receiver = GameRulesTest.player("offense", 10);
        // Positions count 1024 units to a pixel, hence the shifts by 10. The unit is 192 px above
        // the centre, so its marker point is 210 px above it.
        Midlet.call(receiver, "setPosition", Midlet.point(cameraX + (32 << 10), cameraY - (192 << 10)));
        Midlet.call(Midlet.get(game, "hud"), "setMarker", receiver, 1);
        List<int[]> squares = new ArrayList<>();
        Midlet.call(game, "render", graphics(squares), 176, 220);
        boolean shown = false;
        for (int[] square : squares) {
            // A 15 px square centred on (103, 6) has its corner 7 px up and 7 px left of that
            // point.
            shown |= square[2] == 15 && square[0] == 103 - 7 && square[1] == 6 - 7;
        }
        assertTrue(shown, "the marker's square at (103, 6)");
    }

    @Test
    void aBallHighInFlightIsDrawnFullSizeEachRowOnce() throws Exception {
        Object ball = Midlet.get(game, "ball");
        // Wrapped in an array so that null reaches setHolder as one argument rather than as the
        // whole varargs array.
        Midlet.call(ball, "setHolder", new Object[] { null });
        // Set high enough that the ball is drawn at full size.
        Midlet.set(ball, "height", 26 * GameRulesTest.scale);
        Midlet.set(ball, "velX", 0);
        Midlet.set(ball, "velY", 0);
        short[] pixels = (short[]) Midlet.get(Midlet.get(ball.getClass(), "ballImage"), "pixels");
        for (int i = 0; i < pixels.length; i++) {
            // Every 200 pixels of the ball's image get one opaque red level, counting 0 to 15 and
            // then starting again.
            pixels[i] = (short) (0xF000 | (i / 200 % 16) << 8);
        }
        Midlet.call(ball, "render", graphics(new ArrayList<>()), 176, 220, Midlet.call(ball, "getPosition"));
        // Frame 0 is drawn with its top left at (88 - 12, 110 - 9 - 5).
        for (int row = 0; row < 19; row++) {
            // Column 88 is the centre of the screen. A 4-bit red n shows as n * 17, so level 3
            // reads as 51.
            int red = ((BufferedImage) image.getImage()).getRGB(76 + 12, 96 + row) >> 16 & 0xFF;
            assertEquals(row % 16 * 17, red, "row " + row);
        }
    }

    @Test
    void playerFramesReachEveryEntryOfALargePalette() throws Exception {
        // The test's own sheet, in test-classes/sheet, is found the way the MIDlet finds its own.
        ((MIDletClassLoader) Midlet.midletClass("Util.SpriteSheet").getClassLoader())
                .addURL(DrawingTest.class.getProtectionDomain().getCodeSource().getLocation());
        Object sheet = Midlet.midletClass("Util.SpriteSheet")
                .getConstructor(int.class, int.class, String.class, String.class, int.class)
                .newInstance(1, 1, "/sheet/frames", "/sheet/palette", 200);
        short[] frame = ((short[][]) Midlet.get(sheet, "frames"))[0];
        // The expected entries come from the test's own sheet and palette files.
        assertEquals((short) (0xF000 | 150), frame[0]);
        assertEquals((short) (0xF000 | 7), frame[1]);
    }
}
