/*
 * Plays one match through its game menu, replay, phone pause and sounds, with a single match set
 * up once before any test runs. The tests run in name order because each leaves the match for the
 * next: a_ checks the sounds before anything else has happened, and f_ leaves the match and
 * records the result, so it has to come last. pauseAtSetPiece and pick are built on Phone's static
 * calls and work on whatever match() currently returns.
 */
package com.gartalin.esoccer;

import static com.gartalin.esoccer.Phone.*;
import static org.junit.Assert.*;

import app.ui.GameMidlet;
import app.ui.SoundManager;
import com.gartalin.esoccer.match.MatchCanvas;
import com.gartalin.esoccer.match.Team;
import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6, 7, 12 and 13: the game menu, replay, the phone's pause and the sounds. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InMatchTest {
    @BeforeClass
    public static void toMatch() throws Exception {
        // This route leaves sound enabled, which a_ relies on; FriendlyTest answers sound off
        // instead.
        start();
        choose(96);
        waitState(26);
        choose(1);
        waitState(1);
        toFixture();
        choose(24);
        waitState(24);
        choose(21);
        waitState(21);
        chooseMatch(22);
    }

    private static Player[] players() throws Exception {
        return (Player[]) field(SoundManager.getInstance(), SoundManager.class, "players");
    }

    /** Sends the ball out over a touchline, then pauses while the throw-in is arranged. */
    private static void pauseAtSetPiece() throws Exception {
        // Up to five tries, stopping once match flag 512 is set. Each try kicks the home side's
        // ball from x 600 with velocity -400 toward the touchline, then waits up to 3 seconds for
        // the flag.
        for (int attempt = 0; attempt < 5 && (match().flags & 512) == 0; attempt++) {
            untilPlay();
            kick(match().homeTeam, 600, 6000, -400, 0);
            long end = System.currentTimeMillis() + 3000;
            while ((match().flags & 512) == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        }
        // The soft key is pressed even if all five tries failed, so the state check below reports
        // that failure.
        press(RIGHT_SOFT);
        assertEquals(7, match().state);
    }

    /** Finds the player row with this number, down the left column and then the right, and fires it. */
    private static void pick(int number) throws Exception {
        // Moves at most 60 steps. Steps 19, 39 and 59 go RIGHT instead of DOWN, which assumes
        // columns of 20 rows. The number is compared through equals against the command's second
        // parameter.
        for (int i = 0; i < 60; i++) {
            app.ui.ActionEvent e = selected().getCommand();
            if (e != null && e.code == 32 && e.params.elementAt(1).equals(number)) {
                press(FIRE);
                return;
            }
            press(i % 20 == 19 ? RIGHT : DOWN);
        }
        fail("no row for player " + number);
    }

    @Test
    public void a_soundsAreMadeWhereTheyAreOn() throws Exception {
        // the menu loop, then the nine match sounds that GAME SFX loads, each made on the sound device
        assertTrue(SoundManager.getInstance().isEnabled());
        // One player for the menu loop plus nine match sounds, ten in all.
        assertEquals(10, players().length);
        for (Player p : players()) {
            assertNotNull(p);
        }
    }

    @Test
    public void b_gameMenuGoesBackToTheGame() throws Exception {
        pauseAtSetPiece();
        press(LEFT_SOFT);
        waitState(45);
        choose(46);
        assertSame(match(), current());
        assertEquals(7, match().state);
        press('#');
        assertTrue(match().state != 7);
    }

    @Test
    public void c_substitutionIsMadeInTheTacticsScreen() throws Exception {
        pauseAtSetPiece();
        press(LEFT_SOFT);
        waitState(45);
        choose(31);
        waitState(31);
        Team team = match().homeTeam;
        String starter = team.players[10].label;
        String sub = team.subs[0].label;
        // the last starter, then the first substitute
        pick(team.players[10].number);
        pick(team.subs[0].number);
        // Picking the starter and then the substitute swaps them straight away. The substitution
        // is only counted as confirmed after going back through 45 and 46.
        assertEquals(1, Tournament.substitutionCount);
        assertEquals(sub, team.players[10].label);
        assertEquals(starter, team.subs[0].label);
        choose(45);
        waitState(45);
        choose(46);
        assertEquals(1, Tournament.confirmedSubstitutions);
        press('#');
    }

    @Test
    public void d_goalIsReplayedAtBothSpeeds() throws Exception {
        MatchCanvas m = match();
        // Keeps trying until state 1. The kick goes from the centre line at x 4608 toward y 600,
        // for whichever team is not flagged isAway.
        for (int attempt = 0; attempt < 5 && m.state != 1; attempt++) {
            untilPlay();
            // some seconds of play make a recording longer than the presses below
            Thread.sleep(5000);
            untilPlay();
            kick(m.homeTeam.isAway ? m.awayTeam : m.homeTeam, 4608, 600, 0, -400);
            long end = System.currentTimeMillis() + 8000;
            while (m.state != 1 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        }
        assertEquals(1, m.state);
        press(RIGHT_SOFT);
        // Each RIGHT_SOFT press toggles flag 128, the replay speed.
        assertTrue((m.flags & 128) != 0);
        press(RIGHT_SOFT);
        assertEquals(0, m.flags & 128);
        press(LEFT_SOFT);
        assertTrue(m.state != 1);
    }

    @Test
    public void e_phonePausesAndResumesTheMatch() throws Exception {
        untilPlay();
        SoccerClient client = (SoccerClient) GameMidlet.getInstance();
        int before = match().state;
        client.pauseApp();
        assertEquals(7, match().state);
        // startApp makes the canvas current again but leaves it paused; only '#' restores the
        // state saved before the pause.
        client.startApp();
        assertSame(match(), current());
        press('#');
        assertEquals(before, match().state);
    }

    @Test
    public void f_exitGameLosesTheMatch() throws Exception {
        pauseAtSetPiece();
        press(LEFT_SOFT);
        waitState(45);
        choose(47);
        waitState(25);
        Fixture played = SquadScreen.tournaments[0].matches[0];
        // Leaving through 47 records the fixture as 0 to 5.
        assertEquals(0, played.homeScore);
        assertEquals(5, played.awayScore);
    }
}
