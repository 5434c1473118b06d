/*
 * Draws one row of a player table: a background fill, the player's number and label, seven thin
 * skill bars at the right edge, and a double border when focused. The constructor fixes the row
 * height from the font. paint calls drawBars twice: first full length in a light colour, then
 * shortened by the halved bonus in a darker colour, so the bonus shows as a light tip on each bar.
 * The colours depend on the misfit and special flags, and misfit takes precedence over special.
 */
package com.gartalin.esoccer;

import app.ui.BitmapFont;
import app.ui.widget.Widget;
import com.gartalin.esoccer.match.Player;

import javax.microedition.lcdui.Graphics;

public final class TableRow extends Widget {
	private static final int FONT_SLOT = 1;
	private static final int ANCHOR = 2;
	/**
	 * These extra pixels are added to the font's character height to give the row height. paint
	 * and drawBars subtract them again to get the bar area, so a full bar spans exactly one
	 * character height.
	 */
	private static final int HEIGHT_PADDING = 4;
	/**
	 * The seven bars are two pixels wide each, 14 pixels in all, so starting 17 pixels left of the
	 * right edge leaves a 3-pixel margin after the last bar.
	 */
	private static final int BAR_X_OFFSET = 17;

	private BitmapFont font;
	private int anchor;
	private int normalFill;
	private int bottomLineColor;
	private int borderColor;
	private int highlightFill;
	private Player player;
	private boolean special;
	private boolean misfit;
	private int bonusLevel;

	public TableRow(BitmapFont font, int rowIndex, Player player, boolean special, boolean misfit, int bonus,
			int normalFill, int column, int borderColor, int spare) {
		this.font = null;
		this.anchor = FONT_SLOT;
		this.normalFill = -1;
		this.bottomLineColor = -1;
		this.borderColor = -1;
		this.highlightFill = -1;
		this.player = null;
		this.special = false;
		this.misfit = false;
		this.bonusLevel = 0;
		this.font = font;
		this.anchor = ANCHOR;
		this.player = player;
		this.special = special;
		this.misfit = misfit;
		// The bonus is halved, e.g. 7 gives 3; zero or negative gives 0, and paint then skips the
		// light background bars.
		if (bonus > 0) {
			this.bonusLevel = bonus >> 1;
		} else {
			this.bonusLevel = 0;
		}
		this.normalFill = normalFill;
		this.bottomLineColor = -1;
		this.borderColor = borderColor;
		this.highlightFill = -1;
		// Height is set only here; a font with character height 8 gives a 12-pixel row.
		height = font.getCharHeight() + HEIGHT_PADDING;
	}

	/**
	 * Each bar is two pixels wide and rises from baseY by (skill - level) * barHeight / 16, so a
	 * skill of 16 fills the full bar height. With barHeight 8, a skill of 10 at level 0 reaches 5
	 * pixels up, and at level 3 it reaches 7*8/16 = 3. If level exceeds the skill, the value is
	 * negative and the line extends below baseY.
	 */
	private void drawBars(Graphics graphics, int barX, int baseY, int level) {
		int height = this.height - HEIGHT_PADDING;
		int tableHeight = height;
		int value = player.controlSkill - level;
		int top = baseY - value * tableHeight / 16;
		graphics.drawLine(barX, baseY, barX, top);
		barX++;
		graphics.drawLine(barX, baseY, barX, top);
		barX++;
		int value2 = player.speedSkill - level;
		int top2 = baseY - value2 * tableHeight / 16;
		graphics.drawLine(barX, baseY, barX, top2);
		barX++;
		graphics.drawLine(barX, baseY, barX, top2);
		barX++;
		int value3 = player.shootSkill - level;
		int top3 = baseY - value3 * tableHeight / 16;
		graphics.drawLine(barX, baseY, barX, top3);
		barX++;
		graphics.drawLine(barX, baseY, barX, top3);
		barX++;
		int value4 = player.passSkill - level;
		int top4 = baseY - value4 * tableHeight / 16;
		graphics.drawLine(barX, baseY, barX, top4);
		barX++;
		graphics.drawLine(barX, baseY, barX, top4);
		barX++;
		int value5 = player.staminaSkill - level;
		int top5 = baseY - value5 * tableHeight / 16;
		graphics.drawLine(barX, baseY, barX, top5);
		barX++;
		graphics.drawLine(barX, baseY, barX, top5);
		barX++;
		int value6 = player.strengthSkill - level;
		int top6 = baseY - value6 * tableHeight / 16;
		graphics.drawLine(barX, baseY, barX, top6);
		barX++;
		graphics.drawLine(barX, baseY, barX, top6);
		barX++;
		int value7 = player.jumpSkill - level;
		int top7 = baseY - value7 * tableHeight / 16;
		graphics.drawLine(barX, baseY, barX, top7);
		barX++;
		graphics.drawLine(barX, baseY, barX, top7);
	}

	public final void paint(Graphics graphics) {
		int fill;
		if (focused && highlightFill != -1) {
			fill = highlightFill;
		} else {
			fill = normalFill;
		}
		if (fill != -1) {
			graphics.setColor(fill);
			graphics.fillRect(x, y, width, height);
		}
		String numberText = new Integer(player.number).toString();
		// The number is aligned within a box as wide as "00" that starts at x; the name starts
		// after that box.
		int numberX = font.alignedX(numberText, x, 0, font.stringWidth("00"), 2);
		// This centres the text vertically: the spare height - charHeight equals HEIGHT_PADDING,
		// which splits evenly and leaves 2 pixels above the text.
		int baseY = y + ((height - font.getCharHeight()) / 2);
		font.drawText(graphics, numberText, numberX, baseY, anchor);
		String name = player.label;
		int nameX = font.alignedX(name, x + font.stringWidth("00"), 0, width, 0);
		font.drawText(graphics, name, nameX, baseY, anchor);
		int barX = x + width - BAR_X_OFFSET;
		// Bar bottoms sit at y + charHeight, HEIGHT_PADDING above the row's bottom edge.
		int barY = y + height - HEIGHT_PADDING;
		// Full-length bars are drawn first in the light colour. The darker pass below is shorter
		// by bonusLevel, so the light top of each bar shows that amount.
		if (bonusLevel > 0) {
			if (misfit) {
				graphics.setColor(0xFF8080);
			} else if (special) {
				graphics.setColor(12884484);
			} else {
				graphics.setColor(0x8000);
			}
			drawBars(graphics, barX, barY, 0);
		}
		if (misfit) {
			graphics.setColor(0xFF4040);
		} else if (special) {
			graphics.setColor(13131792);
		} else {
			graphics.setColor(0x4000);
		}
		drawBars(graphics, barX, barY, bonusLevel);
		// When a bottom line colour is set, both border rectangles are drawn one pixel shorter,
		// which leaves the last pixel row for the line drawn after them.
		if (bottomLineColor != -1) {
			if (focused && borderColor != -1) {
				graphics.setColor(borderColor);
				graphics.drawRect(x, y, width - 1, height - 2);
				graphics.drawRect(x + 1, y + 1, width - 3, height - 4);
			}
			graphics.setColor(bottomLineColor);
			graphics.drawLine(x, (y + height) - 1, (x + width) - 1, (y + height) - 1);
			return;
		}
		if (focused && borderColor != -1) {
			graphics.setColor(borderColor);
			graphics.drawRect(x, y, width - 1, height - 1);
			graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
		}
	}
}
