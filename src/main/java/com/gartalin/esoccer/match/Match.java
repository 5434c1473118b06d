package com.gartalin.esoccer.match;

public final class Match {
    public Team home;
    public Team away;
    public Player ballPlayer;
    public int homeScore;
    public int awayScore;
    public int minute;


    /**
     * The argument is not used. All fields keep their default values.
     */
    public Match(PlayController playController) {
    }
}
