/*
 * Goes from the title to the fixture, opens screen 24 and sends command 32 straight to
 * SquadScreen.handleCommand to swap players. It then checks Tournament's substitution counters and
 * the home team's shirt numbers after five swaps, a refused sixth and an undo. Last, command 25
 * must leave both counters at zero.
 */
package com.gartalin.esoccer;

import static com.gartalin.esoccer.Phone.*;
import static org.junit.Assert.*;

import com.gartalin.esoccer.match.Team;
import java.util.Vector;
import org.junit.Test;

/** The substitution rules of the tactics screen (31): the limit, undo, and a fresh start. */
public class SubstitutionTest {
    /**
     * Two code-32 commands, each carrying [31, shirt]; the returned second vector is the one whose
     * first element a refusal replaces with a message.
     */
    private static Vector<Object> swap(SquadScreen squad, int first, int second) {
        Vector<Object> v = new Vector<>();
        v.addElement(Integer.valueOf(31));
        v.addElement(Integer.valueOf(first));
        squad.handleCommand(32, v);
        v = new Vector<>();
        v.addElement(Integer.valueOf(31));
        v.addElement(Integer.valueOf(second));
        squad.handleCommand(32, v);
        return v;
    }

    @Test
    public void fiveSubstitutionsThenNoMoreUndoAndReset() throws Exception {
        startToTitle();
        toFixture();
        choose(24);
        waitState(24);
        SquadScreen squad = (SquadScreen) current();
        Team team = match().homeTeam;
        // Swaps shirts 7 to 11 for 12 to 16; swapping 7 with 12 leaves shirt 12 in slot 6.
        for (int i = 0; i < 5; i++) {
            swap(squad, 7 + i, 12 + i);
        }
        assertEquals(5, Tournament.substitutionCount);
        assertEquals(12, team.players[6].number);
        // a sixth is refused, with the message for the team screen
        Vector<Object> sent = swap(squad, 2, 7);
        assertEquals("SUBSTITUTION NOT POSSIBLE!", sent.elementAt(0));
        assertEquals(5, Tournament.substitutionCount);
        assertEquals(2, team.players[1].number);
        // the fifth, undone
        swap(squad, 16, 11);
        assertEquals(4, Tournament.substitutionCount);
        assertEquals(11, team.players[10].number);
        // the next match starts with none
        waitState(31);
        // Waits before sending 25 directly, after screen 31 is shown.
        Thread.sleep(500);
        squad.handleCommand(25, null);
        waitState(25);
        assertEquals(0, Tournament.substitutionCount);
        assertEquals(0, Tournament.confirmedSubstitutions);
    }
}
