/*
 * Boots the game once and drives its main menu with the arrow keys, reading the menu screen's
 * "selected" index after each press.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {

    @BeforeAll
    static void boot() throws Exception {
        Midlet.boot();
    }

    @Test
    void splashGivesWayToMainMenuWhereArrowsMoveTheSelection() throws Exception {
        Object menu = Midlet.screen();
        assertEquals(0, Midlet.get(menu, "selected"));
        Midlet.press(Midlet.DOWN);
        assertEquals(1, Midlet.get(menu, "selected"));
        Midlet.press(Midlet.UP);
        Midlet.press(Midlet.UP);
        // DOWN then UP returns to 0, so the second UP wraps, and 6 is the last entry's index.
        assertEquals(6, Midlet.get(menu, "selected"), "up from the first entry wraps to the last");
    }
}
