package com.gartalin.esoccer.match;

/**
 * id starts at -1, state and timer at 0, with a fresh motion.
 */
public final class ObjectState {
	public int id;
	public int state;
	public int timer;
	public Position3 motion;

	public ObjectState() {
		this.id = -1;
		this.state = 0;
		this.timer = 0;
		this.motion = new Position3();
	}
}
