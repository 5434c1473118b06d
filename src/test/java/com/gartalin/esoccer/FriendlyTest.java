package com.gartalin.esoccer;

import static com.gartalin.esoccer.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3 and 5: a friendly from the title to the result, with a formation change and a swap. */
public class FriendlyTest {
    @Test
    public void friendlyPlaysToTheResultAndAgain() throws Exception {
        startToTitle();
        choose(2);
        waitState(17);
        press(FIRE);
        waitState(18);
        assertEquals(1, SquadScreen.teams[0].flags);
        press(RIGHT, FIRE);
        waitState(20);
        assertEquals(2, SquadScreen.teams[1].flags & 2);
        choose(24);
        waitState(24);
        // the user's team is shown, editable: its first player row swaps with the second
        assertSame(SquadScreen.teams[0], SquadScreen.getSelectedTeam());
        String a = match().homeTeam.players[0].label;
        String b = match().homeTeam.players[1].label;
        choose(32);
        press(DOWN, FIRE);
        assertEquals(b, match().homeTeam.players[0].label);
        assertEquals(a, match().homeTeam.players[1].label);
        // the formation selector sends 28 with the next formation
        int formation = match().homeTeam.formationId;
        press(RIGHT);
        assertEquals(28, selectedCode());
        press(RIGHT);
        assertEquals((formation + 1) % 9, match().homeTeam.formationId);
        waitState(24);
        choose(21);
        waitState(21);
        chooseMatch(22);
        fast();
        playToEnd();
        int home = match().homeTeam.goals;
        int away = match().awayTeam.goals;
        press('#');
        waitState(25);
        Fixture played = SquadScreen.tournaments[0].matches[0];
        assertEquals(home, played.homeScore);
        assertEquals(away, played.awayScore);
        choose(24);
        waitState(24);
        // sound was answered OFF: no player was made for the menu or the match
        assertNull(Phone.field(app.ui.SoundManager.getInstance(), app.ui.SoundManager.class, "players"));
    }
}
