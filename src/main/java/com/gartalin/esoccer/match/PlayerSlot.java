package com.gartalin.esoccer.match;

public final class PlayerSlot {
	public Position3 position;
	public int index;
	public Player2 player;

	/**
	 * Starts with a new position, index 0 and no player.
	 */
	public PlayerSlot() {
		this.position = new Position3();
		this.index = 0;
		this.player = null;
	}

}
