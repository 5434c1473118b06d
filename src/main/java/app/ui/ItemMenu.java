/*
 * Shows child widgets as one vertical list, keeps one child selected, and scrolls by whole items
 * starting at topIndex, so a Scrollable first row can also page inside itself. setItemsAt installs
 * the children, gives untagged ones negative tags, sizes the menu and picks the first selection
 * through handleCommand. paint sizes the children, places them top to bottom and draws a scrollbar
 * from the same offsets. Keys, repeats and touches go to the selected child first; when it
 * declines, moveBack and moveForward change the selection or the scroll. The TargetSlot holds the
 * selected tag, the top tag and a sub-index so setFocused can restore them, and a background
 * thread steps a settled AnimatedImageItem.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.widget.Widget;
import app.ui.widget.Movable;
import app.ui.widget.ChildContainer;
import app.ui.widget.Stretchable;
import app.ui.widget.Scrollable;
import app.ui.widget.Selectable;
import app.ui.widget.Activatable;
import app.ui.widget.AnimatedImageItem;
import app.ui.widget.GridPanel;

/**
 * A menu can hold other menus; it reports itself Movable, ChildContainer and Stretchable so an
 * outer ItemMenu can pass navigation down and size it like any other child.
 */
public final class ItemMenu extends Widget implements Movable, ChildContainer, Stretchable, Runnable {
    /**
     * Children in display order. It stays null until setItemsAt, the only method that assigns it.
     */
    private Widget[] items = null;
    /**
     * Fill colour drawn over the background in paint; -1 means no fill.
     */
    private int highlightColor = -1;
    /**
     * Height from the last setSize call. paint caps non-stretchable children at it, and setItemsAt
     * uses it when alignFlags ask for bottom or centre placement.
     */
    private int viewportHeight = 0;
    /**
     * Sum of child getHeight values from the last measureContent, which is used for overflow,
     * centring and the thumb size.
     */
    private int contentHeight = 0;
    /**
     * Absolute thumb top and thumb height written by paint and read by handleTouch, so scrollbar
     * hits use the geometry of the last frame drawn.
     */
    private int thumbY = 0;
    private int thumbHeight = 0;
    /**
     * Distance in pixels from the visible edges within which the selection finders skip items,
     * forcing a scroll before an item near the edge is selected.
     */
    private int edgeMargin = 20;
    private int backColor = -1;
    /**
     * 0 when no thumb drag is active; from 1 upward it counts drag events since the press that
     * landed on the thumb.
     */
    private int dragMode = 0;
    private int dragStartY = 0;
    /**
     * index holds the tag of the selected item, count the tag of the top item and score the
     * sub-index of a Selectable, so a selection can be rebuilt from tags after refocus or reload.
     */
    private TargetSlot selectionState = null;
    private int selectedIndex = -1;
    /**
     * Index of the first drawn item; everything above it is scrolled out of view.
     */
    private int topIndex = 0;
    /**
     * True while setItemsAt rebuilds state, so a paint from another thread returns without drawing
     * half-set fields.
     */
    private boolean layingOut = false;
    /**
     * True when content is taller than the menu and scrolling is allowed. It turns on clipping,
     * the scrollbar and scrollbar touch handling.
     */
    private boolean overflowing = false;
    /**
     * Cleared in setItemsAt when a child scrolls itself, so the menu does not also scroll.
     */
    private boolean scrollable = true;
    /**
     * True when every item from topIndex fits in the height; moveForward then stops scrolling and
     * the thumb is pinned to the bottom.
     */
    private boolean allFit = false;
    /**
     * When false, setItemsAt makes the height equal the content height. isStretchable returns this
     * value.
     */
    private boolean sizeFixed = false;
    private int scrollbarWidth = ScreenCanvas.getCurrent().getScrollbarWidth();
    private int thumbMinHeight = 20;
    private int thumbColor = ScreenCanvas.getBackgroundColor();
    private int trackColor = 0;
    /**
     * setItemsAt tests bits 32 (bottom) and 2 (centre) through the mask 34. The default 20 sets
     * neither, so no vertical alignment is applied.
     */
    private int alignFlags = 20;
    private AnimatedImageItem animatingItem = null;
    private Image image = null;
    /**
     * For both axes 0 aligns to the start, 2 to the end and any other value centres.
     */
    private int imageAlignX = 1;
    private int imageAlignY = 1;
    private Image secondaryImage = null;

    public ItemMenu() {
    }

    public ItemMenu(boolean fixed) {
        this.sizeFixed = fixed;
    }

    /**
     * Takes explicit colours and scrollbar sizes in place of the screen defaults; a highlight of
     * -1 disables the highlight fill.
     */
    public ItemMenu(int highlight, int scrollbar, int thumbMin, int track, int thumb) {
        this.highlightColor = highlight;
        this.scrollbarWidth = scrollbar;
        this.thumbMinHeight = thumbMin;
        this.trackColor = track;
        this.thumbColor = thumb;
    }

    /**
     * alignX and alignY use 0 for left or top, 2 for right or bottom, and any other value to
     * centre the image inside the menu bounds.
     */
    public final void setBackgroundImage(Image backgroundImage, int alignX, int alignY) {
        this.image = backgroundImage;
        this.imageAlignX = alignX;
        this.imageAlignY = alignY;
    }

    /**
     * Adds getHeight of every child, not the visible scroll height. It can only set overflowing,
     * never clear it, so callers reset the flag first. Example: children of 30, 40 and 50 give
     * 120, which overflows a menu 100 high.
     */
    private int measureContent() {
        int total = 0;
        for (int i = 0; i < this.items.length; i++) {
            total += this.items[i].getHeight();
        }
        if (total > this.height && this.scrollable && !this.overflowing) {
            this.overflowing = true;
        }
        return total;
    }

