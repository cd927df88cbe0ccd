/*
 * Each check plays a fresh single game in one stadium of the list, waits until that game has built
 * its field object, quits and keeps the field. The test then compares the field's weather effect
 * class, its frame image against the class-wide frame array, and one background colour, one
 * stadium after another. The field objects stay readable after their matches are quit.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each stadium's field and weather, in a single game chosen from the stadium list. */
class WeatherTest {

    @BeforeAll
    static void boot() throws Exception {
        Midlet.boot();
    }

    /** Plays a single game in the stadium at the given place of the list, up to its first down. */
    static Object fieldOf(int stadium) throws Exception {
        // The list opens on its first stadium, so pressing DOWN `stadium` times picks the one at
        // that index, for example 2 for San Francisco.
        Midlet.open(1, "Stadium");
        for (int i = 0; i < stadium; i++) {
            Midlet.press(Midlet.DOWN);
        }
        Midlet.press(Midlet.SELECT);
        Midlet.press(Midlet.LEFT_SOFT);
        // Waits for a screen with no title before taking the loaded match.
        Midlet.waitForTitle(null);
        Object game = Midlet.loadMatch();
        Midlet.press(Midlet.RIGHT_SOFT);
        // The field is not there straight away, so it is polled for after the right soft key is
        // pressed.
        Midlet.waitFor("the field", () -> Midlet.get(game, "field") != null, 3000);
        Object field = Midlet.get(game, "field");
        Midlet.quitMatch();
        return field;
    }

    static String effect(Object field) throws Exception {
        Object effect = Midlet.get(field, "effect");
        // Weather is compared by class name, and null means the stadium has no effect.
        return effect == null ? null : effect.getClass().getSimpleName();
    }

    static Object frame(Object field, int index) throws Exception {
        // frameImages is read from the field's class rather than its instance, so all fields share
        // the array indexed here.
        return ((Object[]) Midlet.get(field.getClass(), "frameImages"))[index];
    }

    @Test
    void snowInDenverRainInSanFranciscoAndEachStadiumItsOwnField() throws Exception {
        Object seattle = fieldOf(0);
        assertNull(effect(seattle), "domed");
        // Seattle uses frame 0, Denver frame 3 and Oakland frame 2 of that shared array.
        assertEquals(frame(seattle, 0), Midlet.get(seattle, "frameImage"));
        Object denver = fieldOf(1);
        assertEquals("Starfield", effect(denver));
        assertEquals(frame(denver, 3), Midlet.get(denver, "frameImage"));
        Object sanFrancisco = fieldOf(2);
        assertEquals("Rain", effect(sanFrancisco));
        assertEquals(0x00005544, Midlet.get(sanFrancisco, "backColor"));
        Object oakland = fieldOf(3);
        assertNull(effect(oakland));
        assertEquals(frame(oakland, 2), Midlet.get(oakland, "frameImage"));
    }
}
