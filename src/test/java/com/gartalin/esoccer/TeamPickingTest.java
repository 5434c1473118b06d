/*
 * Starts on the team-choice screen (17) and sends commands 17 and 18 straight to
 * SquadScreen.handleCommand with vectors of Integers, then reads the flags of SquadScreen.teams.
 * Bit 1 marks the user's team and the value 2 marks a chosen opponent. The tests run in name
 * order: b_ starts on screen 17, where a_ returns after each pick.
 */
package com.gartalin.esoccer;

import static com.gartalin.esoccer.Phone.*;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The team-picking rules: random picks, toggling an opponent, paging. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamPickingTest {
    @BeforeClass
    public static void toTeamChoice() throws Exception {
        startToTitle();
        choose(2);
        waitState(17);
    }

    /**
     * Index of the first team with bit 1 set, or -1 when none is set.
     */
    private static int userTeam() {
        for (int i = 0; i < SquadScreen.teams.length; i++) {
            if ((SquadScreen.teams[i].flags & 1) != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps the values as the Integer vector handleCommand reads.
     */
    private static Vector<Object> params(int... values) {
        Vector<Object> v = new Vector<>();
        for (int value : values) {
            v.addElement(Integer.valueOf(value));
        }
        return v;
    }

    @Test
    public void a_randomOnTheSecondPagePicksAnyTeamAndFocusesIt() throws Exception {
        Set<Integer> picks = new HashSet<>();
        // Five random picks must give at least two different teams; five equal picks in a row
        // would fail the test by chance.
        for (int i = 0; i < 5; i++) {
            SquadScreen squad = (SquadScreen) current();
            squad.handleCommand(17, params(1, -1));
            waitState(18);
            int picked = userTeam();
            picks.add(picked);
            // The focused widget's tag must be the index of the picked team.
            assertEquals(picked, selected().getTag());
            press(LEFT_SOFT);
            waitState(17);
        }
        assertTrue(picks.size() > 1);
    }

    @Test
    public void b_opponentTogglesAndPagingKeepsIt() throws Exception {
        // Sets tournament 0 to three teams before FIRE enters it.
        SquadScreen.tournaments[0].teamCount = 3;
        press(FIRE);
        waitState(18);
        // RIGHT and FIRE mark team 1 as the opponent, so its flags read 2.
        press(RIGHT, FIRE);
        assertEquals(2, SquadScreen.teams[1].flags);
        SquadScreen squad = (SquadScreen) current();
        // One-value commands leave the opponent mark alone, while [0, 1] clears team 1's flags
        // back to 0.
        squad.handleCommand(18, params(1));
        squad.handleCommand(18, params(0));
        assertEquals(2, SquadScreen.teams[1].flags);
        squad.handleCommand(18, params(0, 1));
        assertEquals(0, SquadScreen.teams[1].flags);
    }
}
