package com.gartalin.esoccer.match;

/**
 * One team's replay record: its input keys each frame, and with each snapshot its input state,
 * active and chasing players, the chaser's target, its nearest players and its players' states.
 */
public final class MatchData {
	public int[] keys;
	public int[] previousKeys;
	public int[] holdCounts;
	public int[] kicks;
	public Snapshot[][] players;
	public PlayerSlot[] activeSlots;
	public PlayerSlot[] chaseSlots;
	public int[] chaseTargetX;
	public int[] chaseTargetY;
	public FrameSlot[][] nearest;

	/**
	 * Every table has 100 entries, whatever the argument. All snapshot, slot and frame objects are
	 * created here, so no entry is ever null.
	 */
	public MatchData(int capacity) {
		this.keys = new int[100];
		this.previousKeys = new int[100];
		this.holdCounts = new int[100];
		this.kicks = new int[100];
		this.players = new Snapshot[100][11];
		this.activeSlots = new PlayerSlot[100];
		this.chaseSlots = new PlayerSlot[100];
		this.chaseTargetX = new int[100];
		this.chaseTargetY = new int[100];
		this.nearest = new FrameSlot[100][2];
		int j;
		for (j = 0; j < players.length; ++j) {
			for (int i = 0; i < players[j].length; ++i) {
				players[j][i] = new Snapshot();
			}
		}
		for (j = 0; j < activeSlots.length; ++j) {
			activeSlots[j] = new PlayerSlot();
		}
		for (j = 0; j < chaseSlots.length; ++j) {
			chaseSlots[j] = new PlayerSlot();
		}
		for (j = 0; j < nearest.length; ++j) {
			for (int i = 0; i < nearest[j].length; ++i) {
				nearest[j][i] = new FrameSlot();
			}
		}
	}

}
