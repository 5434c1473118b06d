package app.ui.widget;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.ui.ScreenCanvas;

public final class TextArea extends Widget implements Movable, Stretchable {
	private String text = "";
	private String[] lines = null;
	private int color = 0;
	private int backColor = -1;
	private int scrollLine = 0;
	private int contentHeight = 0;
	private boolean scrollable = false;
	private boolean thumbAtEnd = false;
	private int scrollbarWidth = ScreenCanvas.getCurrent().getScrollbarWidth();
	private int minThumb = 20;
	private int thumbColor = ScreenCanvas.getBackgroundColor();
	private int trackColor = 0x0;
	private boolean wrapped = false;
	
	// working variables
	private int thumbLength = 0;
	private int thumbTop = 0;
	private int scrollOffset = 0;
	private static int baseOffset = 0;
	private int padding = 0;
	private int dragState = 0;
	private int dragStartY = 0;

	public TextArea() {}

	public TextArea(String text, int backColor, int fontMetrics, boolean fixedHeight,
			int scrollbarWidth, int minThumb, int trackColor, int thumbColor) {
		this.text = text;
		this.backColor = backColor;
		this.color = 0;
		
		this.wrapped = true;
		
		//scrollbar properties
		if ( scrollbarWidth != -1 ) this.scrollbarWidth = scrollbarWidth;
		if ( minThumb != -1 ) this.minThumb = minThumb;
		if ( trackColor != -1 ) this.trackColor = trackColor;
		if ( thumbColor != -1 ) this.thumbColor = thumbColor;

		wrapLines(width);
	}
	
	public static void setBaseOffset( int offset ) {
		baseOffset = offset;
	}

	public final void setSize(int w, int h) {
		final int oldWidth = width;
		super.setSize(w, h);

		// Rewrapping sets height to the content height; the box keeps the height it was given.
		if ( width != oldWidth ) {
			wrapLines(this.width);
			height = h;
		}
		
		if( this.wrapped ) {
			this.scrollable = (contentHeight > h);
		}
	}

	/**
	 * Decompose/tokenize text into lines to fit width
	 * @param w
	 */
	private void wrapLines(int w) {
		if ( w == 0 )
			w = ScreenCanvas.screenWidth;
		else
			w = Math.min(w, ScreenCanvas.screenWidth);
		
		final String text = this.text;
		/*
		 * wrap using actual string widths, not # of chars as width
		 */
		int lastpos = 0;
		int lastword = -1;

		final int right = 2;
		final int left = 2;
		final int width = w - scrollbarWidth - (right + left);

		final Vector strings = new Vector();
		
		final String str = text;
		final int strLen = str.length();
		final Font stdFont = ScreenCanvas.getFont(0);
		Font font = stdFont;
		
		for (int i=0; i<strLen; i++) {
			char c = str.charAt(i);

			if ((c == ' ')||(c == '\n')||((i==strLen-1))||(c=='\u0000')) {
				int last = i;
				if (i==strLen-1)last=i+1;
				
				//.. store string to line
				if ( font.stringWidth(str.substring(lastpos,last).trim()) > width ) {
					if ( lastword > lastpos ) {
						strings.addElement(str.substring(lastpos,lastword));
						lastpos = lastword+1;
					}
					else {
						//.. word too long
						strings.addElement(str.substring(lastpos,last).trim());
						lastpos = last;
					}

				}

				//.. truncate string when line-breaking chars are found
				if ((c != '\n')&&(i!=strLen-1)) {
					if (c == ' ') {
						lastword = i;
					}
					//.. set font and color
					else if (c=='\u0000') {
						final char fontMode = str.charAt(i+1);
						font = ScreenCanvas.getFont(fontMode - 1);
						
						if ( last > lastpos ) { //split level changes as if there was a line break
							strings.addElement(str.substring(lastpos,last));
							lastpos = i;
						}
						//.. skip the style escape sequence
						i+=4;
					}
				}
				else {
					strings.addElement(str.substring(lastpos,last));
					lastpos = i+1;
				}
			}
		}

		for ( int i = 0; i < strings.size(); ) { 
			boolean incr = true;
			final String t = strings.elementAt(i).toString();

			if ( t.length() == 1 &&
					(t.charAt(0) == '\b' || t.charAt(0) == '\f') &&
					strings.size()>i+1 ) {

				final String t2 = strings.elementAt(i+1).toString();

				if ( t2.length() >= 1 
						&& (t2.charAt(0) == '\b' || t2.charAt(0) == '\f') ) {
					strings.removeElementAt(i);
					incr = false;
				}
			}

			if ( incr ) i++;
		}

		final String[] rv = new String[strings.size()];
		strings.copyInto(rv);
		lines = rv;
		
		//.. calculate real height
		contentHeight = sumHeights(lines, 0, lines.length-1);
		height = this.contentHeight;
	}

	public final boolean hasAction() {
		return ( this.wrapped ? true : super.hasAction() );
	}

	public final int getMaxChildHeight() { return 0; }

	private boolean isAtEnd() {
		scrollOffset = sumHeights(lines, 0, scrollLine - 1);
		
		return scrollOffset + height >= contentHeight;
	}

