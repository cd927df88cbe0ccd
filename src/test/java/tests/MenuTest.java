/*
 * Ordered tests walk the main menu's entries and the game menu through their keys, from boot to
 * exiting the MIDlet. Each test starts on the screen the previous one left, which is usually the
 * main menu. The first test leaves a match intro, and the second picks up from it. The sound test
 * also relies on the setting reaching record storage, and it reads the setting back through a
 * fresh GameSettings. The game-menu test enters a match, then covers pause, restart, each
 * sub-screen and both answers to "Quit match?". The last test ends the MIDlet itself.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/** The main menu's and the game menu's entries, through their keys. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {

    @BeforeAll
    static void boot() throws Exception {
        Midlet.boot();
    }

    /**
     * The stadium of the current match, which is static on PlayScreen.
     */
    static int gameType() throws Exception {
        return (Integer) Midlet.get(Midlet.midletClass("Game.PlayScreen"), "gameType");
    }

    @Test
    @Order(1)
    void singleGamePlaysTheStadiumMarkedInTheList() throws Exception {
        // Entry 1 opens the stadium list; two DOWNs and SELECT mark the third stadium (index 2),
        // and the left soft key starts the match.
        Midlet.open(1, "Stadium");
        Midlet.press(Midlet.DOWN);
        Midlet.press(Midlet.DOWN);
        Midlet.press(Midlet.SELECT);
        Midlet.press(Midlet.LEFT_SOFT);
        Midlet.waitFor("the intro", () -> "SplashScreen".equals(Midlet.screenName()), 3000);
        assertEquals(2, gameType());
        assertTrue(Midlet.text().contains("San Francisco\nA chance of rain"));
    }

    @Test
    @Order(2)
    void quickStartPicksARandomStadiumEvenAfterARestart() throws Exception {
        // The match intro left by the previous test is loaded here, then restarted from the game
        // menu and quit.
        Midlet.loadMatch();
        Midlet.gameMenu();
        Midlet.open(1, null);
        Object game = Midlet.get(Midlet.tournament(), "game");
        Midlet.quitMatch();
        // A restart replays the current stadium, so gameType is still 2 here and the loop runs at
        // least once. With four stadiums, twelve random picks that are all San Francisco would
        // have a chance of (1/4)^12.
        for (int tries = 0; gameType() == 2; tries++) {
            assertTrue(tries < 12, "always San Francisco");
            Midlet.open(0, null);
            // A quick start builds a new match object rather than reusing the restarted one.
            assertNotSame(game, Midlet.get(Midlet.tournament(), "game"));
            Midlet.loadMatch();
            Midlet.quitMatch();
        }
    }

    @Test
    @Order(3)
    void recordsHelpAndAboutShowTheirTextAndGoBackToTheMainMenu() throws Exception {
        Midlet.open(3, "Jerry Rice Records");
        assertTrue(Midlet.text().contains("Most career receptions: 1,549"));
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.waitForTitle("Main menu");
        Midlet.open(4, "Help");
        Midlet.press(Midlet.DOWN);
        // One DOWN scrolls the help text by exactly one step.
        assertEquals(Midlet.get(Midlet.screen(), "scrollStep"), Midlet.get(Midlet.screen(), "scrollY"));
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.waitForTitle("Main menu");
        Midlet.open(5, "About");
        assertTrue(Midlet.text().contains("Copyright"));
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.waitForTitle("Main menu");
    }

    static int effectState() throws Exception {
        // SoundManager is a single shared instance; players[0] is the effect that playFirstEffect
        // starts, if sound is on.
        Object sound = Midlet.call(Midlet.midletClass("Util.SoundManager"), "getInstance");
        Midlet.call(sound, "playFirstEffect");
        Object effect = ((Object[]) Midlet.get(sound, "players"))[0];
        return ((javax.microedition.media.Player) effect).getState();
    }

    @Test
    @Order(4)
    void soundOffIsSavedAndSilencesTheEffectsAndOnPlaysThemAgain() throws Exception {
        Midlet.open(6, "Sound");
        // In the Sound menu, entry 1 turns sound off and is stored as 1; entry 0 turns it on and
        // is stored as 0.
        Midlet.open(1, "Main menu");
        // A fresh GameSettings reads the stored value, so this shows the choice was saved, not
        // just held in memory.
        assertEquals(1, Midlet.setting(0));
        assertTrue(effectState() != javax.microedition.media.Player.STARTED);
        Midlet.open(6, "Sound");
        Midlet.open(0, "Main menu");
        assertEquals(0, Midlet.setting(0));
        assertEquals(javax.microedition.media.Player.STARTED, effectState());
        Object sound = Midlet.call(Midlet.midletClass("Util.SoundManager"), "getInstance");
        Object[] players = (Object[]) Midlet.get(sound, "players");
        Object effect = players[0];
        players[0] = null; // as an effect that failed to load leaves it
        // playFirstEffect must return normally with a missing effect; the effect is put back
        // afterwards so the shared manager stays as it was.
        Midlet.call(sound, "playFirstEffect");
        players[0] = effect;
    }

    @Test
    @Order(5)
    void gameMenuPausesContinuesRestartsShowsHelpAndQuits() throws Exception {
        Midlet.open(0, null);
        // Entry 0 quick-starts a match; loadMatch leaves its intro and waits for loading.
        Object game = Midlet.loadMatch();
        Object tournament = Midlet.tournament();
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.gameMenu();
        // Opening the game menu pauses the tournament; entry 0 resumes it through the "paused"
        // screen, which SELECT leaves.
        assertEquals(true, Midlet.get(tournament, "paused"));
        Midlet.open(0, null);
        assertTrue(Midlet.text().startsWith("paused\n"));
        Midlet.press(Midlet.SELECT);
        assertEquals(false, Midlet.get(tournament, "paused"));
        // A nonzero clock shows that the restart below starts the same match object over from 0.
        Midlet.set(game, "waitTicks", 99);
        Midlet.gameMenu();
        Midlet.open(1, null);
        assertSame(game, Midlet.get(Midlet.tournament(), "game"));
        assertEquals(0, Midlet.get(game, "waitTicks"), "the same match from its start");
        // Entries 2 to 4 each open their screen, the right soft key returns to the game menu, and
        // entry 0 resumes the match.
        for (String[] entry : new String[][] { { "2", "Help" }, { "3", "About" }, { "4", "Sound" } }) {
            Midlet.gameMenu();
            Midlet.open(Integer.parseInt(entry[0]), entry[1]);
            Midlet.press(Midlet.RIGHT_SOFT);
            Midlet.waitForTitle("Game menu");
            Midlet.open(0, null);
        }
        Midlet.gameMenu();
        // The right soft key asks "Quit match?". No (right soft) returns to the game menu; Yes
        // (left soft) returns to the main menu.
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.waitFor("Quit match?", () -> Midlet.text().contains("Quit match?"), 3000);
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.waitForTitle("Game menu");
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.waitFor("Quit match?", () -> Midlet.text().contains("Quit match?"), 3000);
        Midlet.press(Midlet.LEFT_SOFT);
        Midlet.waitForTitle("Main menu");
    }

    @Test
    @Order(6)
    void exitAsksAndYesEndsTheMidlet() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // "End game?" is asked twice: first No returns to the main menu, then Yes ends the MIDlet.
        Midlet.press(Midlet.RIGHT_SOFT);
        assertTrue(Midlet.text().contains("End game?"));
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.waitForTitle("Main menu");
        Midlet.press(Midlet.RIGHT_SOFT);
        // Only keyPressed is sent here, because press would go on to read the screen and release
        // the key through the display of a MIDlet that is ending.
        Midlet.display().keyPressed(Midlet.LEFT_SOFT);
        Midlet.waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
    }
}
