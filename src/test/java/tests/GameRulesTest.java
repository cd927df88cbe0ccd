/*
 * These tests check the scoring and movement rules on one real match, driven by reflection through
 * Midlet. startAMatch boots the MIDlet, quick-starts a match, waits for it to load and pauses the
 * tournament screen. From then on, match ticks come only from update(), and newMatch resets the
 * match before each test. Helpers place the quarterback, hand him the ball and run ticks until the
 * play ends, then continue to the next play. The tests then read the match's fields or the text it
 * renders.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules a match rests on, on a real match whose updates the test runs itself (the
 * tournament screen is paused, so the canvas thread leaves the match alone).
 */
class GameRulesTest {
    /**
     * Shared with DrawingTest, which runs startAMatch itself and reads this field.
     */
    static Object game;
    /**
     * The match's units per yard: positions below are built as yard * scale.
     */
    static int scale;

    @BeforeAll
    static void startAMatch() throws Exception {
        Midlet.boot();
        // The first SELECT quick-starts a match from the main menu; the second leaves its intro,
        // which starts loading.
        Midlet.press(Midlet.SELECT);
        Midlet.press(Midlet.SELECT);
        Object tournament = Midlet.get(Midlet.screen(), "content");
        Midlet.waitFor("loading", () -> (Boolean) Midlet.get(tournament, "loaded"), 10000);
        // Once paused, the canvas thread stops ticking the match, so the fields below change only
        // through calls made here.
        Midlet.set(tournament, "paused", true);
        game = Midlet.get(tournament, "game");
        scale = (Integer) Midlet.get(Midlet.midletClass("Game.Arena"), "scale");
    }

    @BeforeEach
    void newMatch() throws Exception {
        // Each test starts from the opening state: line at 102, first down, ball with the center.
        Midlet.call(game, "reset");
    }

    static Object player(String team, int index) throws Exception {
        return ((Object[]) Midlet.get(game, team))[index];
    }

    static Object ball() throws Exception {
        return Midlet.get(game, "ball");
    }

    static int field(String name) throws Exception {
        return (Integer) Midlet.get(game, name);
    }

    static boolean flag(String name) throws Exception {
        return (Boolean) Midlet.get(game, name);
    }

    /** Runs the match until it looks at the play again (every fourth tick). */
    static void update() throws Exception {
        // The match checks the play on one tick in four, and four consecutive ticks always contain
        // exactly one such tick, whatever tick the match is on.
        for (int i = 0; i < 4; i++) {
            Midlet.call(game, "update");
        }
    }

    /** The quarterback carries the ball to the given yard and is held there until he is down. */
    static void tackleAt(int yard) throws Exception {
        Object carrier = player("offense", 8);
        // x 28 yards is where the formation puts the quarterback, so only the yard changes.
        Midlet.call(carrier, "setPosition", Midlet.point(28 * scale, yard * scale));
        Midlet.call(ball(), "setHolder", carrier);
        // The contact test finds a carrier stunned after 13 held ticks, so this count makes him
        // down on the next check.
        Midlet.set(carrier, "stunnedTicks", 13);
        update();
        assertTrue(flag("playEnded"));
    }

    /** "Continue" to the playbook, and the playbook closed again: the next play is set up. */
    static void nextPlay() throws Exception {
        Midlet.call(game, "handleInput", 101, 0);
        Midlet.call(game, "handleInput", 101, 0);
        assertFalse(flag("playEnded"));
    }

    static String screen() throws Exception {
        // The text the match renders on a 176x220 screen, one drawn string per line.
        return Midlet.text(game, "render");
    }

    @Test
    void tenYardsMakeAFirstDownAndShorterGainsCountTheDowns() throws Exception {
        // From the line at 102, a tackle at 98 gains 4 of the 10 yards: 6 to go and downIndex 1,
        // the second down.
        tackleAt(98);
        assertEquals(98, field("yardLine"));
        assertEquals(1, field("downIndex"));
        assertEquals(6, Midlet.call(game, "getYardsToGo"));
        assertTrue(screen().contains("2nd Down"));
        nextPlay();
        // 102 - 92 = 10 yards from the series start, so downIndex goes back to 0; the screen calls
        // this spot the 18 yard line.
        tackleAt(92);
        assertEquals(0, field("downIndex"), "10 yards from the series start at 102");
        assertTrue(screen().contains("1st and 10 from the\n18 yard line!"));
        nextPlay();
        // The new series only starts at 92 once the next play is set up.
        assertEquals(92, field("startYard"));
    }

    @Test
    void aFourthDownShortOfTheMarkEndsTheMatchOnDowns() throws Exception {
        for (int down = 1; down <= 4; down++) {
            // Each tackle at 101 gains one yard, so four downs reach 98 at best, never the mark at
            // 92.
            tackleAt(101);
            // outOfDowns stays false through the third down and is set only by the fourth tackle
            // short of the mark.
            if (down < 4) {
                assertFalse(flag("outOfDowns"));
                nextPlay();
            }
        }
        assertTrue(flag("outOfDowns"));
        assertFalse((Boolean) Midlet.call(game, "isInProgress"));
        assertTrue(screen().contains("Turnover on downs"));
    }

