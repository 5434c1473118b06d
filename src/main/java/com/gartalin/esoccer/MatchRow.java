/*
 * Paints one fixture as a single row: home name, home kit icon, home score, a dash, away score,
 * away kit icon and away name, from left to right. Both names and kits are looked up in the teams
 * array by the fixture's homeTeam and awayTeam indices. The background, focus background, focus
 * frame and bottom separator are optional colours, and -1 means that part is not drawn. The two
 * name columns share whatever width remains after the fixed-width score block and the two icons.
 */
package com.gartalin.esoccer;

import app.ui.BitmapFont;
import app.ui.widget.Widget;

import javax.microedition.lcdui.Graphics;

public final class MatchRow extends Widget {

	private BitmapFont renderer;
	private int alignment = 1;
	private int background = -1;
	private int bottomLine = -1;
	private int borderColor = -1;
	private int highlightColor = -1;
	private Fixture fixture = null;
	private boolean showScores = false;
	private PlayerData[] teams = null;
	private boolean useAltColors = false;

	public MatchRow(BitmapFont renderer, int height, Fixture fixture,
			boolean showScores, PlayerData[] teams, boolean useAltColors,
			int color, int bgColor, int highlightColor, int borderColor) {
		this.renderer = renderer;
		this.alignment = 2;
		this.fixture = fixture;
		this.showScores = showScores;
		this.teams = teams;
		this.useAltColors = useAltColors;
		this.background = bgColor;
		// The color argument becomes the bottom separator colour.
		this.bottomLine = color;
		this.borderColor = borderColor;
		this.highlightColor = highlightColor;
		// With this height, each icon (height - 2) is two pixels taller than a character and
		// leaves one pixel above and below.
		this.height = (renderer.getCharHeight() + 4);
	}

	// Draws a small shirt icon in the given kit colours.
	private static void drawBox(Graphics g, int x, int y, int size,
			int rightColor, int leftColor, int backColor, int bottomColor) {
		// The back colour fills the upper size by size-4 block. The right colour then covers a
		// column inset 2px on each side over the full height, leaving 2px side flaps. A 2px centre
		// stripe and a 4px bottom band follow, then a black outline; with size 14 the upper block
		// is 14x10.
		int top = size - 4;
		g.setColor(backColor);
		g.fillRect(x, y, size, top);
		g.setColor(rightColor);
		g.fillRect(x + 2, y, size - 4, size);
		g.setColor(leftColor);
		g.fillRect(x + (size - 2) / 2, y, 2, size);
		g.setColor(bottomColor);
		g.fillRect(x + 2, y + size - 4, size - 4, 4);
		g.setColor(0);
		g.drawLine(x, y, x + size, y);
		g.drawLine(x, y, x, y + top);
		g.drawLine(x + size, y, x + size, y + top);
		g.drawLine(x + 2, y + size - 4, x + 2, y + size);
		g.drawLine(x + size - 2, y + size - 4, x + size - 2, y + size);
		g.drawLine(x, y + top, x + size, y + top);
		g.drawLine(x + 2, y + size, x + size - 2, y + size);
	}

	public final void paint(Graphics g) {
		int color = this.background;
		// The focus colour replaces the background only when one is configured.
		if (this.focused && this.highlightColor != -1)
			color = this.highlightColor;
		if (color != -1) {
			g.setColor(color);
			g.fillRect(this.x, this.y, this.width, this.height);
		}
		int size = this.height - 2;
		// Each name column gets half of the width left after the "00-00" text, two icons and 8px
		// of gaps; with width 176, a 30px "00-00" and size 12, that is (176-30-24-8)/2 = 57.
		int diffWidth = (this.width - this.renderer.stringWidth("00-00")
				- 2 * size - 8) / 2;
		String s = (this.teams[this.fixture.homeTeam]).name;
		// The home name is placed inside the left column of width diffWidth with mode 2, while the
		// away name later uses mode 0 in the right column.
		int off = this.renderer
				.alignedX(s, this.x, 0, diffWidth, 2);
		// Vertical offset that centres one line of text in the row, shared by every drawText call
		// below.
		int off2 = this.y
				+ (this.height - this.renderer.getCharHeight()) / 2;
		this.renderer.drawText(g, s, off, off2, this.alignment);
		// The x cursor then advances through a 2px gap, the icon, 1px, the score slot, 1px, the
		// dash, the second score slot and 1px.
		off = this.x + diffWidth + 2;
		drawBox(g, off, this.y + 1, size,
				(this.teams[this.fixture.homeTeam]).primaryColor,
				(this.teams[this.fixture.homeTeam]).secondaryColor,
				(this.teams[this.fixture.homeTeam]).accentColor,
				(this.teams[this.fixture.homeTeam]).keeperColor);
		off += size + 1;
		s = new Integer(this.fixture.homeScore).toString();
		// Scores are centred in a "00"-wide slot so the dash stays put for one- or two-digit
		// scores. The slot still advances when scores are hidden.
		if (this.showScores)
			this.renderer
					.drawText(
							g,
							s,
							off
									+ (this.renderer.stringWidth("00") - this.renderer
											.stringWidth(s)) / 2, off2,
							this.alignment);
		// The slot width is added even when showScores is false, so the dash and icons keep their
		// positions.
		off += this.renderer.stringWidth("00") + 1;
		s = "-";
		this.renderer.drawText(g, s, off, off2, this.alignment);
		off += this.renderer.stringWidth(s);
		s = new Integer(this.fixture.awayScore).toString();
		if (this.showScores)
			this.renderer
					.drawText(
							g,
							s,
							off
									+ (this.renderer.stringWidth("00") - this.renderer
											.stringWidth(s)) / 2, off2,
							this.alignment);
		off += this.renderer.stringWidth("00") + 1;
		// Only the away icon switches to the contrast colour set; the home icon always uses the
		// primary set.
		if (this.useAltColors) {
			drawBox(g, off, this.y + 1, size,
					(this.teams[this.fixture.awayTeam]).contrastPrimary,
					(this.teams[this.fixture.awayTeam]).contrastSecondary,
					(this.teams[this.fixture.awayTeam]).contrastAccent,
					(this.teams[this.fixture.awayTeam]).contrastKeeper);
		} else {
			drawBox(g, off, this.y + 1, size,
					(this.teams[this.fixture.awayTeam]).primaryColor,
					(this.teams[this.fixture.awayTeam]).secondaryColor,
					(this.teams[this.fixture.awayTeam]).accentColor,
					(this.teams[this.fixture.awayTeam]).keeperColor);
		}
		// The away name column starts 2px after the away icon, mirroring the gap on the home side.
		off += size + 2;
		s = (this.teams[this.fixture.awayTeam]).name;
		off = this.renderer.alignedX(s, off, 0, diffWidth, 0);
		this.renderer.drawText(g, s, off, off2, this.alignment);
		// When a separator is drawn, the focus frame is one pixel shorter so the last row stays
		// free for the line.
		if (this.bottomLine != -1) {
			if (this.focused && this.borderColor != -1) {
				g.setColor(this.borderColor);
				g.drawRect(this.x, this.y, this.width - 1, this.height - 2);
				g.drawRect(this.x + 1, this.y + 1, this.width - 3,
						this.height - 4);
			}
			g.setColor(this.bottomLine);
			g.drawLine(this.x, this.y + this.height - 1, this.x + this.width
					- 1, this.y + this.height - 1);
		} else if (this.focused && this.borderColor != -1) {
			g.setColor(this.borderColor);
			g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
			g.drawRect(this.x + 1, this.y + 1, this.width - 3, this.height - 3);
		}
	}
}
