/*
 * Keeps a rewindable history of a match. Each record() call stores both teams' current input keys
 * in a 100-entry ring indexed by frame. When frame lands on a multiple of 20, it also copies the
 * match ticks, random index, ball, each team's 11 players, and each team's input and selection
 * slots into one of five snapshot slots. restore() writes the snapshot named by slot back into the
 * live MatchCanvas objects and moves frame to that snapshot's index, and canRewind() then compares
 * frame with where it stood before that restore. reset() sets the starting indices, and the
 * constructor calls it.
 */
package com.gartalin.esoccer.match;

/**
 * Records team positions every frame in a ring of 100 frames and a full
 * match state every 20 frames, so that play can be rewound and replayed.
 */
public final class ReplayRecorder {
	/**
	 * The live match: record() only reads its ball, teams, clock and candidates, and restore()
	 * overwrites them.
	 */
	private MatchCanvas game;
	public boolean enabled;
	public int count;
	public int elapsed;
	/**
	 * Snapshot index (0..4) that restore() reads. It stays 0 until 100 frames are stored, then
	 * moves one past writeIndex at each snapshot, so after each snapshot it names the oldest one
	 * still stored.
	 */
	public int slot;
	/**
	 * Snapshot slot written last. Starting from reset(), it advances at every multiple of 20 that
	 * frame reaches, so it equals frame / 20 at each snapshot while recording runs without a
	 * restore.
	 */
	private int writeIndex;
	/**
	 * Ring index 0..99 of the newest entry in the keys arrays; restore() moves it back to a
	 * snapshot's index.
	 */
	public int frame;
	/**
	 * Frames stored so far, counted up to 100 and then held there; below 100 the ring has not
	 * wrapped yet.
	 */
	private int filled;
	/**
	 * Value of frame at the moment of the last restore(); canRewind() reports false once frame
	 * returns to it.
	 */
	private int lastFrame;
	/**
	 * The game's matchTicks, one entry per snapshot slot.
	 */
	private int[] savedScores;
	/**
	 * The game's randIndex per snapshot slot, put back by restore() along with the rest of the
	 * state.
	 */
	private int[] savedTimes;
	/**
	 * Copies of the game's two nearestCandidates entries for each snapshot slot, laid out as
	 * [slot][0..1].
	 */
	private FrameSlot[][] slotStates;
	public int phase;
	public Team scoringTeam;
	public int flags;
	/**
	 * Ball state per snapshot slot; the holders are allocated once and overwritten in place.
	 */
	private FrameSnapshot[] snapshots;
	/**
	 * The home and away teams' frames, written and read with the same indices.
	 */
	public MatchData homeHistory;
	public MatchData awayHistory;

	/**
	 * Five snapshot slots, because a snapshot is taken every 20 of the 100 ring frames (100 / 20 =
	 * 5). Every holder is allocated up front, so record() and restore() only copy fields and never
	 * allocate during play.
	 */
	public ReplayRecorder(MatchCanvas game) {
		this.enabled = true;
		this.savedScores = new int[5];
		this.savedTimes = new int[5];
		this.slotStates = new FrameSlot[5][2];
		this.snapshots = new FrameSnapshot[5];
		this.homeHistory = new MatchData(100);
		this.awayHistory = new MatchData(100);
		this.game = game;
		for (int i = 0; i < this.slotStates.length; ++i)
			for (int j = 0; j < this.slotStates[i].length; ++j)
				this.slotStates[i][j] = new FrameSlot();

		for (int i = 0; i < this.snapshots.length; ++i) {
			this.snapshots[i] = new FrameSnapshot();
		}
		// Sets the starting indices. Without this call, frame and writeIndex would keep their
		// default of 0 and the first record would land at index 1.
		reset();
	}

