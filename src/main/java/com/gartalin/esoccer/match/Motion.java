package com.gartalin.esoccer.match;

/**
 * Velocity vector with a heading (0..7, -1 for none) and a speed level, all zero when created.
 */
public final class Motion {
	public Position3 vector;
	public int heading;
	public int speedLevel;

	public Motion() {
		this.vector = new Position3();
		this.heading = 0;
		this.speedLevel = 0;
	}
}
