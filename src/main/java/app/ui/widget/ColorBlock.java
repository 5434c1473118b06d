package app.ui.widget;

import javax.microedition.lcdui.Graphics;

/**
 * A solid-colour rectangle spacer with no interactivity.
 */
public final class ColorBlock 
	extends Widget {

	/**
	 * RGB colour value, or -1 for no fill.
	 */
	private int color = -1;

	/**
	 * Creates a ColorBlock with zero height and no fill.
	 */
	public ColorBlock() {}

	/**
	 * Creates a ColorBlock with the given height. The colour argument is not applied,
	 * so the block stays unfilled.
	 * @param height - Height of the block in pixels.
	 * @param color - Colour argument.
	 */
	public ColorBlock(int height, int color) {
		// Only the height is taken; the width stays 0 until setSize is called.
		this.height = height;
		this.color = -1;
	}

	/**
	 * Fills the block's bounds with the stored colour (no-op if colour is -1).
	 */
	public final void paint(Graphics g) {
		// -1 marks no fill, so nothing is drawn rather than using -1 as a colour.
		if (color == -1) return;
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

}
