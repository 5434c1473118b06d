package com.gartalin.esoccer.match;

/**
 * A team's input state in the key bits that Player.applyInput decodes: the keys of this tick and
 * the last, how many ticks the action bit (256) has been held, and the spin bits of a kick. The
 * static flags hold the phone keys that MatchCanvas reads in readInput.
 */
public final class Control {
    public static boolean releaseAsFire;
    public static boolean actionKey;
    public static boolean up;
    public static boolean down;
    public static boolean left;
    public static boolean right;
    public static boolean upLeft;
    public static boolean upRight;
    public static boolean downLeft;
    public static boolean downRight;

    public int current;
    public int previous;
    public int count;
    public int kick;
}
