package com.gartalin.esoccer.match;

/**
 * A penalty shoot-out: the team that kicked first, the team and player kicking now, the rounds
 * left, how many kicks have been taken, and the ticks until the next kick.
 */
public final class Match {
    public Team firstTeam;
    public Team kickingTeam;
    public Player taker;
    public int roundsLeft;
    public int kickNumber;
    public int countdown;


    /**
     * The argument is not used. All fields keep their default values.
     */
    public Match(PlayController playController) {
    }
}
