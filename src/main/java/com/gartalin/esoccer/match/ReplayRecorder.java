package com.gartalin.esoccer.match;

/**
 * Records team positions every frame in a ring of 100 frames and a full
 * match state every 20 frames, so that play can be rewound and replayed.
 */
public final class ReplayRecorder {
	private MatchCanvas game;
	public boolean enabled;
	public int count;
	public int elapsed;
	/**
	 * Index of the oldest full snapshot, the one restore() rewinds to. It stays 0 until the
	 * 100-frame ring has filled once.
	 */
	public int slot;
	/**
	 * Snapshot slot last written, 0 to 4. Slot k is always written at ring frame k*20, so this
	 * index and frame/20 move together.
	 */
	private int writeIndex;
	/**
	 * Ring position, 0 to 99, of the latest recorded frame.
	 */
	public int frame;
	/**
	 * Frames recorded since reset, counted up to 100 and then held there.
	 */
	private int filled;
	/**
	 * Value of frame when restore() last ran.
	 */
	private int lastFrame;
	private int[] savedScores;
	private int[] savedTimes;
	private FrameSlot[][] slotStates;
	public int phase;
	public Team shadow;
	public int flags;
	private FrameSnapshot[] snapshots;
	/**
	 * Despite the names, ballHistory holds home-team data and playerHistory holds away-team data.
	 * Both are written and read with the same indices.
	 */
	public MatchData ballHistory;
	public MatchData playerHistory;

	/**
	 * Five snapshot slots cover the 100-frame ring at one snapshot per 20 frames, with slot k
	 * paired to frame k*20.
	 */
	public ReplayRecorder(MatchCanvas game) {
		this.enabled = true;
		this.savedScores = new int[5];
		this.savedTimes = new int[5];
		this.slotStates = new FrameSlot[5][2];
		this.snapshots = new FrameSnapshot[5];
		this.ballHistory = new MatchData(100);
		this.playerHistory = new MatchData(100);
		this.game = game;
		for (int i = 0; i < this.slotStates.length; ++i)
			for (int j = 0; j < this.slotStates[i].length; ++j)
				this.slotStates[i][j] = new FrameSlot();

		for (int i = 0; i < this.snapshots.length; ++i) {
			this.snapshots[i] = new FrameSnapshot();
		}
		// reset() leaves frame at 99 and writeIndex at 4, so the first record() wraps both to 0
		// and takes a snapshot at once.
		reset();
	}

	/**
	 * Starts a restart with shadow as the second team and the other side as the first. Any shadow
	 * that is not homeTeam, null included, puts homeTeam first.
	 */
	public final void playIntro() {
		this.game.screenMode = 1;
		if (this.shadow == this.game.homeTeam)
			this.game.setPieces.setupRestart(this.game.ball, this.game.awayTeam, this.shadow, 3);
		else
			this.game.setPieces.setupRestart(this.game.ball, this.game.homeTeam, this.shadow, 3);
	}