	/**
	 * Starts a restart with scoringTeam as the second team and the other side as the first. Any
	 * scoringTeam that is not homeTeam, null included, puts homeTeam first.
	 */
	public final void playIntro() {
		this.game.screenMode = 1;
		if (this.scoringTeam == this.game.homeTeam)
			this.game.setPieces.setupRestart(this.game.ball, this.game.awayTeam, this.scoringTeam, 3);
		else
			this.game.setPieces.setupRestart(this.game.ball, this.game.homeTeam, this.scoringTeam, 3);
	}

	/**
	 * Rewinds the match to snapshot slot. Clock, random index and flags come first, then the ball,
	 * then the players, then each team's input and selection slots. Nothing is range-checked: slot
	 * must be 0..4 and must have been written by record(), otherwise whatever the holders held
	 * since construction is copied in.
	 */
	public final void restore() {
		Player player;
		this.elapsed = 0;
		this.count = 0;
		this.game.state = 1;
		this.game.randIndex = this.savedTimes[this.slot];
		// Remembers the frame reached before rewinding, so canRewind() knows where to stop.
		this.lastFrame = this.frame;
		// Snapshot slots sit at every 20th ring index, so slot 3 means frame 60. The keys at that
		// index were stored in the same record() call as that snapshot.
		this.frame = (this.slot * 20);
		this.game.screenMode = 4;
		this.game.matchTicks = this.savedScores[this.slot];
		// Minute from ticks: matchTicks 1200 with ticksPerMinute 30 gives 1200 * 10 / 20 / 30 =
		// 20, with integer division truncating at each step.
		this.game.minute = ((this.game.matchTicks * 10 / 20 / this.game.ticksPerMinute));
		// Shift binds looser than minus, so the second branch computes (minute - 30) >> 3. With
		// half below 1, minute 20 gives 20 >> 3 = 2; otherwise, minute 46 gives (46 - 30) >> 3 =
		// 2.
		this.game.stoppageMinutes = ((this.game.half < 1) ? this.game.minute >> 3 : this.game.minute - 30 >> 3);
		// If the game's 0x40 flag is set, bit 8 is also set on the game and this.flags becomes 64,
		// which is that same 0x40 bit. Otherwise this.flags is cleared.
		if ((this.game.flags & 0x40) != 0) {
			this.game.flags |= 8;
			this.flags = 64;
		} else {
			this.flags = 0;
		}
		// Candidate entries are copied field by field into the game's existing holders, so the
		// saved holders are never shared with live state.
		this.game.nearestCandidates[0].player = this.slotStates[this.slot][0].player;
		this.game.nearestCandidates[0].index = this.slotStates[this.slot][0].index;
		this.game.nearestCandidates[1].player = this.slotStates[this.slot][1].player;
		this.game.nearestCandidates[1].index = this.slotStates[this.slot][1].index;
		// Ball position and motion are copied coordinate by coordinate into the live objects.
		this.game.ball.position.position.posX = this.snapshots[this.slot].body.position.posX;
		this.game.ball.position.position.posY = this.snapshots[this.slot].body.position.posY;
		this.game.ball.position.position.posZ = this.snapshots[this.slot].body.position.posZ;
		// Snapshots keep no grid cell, so the ball's cell is rebuilt from the restored x and y.
		// Skipping this would leave the cell of the frame before the rewind.
		Ball.computeCell(this.game.ball.position.position.posX, this.game.ball.position.position.posY, this.game.ball.position.cell);
		this.game.ball.motion.vector.posX = this.snapshots[this.slot].motion.vector.posX;
		this.game.ball.motion.vector.posY = this.snapshots[this.slot].motion.vector.posY;
		this.game.ball.motion.vector.posZ = this.snapshots[this.slot].motion.vector.posZ;
		this.game.ball.motion.heading = this.snapshots[this.slot].motion.heading;
		this.game.ball.motion.speedLevel = this.snapshots[this.slot].motion.speedLevel;
		this.game.ball.frame = this.snapshots[this.slot].frame;
		this.game.ball.frameTick = this.snapshots[this.slot].frameTick;
		this.game.ball.prevX = this.snapshots[this.slot].prevX;
		this.game.ball.prevY = this.snapshots[this.slot].prevY;
		this.game.ball.prevZ = this.snapshots[this.slot].prevZ;
		this.game.ball.lockX = this.snapshots[this.slot].lockX;
		this.game.ball.lockY = this.snapshots[this.slot].lockY;
		this.game.ball.lockZ = this.snapshots[this.slot].lockZ;
		this.game.ball.params.lastDirection = this.snapshots[this.slot].params.lastDirection;
		this.game.ball.params.recoverTimer = this.snapshots[this.slot].params.recoverTimer;
		this.game.ball.params.offsetX = this.snapshots[this.slot].params.offsetX;
		this.game.ball.params.offsetY = this.snapshots[this.slot].params.offsetY;
		this.game.ball.params.bounce = this.snapshots[this.slot].params.bounce;
		this.game.ball.params.damping = this.snapshots[this.slot].params.damping;
		this.game.ball.params.bounceCount = this.snapshots[this.slot].params.bounceCount;
		this.game.ball.params.bounceStep = this.snapshots[this.slot].params.bounceStep;
		this.game.ball.params.hitLevel = this.snapshots[this.slot].params.hitLevel;
		this.game.ball.params.friction = this.snapshots[this.slot].params.friction;
		this.game.ball.params.scale = this.snapshots[this.slot].params.scale;
		this.game.ball.params.pauseTimer = this.snapshots[this.slot].params.pauseTimer;
		this.game.ball.params.pauseReset = this.snapshots[this.slot].params.pauseReset;
		// Owner, last toucher, tackler and previous toucher are the same object references that
		// were current when recorded, not copies.
		this.game.ball.owner = this.snapshots[this.slot].owner;
		this.game.ball.lastTouch = this.snapshots[this.slot].lastTouch;
		this.game.ball.tackler = this.snapshots[this.slot].tackler;
		this.game.ball.previousTouch = this.snapshots[this.slot].previousTouch;
		// Both teams are restored in one pass over the 11 player indices; history rows are indexed
		// as [slot][player].
		for (int i = 0; i < 11; ++i) {
			player = this.game.homeTeam.players[i];
			player.pos.position.posX = this.homeHistory.players[this.slot][i].body.position.posX;
			player.pos.position.posY = this.homeHistory.players[this.slot][i].body.position.posY;
			player.pos.position.posZ = this.homeHistory.players[this.slot][i].body.position.posZ;
			// Player cells are likewise rebuilt from position, since the snapshot holds none.
			Player.toCell(player.pos.position.posX, player.pos.position.posY, player.pos.cell);
			// Movement targets are not recorded, so every player's target is cleared to -1. This
			// must run before the chase-target write-back below, which re-applies the chaser's
			// saved x and y.
			player.target.position.posX = -1;
			player.target.position.posY = -1;
			player.target.cell.column = -1;
			player.target.cell.row = -1;
			player.motion.vector.posX = this.homeHistory.players[this.slot][i].motion.vector.posX;
			player.motion.vector.posY = this.homeHistory.players[this.slot][i].motion.vector.posY;
			player.motion.vector.posZ = this.homeHistory.players[this.slot][i].motion.vector.posZ;
			player.motion.heading = this.homeHistory.players[this.slot][i].motion.heading;
			player.motion.speedLevel = this.homeHistory.players[this.slot][i].motion.speedLevel;
			player.phase = this.homeHistory.players[this.slot][i].phase;
			player.frame = this.homeHistory.players[this.slot][i].frame;
			player.tick = this.homeHistory.players[this.slot][i].tick;
			player.duration = this.homeHistory.players[this.slot][i].duration;
			player = this.game.awayTeam.players[i];
			player.pos.position.posX = this.awayHistory.players[this.slot][i].body.position.posX;
			player.pos.position.posY = this.awayHistory.players[this.slot][i].body.position.posY;
			player.pos.position.posZ = this.awayHistory.players[this.slot][i].body.position.posZ;
			Player.toCell(player.pos.position.posX, player.pos.position.posY, player.pos.cell);
			player.target.position.posX = -1;
			player.target.position.posY = -1;
			player.target.cell.column = -1;
			player.target.cell.row = -1;
			player.motion.vector.posX = this.awayHistory.players[this.slot][i].motion.vector.posX;
			player.motion.vector.posY = this.awayHistory.players[this.slot][i].motion.vector.posY;
			player.motion.vector.posZ = this.awayHistory.players[this.slot][i].motion.vector.posZ;
			player.motion.heading = this.awayHistory.players[this.slot][i].motion.heading;
			player.motion.speedLevel = this.awayHistory.players[this.slot][i].motion.speedLevel;
			player.phase = this.awayHistory.players[this.slot][i].phase;
			player.frame = this.awayHistory.players[this.slot][i].frame;
			player.tick = this.awayHistory.players[this.slot][i].tick;
			player.duration = this.awayHistory.players[this.slot][i].duration;
		}
			// The keys ring is indexed by frame, not slot, which gives the input stored at the
			// snapshot's own frame. The previous keys, hold count and kick are per-slot copies.
			this.game.homeTeam.input.current = this.homeHistory.keys[this.frame];
			this.game.homeTeam.input.previous = this.homeHistory.previousKeys[this.slot];
			this.game.homeTeam.input.count = this.homeHistory.holdCounts[this.slot];
			this.game.homeTeam.input.kick = this.homeHistory.kicks[this.slot];
			// Active and chase slot positions are copied by value into the team's existing
			// holders, while their player fields remain references.
			this.game.homeTeam.activeSlot.player = this.homeHistory.activeSlots[this.slot].player;
			this.game.homeTeam.activeSlot.position.posX = this.homeHistory.activeSlots[this.slot].position.posX;
			this.game.homeTeam.activeSlot.position.posY = this.homeHistory.activeSlots[this.slot].position.posY;
			this.game.homeTeam.activeSlot.position.posZ = this.homeHistory.activeSlots[this.slot].position.posZ;
			this.game.homeTeam.activeSlot.distance = this.homeHistory.activeSlots[this.slot].distance;
			this.game.homeTeam.chaseSlot.player = this.homeHistory.chaseSlots[this.slot].player;
			this.game.homeTeam.chaseSlot.position.posX = this.homeHistory.chaseSlots[this.slot].position.posX;
			this.game.homeTeam.chaseSlot.position.posY = this.homeHistory.chaseSlots[this.slot].position.posY;
			this.game.homeTeam.chaseSlot.position.posZ = this.homeHistory.chaseSlots[this.slot].position.posZ;
			this.game.homeTeam.chaseSlot.distance = this.homeHistory.chaseSlots[this.slot].distance;
			// The chase targets are written back only when the restored chaser is non-null. The
			// -1 that record() stores for a null target is never applied.
			if (this.game.homeTeam.chaseSlot.player != null) {
				this.game.homeTeam.chaseSlot.player.target.position.posX = this.homeHistory.chaseTargetX[this.slot];
				this.game.homeTeam.chaseSlot.player.target.position.posY = this.homeHistory.chaseTargetY[this.slot];
			}

			this.game.homeTeam.nearest[0].player = this.homeHistory.nearest[this.slot][0].player;
			this.game.homeTeam.nearest[0].index = this.homeHistory.nearest[this.slot][0].index;
			this.game.homeTeam.nearest[1].player = this.homeHistory.nearest[this.slot][1].player;
			this.game.homeTeam.nearest[1].index = this.homeHistory.nearest[this.slot][1].index;
			// The away team is restored the same way, reading awayHistory at the same slot and
			// frame.
			this.game.awayTeam.input.current = this.awayHistory.keys[this.frame];
			this.game.awayTeam.input.previous = this.awayHistory.previousKeys[this.slot];
			this.game.awayTeam.input.count = this.awayHistory.holdCounts[this.slot];
			this.game.awayTeam.input.kick = this.awayHistory.kicks[this.slot];
			this.game.awayTeam.activeSlot.player = this.awayHistory.activeSlots[this.slot].player;
			this.game.awayTeam.activeSlot.position.posX = this.awayHistory.activeSlots[this.slot].position.posX;
			this.game.awayTeam.activeSlot.position.posY = this.awayHistory.activeSlots[this.slot].position.posY;
			this.game.awayTeam.activeSlot.position.posZ = this.awayHistory.activeSlots[this.slot].position.posZ;
			this.game.awayTeam.activeSlot.distance = this.awayHistory.activeSlots[this.slot].distance;
			this.game.awayTeam.chaseSlot.player = this.awayHistory.chaseSlots[this.slot].player;
			this.game.awayTeam.chaseSlot.position.posX = this.awayHistory.chaseSlots[this.slot].position.posX;
			this.game.awayTeam.chaseSlot.position.posY = this.awayHistory.chaseSlots[this.slot].position.posY;
			this.game.awayTeam.chaseSlot.position.posZ = this.awayHistory.chaseSlots[this.slot].position.posZ;
			this.game.awayTeam.chaseSlot.distance = this.awayHistory.chaseSlots[this.slot].distance;
			if (this.game.awayTeam.chaseSlot.player != null) {
				this.game.awayTeam.chaseSlot.player.target.position.posX = this.awayHistory.chaseTargetX[this.slot];
				this.game.awayTeam.chaseSlot.player.target.position.posY = this.awayHistory.chaseTargetY[this.slot];
			}

			this.game.awayTeam.nearest[0].player = this.awayHistory.nearest[this.slot][0].player;
			this.game.awayTeam.nearest[0].index = this.awayHistory.nearest[this.slot][0].index;
			this.game.awayTeam.nearest[1].player = this.awayHistory.nearest[this.slot][1].player;
			this.game.awayTeam.nearest[1].index = this.awayHistory.nearest[this.slot][1].index;
	}

