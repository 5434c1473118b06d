package com.gartalin.esoccer.match;

/**
 * Saved Player2 reference and index pair, one per candidate or agent.
 */
public final class FrameSlot {
	public Player2 shape;
	public int index;

	public FrameSlot() {
		this.shape = null;
		this.index = 0;
	}
}
