package com.gartalin.esoccer.match;

public final class PlayerSlot {
	public Position3 position;
	public int distance;
	public Player player;

	/**
	 * Starts with a new position, distance 0 and no player.
	 */
	public PlayerSlot() {
		this.position = new Position3();
		this.distance = 0;
		this.player = null;
	}

}
