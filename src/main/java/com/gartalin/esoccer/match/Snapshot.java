package com.gartalin.esoccer.match;

/**
 * Saved player state; tick, count, flags and mode hold phase, frame, tick and duration.
 */
public final class Snapshot {
	public Motion motion;
	public Body body;
	public int tick;
	public int count;
	public int flags;
	public int mode;

	public Snapshot() {
		this.motion = new Motion();
		this.body = new Body();
	}
}