    /**
     * Appends this menu's slot, then the slots of direct children that are ItemMenus, depth first;
     * menus nested inside other container types are not visited.
     */
    public final void collectStates(Vector states) {
        states.addElement(this.selectionState);

        for (int idx = 0; idx < this.items.length; idx++) {
            Widget item;
            if ((item = this.items[idx]) instanceof ItemMenu) {
                ((ItemMenu) item).collectStates(states);
            }
        }

    }

    /**
     * Flattens the tree: a container child is replaced by its deep children and other children are
     * added as they are. The deep argument is not read here.
     */
    public final Widget[] getChildren(boolean deep) {
        if (this.items == null) {
            return null;
        } else {
            Vector collected = new Vector();

            for (int idx = 0; idx < this.items.length; ++idx) {
                Widget item;
                if ((item = this.items[idx]) instanceof ChildContainer) {
                    Widget[] children = ((ChildContainer) item).getChildren(true);
                    for (int j = 0; j < children.length; ++j) {
                        collected.addElement(children[j]);
                    }
                } else {
                    collected.addElement(item);
                }
            }

            return ScreenCanvas.toArray(collected);
        }
    }

    public final void setItems(Widget[] newItems) {
        // Mode -1 makes handleCommand clear the selection and the focus, so new items start with
        // nothing selected.
        this.setItemsAt(newItems, -1);
    }

    /**
     * A non-zero slot.index is a remembered tag and is passed on as the mode, so handleCommand
     * reselects that item; otherwise -2 selects the first item with an action.
     */
    public final void setItemsWithState(Widget[] newItems, TargetSlot slot) {
        this.selectionState = slot;
        if (slot != null && slot.index != 0) {
            this.setItemsAt(newItems, slot.index);
        } else {
            this.setItemsAt(newItems, -2);
        }

    }

    /**
     * Mode -4 keeps selectedIndex and topIndex and skips reselection; any other mode resets them
     * and is handed to handleCommand as a navigation code or a tag.
     */
    public final void setItemsAt(Widget[] newItems, int mode) {
        // Generated tags start below -7 so they never equal the codes -1 to -6, which
        // handleCommand reads as navigation modes rather than tag lookups.
        int minTag = -7;
        if (this.selectionState == null) {
            // A menu with no slot yet has nothing to keep, so -4 becomes -2 and the first
            // actionable item is selected.
            this.selectionState = new TargetSlot(this);
            if (mode == -4) {
                mode = -2;
            }
        }

        this.layingOut = true;
        // Any mode but -4 resets selection and scroll to the top.
        int reset = mode != -4 ? 1 : 0;
        if (reset != 0) {
            this.selectedIndex = -1;
            this.topIndex = 0;
        }

        // Scroll state is derived from the new items below, so it starts cleared.
        this.scrollable = true;
        this.overflowing = false;
        this.allFit = false;
        this.items = newItems;

        // Finds the lowest negative tag already used, so generated tags cannot clash with given
        // ones.
        for (int i = 0; i < newItems.length; i++) {
            Widget item;
            if ((item = newItems[i]).getTag() < 0) {
                minTag = Math.min(minTag, item.getTag());
            }
        }
        // Generated tags start one below the lowest tag in use, -7 included. With tags -9 and -3
        // in use, the first new tag is -10; with only -3 it is -8.
        if (minTag <= -7) {
            --minTag;
        }

        // Bit 4 follows bit 2 of flags; paint centres short content vertically when bit 4 is set,
        // and a stretchable child clears it further down.
        if ((this.flags & 2) == 0) {
            this.flags &= ~4;
        } else {
            this.flags |= 4;
        }

        this.animatingItem = null;

        // Untagged items get unique negative tags below the lowest one in use
        for (int i = 0; i < newItems.length; i++) {
            Widget item;
            if ((item = newItems[i]).getTag() == 0) {
                item.setTag(minTag);
            }

            // A child that handles its own scrolling (an overflowing ItemMenu counts) turns off
            // scrolling for this menu.
            if (item instanceof Movable && ((Movable) item).scrollsItself(true)) {
                this.scrollable = false;
                this.overflowing = false;
            }

            // The last AnimatedImageItem in the list decides: if it is settled it becomes the
            // animating item, and if not it clears an earlier choice.
            if (item instanceof AnimatedImageItem) {
                if (((AnimatedImageItem) item).isSettled()) {
                    this.animatingItem = (AnimatedImageItem) item;
                } else {
                    this.animatingItem = null;
                }
            }

            if (item instanceof Stretchable && ((Stretchable) item).isStretchable()) {
                this.flags &= ~4;
            }

            // Runs for every item, tagged or not, so generated tags skip values. Example: three
            // items with only the middle one tagged 5 get -8, 5 and -10.
            --minTag;
        }

        // run keeps stepping the animation until animatingItem is released or stops being settled.
        if (this.animatingItem != null) {
            (new Thread(this)).start();
        }

        // measureContent may set overflowing against the old height, so an unfixed menu clears it
        // again after taking the content height as its own.
        this.contentHeight = this.measureContent();
        if (!this.sizeFixed) {
            this.height = this.contentHeight;
            this.overflowing = false;
        }

        // For bottom or centre alignment the height is clamped to the viewport. Example: viewport
        // 200 and content 120 give height 120; bottom alignment sets y to 80, centring adds 40 to
        // y.
        if ((this.alignFlags & 34) != 0) {
            this.height = Math.min(this.viewportHeight, this.contentHeight);
            if ((this.alignFlags & 32) != 0) {
                this.setPosition(this.x, this.viewportHeight - this.height);
            } else {
                this.setPosition(this.x, this.y + (this.viewportHeight - this.height) / 2);
            }

            this.overflowing = false;
            // The clamp can leave content taller than the menu, so overflow is recomputed here.
            if (this.contentHeight > this.height && this.scrollable) {
                this.overflowing = true;
            }
        }

        if (mode != -4) {
            this.handleCommand(mode);
            // The tag lookup stores that tag in selectionState.index, so a match with mode shows
            // the saved selection was restored and the saved top tag in count is restored too.
            if (this.selectionState != null && this.selectionState.index == mode && this.selectionState.count != 0) {
                int restoredTop = this.indexOfId(this.selectionState.count);
                this.topIndex = Math.max(0, restoredTop);
            }

            // Scrollable items below the top one are reset; the top item keeps its own scroll
            // position.
            for (int j = this.topIndex + 1; j < this.items.length; j++) {
                Widget item;
                if ((item = this.items[j]) instanceof Scrollable) {
                    ((Scrollable) item).resetScroll();
                }
            }
        }

        this.layingOut = false;
    }

