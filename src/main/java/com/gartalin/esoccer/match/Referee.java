package com.gartalin.esoccer.match;

import javax.microedition.lcdui.Image;

/**
 * The referee: how often he whistles a foul (a percent chance), the foul points past which he
 * warns and, beyond that, sends off, and the figure that runs to the fouler.
 */
public final class Referee {
	public MatchCanvas game;
	public int whistleChance;
	public int warningLimit;
	public int sendOffMargin;
	public Player figure;
	public Image playerImage;
	public Image refereeImage;

	public Referee(MatchCanvas game) {
		this.game = game;
		this.figure = new Player(null);
	}

	/**
	 * Loads player and referee images from the folder named by kitIndex, so kitIndex 2 reads
	 * "/2/gfx-sprites-player1.png". It then re-rolls whistleChance, warningLimit and sendOffMargin
	 * and puts the figure back at a fixed spot at rest.
	 */
	public final void load(int kitIndex) {
		String str = "/".concat(new Integer(kitIndex).toString());
		this.playerImage = Team.recolorImage(this.game.squadScreen.loadImage(new StringBuffer().append(str).append("/gfx-sprites-player1.png").toString()), 0, 0, 0, 16777215);
		this.refereeImage = this.game.squadScreen.loadImage("".concat(str).concat("/gfx-sprites-referee.png"));
		this.whistleChance = (game.randomInt(30) + 70);
		this.warningLimit = (game.randomInt(3) + 2);
		this.sendOffMargin = (game.randomInt(3) + 2);
		this.figure.pos.position.posX = 4608;
		this.figure.pos.position.posY = 6144;
		this.figure.pos.position.posZ = 0;
		this.figure.motion.vector.posX = 0;
		this.figure.motion.vector.posY = 0;
		this.figure.motion.vector.posZ = 0;
		this.figure.motion.heading = 0;
		this.figure.motion.speedLevel = 0;
	}
}
