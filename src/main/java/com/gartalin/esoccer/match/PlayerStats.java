package com.gartalin.esoccer.match;

/**
 * One event of a team's match: its type (1 a goal, 2 an own goal, 3 a penalty goal, 4 a
 * warning, 5 a send-off), the player's shirt number and the minute. All three start at zero.
 */
public final class PlayerStats {
    public int type;
    public int number;
    public int minute;


    public PlayerStats() {
        type = 0;
        number = 0;
        minute = 0;
    }
}