	/**
	 * Rewinds the match to snapshot slot, the oldest kept, and moves frame to the matching ring
	 * position slot*20. elapsed and count restart from 0.
	 */
	public final void restore() {
		Player player;
		this.elapsed = 0;
		this.count = 0;
		this.game.state = 1;
		this.game.randIndex = this.savedTimes[this.slot];
		// Kept so canRewind() can tell whether frame still equals the frame at the last rewind.
		this.lastFrame = this.frame;
		this.frame = (this.slot * 20);
		this.game.screenMode = 4;
		this.game.matchTicks = this.savedScores[this.slot];
		// Minute from ticks, with integer division at each step. For example, matchTicks 1200 and
		// ticksPerMinute 10 give 1200*10/20/10 = 60.
		this.game.minute = ((this.game.matchTicks * 10 / 20 / this.game.ticksPerMinute));
		// Shift binds looser than minus, so the second half uses (minute-30)>>3. Minute 70 gives
		// 5, and minute 40 in the first half also gives 5.
		this.game.stoppageMinutes = ((this.game.half < 1) ? this.game.minute >> 3 : this.game.minute - 30 >> 3);
		// When game flag 0x40 is set, game flag 8 is raised too and the recorder keeps 64 in its
		// own flags. Otherwise its flags are cleared.
		if ((this.game.flags & 0x40) != 0) {
			this.game.flags |= 8;
			this.flags = 64;
		} else {
			this.flags = 0;
		}
		this.game.nearestCandidates[0].shape = this.slotStates[this.slot][0].shape;
		this.game.nearestCandidates[0].index = this.slotStates[this.slot][0].index;
		this.game.nearestCandidates[1].shape = this.slotStates[this.slot][1].shape;
		this.game.nearestCandidates[1].index = this.slotStates[this.slot][1].index;
		this.game.ball.position.position.posX = this.snapshots[this.slot].body.position.posX;
		this.game.ball.position.position.posY = this.snapshots[this.slot].body.position.posY;
		this.game.ball.position.position.posZ = this.snapshots[this.slot].body.position.posZ;
		// The grid cell is rebuilt from the restored coordinates, not taken from the snapshot.
		Ball.computeCell(this.game.ball.position.position.posX, this.game.ball.position.position.posY, this.game.ball.position.info);
		this.game.ball.motion.vector.posX = this.snapshots[this.slot].motion.vector.posX;
		this.game.ball.motion.vector.posY = this.snapshots[this.slot].motion.vector.posY;
		this.game.ball.motion.vector.posZ = this.snapshots[this.slot].motion.vector.posZ;
		this.game.ball.motion.dx = this.snapshots[this.slot].motion.dx;
		this.game.ball.motion.dy = this.snapshots[this.slot].motion.dy;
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
		this.game.ball.owner = this.snapshots[this.slot].owner;
		this.game.ball.receiver = this.snapshots[this.slot].receiver;
		this.game.ball.tackler = this.snapshots[this.slot].tackler;
		this.game.ball.passTarget = this.snapshots[this.slot].passTarget;
		for (int i = 0; i < 11; ++i) {
			player = this.game.homeTeam.players[i];
			player.pos.position.posX = this.ballHistory.players[this.slot][i].body.position.posX;
			player.pos.position.posY = this.ballHistory.players[this.slot][i].body.position.posY;
			player.pos.position.posZ = this.ballHistory.players[this.slot][i].body.position.posZ;
			// As with the ball, only the position is restored and the cell is derived from it.
			Player.toCell(player.pos.position.posX, player.pos.position.posY, player.pos.info);
			// Targets are not recorded, so both points are reset to -1 instead of restored.
			player.target.position.posX = -1;
			player.target.position.posY = -1;
			player.target.info.column = -1;
			player.target.info.row = -1;
			player.motion.vector.posX = this.ballHistory.players[this.slot][i].motion.vector.posX;
			player.motion.vector.posY = this.ballHistory.players[this.slot][i].motion.vector.posY;
			player.motion.vector.posZ = this.ballHistory.players[this.slot][i].motion.vector.posZ;
			player.motion.dx = this.ballHistory.players[this.slot][i].motion.dx;
			player.motion.dy = this.ballHistory.players[this.slot][i].motion.dy;
			// Field names cross over here: snapshot tick, count, flags and mode hold player phase,
			// frame, tick and duration. record() uses the same mapping, so the two must change
			// together.
			player.phase = this.ballHistory.players[this.slot][i].tick;
			player.frame = this.ballHistory.players[this.slot][i].count;
			player.tick = this.ballHistory.players[this.slot][i].flags;
			player.duration = this.ballHistory.players[this.slot][i].mode;
			player = this.game.awayTeam.players[i];
			player.pos.position.posX = this.playerHistory.players[this.slot][i].body.position.posX;
			player.pos.position.posY = this.playerHistory.players[this.slot][i].body.position.posY;
			player.pos.position.posZ = this.playerHistory.players[this.slot][i].body.position.posZ;
			Player.toCell(player.pos.position.posX, player.pos.position.posY, player.pos.info);
			player.target.position.posX = -1;
			player.target.position.posY = -1;
			player.target.info.column = -1;
			player.target.info.row = -1;
			player.motion.vector.posX = this.playerHistory.players[this.slot][i].motion.vector.posX;
			player.motion.vector.posY = this.playerHistory.players[this.slot][i].motion.vector.posY;
			player.motion.vector.posZ = this.playerHistory.players[this.slot][i].motion.vector.posZ;
			player.motion.dx = this.playerHistory.players[this.slot][i].motion.dx;
			player.motion.dy = this.playerHistory.players[this.slot][i].motion.dy;
			player.phase = this.playerHistory.players[this.slot][i].tick;
			player.frame = this.playerHistory.players[this.slot][i].count;
			player.tick = this.playerHistory.players[this.slot][i].flags;
			player.duration = this.playerHistory.players[this.slot][i].mode;
		}
			// x position is kept for every frame, so it is read by frame. The other team fields
			// are saved only with a snapshot and are read by slot.
			this.game.homeTeam.pitchPos.current = this.ballHistory.xPositions[this.frame];
			this.game.homeTeam.pitchPos.previous = this.ballHistory.yPositions[this.slot];
			this.game.homeTeam.pitchPos.count = this.ballHistory.xVelocities[this.slot];
			this.game.homeTeam.pitchPos.kick = this.ballHistory.yVelocities[this.slot];
			this.game.homeTeam.ballCtl.player = this.ballHistory.homeSlots[this.slot].player;
			this.game.homeTeam.ballCtl.position.posX = this.ballHistory.homeSlots[this.slot].position.posX;
			this.game.homeTeam.ballCtl.position.posY = this.ballHistory.homeSlots[this.slot].position.posY;
			this.game.homeTeam.ballCtl.position.posZ = this.ballHistory.homeSlots[this.slot].position.posZ;
			this.game.homeTeam.ballCtl.distance = this.ballHistory.homeSlots[this.slot].distance;
			this.game.homeTeam.opponentCtl.player = this.ballHistory.awaySlots[this.slot].player;
			this.game.homeTeam.opponentCtl.position.posX = this.ballHistory.awaySlots[this.slot].position.posX;
			this.game.homeTeam.opponentCtl.position.posY = this.ballHistory.awaySlots[this.slot].position.posY;
			this.game.homeTeam.opponentCtl.position.posZ = this.ballHistory.awaySlots[this.slot].position.posZ;
			this.game.homeTeam.opponentCtl.distance = this.ballHistory.awaySlots[this.slot].distance;
			// speeds and counters are written back only when the restored target is non-null. The
			// -1 that record() stores for a null target is never applied.
			if (this.game.homeTeam.opponentCtl.player != null) {
				this.game.homeTeam.opponentCtl.player.target.position.posX = this.ballHistory.speeds[this.slot];
				this.game.homeTeam.opponentCtl.player.target.position.posY = this.ballHistory.counters[this.slot];
			}

			this.game.homeTeam.agents[0].shape = this.ballHistory.events[this.slot][0].shape;
			this.game.homeTeam.agents[0].index = this.ballHistory.events[this.slot][0].index;
			this.game.homeTeam.agents[1].shape = this.ballHistory.events[this.slot][1].shape;
			this.game.homeTeam.agents[1].index = this.ballHistory.events[this.slot][1].index;
			this.game.awayTeam.pitchPos.current = this.playerHistory.xPositions[this.frame];
			this.game.awayTeam.pitchPos.previous = this.playerHistory.yPositions[this.slot];
			this.game.awayTeam.pitchPos.count = this.playerHistory.xVelocities[this.slot];
			this.game.awayTeam.pitchPos.kick = this.playerHistory.yVelocities[this.slot];
			this.game.awayTeam.ballCtl.player = this.playerHistory.homeSlots[this.slot].player;
			this.game.awayTeam.ballCtl.position.posX = this.playerHistory.homeSlots[this.slot].position.posX;
			this.game.awayTeam.ballCtl.position.posY = this.playerHistory.homeSlots[this.slot].position.posY;
			this.game.awayTeam.ballCtl.position.posZ = this.playerHistory.homeSlots[this.slot].position.posZ;
			this.game.awayTeam.ballCtl.distance = this.playerHistory.homeSlots[this.slot].distance;
			this.game.awayTeam.opponentCtl.player = this.playerHistory.awaySlots[this.slot].player;
			this.game.awayTeam.opponentCtl.position.posX = this.playerHistory.awaySlots[this.slot].position.posX;
			this.game.awayTeam.opponentCtl.position.posY = this.playerHistory.awaySlots[this.slot].position.posY;
			this.game.awayTeam.opponentCtl.position.posZ = this.playerHistory.awaySlots[this.slot].position.posZ;
			this.game.awayTeam.opponentCtl.distance = this.playerHistory.awaySlots[this.slot].distance;
			if (this.game.awayTeam.opponentCtl.player != null) {
				this.game.awayTeam.opponentCtl.player.target.position.posX = this.playerHistory.speeds[this.slot];
				this.game.awayTeam.opponentCtl.player.target.position.posY = this.playerHistory.counters[this.slot];
			}

			this.game.awayTeam.agents[0].shape = this.playerHistory.events[this.slot][0].shape;
			this.game.awayTeam.agents[0].index = this.playerHistory.events[this.slot][0].index;
			this.game.awayTeam.agents[1].shape = this.playerHistory.events[this.slot][1].shape;
			this.game.awayTeam.agents[1].index = this.playerHistory.events[this.slot][1].index;
	}

