package app.ui.items;

import app.ui.BitmapFont;
import app.ui.ScreenCanvas;
import app.ui.widget.Movable;
import app.ui.widget.Stretchable;
import app.ui.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text widget that wraps its text to the widget width and draws the lines starting at
 * scrollOffset. When scrollable is set, painting is clipped to the widget bounds and a scrollbar
 * is drawn along the right edge.
 */
public final class ScrollingTextItem extends Widget implements Movable, Stretchable {
    
    private String text = null;              // Text string to scroll
    private String[] lines = null;           // Wrapped lines of text
    private BitmapFont font = null;          // Font to use
    private int textAnchor = 1;              // Text anchor point
    private int backgroundColor = -1;        // Background color, -1 for none
    
    // State fields
    private int scrollOffset = 0;        // Current scroll position (in lines)
    private int visibleLines = 1;        // Number of lines drawn
    private int contentHeight = 0;       // Total height of all content
    private boolean scrollable = false;  // Whether content is clipped and gets a scrollbar
    private boolean atBottom = false;    // Whether scrolled to bottom
    
    // Scrollbar properties
    private int scrollbarWidth = ScreenCanvas.getCurrent().getScrollbarWidth(); // Width of scroll indicator
    private int minThumbHeight = 20;      // Minimum height of scrollbar thumb
    private int thumbColor = ScreenCanvas.getBackgroundColor();  // Color of scroll thumb
    private int trackColor = 0;  // Color of scroll track
    private int thumbHeight = 0;
    private int thumbOffset = 0;
    private int textAlign = 0;
    
    /**
     * Creates a new scrolling text item that can display text larger than
     * the available screen space.
     * 
     * @param text Text to display and scroll
     * @param font Font to use for rendering
     * @param x Unused
     * @param y Unused
     * @param textAlign Text alignment, -1 keeps the default
     */
    public ScrollingTextItem(String text, BitmapFont font, int x, int y, int textAlign) {
        this.text = text;
        this.font = font;
        this.textAnchor = 2;
        this.backgroundColor = -1;
        if (textAlign != -1) { this.textAlign = textAlign; }
        // If width is still 0 at this point, wrapText falls back to the full screen width.
        wrapText(this.width);
    }

    public final void setSize (int w, int h) {
        int oldWidth = this.width;
        
        // Set new size
        super.setSize(w, h);
        
        // If width changed, recalculate wrapped lines
        if (this.width != oldWidth) {
            // wrapText sets height to the content height, so after a width change the h passed in
            // is replaced.
            wrapText(this.width);
        }

        // Draw all wrapped lines
        this.visibleLines = this.lines.length;
    }
    
    /**
     * Wraps the text into lines that fit the given width.
     * 
     * @param maxWidth Maximum width in pixels
     */
    private void wrapText(int maxWidth) {
        // Handle case where no width is set (0)
        int effectiveWidth;
        // A width of 0 means no width has been set, so the full screen width is used.
        if (maxWidth == 0) {
            effectiveWidth = ScreenCanvas.screenWidth;
        } else {
            effectiveWidth = Math.min(maxWidth, ScreenCanvas.screenWidth);
        }
        
        // Room for the scrollbar and padding is reserved even when the item is not scrollable. For
        // example, a 240 px width with a 6 px scrollbar leaves 230 px for text.
        effectiveWidth -= scrollbarWidth + 4;  // Reserve space for scrollbar and padding
        
        String sourceText = this.text;
        int charWidth = effectiveWidth;
        
        BitmapFont f = this.font;
        // This is compared against stringWidth, so it is a pixel limit, not a character count.
        int maxColumns = charWidth;
        String content = sourceText;
        int wordStartPosition = 0;
        int lastLineBreakPosition = -1;
        char currentCharacter;
        int columnIndex = 0;
        Vector tempLines = new Vector();
        int textLength = content.length();
        
        // A break is considered at each space, each newline and the last character. Empty text
        // adds no lines, which leaves contentHeight and height at 0.
        for (int i = 0; i < textLength; i++) {
            currentCharacter = content.charAt(i);
            if (currentCharacter == ' ' || 
                currentCharacter == '\n' || 
                i == textLength - 1) {
                // At the last character the end index moves one past it, so that character is kept
                // in the substring.
                if (i == textLength - 1) {
                    columnIndex = i + 1;
                } else {
                    columnIndex = i;
                }
                
                String currentPart = content.substring(wordStartPosition, columnIndex).trim();
                
                // If the text from the line start to here is too wide, the line is emitted up to
                // the last space and the next line starts after that space. At most one cut is
                // made per break point, and a word wider than a whole line stays whole on its own.
                if (f.stringWidth(currentPart) > maxColumns && lastLineBreakPosition > wordStartPosition) {
                    String wrappedLine = content.substring(
                        wordStartPosition, lastLineBreakPosition).trim();
                    tempLines.addElement(wrappedLine);
                    wordStartPosition = lastLineBreakPosition + 1;
                } 
                
                // A newline or the end of the text always closes the current line, even if it is
                // short.
                if (currentCharacter == '\n' || i == textLength - 1) {
                    String line = content.substring(wordStartPosition, columnIndex).trim();
                    tempLines.addElement(line);
                    wordStartPosition = i + 1;
                } else {
                    if (currentCharacter == ' ') {
                        lastLineBreakPosition = i;
                    }
                }
            }
        }
        
        String[] wrappedLines = new String[tempLines.size()];
        tempLines.copyInto(wrappedLines);
        
        this.lines = wrappedLines;
        // For example, a 12 px character height and 5 lines give a height of 60 px.
        this.contentHeight = f.getCharHeight() * this.lines.length;
        this.height = this.contentHeight;
    }
    
