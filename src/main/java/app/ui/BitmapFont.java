/*
 * Draws text from a bitmap strip that holds the glyphs for character codes 32 to 127 side by side,
 * with one horizontal row of the image per color. The constructor reads a metrics file through
 * FontRegistry, which gives the row count, the spacing and each glyph's width. Running sums of the
 * widths give each glyph's x offset. drawText, stringWidth and alignedX all share these tables and
 * draw any other character with the glyph for code 32.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont{

	private Image image;
	private int[] widths;
	private int[] offsets;
	private int charHeight;
	private int spacing;

	public BitmapFont(Image image, String fmPath){
		this.image = image;
		this.widths = new int[96];
		this.offsets = new int[96];
		this.spacing=0;

		final int rows = parseMetrics(fmPath);

		// Rows are stacked evenly, so a 40-pixel-high image with 4 rows gives 10-pixel glyphs.
		this.charHeight = image.getHeight() / rows;
	}

	public final int getCharHeight(){
		return this.charHeight;
	}

	public final void drawText(final Graphics g, final String str,
		 final int x, final int y, final int color) {

		// Colors count from 1, so color 2 with 10-pixel rows reads its glyphs from y 10.
		final int _y = (color - 1) * this.charHeight;
		int _x = x;
		
		for (int i=0; i<str.length(); i++) {
			int c = str.charAt(i) - 32;
			if ((c<0)||(c>95)) c = 0;
			final int w = this.widths[c];
	
			ImageRegion.drawRegion(g, this.image,
					this.offsets[c], _y, w, this.charHeight, _x, y);
	
			_x += (w + this.spacing);
		}
	}
	
	public final int stringWidth(final String str) {
		int totalWidth = 0;
		
		for (int i=0; i<str.length(); i++) {
			
			int c = str.charAt(i) - 32;
			if ((c<0)||(c>95)) c = 0;
	
			totalWidth += this.widths[c];
		}
		// Spacing goes only between characters. Widths 5,6,5 with spacing 1 give 18; "" gives 0.
		totalWidth += (Math.max(0, str.length() - 1) * this.spacing);
	
		return totalWidth;
	}

	public final int alignedX(final String str, final int x,
			final int pad, final int w, final int align) {
		
		final int sw = stringWidth(str);
		int _x = 0;
		
	    switch ( align ) {
	    	// Align 1 centers the text in the padded box, 2 right-aligns it and any other value
	    	// left-aligns it; with x 0, pad 0, w 100 and a 40-pixel string, centering gives x 30.
	    	case 1: _x = x + pad + ((w-sw)/2); break;
	    	case 2: _x = x + w - pad - sw; break;
	    	default: _x = x + pad;
	    }
	    
	    return _x;
	}

	private int parseMetrics(String filename){
		int lines = 0;
		int curpos = 0, lastpos = 0, w, c=0;

		final StringBuffer buffer = FontRegistry.getInstance().readResource(filename);
		final String str = buffer.toString();

		for (int i=0; i<str.length(); i++) {
			switch (buffer.charAt(i)) {
				case ':':
					curpos = i;
					lines = Integer.parseInt( str.substring(lastpos, curpos) );
					lastpos = i + 1;
					break;
				case ';':
					curpos = i;
					spacing = Integer.parseInt( str.substring(lastpos, curpos) );
					lastpos = i + 1;
					break;
				case ',':
					curpos = i;
					w = Integer.parseInt( str.substring(lastpos, curpos) );

					widths[c] = w;
					if ( c > 0 ) {
						// Offsets are running sums of the earlier widths: widths 4, 5, 6 give
						// offsets 0, 4, 9.
						offsets[c] = offsets[c - 1] + widths[c - 1];
					}
					else //.. c == 0
						offsets[c] = 0;

					lastpos = i + 1;
					c++;
					break;
			}
		}
		
		return lines;
	}
}
