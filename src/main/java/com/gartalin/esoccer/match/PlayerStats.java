package com.gartalin.esoccer.match;

/**
 * All three counters start at zero.
 */
public final class PlayerStats {
    public int touches;
    public int passes;
    public int tackles;


    public PlayerStats() {
        touches = 0;
        passes = 0;
        tackles = 0;
    }
}
