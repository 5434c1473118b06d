package com.gartalin.esoccer;

import static com.gartalin.esoccer.Phone.*;
import static org.junit.Assert.*;

import com.gartalin.esoccer.match.Ball;
import com.gartalin.esoccer.match.MatchCanvas;
import com.gartalin.esoccer.match.Player;
import com.gartalin.esoccer.match.Team;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules matches rest on: the clock, goals, and restarts after the ball goes out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchRulesTest {
    @BeforeClass
    public static void kickOff() throws Exception {
        startToTitle();
        // RED against BLUE, five minutes a half, started as SquadScreen starts a practice match
        match().startMatch(0, 1, 0, 5, 0, 0, 4, 2, true, true, false, false, false, false, false, false, 176, 208);
        assertEquals(33, match().ticksPerMinute);
        match().startThread();
    }

    /**
     * Kicks as kick does until the match reaches state; play on the pitch can take the ball first,
     * so a kick is tried again from open play.
     */
    private static void kickUntil(int state, Team toucher, int x, int y, int dx, int dy) throws Exception {
        for (int attempt = 0; attempt < 5 && match().state != state; attempt++) {
            untilPlay();
            kick(toucher, x, y, dx, dy);
            long end = System.currentTimeMillis() + 3000;
            while (match().state != state && System.currentTimeMillis() < end) {
                Thread.sleep(2);
            }
        }
        assertEquals(state, match().state);
    }

    /** The team that attacks the low-y goal: the one not marked away. */
    private static Team lowEndAttacker() {
        return match().homeTeam.isAway ? match().awayTeam : match().homeTeam;
    }

    private static Team other(Team team) {
        return team == match().homeTeam ? match().awayTeam : match().homeTeam;
    }

    @Test
    public void a_ballOverTheTouchlineGivesTheOtherSideTheBall() throws Exception {
        kickUntil(5, match().homeTeam, 600, 6000, -400, 0);
        assertSame(match().awayTeam, match().setPieces.actingTeam);
    }

    @Test
    public void b_ballOverTheEndLineWideGivesGoalKickOrCorner() throws Exception {
        Team attacker = lowEndAttacker();
        kickUntil(4, attacker, 1500, 600, 0, -400);
        assertSame(other(attacker), match().setPieces.actingTeam);
        untilPlay();
        attacker = lowEndAttacker();
        kickUntil(6, other(attacker), 1500, 600, 0, -400);
        assertSame(attacker, match().setPieces.actingTeam);
    }

    @Test
    public void c_goalCountsForTheScorer() throws Exception {
        untilPlay();
        Team attacker = lowEndAttacker();
        int before = attacker.goals;
        int against = other(attacker).goals;
        kick(attacker, 4608, 600, 0, -400);
        long end = System.currentTimeMillis() + 20000;
        while (attacker.goals == before && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(before + 1, attacker.goals);
        assertEquals(against, other(attacker).goals);
        // the side that conceded kicks off
        assertSame(other(attacker), match().setPieces.actingTeam);
    }

    @Test
    public void d_keeperMovesTowardAShotAboutToCrossHisLine() throws Exception {
        untilPlay();
        MatchCanvas m = match();
        m.pauseMatch();
        // the side marked away guards the low-y end; its keeper stands free at x 4608
        Team guarding = other(lowEndAttacker());
        Player keeper = guarding.keeper.player;
        keeper.tick = 0;
        keeper.duration = 0;
        keeper.pos.position.posX = 4608;
        int line = keeper.pos.position.posY;
        // a shot 60 to his right, 200 from his line at 400 a tick: it crosses before the next tick
        Ball ball = m.ball;
        ball.prevX = ball.position.position.posX = 4668;
        ball.prevY = line + 600;
        ball.position.position.posY = line + 200;
        ball.motion.vector.posY = -400;
        ball.params.offsetX = 0;
        m.flags &= ~8;
        guarding.keeper.steer(keeper.speedSkill);
        int dive = keeper.motion.heading;
        int speed = keeper.motion.vector.posX;
        press('#');
        assertEquals(2, dive);
        assertEquals(60, speed);
    }

    @Test
    public void d_playersSecondEventReplacesHisFirst() throws Exception {
        untilPlay();
        MatchCanvas m = match();
        m.pauseMatch();
        Team team = lowEndAttacker();
        // shirt 6 at squad index 5
        Player player = team.players[5];
        int saves = team.warnings;
        int events = team.eventCount;
        player.foulPoints = m.referee.warningLimit + 1;
        m.setPieces.awardFoul(m.ball, null, team, player, 4608, 6144);
        int firstSaves = team.warnings;
        player.foulPoints = 11 + m.referee.sendOffMargin;
        m.setPieces.awardFoul(m.ball, null, team, player, 4608, 6144);
        press('#');
        assertEquals(saves + 1, firstSaves);
        // the first event of type 4 is taken back; only the type 5 event stays
        assertEquals(saves, team.warnings);
        assertEquals(events + 1, team.eventCount);
        assertEquals(5, team.events[events].type);
        assertEquals(player.number, team.events[events].number);
    }

    @Test
    public void e_clockRunsToHalfTimeAndFullTime() throws Exception {
        MatchCanvas m = match();
        fast();
        long end = System.currentTimeMillis() + 60000;
        int tap = 0;
        while (m.half == 0 && System.currentTimeMillis() < end) {
            if (m.state == 2) {
                assertEquals(m.matchTicks * 10 / 20 / m.ticksPerMinute, m.minute, 1);
                Thread.sleep(5);
            } else {
                press("3261".charAt(tap++ % 4));
            }
        }
        assertEquals(1, m.half);
        assertTrue(m.minute >= 45);
        playToEnd();
        assertTrue(m.minute >= 90);
        assertEquals(11, m.state);
    }

    @Test
    public void d_freeKickAtTheEndLineSendsDefendersTowardTheCentre() throws Exception {
        untilPlay();
        // a foul wide of the box, 616 from the end line the defending side keeps
        Team defending = other(lowEndAttacker());
        match().setPieces.awardFoul(match().ball, null, defending, null, 1500, 1000);
        assertEquals(9, match().state);
        int pushed = 0;
        for (int i = 1; i < 11; i++) {
            int y = defending.players[i].target.position.posY;
            assertTrue("defender target " + y + " off the pitch", y >= 384);
            pushed += y == 1000 + 915 ? 1 : 0;
        }
        assertTrue(pushed > 0);
    }
}
