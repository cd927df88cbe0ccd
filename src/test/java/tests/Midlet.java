package tests;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.j2se.NokiaDevice;

/**
 * Boots the real MIDlet headless in MicroEmulator, presses keys through its display and reads
 * the program's own objects by reflection (they live in the MIDlet's class loader).
 */
final class Midlet {
    /**
     * MicroEmulator's codes for the soft keys and arrows. STAR and POUND are the characters '*'
     * and '#'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3,
            RIGHT = -4, STAR = 42, POUND = 35;

    private Midlet() {
    }

    /** Starts the MIDlet and waits until the splash pictures have given way to the main menu. */
    static void boot() throws Exception {
        // Every screen and drawing in the tests assumes this device's 176x220 display.
        Headless.main(new String[] { "--device", "org.microemu.device.j2se.NokiaDevice",
                "unnamed.iMidlet" });
        waitFor("the main menu", () -> "Main menu".equals(title()), 15000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The Screen the one GameCanvas shows. */
    static Object screen() throws Exception {
        // The GameCanvas holds the screen it shows in its field "current".
        return get(display().getCurrent(), "current");
    }

    static String screenName() throws Exception {
        Object s = screen();
        return s == null ? null : s.getClass().getSimpleName();
    }

    /** The title of the current IconMenu or ItemList, null for other screens. */
    static String title() {
        try {
            Object s = screen();
            return s == null ? null : (String) get(s, "title");
        } catch (Exception e) {
            return null;
        }
    }

    /** Everything the current screen draws as text, one string after another. */
    static String text() throws Exception {
        return text(display().getCurrent(), "paint");
    }

    /** The text that a MIDlet object's paint or render method draws on a 176x220 screen. */
    static String text(Object target, String method) throws Exception {
        final StringBuilder text = new StringBuilder();
        J2SEMutableImage image = new J2SEMutableImage(176, 220);
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, 176, 220);
        // Only drawString is recorded; all other drawing still reaches the image.
        Object graphics = new NokiaDevice.DrawRgbGraphics(g, image) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }
        };
        // paint takes only a Graphics, while render also takes the width and height.
        if (method.equals("paint")) {
            call(target, method, graphics);
        } else {
            call(target, method, graphics, 176, 220);
        }
        return text.toString();
    }

    /** Presses and releases a key, each time waiting until the screen has taken the event. */
    static void press(int key) throws Exception {
        Object screen = screen();
        display().keyPressed(key);
        // The press may replace the screen, so the release waits on the queue of whichever screen
        // is current then.
        taken(screen);
        screen = screen();
        display().keyReleased(key);
        taken(screen);
    }

    private static void taken(Object screen) throws Exception {
        java.util.Vector<?> events = (java.util.Vector<?>) get(screen, "pendingEvents");
        waitFor("the key to be taken", () -> events.isEmpty() || screen() != screen, 5000);
        // An empty queue may come before the event has been fully handled, hence the extra pause.
        Thread.sleep(100);
    }

    static Object get(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // getDeclaredField sees one class only, so the superclasses are searched in turn.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // Unlike get, this looks only in the class itself.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    /** Calls a method by name (the first one of that name and argument count). */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // Overloads with the same argument count cannot be told apart. getDeclaredMethods has no
        // fixed order, and it skips inherited methods.
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Moves the current IconMenu's highlight to an entry with the arrow keys. */
    static void choose(int entry) throws Exception {
        while ((Integer) get(screen(), "selected") != entry) {
            press((Integer) get(screen(), "selected") < entry ? DOWN : UP);
        }
    }

    /** Opens an entry of the current IconMenu and waits for the screen titled next (null: none). */
    static void open(int entry, String next) throws Exception {
        choose(entry);
        press(SELECT);
        waitForTitle(next);
    }

    /** Waits for the screen with that title (null: a screen without one, such as a match). */
    static void waitForTitle(String title) throws Exception {
        // A null title() also covers a screen that could not be read.
        waitFor(title, () -> title == null ? title() == null : title.equals(title()), 3000);
    }

    /** The TournamentScreen the match screen shows. */
    static Object tournament() throws Exception {
        return get(screen(), "content");
    }

    /** At a match intro: any key, then the match loads. Returns the match (a Game.PlayScreen). */
    static Object loadMatch() throws Exception {
        Object tournament = tournament();
        press(SELECT);
        waitFor("loading", () -> (Boolean) get(tournament, "loaded"), 10000);
        return get(tournament, "game");
    }

    /** From a running match, the left soft key pauses it and opens the game menu. */
    static void gameMenu() throws Exception {
        press(LEFT_SOFT);
        waitForTitle("Game menu");
    }

    /** From a running match: the game menu, "Quit match?" and Yes, back to the main menu. */
    static void quitMatch() throws Exception {
        gameMenu();
        press(RIGHT_SOFT);
        waitForTitle("");
        press(LEFT_SOFT);
        waitForTitle("Main menu");
    }

    /** A setting as the program reads it from record store "2" when it starts again. */
    static int setting(int option) throws Exception {
        // A fresh GameSettings reads the record store again instead of any copy held in memory.
        return (Integer) call(midletClass("Util.GameSettings").getConstructor().newInstance(), "getValue", option);
    }

    /** A Math.Point of the MIDlet's. */
    static Object point(int x, int y) throws Exception {
        return midletClass("Math.Point").getConstructor(int.class, int.class).newInstance(x, y);
    }

    /** A class of the MIDlet's, as the MIDlet's class loader holds it. */
    static Class<?> midletClass(String name) throws Exception {
        // Loaded through the MIDlet's loader, since a class from the test's classpath would be a
        // different class.
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // Names the screen and title that were shown, to tell where the run got stuck.
                throw new AssertionError("timed out waiting for " + what + " on " + screenName() + " "
                        + title());
            }
            Thread.sleep(50);
        }
    }
}
