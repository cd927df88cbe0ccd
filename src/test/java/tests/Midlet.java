package tests;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet headless in MicroEmulator, presses keys through its display and reads
 * the program's own objects by reflection (they live in the MIDlet's class loader).
 */
final class Midlet {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3,
            RIGHT = -4, STAR = 42, POUND = 35;

    private Midlet() {
    }

    /** Starts the MIDlet and waits until the splash pictures have given way to the main menu. */
    static void boot() throws Exception {
        Headless.main(new String[] { "--device", "org.microemu.device.j2se.NokiaDevice",
                "unnamed.iMidlet" });
        waitFor("the main menu", () -> "Main menu".equals(title()), 15000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The Screen the one GameCanvas shows. */
    static Object screen() throws Exception {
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

    static void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(160);
        display().keyReleased(key);
        Thread.sleep(160);
    }

    static void hold(int key, long millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        Thread.sleep(160);
    }

    static Object get(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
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
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }

    /** A class of the MIDlet's, as the MIDlet's class loader holds it. */
    static Class<?> midletClass(String name) throws Exception {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