    /**
     * Returns whether this item stretches to fit available space.
     * 
     * @return Always false
     */
    public final boolean isStretchable() {
        return false;
    }
    
    /**
     * Returns the maximum height of child items.
     * 
     * @return Always 0
     */
    public final int getMaxChildHeight() {
        return 0;
    }
    
    /**
     * Paints the scrolling text and scroll indicator.
     * 
     * @param g Graphics context to use for rendering
     */
    public final void paint(Graphics g) {
        boolean isClipped = this.scrollable;
        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipWidth = g.getClipWidth();
        int origClipHeight = g.getClipHeight();
        
        // clipRect intersects with the existing clip, and that clip is restored at the end of
        // paint.
        if (isClipped) {
            g.clipRect(this.x, this.y, this.width, this.height);
        }
        
        if (this.backgroundColor != -1){
            g.setColor(this.backgroundColor);
            g.fillRect(this.x, this.y, this.width, this.height);
        }
        
        // Once setSize has run, visibleLines equals lines.length, so this holds for any
        // scrollOffset of 0 or more.
        boolean isScrolled = (this.scrollOffset >= this.lines.length - this.visibleLines);
        this.atBottom = isScrolled;
        
        int currentY = this.y;
        
        // Draw visible lines
        int i = this.scrollOffset;
        int n = Math.min(this.lines.length, this.scrollOffset + this.visibleLines);
        for (; i < n; i++) {
            String lineText = this.lines[i];
            int lineX = this.font.alignedX(lineText, this.x, 2, this.width, this.textAlign);
            this.font.drawText(g, lineText, lineX, currentY, this.textAnchor);
            currentY += this.font.getCharHeight();
        }
        
        // Draw scrollbar
        if (this.scrollable) {
            g.setColor(this.trackColor);
            g.fillRect(this.x + this.width - this.scrollbarWidth, this.y, this.scrollbarWidth, this.height);
            
            // The thumb size is proportional to the visible share, with a minimum of
            // minThumbHeight. For example, height 100 and content 400 give 25.
            int thumbHeight = (this.height * this.height) / this.contentHeight;
            thumbHeight = Math.max(this.minThumbHeight, thumbHeight);
            this.thumbHeight = thumbHeight;
            
            // At the bottom the thumb is pinned to the end of the track. Otherwise it follows the
            // scrolled pixels, clamped to the track. For example, 10 lines of 12 px with height
            // 100 and content 400 put it at 30.
            int thumbPosition = this.atBottom ? 
                (this.height - thumbHeight) : 
                Math.max(0, Math.min((this.height * (this.scrollOffset * this.font.getCharHeight())) / this.contentHeight, 
                                    this.height - thumbHeight));
            
            g.setColor(this.thumbColor);
            g.fillRect(this.x + this.width - this.scrollbarWidth, this.y + thumbPosition, 
                    this.scrollbarWidth, thumbHeight);
        }
        
        if (isClipped) {
            g.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
        }
    }
    
    /**
     * Gets the content height of the text.
     * 
     * @return Total height of all text lines
     */
    public final int getHeight() {
        // This returns the content height, not the height field that setSize may have set.
        return this.contentHeight;
    }

    public final boolean hasAction() {
        return super.hasAction();
    }

    public final boolean moveForward(boolean deep) {
        return false;
    }

    public final boolean moveBack(boolean deep) {
        return false;
    }

    public final boolean scrollsItself(boolean deep) {
        return false;
    }
}