    /**
     * Returns the first index whose tag matches, or -1; with duplicate tags only the first can be
     * found.
     */
    private int indexOfId(int id) {
        int found = -1;

        for (int idx = 0; idx < this.items.length; idx++) {
            Widget item;
            if ((item = this.items[idx]).getTag() == id) {
                found = idx;
                break;
            }
        }

        return found;
    }

    /**
     * Returning 0 means a parent's paint sizes this menu by its share of leftover height alone.
     */
    public final int getMaxChildHeight() {
        return 0;
    }

    /**
     * The new height becomes the viewport that later layout and overflow checks use.
     */
    public final void setSize(int newWidth, int newHeight) {
        super.setSize(newWidth, newHeight);
        this.viewportHeight = newHeight;
        this.overflowing = false;
        if (this.contentHeight > this.viewportHeight && this.scrollable) {
            this.overflowing = true;
        }

    }

    /**
     * A fixed-size menu reports itself stretchable, so a parent's paint gives it a share of the
     * remaining height instead of its own height.
     */
    public final boolean isStretchable() {
        return this.sizeFixed;
    }

    public final void setSizeFixed(boolean fixed) {
        this.sizeFixed = fixed;
    }

    public final void paint(Graphics graphics) {
        int scrollOffset = 0;
        if (this.layingOut) {
            return;
        }

        // Captured before children are sized and painted, so the clip is restored at the end only
        // when it was narrowed here.
        boolean overflow = this.overflowing;
        // Saved so the caller's clip can be put back after clipping to this menu.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int rowWidth = 0;
        if (overflow) {
            graphics.clipRect(this.x, this.y, this.width, this.height);
        }

        int innerWidth;
        // Rows are narrowed when the scrollbar is drawn, or when flag 65536 asks for the space
        // while scrolling is allowed. Example: width 240 and bar width 6 give rows of 234.
        if (this.overflowing && this.focused || this.scrollable && (this.flags & 65536) != 0) {
            innerWidth = this.width - this.scrollbarWidth;
        } else {
            innerWidth = this.width;
        }

        rowWidth = innerWidth;
        // backColor is filled first and highlightColor over it; when the two are equal only the
        // highlight fill runs, and when both are -1 nothing is filled.
        if (this.backColor != this.highlightColor) {
            graphics.setColor(this.backColor);
            graphics.fillRect(this.x, this.y, this.width, this.height);
            if (this.highlightColor != -1) {
                graphics.setColor(this.highlightColor);
                graphics.fillRect(this.x, this.y, this.width, this.height);
            }
        } else if (this.highlightColor != -1) {
            graphics.setColor(this.highlightColor);
            graphics.fillRect(this.x, this.y, this.width, this.height);
        }

        if (this.image != null) {
            int imageX;
            // Example: menu width 240 and image width 100 with the default alignment 1 place the
            // image at x + 70.
            switch (this.imageAlignX) {
                case 0 -> imageX = this.x;
                case 2 -> imageX = this.x + this.width - this.image.getWidth();
                default -> imageX = this.x + (this.width - this.image.getWidth()) / 2;
            }

            int imageY;
            switch (this.imageAlignY) {
                case 0 -> imageY = this.y;
                case 2 -> imageY = this.y + this.height - this.image.getHeight();
                default -> imageY = this.y + (this.height - this.image.getHeight()) / 2;
            }

            // imageX and imageY are the top-left corner.
            graphics.drawImage(this.image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        }

        if (this.items != null && this.items.length != 0) {
            int bodyHeight = 0;
            int childWidth = 0;
            bodyHeight = this.height;
            childWidth = rowWidth;
            // Size fixed-height items first; stretchable ones share what is left
            if (this.items != null) {
                int remaining = bodyHeight;
                int stretchCount = 0;

                for (int idx = 0; idx < this.items.length; idx++) {
                    Widget item;
                    if ((item = this.items[idx]) instanceof Stretchable && ((Stretchable) item).isStretchable()) {
                        ++stretchCount;
                    } else {
                        try {
                            // Each fixed child is capped at the viewport height; a failing setSize
                            // is ignored and the child's current height is still subtracted.
                            item.setSize(childWidth, Math.min(this.viewportHeight, item.getHeight()));
                        } catch (Exception ignored) {
                        }
                        remaining -= item.getHeight();
                    }
                }

                if (stretchCount > 0) {
                    // Integer division shares what is left evenly. Example: height 300 with fixed
                    // children of 40 and 60 leaves 200, so two stretchable children get 100 each,
                    // or their getMaxChildHeight if larger.
                    int share = remaining / stretchCount;

                    for (int idx = 0; idx < this.items.length; idx++) {
                        Widget item;
                        Stretchable stretch;
                        if ((item = this.items[idx]) instanceof Stretchable && (stretch = (Stretchable) item).isStretchable()) {
                            try {
                                item.setSize(childWidth, Math.max(share, stretch.getMaxChildHeight()));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            Widget item;
            // scrollOffset is the content height hidden above the view: full heights of items
            // above topIndex plus the part of a Scrollable top item scrolled away. Example: 50,
            // 50, then a top item 120 high showing 80 gives 140.
            for (int i = 0; i <= this.topIndex; i++) {
                if (i == this.topIndex) {
                    if ((item = this.items[i]) instanceof Scrollable) {
                        scrollOffset += (item.getHeight() - ((Scrollable) item).getScrollHeight(false));
                    }
                } else {
                    scrollOffset += this.items[i].getHeight();
                }
            }

            // bottom is the absolute lower edge; the row loop below stops once cursorY reaches it.
            int bottom = this.y + this.height;
            int cursorY = 0;
            // Content shorter than the menu is centred when bit 4 is set. Example: height 300 and
            // content 200 start drawing at 50.
            if (!this.overflowing && (this.flags & 4) != 0) {
                cursorY = (this.height - this.contentHeight) / 2;
            }

            for (int i = this.topIndex; i < this.items.length; i++) {
                item = this.items[i];
                boolean draw = true;
                int itemHeight;
                // A Scrollable takes only the height it currently shows, which is how far the next
                // row moves down.
                if (item instanceof Scrollable) {
                    itemHeight = ((Scrollable) item).getScrollHeight(false);
                } else {
                    itemHeight = item.getHeight();
                }

                // An animating item stays out of the flow while its row is within edgeMargin of
                // the viewport bottom. Example: viewport 320 and margin 20 hold it back at 310 and
                // release it to normal drawing at 290.
                if (item == this.animatingItem) {
                    if (cursorY < this.viewportHeight - this.edgeMargin) {
                        this.animatingItem.lockScroll();
                        this.animatingItem = null;
                    } else {
                        if (!this.animatingItem.canScroll()) {
                            // An item that cannot scroll yet is given its current row position
                            // each frame, so it follows the list until released.
                            this.animatingItem.setBounds(this.x, this.y, this.y + cursorY);
                        }

                        draw = false;
                    }
                }

                if (draw) {
                    // Flag STRETCH_X centres the child horizontally. Otherwise it is left-aligned.
                    if ((item.getFlags() & Widget.STRETCH_X) == 0) {
                        item.setPosition(this.x, this.y + cursorY);
                    } else {
                        item.setPosition(this.x + (this.width - item.getWidth()) / 2, this.y + cursorY);
                    }

                    // A child that throws while painting is skipped, so the rest of the list is
                    // still drawn.
                    try {
                        item.paint(graphics);
                    } catch (Exception ignored) {
                    }
                }

                // The loop goes past the bottom while a held animating item cannot scroll yet, so
                // its row position is still updated.
                if ((cursorY += itemHeight) >= bottom && (this.animatingItem == null || this.animatingItem.canScroll())) {
                    break;
                }
            }

            // A held animating item is drawn last, on top of the rows.
            if (this.animatingItem != null) {
                this.animatingItem.paint(graphics);
            }

            if (this.overflowing && this.focused) {
                graphics.setColor(this.trackColor);
                graphics.fillRect(this.x + this.width - this.scrollbarWidth, this.y, this.scrollbarWidth, this.height);
                // Thumb height is height squared over content height, raised to thumbMinHeight.
                // Example: height 200 and content 800 give 50; scrollOffset 140 gives 200*140/800
                // = 35, kept within 0 to 150.
                this.thumbHeight = this.height * this.height / this.contentHeight;
                this.thumbHeight = Math.max(this.thumbMinHeight, this.thumbHeight);
                int thumbOffset;
                if (this.allFit) {
                    thumbOffset = this.height - this.thumbHeight;
                } else {
                    thumbOffset = Math.max(0, Math.min(this.height * scrollOffset / this.contentHeight, this.height - this.thumbHeight));
                }

                // Stored as an absolute y for handleTouch.
                this.thumbY = this.y + thumbOffset;
                graphics.setColor(this.thumbColor);
                graphics.fillRect(this.x + this.width - this.scrollbarWidth, this.y + thumbOffset, this.scrollbarWidth, this.thumbHeight);
            }

            if (overflow) {
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

        } else {
            if (overflow) {
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

        }
    }

    /**
     * The menu's own command wins; otherwise the command of the deepest selected child is used.
     */
    public final ActionEvent getCommand() {
        ActionEvent command;
        if (this.command != null) {
            command = this.command;
        } else {
            Widget item;
            if ((item = this.getSelectedChild(true)) != null) {
                command = item.getCommand();
            } else {
                command = null;
            }
        }

        return command;
    }

    /**
     * Reports an action when any child has one, or when it overflows with none, so a parent menu
     * can still select it and let it scroll.
     */
    public final boolean hasAction() {
        boolean found = false;
        if (this.items == null) {
            return false;
        }

        boolean result;
        for (int idx = 0; idx < this.items.length; idx++) {
            Widget item;
            if ((item = this.items[idx]).hasAction()) {
                found = true;
                break;
            }
        }

        if (!found) {
            result = this.overflowing;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * An overflowing menu scrolls itself whatever deep is; otherwise, with deep, any Movable child
     * that scrolls itself counts.
     */
    public final boolean scrollsItself(boolean deep) {
        boolean result = false;
        if (this.overflowing) {
            return true;
        } else {
            if (deep) {
                for (int idx = 0; idx < this.items.length; idx++) {
                    Widget item;
                    if ((item = this.items[idx]) instanceof Movable && ((Movable) item).scrollsItself(deep)) {
                        result = true;
                        break;
                    }
                }
            }

            return result;
        }
    }

    /**
     * The menu that moveToFirst and moveToLast hand on to: the selected item when it is a menu, or
     * the menu in the focused cell of a selected GridPanel, whose own steps would wrap for ever.
     */
    private ItemMenu selectedMenu() {
        // A selectedIndex of -1 or out of range gives no menu to hand on to.
        Widget item = this.selectedIndex >= 0 && this.selectedIndex < this.items.length ? this.items[this.selectedIndex] : null;
        if (item instanceof GridPanel) {
            item = ((GridPanel) item).getFocusedWidget();
        }
        return item instanceof ItemMenu ? (ItemMenu) item : null;
    }

    /**
     * Hands the step to a selected nested menu when there is one. Otherwise it repeats moveBack
     * until it returns false; with flag 1 moveBack wraps through handleCommand(-5) and keeps
     * returning true, so the repeat stops at the first actionable item instead.
     */
    public final boolean moveToFirst() {
        boolean moved = false;
        ItemMenu menu = this.selectedMenu();
        if (menu != null) {
            moved = menu.moveToFirst();
        } else {
            int boundary;
            int idx;
            if ((this.flags & 1) != 0) {
                // With no actionable item the boundary is the last index, so no step is taken.
                boundary = this.items.length - 1;

                for (idx = 0; idx < this.items.length; ++idx) {
                    if (this.items[idx].hasAction()) {
                        boundary = idx;
                        break;
                    }
                }

                if (this.selectedIndex > boundary) {
                    moved = this.moveBack(false);

                    while (this.selectedIndex > boundary && this.moveBack(false)) {
                    }
                }
            } else {
                moved = this.moveBack(false);

                while (this.moveBack(false)) {
                }
            }
        }

        return moved;
    }

    /**
     * Mirror of moveToFirst. With flag 1, moveForward can wrap through handleCommand(-6) once
     * everything fits, so stepping stops at the last actionable item.
     */
    public final boolean moveToLast() {
        boolean moved = false;
        ItemMenu menu = this.selectedMenu();
        if (menu != null) {
            moved = menu.moveToLast();
        } else {
            int boundary;
            int idx;
            if ((this.flags & 1) != 0) {
                boundary = this.items.length - 1;

                for (idx = this.items.length - 1; idx >= 0; --idx) {
                    if (this.items[idx].hasAction()) {
                        boundary = idx;
                        break;
                    }
                }

                if (this.selectedIndex < boundary) {
                    moved = this.moveForward(false);

                    while (this.selectedIndex < boundary && this.moveForward(false)) {
                    }
                }
            } else {
                moved = this.moveForward(false);

                while (this.moveForward(false)) {
                }
            }
        }

        return moved;
    }

    /**
     * Adds the visible heights from topIndex and stops at the first total above the height.
     * Example: height 200 with items 80, 80, 50 gives 210, so not everything fits.
     */
    private boolean fitsInViewport() {
        boolean fits = true;
        int total = 0;

        for (int idx = this.topIndex; idx < this.items.length; idx++) {
            if (this.items[idx] instanceof Scrollable) {
                total += ((Scrollable) this.items[idx]).getScrollHeight(false);
            } else {
                total += this.items[idx].getHeight();
            }
            if (total > this.height) {
                fits = false;
                break;
            }
        }

        return fits;
    }

    /**
     * Returns the last actionable item before the selection whose top lies at least edgeMargin
     * below the top of the view, or -1, which makes moveBack scroll instead.
     */
    private int findPrevSelectable() {
        int found = -1;
        if (this.selectedIndex <= 0) {
            return -1;
        }

        int accumulated = 0;
        boolean atTop;
        // At the very top of the list, and the top item reports equal scroll heights, the margin
        // is ignored so items at the top edge can still be selected.
        if ((atTop = this.topIndex == 0) && this.items[this.topIndex] instanceof Scrollable) {
            atTop = ((Scrollable) this.items[this.topIndex]).getScrollHeight(true) == ((Scrollable) this.items[this.topIndex]).getScrollHeight(false);
        }

        boolean ignoreMargin = atTop;

        for (int idx = this.topIndex; idx < this.selectedIndex; idx++) {
            int itemHeight;
            if (this.items[idx] instanceof Scrollable) {
                itemHeight = ((Scrollable) this.items[idx]).getScrollHeight(false);
            } else {
                itemHeight = this.items[idx].getHeight();
            }

            accumulated += itemHeight;
            // Example: margin 20 and items 15 and 30 high from the top leave both starting above
            // 20, so neither is chosen unless the margin is ignored.
            if ((ignoreMargin || accumulated - itemHeight >= this.edgeMargin) && this.items[idx].hasAction()) {
                found = idx;
            }
        }

        return found;
    }

    /**
     * Returns the first actionable item after the selection whose bottom stays above height -
     * edgeMargin, or -1 so moveForward scrolls. When allFit is set the margin is not checked.
     */
    private int findNextSelectable() {
        int found = -1;
        if (this.selectedIndex >= this.items.length - 1) {
            return -1;
        }

        int accumulated = 0;

        for (int idx = this.topIndex; idx < this.items.length; idx++) {
            if (this.items[idx] instanceof Scrollable) {
                accumulated += ((Scrollable) this.items[idx]).getScrollHeight(false);
            } else {
                accumulated += this.items[idx].getHeight();
            }
            // The margin test comes before the action test, so a row ending inside the margin is
            // not chosen. Example: height 200, margin 20 and rows of 60: the third row ends at 180
            // and stops the search.
            if (!this.allFit && accumulated >= this.height - this.edgeMargin) {
                break;
            }
            if (idx > this.selectedIndex && this.items[idx].hasAction()) {
                found = idx;
                break;
            }
        }

        return found;
    }

    /**
     * Order: the selected child's own moveBack, a visible previous item, a page up in a Scrollable
     * top item, then one item of scroll; with flag 1 and nothing moved it wraps to the last
     * actionable item.
     */
    public final boolean moveBack(boolean deep) {
        boolean moved = false;
        int candidate = -1;
        if (this.items == null) {
            return false;
        }

        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
            Widget item;
            if ((item = this.items[this.selectedIndex]) instanceof Movable && ((Movable) item).moveBack(deep)) {
                return true;
            }

            if ((candidate = this.findPrevSelectable()) >= 0) {
                this.selectItem(this.items[candidate], -5);
                return true;
            }
        }

        Widget topItem;
        if ((topItem = this.items[this.topIndex]) instanceof Scrollable && ((Scrollable) topItem).getPageCount() > 1 && ((Scrollable) topItem).scrollUp()) {
            moved = true;
        }

        if (!moved && this.topIndex > 0) {
            --this.topIndex;
            // The new top item's tag is saved so setFocused can restore the scroll.
            this.selectionState.count = this.items[this.topIndex].getTag();
            moved = true;
        }

        if (moved) {
            // After scrolling, a previous item may now be clear of the margin, so the selection
            // follows it.
            if (this.selectedIndex >= 0 && (candidate = this.findPrevSelectable()) >= 0) {
                this.selectItem(this.items[candidate], -5);
            }

            this.allFit = this.fitsInViewport();
        } else if ((this.flags & 1) != 0) {
            this.handleCommand(-5);
            moved = true;
        }

        return moved;
    }

    /**
     * Steps forward, in the same order as moveBack. When everything from topIndex already fits,
     * it does not scroll and only wraps to the first item with an action (flag 1).
     */
    public final boolean moveForward(boolean deep) {
        boolean moved = false;
        int candidate = -1;
        if (this.items == null) {
            return false;
        }

        // Recomputed first because findNextSelectable reads allFit.
        this.allFit = this.fitsInViewport();
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
            Widget item;
            if ((item = this.items[this.selectedIndex]) instanceof Movable && ((Movable) item).moveForward(deep)) {
                return true;
            }

            if ((candidate = this.findNextSelectable()) >= 0) {
                this.selectItem(this.items[candidate], -6);
                return true;
            }
        }

        // Nothing is left below the view, so there is no scrolling; it only wraps with flag 1 and
        // otherwise reports no move.
        if (this.allFit) {
            if ((this.flags & 1) != 0) {
                this.handleCommand(-6);
                moved = true;
            }

            return moved;
        } else {
            Widget topItem;
            if ((topItem = this.items[this.topIndex]) instanceof Scrollable && ((Scrollable) topItem).getPageCount() > 1 && ((Scrollable) topItem).scrollDown()) {
                moved = true;
            }

            if (!moved && this.topIndex < this.items.length - 1) {
                ++this.topIndex;
                // Saves the new top item's tag, as in moveBack.
                this.selectionState.count = this.items[this.topIndex].getTag();
                moved = true;
            }

            if (moved) {
                if (this.selectedIndex >= 0 && (candidate = this.findNextSelectable()) >= 0) {
                    this.selectItem(this.items[candidate], -6);
                }

                this.allFit = this.fitsInViewport();
            }

            return moved;
        }
    }

    /**
     * With flag false this returns the direct selected child; with true it descends through
     * selected containers to the deepest selected widget.
     */
    public final Widget getSelectedChild(boolean flag) {
        Widget item;
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
            if (!flag) {
                item = this.items[this.selectedIndex];
            } else if ((item = this.items[this.selectedIndex]) instanceof ChildContainer) {
                item = ((ChildContainer) item).getSelectedChild(flag);
            }
        } else {
            item = null;
        }

        return item;
    }

    /**
     * Gaining focus reselects the saved tag or the first actionable item, then restores the top
     * item and a positive sub-index. Losing focus saves those values and clears the selection
     * through handleCommand(-1).
     */
    public final void setFocused(boolean focus) {
        if (this.items == null) {
            super.setFocused(focus);
        } else {
            if (focus) {
                if (this.selectionState == null) {
                    this.handleCommand(-2);
                    return;
                }

                if (this.selectionState.index != 0) {
                    this.handleCommand(this.selectionState.index);
                } else {
                    this.handleCommand(-2);
                }

                int restoredTop;
                if (this.selectionState.count != 0 && (restoredTop = this.indexOfId(this.selectionState.count)) >= 0) {
                    this.topIndex = restoredTop;
                }

                // Only a score above 0 is restored here; a saved sub-index of 0 is left to the
                // item.
                if (this.selectionState.score > 0 && this.selectedIndex >= 0 && this.selectedIndex < this.items.length && this.items[this.selectedIndex] instanceof Selectable) {
                    ((Selectable) this.items[this.selectedIndex]).setSelectedIndex(this.selectionState.score);
                }
            } else {
                if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
                    this.selectionState.index = this.items[this.selectedIndex].getTag();
                    if (this.items[this.selectedIndex] instanceof Selectable) {
                        this.selectionState.score = ((Selectable) this.items[this.selectedIndex]).getSelectedIndex();
                    }
                }

                if (this.topIndex >= 0 && this.topIndex < this.items.length) {
                    this.selectionState.count = this.items[this.topIndex].getTag();
                }

                this.handleCommand(-1);
            }

        }
    }

    /**
     * Moves the selection to item; null clears it. mode tells a container child how it was
     * reached.
     */
    private void selectItem(Widget item, int mode) {
        int savedToggle = -1;
        int i;
        Widget child;
        if (item != null && !this.focused) {
            super.setFocused(true);
        }

        for (i = 0; i < this.items.length; i++) {
            // Unfocuses any other child left focused, such as one picked by touch.
            if ((child = this.items[i]) != item && child.isFocused() && i != this.selectedIndex) {
                child.setFocused(false);
            }
        }

        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
            if ((child = this.items[this.selectedIndex]) instanceof Selectable) {
                // The sub-index of the selection being left is kept to carry across to the new
                // item.
                savedToggle = ((Selectable) child).getSelectedIndex();
            }

            child.setFocused(false);
        }

        if (item != null) {
            child = item;
            // Found by tag, so two items sharing a tag resolve to the first.
            this.selectedIndex = this.indexOfId(item.getTag());
            this.selectionState.index = item.getTag();
            if (item instanceof Selectable) {
                // Example: leaving a Selectable at sub-index 2 for another Selectable sets the new
                // one to 2 and saves 2 in score; with no previous Selectable the saved score is
                // used.
                if (savedToggle >= 0) {
                    this.selectionState.score = savedToggle;
                } else {
                    savedToggle = this.selectionState.score;
                }

                ((Selectable) child).setSelectedIndex(savedToggle);
            }

            if (item instanceof ChildContainer) {
                ChildContainer container = (ChildContainer) item;
                TargetSlot savedSlot = TargetSlot.findByTarget(TargetSlot.registry, container);
                boolean dispatched = false;
                // A container restores its registered slot unless it is entered by stepping (-4 to
                // -6), where it starts from the end it was entered at; handleCommand(-6) selects
                // its first actionable item and -5 its last.
                if (savedSlot != null && savedSlot.index != 0 && (mode > -4 || mode < -6)) {
                    container.dispatchEvent(savedSlot, mode);
                    dispatched = true;
                }

                if (!dispatched) {
                    container.handleCommand(mode);
                }

            } else {
                item.setFocused(true);
            }
        } else {
            this.selectedIndex = -1;
        }
    }

    /**
     * Takes slot as this menu's state and reselects its saved tag, or uses mode when no tag is
     * saved.
     */
    public final void dispatchEvent(TargetSlot slot, int mode) {
        this.selectionState = slot;
        if (slot != null && slot.index != 0) {
            this.handleCommand(slot.index);
        } else {
            this.handleCommand(mode);
        }

    }

    /**
     * -1 clears the selection and focus, -2 and -6 select the first actionable item, -3 and -5 the
     * last; any other value is a tag, falling back to the first actionable item.
     */
    public final void handleCommand(int command) {
        Widget found = null;
        super.setFocused(command != -1);
        if (this.items == null) {
            return;
        }

        switch (command) {
            case -6:
            case -2:
                for (int idx = 0; idx < this.items.length; idx++) {
                    Widget item;
                    if ((item = this.items[idx]).hasAction()) {
                        found = item;
                        break;
                    }
                }
                break;
            case -5:
            case -3:
                for (int idx = this.items.length - 1; idx >= 0; idx--) {
                    Widget item;
                    if ((item = this.items[idx]).hasAction()) {
                        found = item;
                        break;
                    }
                }
                break;
            case -1:
                break;
            default:
                for (int idx = 0; idx < this.items.length; idx++) {
                    Widget item;
                    if ((item = this.items[idx]).getTag() == command) {
                        // A matching tag without an action stops the search and leaves found null,
                        // so the first actionable item is chosen.
                        if (item.hasAction()) {
                            found = item;
                        }
                        break;
                    }
                }
                if (found == null) {
                    for (int idx = 0; idx < this.items.length; idx++) {
                        Widget item;
                        if ((item = this.items[idx]).hasAction()) {
                            found = item;
                            break;
                        }
                    }
                }
                break;
        }

        // Navigation codes pass through to selectItem; a tag lookup enters a container child with
        // -2.
        if (command < 0 && command > -7) {
            this.selectItem(found, command);
        } else {
            this.selectItem(found, -2);
        }

    }

    /**
     * Once any child is highlighted the flag is cached true and stays so until
     * setHighlighted(false).
     */
    public final boolean isHighlighted() {
        if (this.highlighted) {
            return true;
        } else {
            for (int idx = 0; idx < this.items.length; idx++) {
                Widget item;
                if ((item = this.items[idx]).isHighlighted()) {
                    this.highlighted = true;
                    break;
                }
            }

            return this.highlighted;
        }
    }

    /**
     * Only clearing spreads to the children; setting true marks just this menu.
     */
    public final void setHighlighted(boolean highlight) {
        super.setHighlighted(highlight);
        if (!highlight && this.items != null) {
            for (int idx = 0; idx < this.items.length; idx++) {
                Widget item;
                (item = this.items[idx]).setHighlighted(highlight);
            }
        }

    }

    /**
     * The child gets the key first. Then a Selectable cycles on LEFT and RIGHT, and its new
     * sub-index is saved in slot.score so it survives refocus.
     */
    public static boolean dispatchKeyEvent(int keyCode, int keyAction, ScreenCanvas canvas, Widget item, TargetSlot slot) {
        if (item == null) {
            return false;
        } else {
            boolean handled;
            if (handled = item.handleKey(keyCode, keyAction, canvas)) {
                return true;
            } else {
                Selectable selectable;
                if (item instanceof Selectable) {
                    selectable = (Selectable) item;
                    // Keys other than LEFT and RIGHT leave handled false.
                    switch (keyAction) {
                        case Canvas.LEFT ->
                                handled = selectable.selectPrevious();
                        case Canvas.RIGHT ->
                                handled = selectable.selectNext();
                    }

                    if (handled) {
                        if (slot != null) {
                            // The new sub-index is saved so setFocused can restore it after
                            // refocus.
                            slot.score = selectable.getSelectedIndex();
                        }

                        return true;
                    }
                }

                Activatable activatable;
                // An editable Activatable sends ActionEvent(-7) on LEFT when activatable, on RIGHT
                // when not, and on FIRE when it has no command.
                if (item instanceof Activatable && (activatable = (Activatable) item).isEditable()) {
                    switch (keyAction) {
                        case Canvas.LEFT:
                            if (activatable.isActivatable()) {
                                canvas.processEvent(0, new ActionEvent(-7));
                                handled = true;
                            }
                            break;
                        case Canvas.RIGHT:
                            if (!activatable.isActivatable()) {
                                canvas.processEvent(0, new ActionEvent(-7));
                                handled = true;
                            }
                            break;
                        case Canvas.FIRE:
                            if (item.getCommand() == null) {
                                canvas.processEvent(0, new ActionEvent(-7));
                                handled = true;
                            }
                            break;
                    }
                }

                return handled;
            }
        }
    }

    /**
     * The selected child, with its Selectable and Activatable handling, gets the key first, and
     * the menu's highlight then mirrors the child's.
     */
    public final boolean handleKey(int keyCode, int keyAction, ScreenCanvas canvas) {
        boolean handled = false;
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
            Widget item = this.items[this.selectedIndex];
            if (handled = dispatchKeyEvent(keyCode, keyAction, canvas, item, this.selectionState)) {
                this.setHighlighted(item.isHighlighted());
            }
        }

        // UP steps back with moveBack and DOWN steps forward with moveForward. Highlight shows
        // only when something moved.
        if (!handled) {
            switch (keyAction) {
                case Canvas.UP ->
                        handled = this.moveBack(false);
                case Canvas.DOWN ->
                        handled = this.moveForward(false);
            }

            if (handled) {
                this.setHighlighted(true);
            }
        }

        return handled;
    }

    /**
     * Repeats go straight to the selected child's handleKeyRepeated, without the Selectable or
     * Activatable handling of dispatchKeyEvent.
     */
    public final boolean handleKeyRepeated(int keyCode, int keyAction, ScreenCanvas canvas) {
        boolean handled = false;
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length && (handled = this.items[this.selectedIndex].handleKeyRepeated(keyCode, keyAction, canvas))) {
            this.setHighlighted(this.items[this.selectedIndex].isHighlighted());
        }

        if (!handled) {
            switch (keyAction) {
                case Canvas.UP ->
                        handled = this.moveBack(false);
                case Canvas.DOWN ->
                        handled = this.moveForward(false);
            }

            if (handled) {
                this.setHighlighted(true);
            }
        }

        return handled;
    }

    public final boolean handleTouch(int pointerX, int pointerY, int pointerAction, ScreenCanvas canvas) {
        boolean handled = false;
        boolean moved = false;
        // Any action other than 1 ends a drag in progress.
        if (pointerAction != 1) {
            this.dragMode = 0;
            this.dragStartY = 0;
        }

        // The scrollbar takes touches only while it is drawn, that is while overflowing and
        // focused.
        if (this.overflowing && this.focused) {
            if (this.dragMode == 0) {
                if (pointerX >= this.x + this.width - this.scrollbarWidth && pointerX <= this.x + this.width) {
                    // A press on the thumb starts a drag; either way, one press steps once, back
                    // when above the thumb middle and forward otherwise.
                    if (pointerY >= this.thumbY && pointerY <= this.thumbY + this.thumbHeight) {
                        this.dragMode = 1;
                        this.dragStartY = pointerY;
                    }

                    if (pointerY < this.thumbY + this.thumbHeight / 2) {
                        moved = this.moveBack(false);
                    } else {
                        moved = this.moveForward(false);
                    }

                    handled = true;
                }
            } else {
                // While dragging the thumb, scroll one step every fourth drag event
                if (pointerAction == 1 && this.dragMode % 4 == 0) {
                    // Direction is set against the press position, which stays fixed for the whole
                    // drag.
                    if (pointerY < this.dragStartY) {
                        moved = this.moveBack(true);
                    } else {
                        moved = this.moveForward(true);
                    }
                }

                handled = true;
                ++this.dragMode;
            }
        }

        if (handled) {
            this.setHighlighted(moved);
            return true;
        } else {
            // Hit-tests children at the positions and visible heights of the last paint; the first
            // child containing the point ends the search, even if it has no action.
            for (int idx = 0; idx < this.items.length; idx++) {
                Widget item;
                int itemHeight;
                if ((item = this.items[idx]) instanceof Scrollable) {
                    itemHeight = ((Scrollable) item).getScrollHeight(false);
                } else {
                    itemHeight = item.getHeight();
                }
                if (pointerY < item.getY() || pointerY > item.getY() + itemHeight || pointerX < item.getX() || pointerX > item.getX() + item.getWidth()) {
                    continue;
                }

                if (item.hasAction()) {
                    if (idx == this.selectedIndex) {
                        // A press on the selected Activatable that it ignores and that has no
                        // command acts as FIRE, using the key code Canvas maps to that game action.
                        if (!(handled = item.handleTouch(pointerX, pointerY, pointerAction, canvas)) && pointerAction == 0 && item instanceof Activatable && item.getCommand() == null) {
                            handled = this.handleKey(ScreenCanvas.getCurrent().getKeyCode(Canvas.FIRE), Canvas.FIRE, canvas);
                        }

                        if (handled) {
                            moved = item.isHighlighted();
                        }
                    } else if (pointerAction == 0) {
                        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
                            Widget previous;
                            (previous = this.items[this.selectedIndex]).setFocused(false);
                        }

                        this.selectedIndex = idx;
                        this.selectionState.index = this.items[idx].getTag();
                        this.items[idx].setFocused(true);
                        handled = true;
                        moved = true;
                    }
                }
                break;
            }

            if (handled) {
                this.setHighlighted(moved);
            }

            return handled;
        }
    }

    /**
     * Runs on the thread started by setItemsAt: every 100 ms it advances the animating item and
     * repaints, releasing it when advanceScroll reports false; paint can also release it, which
     * ends the loop.
     */
    public final void run() {
        while (this.animatingItem != null && this.animatingItem.isSettled()) {
            if (!this.animatingItem.advanceScroll()) {
                this.animatingItem.lockScroll();
                this.animatingItem = null;
            }

            ScreenCanvas.getCurrent().repaintView();

            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }

    }
}
