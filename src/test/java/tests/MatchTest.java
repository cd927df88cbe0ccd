/*
 * One quick-started match is played through its keys, from the intro to the end of the match and
 * "Play again?". The tests run in the order of their @Order values, and each one starts where the
 * previous one left the screen, so none of them can run alone. Every key goes through Midlet.press
 * or the emulated display, and the canvas thread acts on it, so the tests wait on conditions
 * rather than calling the match directly. The match object is read again on each use through
 * game().
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A quick-start match played through its keys, from the intro to "Play again?". */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MatchTest {
    /**
     * The TournamentScreen for the whole class; the match itself is fetched through game() at each
     * use.
     */
    static Object tournament;

    @BeforeAll
    static void quickStart() throws Exception {
        Midlet.boot();
        // SELECT on the main menu's first entry is the quick start, which opens the match intro.
        Midlet.press(Midlet.SELECT);
        Midlet.waitFor("the match intro", () -> "SplashScreen".equals(Midlet.screenName()), 3000);
        tournament = Midlet.get(Midlet.screen(), "content");
    }

    static Object game() throws Exception {
        return Midlet.get(tournament, "game");
    }

    static Object player(String team, int index) throws Exception {
        return ((Object[]) Midlet.get(game(), team))[index];
    }

    static Object ball() throws Exception {
        return Midlet.get(game(), "ball");
    }

    @Test
    @Order(1)
    void introShowsTheStadiumAndTimeThenLoadingThenThePlaybook() throws Exception {
        int type = (Integer) Midlet.get(Midlet.midletClass("Game.PlayScreen"), "gameType");
        // The intro's weather text is the row of weatherLines for the stadium that
        // PlayScreen.gameType picked.
        String[] lines = ((String[][]) Midlet.get(tournament.getClass(), "weatherLines"))[type];
        String intro = Midlet.text();
        for (String line : lines) {
            assertTrue(intro.contains(line), intro);
        }
        assertTrue(intro.contains("You have 5:00"), intro);
        Midlet.press(Midlet.SELECT);
        // Any key leaves the intro, and "loading" is shown until the tournament reports loaded.
        assertTrue(Midlet.text().startsWith("loading"));
        Midlet.waitFor("loading", () -> (Boolean) Midlet.get(tournament, "loaded"), 10000);
        String playbook = Midlet.text();
        assertTrue(playbook.contains("Running plays\nAce Stretch Right\n1st down\n10y left"), playbook);
    }

    @Test
    @Order(2)
    void playbookChoosesFlipsAndClosesIntoTheFormation() throws Exception {
        // DOWN moves within the running plays; RIGHT switches the list to the passing plays.
        Midlet.press(Midlet.DOWN);
        assertTrue(Midlet.text().contains("Iso-Left"));
        Midlet.press(Midlet.RIGHT);
        assertTrue(Midlet.text().contains("Passing plays\nJailbreak Screen"));
        Object play = Midlet.call(Midlet.midletClass("Game.Play"), "byIndex", 6);
        // Reading the flag before SELECT lets the test check a flip whichever way the play
        // started.
        boolean flipped = (Boolean) Midlet.call(play, "isFlipped");
        Midlet.press(Midlet.SELECT);
        assertNotEquals(flipped, Midlet.call(play, "isFlipped"));
        // The right soft key closes the playbook, and its label stays on screen as "Playbook".
        Midlet.press(Midlet.RIGHT_SOFT);
        assertNull(Midlet.get(game(), "menu"));
        assertTrue(Midlet.text().contains("Playbook"));
        int scale = (Integer) Midlet.get(Midlet.midletClass("Game.Arena"), "scale");
        Object qb = Midlet.call(player("offense", 8), "getPosition");
        assertEquals(28 * scale, Midlet.get(qb, "x"));
        // 106 = the line at 102 plus 4 yards back toward the offense's side.
        assertEquals(106 * scale, Midlet.get(qb, "y"), "4 yards behind the line at 102");
        assertSame(player("offense", 3), Midlet.call(ball(), "getHolder"), "the center holds the ball");
    }

    @Test
    @Order(3)
    void snapReachesTheQuarterbackWhoMovesUntilHeIsTackled() throws Exception {
        Object qb = player("offense", 8);
        Midlet.press('5');
        // The snap takes several ticks to reach the quarterback, hence the wait.
        Midlet.waitFor("the snap", () -> Midlet.call(ball(), "getHolder") == qb, 2000);
        // The key is held rather than pressed and released, so inputX can be read while it is
        // down; the sleep gives the canvas thread time to act on it.
        Midlet.display().keyPressed('4');
        Thread.sleep(100);
        assertEquals(-1, Midlet.get(qb, "inputX"), "4 moves the quarterback left");
        Midlet.display().keyReleased('4');
        // With no key held, the defence reaches the quarterback and holds him until he is down.
        Midlet.waitFor("the tackle", () -> (Boolean) Midlet.get(game(), "playEnded"), 10000);
        assertTrue((Boolean) Midlet.call(qb, "isStunned"), "held too long, the carrier is down");
        assertEquals(1, Midlet.get(game(), "downIndex"));
    }

    @Test
    @Order(4)
    void playEndsWithTheAnnouncerAndContinueLeadsBackToThePlaybook() throws Exception {
        String text = Midlet.text();
        assertTrue(text.contains("2nd Down\n"), text);
        assertTrue(text.contains("Continue"), text);
        assertNotNull(Midlet.call(Midlet.get(game(), "announcer"), "getLine"));
        // Continue opens the playbook, which now shows the second down; the second press closes
        // it.
        Midlet.press(Midlet.RIGHT_SOFT);
        assertTrue(Midlet.text().contains("2nd down"));
        Midlet.press(Midlet.RIGHT_SOFT);
        assertNull(Midlet.get(game(), "menu"));
    }

    @Test
    @Order(5)
    void starThrowsToTheMarkedReceiver() throws Exception {
        Object qb = player("offense", 8);
        // SELECT also snaps, as '5' did, and the throw needs the quarterback to hold the ball.
        Midlet.press(Midlet.SELECT);
        Midlet.waitFor("the snap", () -> Midlet.call(ball(), "getHolder") == qb, 2000);
        // After STAR the ball has no holder, because it is in flight, and its target is the first
        // entry of catchers.
        Midlet.press(Midlet.STAR);
        assertNull(Midlet.call(ball(), "getHolder"));
        assertSame(((Object[]) Midlet.get(game(), "catchers"))[0], Midlet.get(ball(), "target"));
    }

    /** Ends the match (unless the last play did), then the right soft key asks "Play again?". */
    static void endTheMatch() throws Exception {
        // The check is skipped when the last play already ended the match, for example on downs or
        // by an interception.
        if ((Boolean) Midlet.call(game(), "isInProgress")) {
            // Setting waitTicks far past any limit makes the match end on its next clock check.
            Midlet.set(game(), "waitTicks", 100000);
            Midlet.waitFor("time up", () -> !(Boolean) Midlet.call(game(), "isInProgress"), 10000);
        }
        Midlet.press(Midlet.RIGHT_SOFT);
        assertTrue(Midlet.text().contains("Play again ?"));
    }

    @Test
    @Order(6)
    void afterTheMatchYesReplaysAndNoReturnsToTheMainMenu() throws Exception {
        endTheMatch();
        Object game = game();
        // Yes replays with the same match object, reset with its clock back at 0.
        Midlet.press(Midlet.LEFT_SOFT);
        assertSame(game, game());
        assertTrue((Boolean) Midlet.call(game, "isInProgress"));
        assertEquals(0, Midlet.get(game, "waitTicks"));
        endTheMatch();
        // No leaves the match for the main menu.
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.waitForTitle("Main menu");
    }
}
