package com.gartalin.esoccer.match;

/**
 * Saved Player reference and index pair, one per candidate or agent.
 */
public final class FrameSlot {
	public Player player;
	public int index;

	public FrameSlot() {
		this.player = null;
		this.index = 0;
	}
}
