package com.gartalin.esoccer.match;

public final class MatchData {
	public int[] xPositions;
	public int[] yPositions;
	public int[] xVelocities;
	public int[] yVelocities;
	public Snapshot[][] players;
	public PlayerSlot[] homeSlots;
	public PlayerSlot[] awaySlots;
	public int[] speeds;
	public int[] counters;
	public FrameSlot[][] events;

	/**
	 * Every table has 100 entries, whatever the argument. All snapshot, slot and frame objects are
	 * created here, so no entry is ever null.
	 */
	public MatchData(int capacity) {
		this.xPositions = new int[100];
		this.yPositions = new int[100];
		this.xVelocities = new int[100];
		this.yVelocities = new int[100];
		this.players = new Snapshot[100][11];
		this.homeSlots = new PlayerSlot[100];
		this.awaySlots = new PlayerSlot[100];
		this.speeds = new int[100];
		this.counters = new int[100];
		this.events = new FrameSlot[100][2];
		int j;
		for (j = 0; j < players.length; ++j) {
			for (int i = 0; i < players[j].length; ++i) {
				players[j][i] = new Snapshot();
			}
		}
		for (j = 0; j < homeSlots.length; ++j) {
			homeSlots[j] = new PlayerSlot();
		}
		for (j = 0; j < awaySlots.length; ++j) {
			awaySlots[j] = new PlayerSlot();
		}
		for (j = 0; j < events.length; ++j) {
			for (int i = 0; i < events[j].length; ++i) {
				events[j][i] = new FrameSlot();
			}
		}
	}

}
