package app.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.ImageRegion;
import app.ui.ScreenCanvas;

/**
 * A simple text label. Supports background colors or a tiled background image,
 * an icon, borders, an underline and text alignment.
 */
public final class TextLabel 
	extends Widget {

	/**
	 * Text content.
	 */
	private String text = null;

	/**
	 * Background colour.
	 */
	private int backgroundColor = -1;

	/**
	 * Text colour.
	 */
	private int foregroundColor = 0;

	/**
	 * Horizontal text alignment (0=left, 1=center, 2=right).
	 */
	private int alignment = 0;

	/**
	 * Border colour for focused state.
	 */
	private int borderColor = -1;

	/**
	 * Background colour when focused.
	 */
	private int focusBackgroundColor = -1;

	/**
	 * Text colour when focused.
	 */
	private int focusForegroundColor = -1;

	private int underlineColor = -1;

	/** Font for text rendering. */
	private Font font = null;
	
	private Image icon = null;
	private Image secondIcon = null;
	
	private ImageRegion leftDrawable = null;
	private ImageRegion rightDrawable = null;
	
	/** Icon position (0=left, 1=center, 2=right). */
	private int iconPosition = 0;
	
	/** Horizontal padding of the text. */
	private int textPadding = 2;
	/** Horizontal margin between icon and the label edge. */
	private int iconMargin = 2;
	

	public TextLabel() {};
	public TextLabel(
			String text,
			int width,
			int foregroundColor,
			int backgroundColor,
			int alignment,
			Image icon1,
			Image icon2,
			int iconPosition,
			int iconMargin,
			int textPadding,
			int borderColor,
			int focusBackgroundColor,
			int focusForegroundColor) {
		this.text = text;
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.alignment = alignment;
		this.icon = icon1;
		this.secondIcon = icon2;
		this.iconPosition = iconPosition;
		this.underlineColor = -1;
		this.borderColor = borderColor;
		this.focusBackgroundColor = focusBackgroundColor;
		this.focusForegroundColor = focusForegroundColor;
		/** Text starting with '\0' selects a font by the following character. */
		if (text != null && text.length() > 5 && text.charAt(0) == '\0') {
			// The second character is read as a 1-based font number. Text of five characters or
			// fewer keeps the default font.
			font = ScreenCanvas.getFont(text.charAt(1) - 1);
		}
		// Font 0 is the fallback when there is no prefix or the lookup returns null.
		if (font == null) {
			font = ScreenCanvas.getFont(0);
		}
		// One line of text plus 2 pixels; the width is left to setSize.
		height = font.getHeight() + 2;
	}
	
	/**
	 * Renders the label with background and text.
	 */
	public final void paint(Graphics g) {
		int color = 0;
		// The focus colours apply only when set; -1 falls back to the normal colour.
		if ((focused && focusForegroundColor != -1)) {
			color = focusForegroundColor;
		} else {
			color = foregroundColor;
		}
		
		g.setFont(font);
		
		int color2 = 0;
		
		// A tile image replaces the background colour. Example: width 50 with 16-pixel tiles gives
		// three full tiles, then 2 pixels of a fourth.
		if (icon != null) {
			/** Tile the image across the label, clipping the last tile. */
			int iconWidth = icon.getWidth();
			int iconY = y + ((height - icon.getHeight()) / 2);
			for (int i = x; i < x +width; i += iconWidth) {
				if (i + iconWidth <= x + width) {
					g.drawImage(icon, i, iconY, g.TOP | g.LEFT);
				} else {
					ImageRegion.drawRegion(g, icon, 0, 0, x + width - i, icon.getHeight(), i, iconY);
				}
			}
		} else {
			color2 = (focused && focusBackgroundColor != -1) ? focusBackgroundColor : backgroundColor;
			if (color2 != -1) {
				g.setColor(color2);
				g.fillRect(x, y, width, height);
			}
		}
		
		int x2 = x;
		
		
		if (secondIcon != null) {
			int iconY = y+((height - secondIcon.getHeight()) / 2);
			switch (iconPosition) {
				// Only the left position advances x2, so left-aligned text starts after the icon.
				// The other positions reset x2 to x.
				case 0:
					x2 += iconMargin;
					g.drawImage(secondIcon, x2, iconY, g.TOP | g.LEFT);
					x2 += secondIcon.getWidth();
					break;
					
				case 1:
					if (alignment == 1) {
						// The icon sits just left of the centred text. The centred case below
						// computes the same start, so the text follows the icon.
						x2 = (x + ((width - (textPadding + font.stringWidth(text))) / 2)) - secondIcon.getWidth();
						g.drawImage(secondIcon, x2, iconY, g.TOP | g.LEFT);
					} else {
						x2 = x + (width / 2);
						g.drawImage(secondIcon, x2, iconY, g.TOP | g.HCENTER);
					}
					x2 = x;
					break;
					
				case 2:
					x2 = (x + width) - iconMargin;
					g.drawImage(secondIcon, x2, iconY, g.TOP | g.RIGHT);
					x2 = x;
					break;	
			}
		}
		
		
		g.setColor(color);
		
		int x3 = 0;
		int alignment2 = 0;/** Anchor for drawString. */
		switch (alignment) {
			// Values other than 1 or 2 act as left.
			default:
				alignment2 = g.TOP | g.LEFT;
				x3 = x2 + textPadding;
				break;
				
			case 2:
				alignment2 = g.TOP | g.RIGHT;
				x3 = (x + width) - textPadding;
				// Right-aligned text moves left past a right-side icon.
				if (secondIcon != null && iconPosition == 2) {
					x3 -= (secondIcon.getWidth() + iconMargin);
				}
				break;
				
			case 1:
				if (secondIcon != null && iconPosition == 1) {
					alignment2 = g.TOP | g.LEFT;
					x3 = x + ((width - (textPadding + font.stringWidth(text))) / 2) + textPadding;
				} else {
					alignment2 = g.TOP | g.HCENTER;
					x3 = x + (width / 2);
				}
				break;
		}
		/** Vertical position of the text. */
		int y3 = TextArea.getLineY(font, y + ((height - font.getHeight()) / 2));
		g.drawString(text, x3, y3, alignment2);
		
		if (underlineColor != -1) {
			// With an underline, the border stops one row short so the underline on the last row
			// stays visible.
			if ((focused && borderColor != -1)) {
				g.setColor(borderColor);
				g.drawRect(x, y, width - 1, height - 2);
				g.drawRect(x + 1, y + 1, width - 3, height - 4);
			}
			g.setColor(underlineColor);
			g.drawLine(x, (y + height)-1, x + width -1, (y + height)-1);
		} else {
			if ((focused && borderColor != -1)) {
				g.setColor(borderColor);
				g.drawRect(x, y, width-1, height-1);
				g.drawRect(x+1, y+1, width-3, height-3);
			}
		}
	}
	
}