	public final void paint(Graphics g) {
		String styledline = null;
		final boolean scrollable = this.scrollable;
		int xstart = 0, ystart = 0;
		int width = 0, height = 0, tmpcolor, color, fontMetrics;
		int x = 0, y = 0;
		
		if ( scrollable ) {
			xstart = g.getClipX();
			ystart = g.getClipY();
			width = g.getClipWidth();
			height = g.getClipHeight();
			
			g.clipRect(this.x, this.y, this.width, this.height);
		}
		
		x = this.x;
		y = this.y;

		//.. draw background
		if ( this.backColor != -1 ) {
			g.setColor(this.backColor);
			g.fillRect(this.x, this.y, this.width, this.height);
		}
		
		Font font = ScreenCanvas.getFont(0);
		g.setFont(font);
		g.setColor(this.color);
		
		for ( int i = 0; i < lines.length; i++ ) {
			char c = ' ';
			styledline = lines[i];
			
			boolean fontIsStyled = false;
			if ( styledline.length() > 0 )
			switch (styledline.charAt(0)) {
				case '\0':
					fontMetrics = styledline.charAt(1);
					c = styledline.charAt(2);
					tmpcolor = styledline.charAt(3);
					color = styledline.charAt(4);

					font = ScreenCanvas.getFont(fontMetrics - 1);
					g.setFont(font);
					g.setColor(c, tmpcolor, color);
					fontIsStyled = true;
					break;
			}

			if ( i >= scrollLine ) {
				if ( fontIsStyled )
					g.drawString(
							styledline.length() > 5 ? styledline.substring(5) : "",
							x + 2, getLineY(font, y), Graphics.TOP | Graphics.LEFT);
				else 
					g.drawString(styledline, x + 2, getLineY(font, y), Graphics.TOP | Graphics.LEFT);

				y += font.getHeight();
			}
		}

		if (this.scrollable) {
			// and draw the scrollbar track
			g.setColor(this.trackColor);
			g.fillRect(this.x + this.width - this.scrollbarWidth, this.y, this.scrollbarWidth, this.height);
			
			//.. draw scrollbar thumb
			int trackTop = 0;
			this.thumbLength = (this.height * this.height) / this.contentHeight;
			this.thumbLength = Math.max(this.minThumb, this.thumbLength);

			if (this.thumbAtEnd)
				trackTop = this.height - this.thumbLength;
			else
				trackTop = Math.max(0, Math.min((this.height * this.scrollOffset) / this.contentHeight, this.height - this.thumbLength));
			
			this.thumbTop = this.y + trackTop;
			
			g.setColor(this.thumbColor);
			g.fillRect(this.x + this.width - this.scrollbarWidth, this.y + trackTop, this.scrollbarWidth, this.thumbLength);
		}
		
		if ( scrollable ) {
			g.setClip(xstart, ystart, width, height);
		}
	}
	
	public final int getHeight() {
		return contentHeight;
	}

	public final boolean isStretchable() { return this.wrapped; }
	
	public static int getLineY( Font f, int lineTop ) {
		return lineTop + baseOffset + ((f.getHeight() - f.getBaselinePosition() - 1) / 2);
	}

	private static int sumHeights( String[] strings, int from, int to ) {
		int height = 0;
		final Font stdFont = ScreenCanvas.getFont(0);
		Font font = stdFont;

		for (int i = 0; i < strings.length; i++) {
			char c = ' ';
			String s = strings[i];
			int fontMetrics;
			
			if ( s.length() > 0 )
			switch (s.charAt(0)) {
				case '\0':
					c = s.charAt(1);
					fontMetrics = c;
					font = ScreenCanvas.getFont(fontMetrics - 1);
					break;
			}
			
			if ( i >= from && i <= to )
				height += font.getHeight();
		}
		
		return height;
	}

	public final boolean scrollsItself(boolean deep) { return wrapped; }
	public final boolean moveBack(boolean deep) {
		if (!wrapped) return false;

		if ( scrollLine > 0) {
			scrollLine--;
			thumbAtEnd = isAtEnd();
			return true;
		}
		return false;
	}
	public final boolean moveForward(boolean deep) {
		if (!wrapped) return false;

		if (!thumbAtEnd) {
			scrollLine++;
			thumbAtEnd = isAtEnd();
			return true;
		}
		return false;
	}
	
	public final boolean handleTouch( final int x, final int y,
			final int eventType, final ScreenCanvas canvas ) {

		boolean widgetClicked = false;
		boolean repaint = false;

		if ( eventType != 1 ) {
			dragState = 0;
			dragStartY = 0;
		}

		if ( this.scrollable && this.focused ) {
			if ( dragState == 0 ) {

				if ( x >= this.x + this.width - this.scrollbarWidth && x <= this.x + this.width ) {
					if ( y >= this.thumbTop && y <= this.thumbTop + this.thumbLength ) {
						dragState = 1;
						dragStartY = y;
					}

					if ( y < this.thumbTop + this.thumbLength / 2 ) {
						repaint = moveBack(false);
					} else {
						repaint = moveForward(false);
					}

					widgetClicked = true;
				}
			} else {
				final int div = 4;
				
				//.. react on every fourth move event
				if ( eventType == 1 && (dragState % div) == 0 ) {
					if ( y < dragStartY )
						repaint = moveBack(true);
					else
						repaint = moveForward(true);
				}

				widgetClicked = true;
				dragState++;
			}
		}

		if ( widgetClicked ) 
			setHighlighted(repaint);
		
		return widgetClicked;
	}
}