	/**
	 * Stores one frame of input and, at every 20th ring index, a full snapshot. Call it after
	 * reset(). The snapshot slot and the keys it pairs with are written in the same call, and
	 * restore() relies on this when it reads keys[slot * 20].
	 */
	public final void record() {
		// Advances first so that frame names the entry about to be written. After reset(), 99
		// wraps to 0, so the first frame lands at index 0.
		this.frame += 1;
		if (this.frame == 100) {
			this.frame = 0;
		}
		// Only the current keys are stored every frame; everything else waits for a snapshot.
		this.homeHistory.keys[this.frame] = this.game.homeTeam.input.current;
		this.awayHistory.keys[this.frame] = this.game.awayTeam.input.current;
		// filled stops at 100; both canRewind() and the slot rule below read it.
		if (this.filled < 100) {
			this.filled+=1;
		}
		// Snapshots fall on ring indices 0, 20, 40, 60 and 80, one for each slot 0..4.
		if (this.frame % 20 == 0) {
			// writeIndex steps in lockstep with those indices. From reset() its 4 wraps to 0 at
			// frame 0, so slot n covers frame n * 20 while recording runs without a restore.
			this.writeIndex += 1;
			if (this.writeIndex == 5) {
				this.writeIndex = 0;
			}
			// Until the ring is full, slot stays 0, the first snapshot; once full, slot moves one
			// past writeIndex. Example: filled reaches 100 at frame 99. The next call wraps to
			// frame 0, writeIndex 4 becomes 0 and slot becomes 1. That is the snapshot at frame
			// 20, followed by stored keys for frames 20..99 and 0.
			if (this.filled == 100) {
				this.slot += 1;
				if (this.slot == 5) {
					this.slot = 0;
				}
			}
			// Match ticks and the random index go into the per-slot arrays that restore() reads
			// back.
			this.savedScores[this.writeIndex] = this.game.matchTicks;
			this.savedTimes[this.writeIndex] = this.game.randIndex;
			this.slotStates[this.writeIndex][0].player = this.game.nearestCandidates[0].player;
			this.slotStates[this.writeIndex][0].index = this.game.nearestCandidates[0].index;
			this.slotStates[this.writeIndex][1].player = this.game.nearestCandidates[1].player;
			this.slotStates[this.writeIndex][1].index = this.game.nearestCandidates[1].index;
			// Ball fields are copied into the slot's own holder, while touch references such as
			// owner and tackler are stored as references.
			this.snapshots[this.writeIndex].body.position.posX = this.game.ball.position.position.posX;
			this.snapshots[this.writeIndex].body.position.posY = this.game.ball.position.position.posY;
			this.snapshots[this.writeIndex].body.position.posZ = this.game.ball.position.position.posZ;
			this.snapshots[this.writeIndex].motion.vector.posX = this.game.ball.motion.vector.posX;
			this.snapshots[this.writeIndex].motion.vector.posY = this.game.ball.motion.vector.posY;
			this.snapshots[this.writeIndex].motion.vector.posZ = this.game.ball.motion.vector.posZ;
			this.snapshots[this.writeIndex].motion.heading = this.game.ball.motion.heading;
			this.snapshots[this.writeIndex].motion.speedLevel = this.game.ball.motion.speedLevel;
			this.snapshots[this.writeIndex].frame = this.game.ball.frame;
			this.snapshots[this.writeIndex].frameTick = this.game.ball.frameTick;
			this.snapshots[this.writeIndex].prevX = this.game.ball.prevX;
			this.snapshots[this.writeIndex].prevY = this.game.ball.prevY;
			this.snapshots[this.writeIndex].prevZ = this.game.ball.prevZ;
			this.snapshots[this.writeIndex].lockX = this.game.ball.lockX;
			this.snapshots[this.writeIndex].lockY = this.game.ball.lockY;
			this.snapshots[this.writeIndex].lockZ = this.game.ball.lockZ;
			this.snapshots[this.writeIndex].params.lastDirection = this.game.ball.params.lastDirection;
			this.snapshots[this.writeIndex].params.recoverTimer = this.game.ball.params.recoverTimer;
			this.snapshots[this.writeIndex].params.offsetX = this.game.ball.params.offsetX;
			this.snapshots[this.writeIndex].params.offsetY = this.game.ball.params.offsetY;
			this.snapshots[this.writeIndex].params.bounce = this.game.ball.params.bounce;
			this.snapshots[this.writeIndex].params.damping = this.game.ball.params.damping;
			this.snapshots[this.writeIndex].params.bounceCount = this.game.ball.params.bounceCount;
			this.snapshots[this.writeIndex].params.bounceStep = this.game.ball.params.bounceStep;
			this.snapshots[this.writeIndex].params.hitLevel = this.game.ball.params.hitLevel;
			this.snapshots[this.writeIndex].params.friction = this.game.ball.params.friction;
			this.snapshots[this.writeIndex].params.scale = this.game.ball.params.scale;
			this.snapshots[this.writeIndex].params.pauseTimer = this.game.ball.params.pauseTimer;
			this.snapshots[this.writeIndex].params.pauseReset = this.game.ball.params.pauseReset;
			this.snapshots[this.writeIndex].owner = this.game.ball.owner;
			this.snapshots[this.writeIndex].lastTouch = this.game.ball.lastTouch;
			this.snapshots[this.writeIndex].tackler = this.game.ball.tackler;
			this.snapshots[this.writeIndex].previousTouch = this.game.ball.previousTouch;
			this.homeHistory.previousKeys[this.writeIndex] = this.game.homeTeam.input.previous;
			this.homeHistory.holdCounts[this.writeIndex] = this.game.homeTeam.input.count;
			this.homeHistory.kicks[this.writeIndex] = this.game.homeTeam.input.kick;
			this.homeHistory.activeSlots[this.writeIndex].player = this.game.homeTeam.activeSlot.player;
			this.homeHistory.activeSlots[this.writeIndex].position.posX = this.game.homeTeam.activeSlot.position.posX;
			this.homeHistory.activeSlots[this.writeIndex].position.posY = this.game.homeTeam.activeSlot.position.posY;
			this.homeHistory.activeSlots[this.writeIndex].position.posZ = this.game.homeTeam.activeSlot.position.posZ;
			this.homeHistory.activeSlots[this.writeIndex].distance = this.game.homeTeam.activeSlot.distance;
			this.homeHistory.chaseSlots[this.writeIndex].player = this.game.homeTeam.chaseSlot.player;
			this.homeHistory.chaseSlots[this.writeIndex].position.posX = this.game.homeTeam.chaseSlot.position.posX;
			this.homeHistory.chaseSlots[this.writeIndex].position.posY = this.game.homeTeam.chaseSlot.position.posY;
			this.homeHistory.chaseSlots[this.writeIndex].position.posZ = this.game.homeTeam.chaseSlot.position.posZ;
			this.homeHistory.chaseSlots[this.writeIndex].distance = this.game.homeTeam.chaseSlot.distance;
			// With no chaser, -1 is stored for both target coordinates.
			if (this.game.homeTeam.chaseSlot.player != null) {
				this.homeHistory.chaseTargetX[this.writeIndex] = this.game.homeTeam.chaseSlot.player.target.position.posX;
				this.homeHistory.chaseTargetY[this.writeIndex] = this.game.homeTeam.chaseSlot.player.target.position.posY;
			} else {
				this.homeHistory.chaseTargetX[this.writeIndex] = -1;
				this.homeHistory.chaseTargetY[this.writeIndex] = -1;
			}
			this.homeHistory.nearest[this.writeIndex][0].player = this.game.homeTeam.nearest[0].player;
			this.homeHistory.nearest[this.writeIndex][0].index = this.game.homeTeam.nearest[0].index;
			this.homeHistory.nearest[this.writeIndex][1].player = this.game.homeTeam.nearest[1].player;
			this.homeHistory.nearest[this.writeIndex][1].index = this.game.homeTeam.nearest[1].index;
			this.awayHistory.previousKeys[this.writeIndex] = this.game.awayTeam.input.previous;
			this.awayHistory.holdCounts[this.writeIndex] = this.game.awayTeam.input.count;
			this.awayHistory.kicks[this.writeIndex] = this.game.awayTeam.input.kick;
			this.awayHistory.activeSlots[this.writeIndex].player = this.game.awayTeam.activeSlot.player;
			this.awayHistory.activeSlots[this.writeIndex].position.posX = this.game.awayTeam.activeSlot.position.posX;
			this.awayHistory.activeSlots[this.writeIndex].position.posY = this.game.awayTeam.activeSlot.position.posY;
			this.awayHistory.activeSlots[this.writeIndex].position.posZ = this.game.awayTeam.activeSlot.position.posZ;
			this.awayHistory.activeSlots[this.writeIndex].distance = this.game.awayTeam.activeSlot.distance;
			this.awayHistory.chaseSlots[this.writeIndex].player = this.game.awayTeam.chaseSlot.player;
			this.awayHistory.chaseSlots[this.writeIndex].position.posX = this.game.awayTeam.chaseSlot.position.posX;
			this.awayHistory.chaseSlots[this.writeIndex].position.posY = this.game.awayTeam.chaseSlot.position.posY;
			this.awayHistory.chaseSlots[this.writeIndex].position.posZ = this.game.awayTeam.chaseSlot.position.posZ;
			this.awayHistory.chaseSlots[this.writeIndex].distance = this.game.awayTeam.chaseSlot.distance;
			if (this.game.awayTeam.chaseSlot.player != null) {
				this.awayHistory.chaseTargetX[this.writeIndex] = this.game.awayTeam.chaseSlot.player.target.position.posX;
				this.awayHistory.chaseTargetY[this.writeIndex] = this.game.awayTeam.chaseSlot.player.target.position.posY;
			} else {
				this.awayHistory.chaseTargetX[this.writeIndex] = -1;
				this.awayHistory.chaseTargetY[this.writeIndex] = -1;
			}
			this.awayHistory.nearest[this.writeIndex][0].player = this.game.awayTeam.nearest[0].player;
			this.awayHistory.nearest[this.writeIndex][0].index = this.game.awayTeam.nearest[0].index;
			this.awayHistory.nearest[this.writeIndex][1].player = this.game.awayTeam.nearest[1].player;
			this.awayHistory.nearest[this.writeIndex][1].index = this.game.awayTeam.nearest[1].index;
			// Each of the 11 players per team is copied by value: position, motion, phase, frame,
			// tick and duration. Cells and targets are not stored.
			for (int i = 0; i < 11; ++i) {
				Player player = this.game.homeTeam.players[i];
				this.homeHistory.players[this.writeIndex][i].body.position.posX = player.pos.position.posX;
				this.homeHistory.players[this.writeIndex][i].body.position.posY = player.pos.position.posY;
				this.homeHistory.players[this.writeIndex][i].body.position.posZ = player.pos.position.posZ;
				this.homeHistory.players[this.writeIndex][i].motion.vector.posX = player.motion.vector.posX;
				this.homeHistory.players[this.writeIndex][i].motion.vector.posY = player.motion.vector.posY;
				this.homeHistory.players[this.writeIndex][i].motion.vector.posZ = player.motion.vector.posZ;
				this.homeHistory.players[this.writeIndex][i].motion.heading = player.motion.heading;
				this.homeHistory.players[this.writeIndex][i].motion.speedLevel = player.motion.speedLevel;
				this.homeHistory.players[this.writeIndex][i].phase = player.phase;
				this.homeHistory.players[this.writeIndex][i].frame = player.frame;
				this.homeHistory.players[this.writeIndex][i].tick = player.tick;
				this.homeHistory.players[this.writeIndex][i].duration = player.duration;
				player = this.game.awayTeam.players[i];
				this.awayHistory.players[this.writeIndex][i].body.position.posX = player.pos.position.posX;
				this.awayHistory.players[this.writeIndex][i].body.position.posY = player.pos.position.posY;
				this.awayHistory.players[this.writeIndex][i].body.position.posZ = player.pos.position.posZ;
				this.awayHistory.players[this.writeIndex][i].motion.vector.posX = player.motion.vector.posX;
				this.awayHistory.players[this.writeIndex][i].motion.vector.posY = player.motion.vector.posY;
				this.awayHistory.players[this.writeIndex][i].motion.vector.posZ = player.motion.vector.posZ;
				this.awayHistory.players[this.writeIndex][i].motion.heading = player.motion.heading;
				this.awayHistory.players[this.writeIndex][i].motion.speedLevel = player.motion.speedLevel;
				this.awayHistory.players[this.writeIndex][i].phase = player.phase;
				this.awayHistory.players[this.writeIndex][i].frame = player.frame;
				this.awayHistory.players[this.writeIndex][i].tick = player.tick;
				this.awayHistory.players[this.writeIndex][i].duration = player.duration;
			}
		}
	}

	/**
	 * Returns false in two cases. The first is when frame equals lastFrame, the frame index
	 * current when restore() was last called; before any restore(), lastFrame is 0. The second is
	 * when fewer than 100 frames are stored and frame equals filled, one past the newest index
	 * written.
	 */
	public final boolean canRewind() {
		if (this.frame == this.lastFrame)
			return false;
		// Example: with filled 37, keys exist for indices 0..36, so frame 37 would read an entry
		// not written since reset().
		if ((this.filled < 100) && (this.frame == this.filled)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the recorder to empty: no frames stored, slot 0, and indices placed one step before
	 * 0 so the next record() writes frame 0 and snapshot slot 0. lastFrame and the stored arrays
	 * are left as they are.
	 */
	public final void reset() {
		this.phase = 0;
		this.slot = 0;
		this.writeIndex = 4;
		this.frame = 99;
		this.filled = 0;
		this.elapsed = 0;
		this.count = 0;
	}
}
