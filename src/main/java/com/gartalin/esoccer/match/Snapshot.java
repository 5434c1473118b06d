package com.gartalin.esoccer.match;

/**
 * Saved player state: motion, body, and the phase, frame, tick and duration of its action.
 */
public final class Snapshot {
	public Motion motion;
	public Body body;
	public int phase;
	public int frame;
	public int tick;
	public int duration;

	public Snapshot() {
		this.motion = new Motion();
		this.body = new Body();
	}
}
