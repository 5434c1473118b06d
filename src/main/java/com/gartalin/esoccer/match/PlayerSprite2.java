package com.gartalin.esoccer.match;

import javax.microedition.lcdui.Image;

public final class PlayerSprite2 {
	public MatchCanvas game;
	public int startX;
	public int startY;
	public int radius;
	public Player2 shape;
	public Image playerImage;
	public Image refereeImage;

	public PlayerSprite2(MatchCanvas game) {
		this.game = game;
		this.shape = new Player2(null);
	}

	/**
	 * Loads player and referee images from the folder named by kitIndex, so kitIndex 2 reads
	 * "/2/gfx-sprites-player1.png". It then re-rolls startX, startY and radius and puts the shape
	 * back at a fixed spot at rest.
	 */
	public final void load(int kitIndex) {
		String str = "/".concat(new Integer(kitIndex).toString());
		this.playerImage = Team.recolorImage(this.game.midlet.loadImage(new StringBuffer().append(str).append("/gfx-sprites-player1.png").toString()), 0, 0, 0, 16777215);
		this.refereeImage = this.game.midlet.loadImage("".concat(str).concat("/gfx-sprites-referee.png"));
		this.startX = (game.randomInt(30) + 70);
		this.startY = (game.randomInt(3) + 2);
		this.radius = (game.randomInt(3) + 2);
		this.shape.pos.position.posX = 4608;
		this.shape.pos.position.posY = 6144;
		this.shape.pos.position.posZ = 0;
		this.shape.motion.vector.posX = 0;
		this.shape.motion.vector.posY = 0;
		this.shape.motion.vector.posZ = 0;
		this.shape.motion.dx = 0;
		this.shape.motion.dy = 0;
	}
}
