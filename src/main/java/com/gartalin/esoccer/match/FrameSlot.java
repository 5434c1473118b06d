package com.gartalin.esoccer.match;

/**
 * Saved Player reference and index pair, one per candidate or agent.
 */
public final class FrameSlot {
	public Player shape;
	public int index;

	public FrameSlot() {
		this.shape = null;
		this.index = 0;
	}
}
