package com.gartalin.esoccer.match;

/**
 * Velocity vector with separate dx and dy, all zero when created.
 */
public final class Motion {
	public Position3 vector;
	public int dx;
	public int dy;

	public Motion() {
		this.vector = new Position3();
		this.dx = 0;
		this.dy = 0;
	}
}
