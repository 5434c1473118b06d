/*
 * Draws one frame cut from a strip image, with frames stacked top to bottom (vertical) or side by
 * side, and each advanceFrame call counts one tick toward the next frame. The Scrollable methods
 * move rowIndex in steps of one font height, and paint crops that many pixels off the top of the
 * frame. A separate slide moves y down toward scrollLimit: setBounds starts it, advanceScroll
 * steps it, lockScroll freezes it, and isSettled reports the state of the two flag bits.
 */
package app.ui.widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.ImageRegion;
import app.ui.ScreenCanvas;

// Widget that draws one frame of an image strip and can scroll its content by font rows
public class AnimatedImageItem extends Widget implements Scrollable {

    private Image image = null;
    private int frameCount = 1;
    /**
     * Number of advanceFrame calls each frame stays; tickCounter counts down from it.
     */
    private int frameDelay = 0;
    private int alignX = 1;
    protected int frame = 0;
    private int tickCounter = 0;
    private boolean vertical = true;
    private int borderColor = -1;
    private int fillColor = -1;
    private Font font = ScreenCanvas.defaultFont;
    /**
     * Font rows scrolled off the top, kept between 0 and rowCount - 1.
     */
    private int rowIndex = 0;
    private int rowCount = 0;
    /**
     * The y value where the slide in advanceScroll stops; 0 or less turns the slide off.
     */
    private int scrollLimit = 0;

    public AnimatedImageItem() {}

    // Only the image argument is used; the other settings get fixed defaults
    public AnimatedImageItem(Image image, int frameCount, int frameDelay, int alignX, boolean vertical, int borderColor, int fillColor, int flags) {
        this.image = image;
        this.frameCount = 1;
        this.frameDelay = 1;
        this.alignX = 0;
        this.vertical = false;
        this.borderColor = -1;
        this.fillColor = -1;
        this.flags = 0;

        height = image.getHeight();
        // Rows are the image height in font heights, rounded up only past half a row: with a 16 px
        // font, height 60 gives 3 rows plus one for the 12 px remainder, while height 50 stays at
        // 3.
        this.rowCount = height / font.getHeight();
        if (height % font.getHeight() > font.getHeight() / 2) ++this.rowCount;
        // Starting at 1 makes the first advanceFrame call change frame.
        this.tickCounter = 1;
    }

    public final void paint(Graphics graphics) {
        int drawX = x;

        if (image == null) return;
        // The fill and the border below are drawn only while focused; -1 turns either off.
        if (focused && fillColor != -1) {
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width, height);
        }

        int frameSize;
        int frameWidth;
        if (vertical) {
            frameSize = image.getHeight() / frameCount;
            frameWidth = image.getWidth();
        } else {
            // Horizontal strips cut frames by width and keep the full image height: a 120 px wide
            // image with 3 frames gives 40 px frames, frame 2 starting at x 80.
            frameWidth = frameSize = image.getWidth() / frameCount;
        }

        // alignX is the horizontal alignment. 1 centres the frame (width 100 and frame 40 give x
        // + 30), 2 right-aligns it, and any other value insets it 2 px from the left.
        switch (alignX) {
            default:
                drawX = x + 2;
                break;
            case 1:
                drawX = x + width / 2 - frameWidth / 2;
                break;
            case 2:
                drawX = x + width - frameWidth;
        }

        // Scrolling crops rather than moves: the source rectangle starts rowOffset lower and is
        // that much shorter, while the target y stays put, so rows vanish off the top.
        int rowOffset = rowIndex * font.getHeight();

        if (vertical) {
            // Frame n starts n frame heights down the strip and is centred vertically in the
            // widget height.
            ImageRegion.drawRegion(
                graphics, image,
                0, rowOffset + frameSize * frame,
                image.getWidth(), frameSize - rowOffset,
                drawX, y + (height - frameSize) / 2
            );
        } else {
            ImageRegion.drawRegion(
                graphics, image,
                frameSize * frame, rowOffset,
                frameSize, image.getHeight() - rowOffset,
                drawX, y + (height - image.getHeight()) / 2
            );
        }

        if (focused && borderColor != -1) {
            // Two nested outlines give a 2 px border just inside the bounds.
            graphics.setColor(borderColor);
            graphics.drawRect(x, y, width - 1, height - 1);
            graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
    }

    public final boolean advanceFrame() {
        boolean frameChanged = false;

        if (image == null) return false;
        if (!isVisible()) return false;

        // The counter drops before the check, so with frameDelay 1 every call changes frame and
        // with 3 every third call does; frame wraps to 0 after frameCount - 1.
        --tickCounter;
        if (tickCounter <= 0) {
            ++frame;
            if (frame >= frameCount) {
                frame = 0;
            }
            tickCounter = frameDelay;
            frameChanged = true;
        }
        return frameChanged;
    }

    @Override
    public final int getScrollHeight(boolean flag) {
        if (!flag && rowIndex != 0) {
            // With flag false the height left after scrolling is reported: height 60, a 16 px font
            // and rowIndex 2 give 28.
            return height - rowIndex * font.getHeight();
        }
        return height;
    }

    @Override
    public final int getPageCount() {
        return rowCount;
    }

    @Override
    public final void resetScroll() {
        rowIndex = 0;
    }

    @Override
    public final boolean scrollDown() {
        // Stops at rowCount - 1 so the last row stays in view.
        if (rowIndex < rowCount - 1) {
            ++rowIndex;
            return true;
        }
        return false;
    }

    @Override
    public final boolean scrollUp() {
        if (rowIndex > 0) {
            --rowIndex;
            return true;
        }
        return false;
    }

    public final boolean canScroll() {
        return scrollLimit > 0;
    }

    public final void setBounds(int x, int y, int scrollLimit) {
        this.x = x;
        this.y = y;
        this.scrollLimit = scrollLimit;
        // Bit 1 marks the slide as started and clearing bit 2 unlocks it, so isSettled reports
        // true until lockScroll is called.
        this.flags |= 1;
        this.flags &= ~2;
    }

    public final boolean advanceScroll() {
        // Returns true without moving while the slide is off or locked.
        if (scrollLimit <= 0 || (flags & 2) != 0) return true;

        // Moves 10 px per call and clamps at the limit: from y 35 toward 50 it goes to 45 (true),
        // then 50 (false); a y already past the limit is set back to it.
        y = Math.min(y + 10, scrollLimit);
        if (y < scrollLimit) return true;
        return false;
    }

    public final void lockScroll() {
        flags |= 2;
    }

    public final boolean isSettled() {
        return (flags & (1 | 2)) == 1;
    }
}
