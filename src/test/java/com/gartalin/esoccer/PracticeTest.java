package com.gartalin.esoccer;

import static com.gartalin.esoccer.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: both practice matches play to their end and return to the title. */
public class PracticeTest {
    private static void playPractice(int code) throws Exception {
        choose(3);
        waitState(3);
        chooseMatch(code);
        fast();
        playToEnd();
        press('#');
        waitState(1);
    }

    @Test
    public void redVersusBlueAndPenaltiesEndOnTheTitle() throws Exception {
        startToTitle();
        playPractice(48);
        assertEquals("RED", match().homeTeam.name);
        assertEquals("BLUE", match().awayTeam.name);
        playPractice(49);
        // the shoot-out runs with both teams at one end (flag 32)
        assertTrue((match().flags & 32) != 0);
        assertTrue(match().homeTeam.goals != match().awayTeam.goals);
    }
}