	/**
	 * Called once per frame. It stores each team's x position in the 100-frame ring and, on every
	 * 20th frame, a full snapshot into the next of five slots.
	 */
	public final void record() {
		this.frame += 1;
		if (this.frame == 100) {
			this.frame = 0;
		}
		this.ballHistory.xPositions[this.frame] = this.game.homeTeam.pitchPos.current;
		this.playerHistory.xPositions[this.frame] = this.game.awayTeam.pitchPos.current;
		// Reaching 100 marks the ring as full. From then on, slot advances with each snapshot.
		if (this.filled < 100) {
			this.filled+=1;
		}
		// Ring positions 0, 20, 40, 60 and 80 take snapshots, so five slots cover the whole ring.
		if (this.frame % 20 == 0) {
			this.writeIndex += 1;
			if (this.writeIndex == 5) {
				this.writeIndex = 0;
			}
			// Once the ring is full, the slot about to be overwritten is no longer the oldest, so
			// slot moves one past it. For example, writing slot 0 moves slot to 1.
			if (this.filled == 100) {
				this.slot += 1;
				if (this.slot == 5) {
					this.slot = 0;
				}
			}
			this.savedScores[this.writeIndex] = this.game.matchTicks;
			this.savedTimes[this.writeIndex] = this.game.randIndex;
			this.slotStates[this.writeIndex][0].shape = this.game.nearestCandidates[0].shape;
			this.slotStates[this.writeIndex][0].index = this.game.nearestCandidates[0].index;
			this.slotStates[this.writeIndex][1].shape = this.game.nearestCandidates[1].shape;
			this.slotStates[this.writeIndex][1].index = this.game.nearestCandidates[1].index;
			this.snapshots[this.writeIndex].body.position.posX = this.game.ball.position.position.posX;
			this.snapshots[this.writeIndex].body.position.posY = this.game.ball.position.position.posY;
			this.snapshots[this.writeIndex].body.position.posZ = this.game.ball.position.position.posZ;
			this.snapshots[this.writeIndex].motion.vector.posX = this.game.ball.motion.vector.posX;
			this.snapshots[this.writeIndex].motion.vector.posY = this.game.ball.motion.vector.posY;
			this.snapshots[this.writeIndex].motion.vector.posZ = this.game.ball.motion.vector.posZ;
			this.snapshots[this.writeIndex].motion.dx = this.game.ball.motion.dx;
			this.snapshots[this.writeIndex].motion.dy = this.game.ball.motion.dy;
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
			this.snapshots[this.writeIndex].receiver = this.game.ball.receiver;
			this.snapshots[this.writeIndex].tackler = this.game.ball.tackler;
			this.snapshots[this.writeIndex].passTarget = this.game.ball.passTarget;
			this.ballHistory.yPositions[this.writeIndex] = this.game.homeTeam.pitchPos.previous;
			this.ballHistory.xVelocities[this.writeIndex] = this.game.homeTeam.pitchPos.count;
			this.ballHistory.yVelocities[this.writeIndex] = this.game.homeTeam.pitchPos.kick;
			this.ballHistory.homeSlots[this.writeIndex].player = this.game.homeTeam.ballCtl.player;
			this.ballHistory.homeSlots[this.writeIndex].position.posX = this.game.homeTeam.ballCtl.position.posX;
			this.ballHistory.homeSlots[this.writeIndex].position.posY = this.game.homeTeam.ballCtl.position.posY;
			this.ballHistory.homeSlots[this.writeIndex].position.posZ = this.game.homeTeam.ballCtl.position.posZ;
			this.ballHistory.homeSlots[this.writeIndex].distance = this.game.homeTeam.ballCtl.distance;
			this.ballHistory.awaySlots[this.writeIndex].player = this.game.homeTeam.opponentCtl.player;
			this.ballHistory.awaySlots[this.writeIndex].position.posX = this.game.homeTeam.opponentCtl.position.posX;
			this.ballHistory.awaySlots[this.writeIndex].position.posY = this.game.homeTeam.opponentCtl.position.posY;
			this.ballHistory.awaySlots[this.writeIndex].position.posZ = this.game.homeTeam.opponentCtl.position.posZ;
			this.ballHistory.awaySlots[this.writeIndex].distance = this.game.homeTeam.opponentCtl.distance;
			// With no target, -1 is stored for both values.
			if (this.game.homeTeam.opponentCtl.player != null) {
				this.ballHistory.speeds[this.writeIndex] = this.game.homeTeam.opponentCtl.player.target.position.posX;
				this.ballHistory.counters[this.writeIndex] = this.game.homeTeam.opponentCtl.player.target.position.posY;
			} else {
				this.ballHistory.speeds[this.writeIndex] = -1;
				this.ballHistory.counters[this.writeIndex] = -1;
			}
			this.ballHistory.events[this.writeIndex][0].shape = this.game.homeTeam.agents[0].shape;
			this.ballHistory.events[this.writeIndex][0].index = this.game.homeTeam.agents[0].index;
			this.ballHistory.events[this.writeIndex][1].shape = this.game.homeTeam.agents[1].shape;
			this.ballHistory.events[this.writeIndex][1].index = this.game.homeTeam.agents[1].index;
			this.playerHistory.yPositions[this.writeIndex] = this.game.awayTeam.pitchPos.previous;
			this.playerHistory.xVelocities[this.writeIndex] = this.game.awayTeam.pitchPos.count;
			this.playerHistory.yVelocities[this.writeIndex] = this.game.awayTeam.pitchPos.kick;
			this.playerHistory.homeSlots[this.writeIndex].player = this.game.awayTeam.ballCtl.player;
			this.playerHistory.homeSlots[this.writeIndex].position.posX = this.game.awayTeam.ballCtl.position.posX;
			this.playerHistory.homeSlots[this.writeIndex].position.posY = this.game.awayTeam.ballCtl.position.posY;
			this.playerHistory.homeSlots[this.writeIndex].position.posZ = this.game.awayTeam.ballCtl.position.posZ;
			this.playerHistory.homeSlots[this.writeIndex].distance = this.game.awayTeam.ballCtl.distance;
			this.playerHistory.awaySlots[this.writeIndex].player = this.game.awayTeam.opponentCtl.player;
			this.playerHistory.awaySlots[this.writeIndex].position.posX = this.game.awayTeam.opponentCtl.position.posX;
			this.playerHistory.awaySlots[this.writeIndex].position.posY = this.game.awayTeam.opponentCtl.position.posY;
			this.playerHistory.awaySlots[this.writeIndex].position.posZ = this.game.awayTeam.opponentCtl.position.posZ;
			this.playerHistory.awaySlots[this.writeIndex].distance = this.game.awayTeam.opponentCtl.distance;
			if (this.game.awayTeam.opponentCtl.player != null) {
				this.playerHistory.speeds[this.writeIndex] = this.game.awayTeam.opponentCtl.player.target.position.posX;
				this.playerHistory.counters[this.writeIndex] = this.game.awayTeam.opponentCtl.player.target.position.posY;
			} else {
				this.playerHistory.speeds[this.writeIndex] = -1;
				this.playerHistory.counters[this.writeIndex] = -1;
			}
			this.playerHistory.events[this.writeIndex][0].shape = this.game.awayTeam.agents[0].shape;
			this.playerHistory.events[this.writeIndex][0].index = this.game.awayTeam.agents[0].index;
			this.playerHistory.events[this.writeIndex][1].shape = this.game.awayTeam.agents[1].shape;
			this.playerHistory.events[this.writeIndex][1].index = this.game.awayTeam.agents[1].index;
			// Eleven players per team are saved, in the same order restore() reads them back.
			for (int i = 0; i < 11; ++i) {
				Player player = this.game.homeTeam.players[i];
				this.ballHistory.players[this.writeIndex][i].body.position.posX = player.pos.position.posX;
				this.ballHistory.players[this.writeIndex][i].body.position.posY = player.pos.position.posY;
				this.ballHistory.players[this.writeIndex][i].body.position.posZ = player.pos.position.posZ;
				this.ballHistory.players[this.writeIndex][i].motion.vector.posX = player.motion.vector.posX;
				this.ballHistory.players[this.writeIndex][i].motion.vector.posY = player.motion.vector.posY;
				this.ballHistory.players[this.writeIndex][i].motion.vector.posZ = player.motion.vector.posZ;
				this.ballHistory.players[this.writeIndex][i].motion.dx = player.motion.dx;
				this.ballHistory.players[this.writeIndex][i].motion.dy = player.motion.dy;
				this.ballHistory.players[this.writeIndex][i].tick = player.phase;
				this.ballHistory.players[this.writeIndex][i].count = player.frame;
				this.ballHistory.players[this.writeIndex][i].flags = player.tick;
				this.ballHistory.players[this.writeIndex][i].mode = player.duration;
				player = this.game.awayTeam.players[i];
				this.playerHistory.players[this.writeIndex][i].body.position.posX = player.pos.position.posX;
				this.playerHistory.players[this.writeIndex][i].body.position.posY = player.pos.position.posY;
				this.playerHistory.players[this.writeIndex][i].body.position.posZ = player.pos.position.posZ;
				this.playerHistory.players[this.writeIndex][i].motion.vector.posX = player.motion.vector.posX;
				this.playerHistory.players[this.writeIndex][i].motion.vector.posY = player.motion.vector.posY;
				this.playerHistory.players[this.writeIndex][i].motion.vector.posZ = player.motion.vector.posZ;
				this.playerHistory.players[this.writeIndex][i].motion.dx = player.motion.dx;
				this.playerHistory.players[this.writeIndex][i].motion.dy = player.motion.dy;
				this.playerHistory.players[this.writeIndex][i].tick = player.phase;
				this.playerHistory.players[this.writeIndex][i].count = player.frame;
				this.playerHistory.players[this.writeIndex][i].flags = player.tick;
				this.playerHistory.players[this.writeIndex][i].mode = player.duration;
			}
		}
	}

	/**
	 * Returns false while frame still equals the frame at the last rewind. Before the ring fills,
	 * it also returns false when frame equals the number of frames recorded.
	 */
	public final boolean canRewind() {
		if (this.frame == this.lastFrame)
			return false;
		if ((this.filled < 100) && (this.frame == this.filled)) {
			return false;
		}
		return true;
	}

	/**
	 * Sets up the next record() to start at ring frame 0 and snapshot slot 0, with no frames
	 * counted. phase, elapsed and count are also cleared.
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