    @Test
    void insideTheTwentyItIsAndGoalAndTheEndZoneScoresATouchdown() throws Exception {
        tackleAt(25);
        assertFalse(flag("atGoalLine"));
        nextPlay();
        // A tackle at 25 does not give "and goal" but one at 15 does, so the rule switches between
        // these two spots.
        tackleAt(15);
        assertTrue(flag("atGoalLine"));
        assertTrue(screen().contains("1st and goal!"));
        nextPlay();
        Object carrier = player("offense", 8);
        // No stunnedTicks are set here, so the touchdown comes from the carrier's position alone,
        // five yards out.
        Midlet.call(carrier, "setPosition", Midlet.point(28 * scale, 5 * scale));
        Midlet.call(ball(), "setHolder", carrier);
        update();
        assertTrue((Boolean) Midlet.call(game, "isTouchdown"), "the touchdown");
        assertTrue(screen().contains("Touchdown!"));
    }

    @Test
    void theDefenceCatchingTheBallEndsTheMatchTenYardsBack() throws Exception {
        // Handing the ball straight to a defender is enough; no throw is needed for an
        // interception.
        Midlet.call(ball(), "setHolder", player("defense", 0));
        update();
        assertTrue(flag("intercepted"));
        assertEquals(105, field("yardLine"), "102 + 10, kept at 105");
        assertTrue(screen().contains("Intercepted!"));
    }

    @Test
    void aBallOnTheGroundLeavesTheLineAndCostsADown() throws Exception {
        // The array passes a single null argument; a bare null would make call's varargs array
        // itself null.
        Midlet.call(ball(), "setHolder", new Object[] { null });
        // A free ball at height 0 is on the ground, which ends the play without moving the line.
        Midlet.set(ball(), "height", 0);
        update();
        assertTrue(flag("playEnded"));
        assertEquals(102, field("yardLine"));
        assertEquals(1, field("downIndex"));
    }

    @Test
    void theClockCountsDownEightTicksASecondAndEndsTheMatchAtZero() throws Exception {
        // Key 4 is pressed first, before the clock value is set and read.
        Midlet.call(game, "handleInput", 4, 0);
        int limit = (Integer) Midlet.get(game.getClass(), "timeLimit");
        // limit - 8 * 61 ticks leaves 61 seconds at eight ticks a second, shown as "1 : 01".
        Midlet.set(game, "waitTicks", limit - 8 * 61);
        assertTrue(screen().contains("1 : 01"), screen());
        // One tick past the limit; update() then runs the match's check, which ends the match on
        // time.
        Midlet.set(game, "waitTicks", limit + 1);
        update();
        assertTrue(flag("timeExpired"));
        assertTrue(screen().contains("Time is up!"));
    }

    @Test
    void onlyTheTargetCatchesAHighBallAndAnyoneALowOne() throws Exception {
        Object qb = player("offense", 8), receiver = player("offense", 10), defender = player("defense", 9);
        Midlet.call(ball(), "setHolder", qb);
        Midlet.call(ball(), "launchTo", receiver);
        // Each player is put on the ball's own spot, so only the ball's height and its target
        // decide the catch.
        Object spot = Midlet.call(ball(), "getPosition");
        Midlet.call(defender, "setPosition", spot);
        Midlet.call(ball(), "checkCatch", defender);
        assertNull(Midlet.call(ball(), "getHolder"), "too high for the defender");
        Midlet.call(receiver, "setPosition", spot);
        Midlet.call(ball(), "checkCatch", receiver);
        assertSame(receiver, Midlet.call(ball(), "getHolder"));

        Midlet.call(ball(), "launchTo", player("offense", 9));
        // Height is lowered to one yard's worth of units, low enough for a player other than the
        // target to catch it.
        Midlet.set(ball(), "height", scale);
        Midlet.call(ball(), "checkCatch", receiver);
        assertSame(receiver, Midlet.call(ball(), "getHolder"), "a low ball goes to whoever is there");
    }

    @Test
    void contactKnocksTheTacklerBackAndACarrierHeldTooLongIsDown() throws Exception {
        Object carrier = player("offense", 8), tackler = player("defense", 0);
        Midlet.call(ball(), "setHolder", carrier);
        Midlet.call(carrier, "setPosition", Midlet.point(28 * scale, 90 * scale));
        // The tackler starts half a yard from the carrier, and the two move toward each other at
        // equal speed.
        Midlet.call(tackler, "setPosition", Midlet.point(28 * scale, 90 * scale - scale / 2));
        Midlet.set(carrier, "velY", -800);
        Midlet.set(tackler, "velY", 800);
        // collide is called on the class with the carrier first and the tackler second.
        Midlet.call(tackler.getClass(), "collide", carrier, tackler);
        assertEquals(-200, Midlet.get(tackler, "velY"), "a quarter of its speed, reversed");
        assertEquals(-800, Midlet.get(carrier, "velY"), "the carrier keeps going");
        // The loop makes 13 contacts with physics applied after each. The carrier is not stunned
        // before any of them, and the check after the loop finds him stunned.
        for (int tick = 0; tick <= 12; tick++) {
            assertFalse((Boolean) Midlet.call(carrier, "isStunned"));
            Midlet.call(tackler.getClass(), "collide", carrier, tackler);
            Midlet.call(carrier, "applyPhysics");
        }
        assertTrue((Boolean) Midlet.call(carrier, "isStunned"));
    }
}
