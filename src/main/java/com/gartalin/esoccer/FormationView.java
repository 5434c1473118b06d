/*
 * Draws a pitch image centred in the widget and, once a lineup is set, writes each player's shirt
 * number at the grid cell for their position slot in the lineup's formation. Painting walks the
 * formation's 5x5 grid row by row. Each non-zero cell holds a 1-based slot, which is matched
 * against every player's place to find the number shown. Number rows start a quarter of the image
 * height below the widget top and step down by one and a half character heights.
 */
package com.gartalin.esoccer;

import app.ui.BitmapFont;
import app.ui.widget.Widget;
import com.gartalin.esoccer.match.Team;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FormationView extends Widget {
	private BitmapFont renderer;
	private int textStyle = 1;
	private Image image = null;
	private Team lineup = null;
	// Pitch grid per formation: 1-based position slots, 0 marks an empty cell.
	private int[][][] formations = { { { 0, 0, 1, 0, 0 }, { 0, 0, 0, 0, 0 },
			{ 2, 3, 0, 4, 5 }, { 6, 7, 0, 8, 9 }, { 0, 10, 0, 11, 0 } },

	{ { 0, 0, 1, 0, 0 }, { 0, 0, 0, 0, 0 }, { 2, 3, 0, 4, 5 },
			{ 0, 6, 7, 8, 0 }, { 0, 9, 10, 11, 0 } },

	{ { 0, 0, 1, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 2, 3, 4, 0 },
			{ 5, 6, 0, 7, 8 }, { 0, 9, 10, 11, 0 } },

	{ { 0, 0, 1, 0, 0 }, { 0, 0, 0, 0, 0 }, { 2, 3, 0, 4, 5 },
			{ 0, 6, 0, 7, 0 }, { 8, 9, 0, 10, 11 } },

	{ { 0, 0, 1, 0, 0 }, { 0, 0, 4, 0, 0 }, { 2, 3, 0, 5, 6 },
			{ 0, 7, 8, 9, 0 }, { 0, 10, 0, 11, 0 } },

	{ { 0, 0, 1, 0, 0 }, { 2, 3, 0, 4, 5 }, { 0, 0, 8, 0, 0 },
			{ 6, 7, 0, 9, 10 }, { 0, 0, 11, 0, 0 } },

	{ { 0, 0, 1, 0, 0 }, { 0, 0, 4, 0, 0 }, { 2, 3, 0, 5, 6 },
			{ 0, 7, 0, 8, 0 }, { 0, 9, 10, 11, 0 } },

	{ { 0, 0, 1, 0, 0 }, { 0, 2, 3, 4, 0 }, { 0, 6, 0, 8, 0 },
			{ 5, 0, 7, 0, 9 }, { 0, 10, 0, 11, 0 } },

	{ { 0, 0, 1, 0, 0 }, { 0, 0, 4, 0, 0 }, { 2, 3, 0, 5, 6 },
			{ 7, 8, 0, 9, 10 }, { 0, 0, 11, 0, 0 } } };

	public FormationView(BitmapFont renderer2, int x, int y, Image image) {
		this.renderer = renderer2;
		this.textStyle = 1;
		this.image = image;
		// Height comes from the image, so the vertical centring offset in paint is zero unless
		// height is changed later.
		this.height = image.getHeight();
	}

	public final Team getLineup() {
		return this.lineup;
	}

	public final void setLineup(Team team) {
		this.lineup = team;
	}

	public final void paint(Graphics g) {
		int imgX = this.x + (this.width - this.image.getWidth()) / 2;
		int imgY = this.y + (this.height - this.image.getHeight()) / 2;
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so imgX and imgY are the image's top-left
		// corner.
		g.drawImage(this.image, imgX, imgY, 20);
		// With no lineup, only the bare pitch is drawn.
		if (this.lineup == null) {
			return;
		}
		// The width is split into seven cells while the grid has five columns, so column 0 starts
		// one cell in; with width 140, cellWidth is 20 and columns sit at x+20 through x+100.
		int cellWidth = this.width / 7;
		int currentY = this.y + this.image.getHeight() / 4;
		// lineup.formationId indexes formations directly and must be 0..8.
		for (int row = 0; row < this.formations[this.lineup.formationId].length; row++) {
			for (int col = 0; col < this.formations[this.lineup.formationId][row].length; col++) {
				if (this.formations[this.lineup.formationId][row][col] != 0) {
					int playerIndex = this.formations[this.lineup.formationId][row][col] - 1;
					// Stays 0 if no player holds this slot; if several match, the last one in the
					// array wins.
					int number = 0;
					for (int i = 0; i < this.lineup.players.length; i++) {
						if (this.lineup.players[i].place == playerIndex) {
							number = this.lineup.players[i].number;
						}
					}
					// Each number is centred in a "00"-wide slot, so a one-digit number shifts
					// right by half the width gap.
					int numberX = this.x
							+ cellWidth
							+ col
							* cellWidth
							+ (this.renderer.stringWidth("00") - this.renderer
									.stringWidth(number + "")) / 2;
					this.renderer.drawText(g, number + "", numberX, currentY,
							this.textStyle);
				}
			}
			// Rows are one and a half character heights apart, whether or not the row drew
			// anything.
			currentY += 3 * this.renderer.getCharHeight() / 2;
		}
	}
}
