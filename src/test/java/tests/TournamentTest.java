/*
 * Three tests run in a fixed order on one booted game, and each starts from the screen and
 * progress the previous one left. The first test leaves Field 2 loaded, and the second ends on the
 * new tournament's intro screen, where the third begins. The progress is read as setting 1. It is
 * 1 after the first field is won. It is -1 after a new tournament is chosen or the fifth field is
 * won, and 0 once Field 1 is started again.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The tournament: five fields in order, the result overlay and the progress kept in "2". */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TournamentTest {

    @BeforeAll
    static void boot() throws Exception {
        Midlet.boot();
    }

    static void waitForText(String text) throws Exception {
        Midlet.waitFor(text, () -> Midlet.text().contains(text), 3000);
    }

    /** Ends the loaded match with a touchdown (won) or with the clock (lost), then the overlay. */
    static void finish(Object game, boolean won) throws Exception {
        // The match is not played: the flag is set on the game object, then the right soft key is
        // pressed and the overlay's text is awaited.
        Midlet.set(game, won ? "touchdown" : "timeExpired", true);
        Midlet.press(Midlet.RIGHT_SOFT);
        waitForText(won ? "You've won" : "You've lost!");
    }

    @Test
    @Order(1)
    void aWinIsSavedAndProceedsToTheNextField() throws Exception {
        Midlet.open(2, "Tournament");
        assertTrue(Midlet.text().contains("You will play 5 games"));
        // The soft-key labels come last in the screen text, left before right.
        assertTrue(Midlet.text().endsWith("Start\nBack\n"));
        Midlet.press(Midlet.LEFT_SOFT);
        waitForText("Tournament\n Field 1\nSeattle");
        assertTrue(Midlet.text().contains("You have 3:00 "));
        finish(Midlet.loadMatch(), true);
        assertTrue(Midlet.text().contains("Proceed\nMenu\n"));
        // One field won is saved as 1.
        assertEquals(1, Midlet.setting(1));
        Midlet.press(Midlet.LEFT_SOFT);
        waitForText("Tournament\n Field 2\nSan Francisco");
    }

    @Test
    @Order(2)
    void aLossRestartsTheFieldAndTheMenuOffersContinueOrNew() throws Exception {
        // Relies on the first test having left Field 2 as the current match.
        Object game = Midlet.loadMatch();
        finish(game, false);
        assertTrue(Midlet.text().contains("Restart\nMenu\n"));
        Midlet.press(Midlet.LEFT_SOFT);
        // Restart puts the same game object back in progress instead of building a new one.
        assertEquals(true, Midlet.call(game, "isInProgress"));
        finish(game, false);
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.waitForTitle("Main menu");
        Midlet.open(2, "Game menu");
        Midlet.open(0, null);
        // Game menu entry 0 resumes at the saved field, here Field 2.
        waitForText("Tournament\n Field 2\n");
        Midlet.loadMatch();
        Midlet.quitMatch();
        Midlet.open(2, "Game menu");
        Midlet.open(1, "Tournament");
        // Entry 1 starts a new tournament and resets the progress to -1.
        assertEquals(-1, Midlet.setting(1));
    }

    @Test
    @Order(3)
    void theFifthWinCongratulatesAndAgainStartsOver() throws Exception {
        Object settings = Midlet.call(Midlet.midletClass("Util.GameSettings"), "getInstance");
        // Writing 4 marks four fields as won, so Start on the intro screen left by the previous
        // test goes straight to Field 5.
        Midlet.call(settings, "setValue", 1, 4);
        Midlet.press(Midlet.LEFT_SOFT);
        waitForText("Tournament\n Field 5\nDenver");
        // 1200 ticks at 8 a second is 150 seconds, shown as 2:30.
        assertTrue(Midlet.text().contains("You have 2:30 "), "the clock's 1200 ticks at 8 a second");
        Object game = Midlet.loadMatch();
        Midlet.set(game, "touchdown", true);
        Midlet.press(Midlet.RIGHT_SOFT);
        waitForText(" Congratulations \nAgain\nMenu\n");
        assertEquals(-1, Midlet.setting(1));
        Midlet.press(Midlet.LEFT_SOFT);
        waitForText("Tournament\n Field 1\n");
        // Again restarts at Field 1, which moves the progress from -1 to 0.
        assertEquals(0, Midlet.setting(1));
    }
}
