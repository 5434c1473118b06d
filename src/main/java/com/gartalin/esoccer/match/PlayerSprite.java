/*
 * Draws one player on the match view and steers a player that guards a goal. draw converts the
 * player's world position into screen coordinates using the match's cellSize and camera window,
 * skips players that are fully off screen, and picks a frame from the outfield or keeper sheet.
 * steer first lets Player.advanceTick end the tick early. It then either launches a dive toward
 * where an incoming ball will cross the keeper's line, or, with no shot coming, walks the keeper
 * to a point covering the angle between ball and goal and turns to face the ball. Both methods
 * read shared match state through the static Player.match.
 */
package com.gartalin.esoccer.match;

import app.ui.ImageRegion;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerSprite {
	public Player player;

	public PlayerSprite(Player p) {
		this.player = p;
	}

	/**
	 * Frames sit side by side in one row, so the frame index times the frame width gives the
	 * source x. The outfield sheet is used while the motion's posZ is 0, with frames 8 onward for
	 * a nonzero phase. Any other posZ, such as the -4 that steer sets for a dive, picks the keeper
	 * sheet, where a non-away team's frames start at 5. The number is drawn two character heights
	 * above the sprite only when the match state is not 1, the team's control mode is not 1 and
	 * this player fills the team's active slot.
	 */
	public final void draw(Graphics g) {
		MatchCanvas m = Player.match;
		Camera v = m.camera;
		int w = player.team.frameWidth;
		int h = player.team.frameHeight;
		// Centres the frame on the player: world coordinates are divided by cellSize, then shifted
		// by the camera window origin and by half the frame size.
		int x = player.pos.position.posX / m.cellSize - v.window.x - w / 2;
		int y = player.pos.position.posY / m.cellSize - v.window.y - h / 2;
		if (x + w <= 0 || y + h <= 0 || x >= v.window.width || y >= v.window.height) {
			return;
		}
		Image sprite;
		int sx;
		switch (player.motion.vector.posZ) {
			case 0:
				sprite = m.playerSprite;
				sx = player.phase == 0
						? player.motion.heading
						: player.motion.heading + 8;
				break;
			default:
				sprite = m.keeperSprite;
				sx = player.team.isAway
						? player.motion.heading
						: player.motion.heading + 5;
				break;
		}
		ImageRegion.drawRegion(g, sprite, sx * w, 0, w, h, x, y);
		if (m.state != 1 && player.team.controlMode != 1 && player == player.team.activeSlot.player) {
			m.font.drawText(g, new StringBuffer().append("").append(player.number).toString(), x, y - 2 * m.font.getCharHeight(), 1);
		}
	}

	public final void steer(int mode) {
		// x and y offsets from the goal centre for each angle band
		int[][] coverOffsets = {
				{ 0, 250 }, { 130, 240 }, { 260, 230 }, { 390, 220 }, { 510, 210 } };
		// slope limits that pick the angle band
		int[] slopeLimits = { 400, 150, 67, 25, 0 };
		MatchCanvas m = Player.match;
		if (player.advanceTick())
			return;

		// which end is guarded: own side normally, chosen by the last team during set pieces
		boolean guardsLowEnd;
		if ((m.flags & 32) == 0) {
			guardsLowEnd = player.team.isAway;
		} else if (player.team == m.setPieces.shootout.kickingTeam) {
			guardsLowEnd = false;
		} else {
			guardsLowEnd = true;
		}

		boolean ballIncoming;
		int keeperY;
		if (guardsLowEnd) {
			// The ball counts as incoming only when it is below y 2034 at the low end, or above
			// 10254 at the high end, and moving toward that end; its y is then stepped 5 ticks
			// ahead and must reach the keeper's y.
			if (m.ball.position.position.posY < 2034 && m.ball.position.position.posY < m.ball.prevY) {
				int predictedY = m.ball.position.position.posY;
				for (int i = 0; i < 5; ++i)
					predictedY += m.ball.motion.vector.posY;
				ballIncoming = predictedY <= player.pos.position.posY;
				keeperY = player.pos.position.posY;
			} else {
				ballIncoming = false;
				keeperY = 0;
			}
		} else if (m.ball.position.position.posY > 10254 && m.ball.position.position.posY > m.ball.prevY) {
			int predictedY = m.ball.position.position.posY;
			for (int i = 0; i < 5; ++i)
				predictedY += m.ball.motion.vector.posY;
			ballIncoming = predictedY >= player.pos.position.posY;
			keeperY = player.pos.position.posY;
		} else {
			keeperY = 0;
			ballIncoming = false;
		}

		// The x range 3708 to 5508 is 900 either side of 4608. crossX extends the line from the
		// previous ball position through the current one to the keeper's y, and the half-step term
		// rounds the division. The divisor is never 0, because an incoming ball needs its y to
		// have changed.
		if (ballIncoming && m.ball.position.position.posX > 3708 && m.ball.position.position.posX < 5508) {
			// x where the ball's path crosses the keeper's line
			int crossX = m.ball.prevX - ((m.ball.prevY - keeperY) * (m.ball.position.position.posX - m.ball.prevX) + (m.ball.position.position.posY - m.ball.prevY >> 1))
					/ (m.ball.position.position.posY - m.ball.prevY);
			if (m.ball.params.offsetX != 0)
				crossX += m.ball.params.offsetX;
			// If the crossing falls outside the range, nothing more happens this tick, because the
			// covering code sits in the outer else branch.
			if (crossX > 3708 && crossX < 5508) {
				int offsetX = 0;
				int ticksToReach = 0;
				if (player != null && m.ball.motion.vector.posY != 0) {
					player.motion.vector.posZ = -4;
					player.tick = 0;
					player.duration = 24;
					boolean randomDive = false;
					// Flag bit 8 is cleared on use, so it affects one dive only. A roll above 1
					// gives a random dive, heading 0 below 6 and heading 4 otherwise; any other
					// roll falls through to the aimed dive.
					if ((m.flags & 8) != 0) {
						m.flags &= ~8;
						if (m.state == 1)
							m.flags &= ~0x40;
						int roll;
						if ((roll = m.randomInt(10)) > 1) {
							randomDive = true;
							ticksToReach = 0;
							offsetX = 0;
							if (roll < 6)
								player.motion.heading = 0;
							else
								player.motion.heading = 4;
						}
					}
					if (!randomDive) {
						// The y gap is divided by the ball's y speed: a gap of 600 at speed -60
						// gives 10 ticks. The check above keeps that speed non-zero.
						ticksToReach = Math.abs(Math.abs(m.ball.position.position.posY - player.pos.position.posY) / m.ball.motion.vector.posY);
						offsetX = player.pos.position.posX - crossX;
						// Heading 2 means the ball is within 100; within 200 gives a half dive;
						// anything farther gives a full dive.
						if (offsetX < 0) {
							if (Math.abs(offsetX) < 100)
								player.motion.heading = 2;
							else if (Math.abs(offsetX) < 200)
								player.motion.heading = 1;
							else
								player.motion.heading = 0;
						} else if (Math.abs(offsetX) < 100)
							player.motion.heading = 2;
						else if (Math.abs(offsetX) < 200)
							player.motion.heading = 3;
						else
							player.motion.heading = 4;
					}
					MatchCanvas.directionVector(player.motion.heading, Player.scratch);
					int dirX = Player.scratch.posX;
					int dirY = Player.scratch.posY;
					int speedX;
					// Heading 2 glides straight across by offsetX / ticksToReach per tick, or
					// covers the whole gap at once when ticksToReach is 0. Other headings move at
					// dirX * 5 * speedSkill, capped to avoid overshooting. For example, offsetX
					// 300, ticksToReach 10 and speedSkill 10 give 50 per tick, which is 500 over
					// 10 ticks and more than 300, so the speed becomes -30.
					if (player.motion.heading == 2) {
						if (ticksToReach == 0)
							speedX = -offsetX;
						else
							speedX = -(offsetX / ticksToReach);
					} else {
						speedX = dirX * (5 * player.speedSkill);
						if (ticksToReach != 0
								&& Math.abs(speedX) * ticksToReach > Math.abs(offsetX))
							speedX = -(offsetX / ticksToReach);
					}
					player.motion.vector.posX = speedX;
					player.motion.vector.posY = dirY;
				}
				return;
			}
		} else {
			// During set pieces the keeper does not cover; it only reacts to an incoming ball.
			if ((m.flags & 32) != 0)
				return;
			// no shot coming: cover the angle between the ball and the goal
			int band;
			// A ball at exactly x 4608 skips the division by posX - 4608 and keeps band 0.
			if (m.ball.position.position.posX != 4608) {
				int slope;
				if (player.team.isAway) {
					slope = (m.ball.position.position.posY - 384) * 100
							/ (m.ball.position.position.posX - 4608);
				} else {
					slope = (m.ball.position.position.posY - 11904) * 100
							/ (m.ball.position.position.posX - 4608);
				}
				// The band rises while |slope| stays below its limit: a slope of 200 passes 400,
				// fails 150 and stops at band 1. A |slope| of 400 or more keeps band 0, and since
				// no value is below 0 the band never passes 4, which stays within coverOffsets.
				for (band = 0; band < 5 && Math.abs(slope) < slopeLimits[band]; band++) {
				}
			} else {
				band = 0;
			}
			int targetX;
			// The target is offset toward the ball's side of the goal. For example, band 2 with
			// the ball to the left gives targetX 4608 - 260 = 4348, and for an away team targetY
			// 384 + 230 = 614.
			if (m.ball.position.position.posX < 4608)
				targetX = 4608 - coverOffsets[band][0];
			else
				targetX = 4608 + coverOffsets[band][0];
			int targetY;
			if (player.team.isAway)
				targetY = 384 + coverOffsets[band][1];
			else
				targetY = 11904 - coverOffsets[band][1];
			// Until the keeper stands exactly on the target, updateMovement(mode) moves it and the
			// method returns. Only on the target does it face the ball and stop all motion, and if
			// directionBetween returns -1 the heading stays unchanged.
			if (player.pos.position.posX != targetX || player.pos.position.posY != targetY) {
				player.target.position.posX = targetX;
				player.target.position.posY = targetY;
				player.updateMovement(mode);
				return;
			}
			int facing;
			if ((facing = MatchCanvas.directionBetween(player.pos.position.posX,
					player.pos.position.posY,
					m.ball.position.position.posX,
					m.ball.position.position.posY, 0, 0)) != -1)
				player.motion.heading = facing;
			player.motion.vector.posX = 0;
			player.motion.vector.posY = 0;
			player.motion.vector.posZ = 0;
		}
	}
}
