package com.gartalin.esoccer.match;

/**
 * A block of the 8 by 16 pitch grid, with the direction and action flags preferred in it.
 */
public final class Zone {
    public final int minX;
    public final int maxX;
    public final int minY;
    public final int maxY;
    public final int direction;
    public final int flags;

    public Zone(int minX, int maxX, int minY, int maxY, int direction, int flags) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.direction = direction;
        this.flags = flags;
    }
}
