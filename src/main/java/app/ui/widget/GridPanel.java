/*
 * Lays out LayoutCells in a rows × columns array and keeps one cell focused through focusRow and
 * focusColumn. setSize first takes all-fixed rows and columns out of the given space, then sizes
 * each cell with fixed slots as they are and percentage slots against what is left, adding empty
 * neighbours it spans; setPosition then places every cell from the widths and heights the cells
 * report. Focus moves between rows with moveBack and moveForward, between columns with
 * selectPrevious and selectNext, by touch release, or through handleCommand. Keys, scrolling and
 * command lookups go to the focused cell.
 */
package app.ui.widget;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.ActionEvent;
import app.ui.ItemMenu;
import app.ui.ScreenCanvas;
import app.ui.TargetSlot;

// Grid layout: rows × columns of LayoutCells, with cell spanning and fixed or percentage sizing.
public final class GridPanel extends Widget implements Movable, ChildContainer, Selectable, Stretchable {

    private LayoutCell[][] cells;
    /**
     * Every method indexes cells with these, so they must stay inside the grid, though the cell
     * there may be null.
     */
    private int focusRow = 0;
    private int focusColumn = 0;
    /**
     * -1 means paint draws no background fill.
     */
    private int background = -1;
    private int spacing = 0;
    private boolean locked = false;
    private int margin = 0;
    private Image backgroundImage = null;
    private int rowGap = 1;
    private int columnGap = 1;
    private Image focusImage = null;
    private int minRows = 1;
    private int minColumns = 1;
    /**
     * Last slot handed to dispatchEvent.
     */
    private TargetSlot lastEvent = null;

    /**
     * All cells start null and are filled with setCell. spacing and locked become 0 and true
     * whatever is passed, and x and y start at -1 so the first setPosition to any other point is
     * not skipped by its early return.
     */
    public GridPanel(int rows, int columns, int background, int spacing, boolean locked) {
        this.cells = new LayoutCell[rows][columns];
        this.background = background;
        this.spacing = 0;
        this.locked = true;
        this.x = -1;
        this.y = -1;
    }

    @Override
    public final Widget[] getChildren(boolean flag) {
        // Flattens one level: a container cell adds its own children (asked with true) instead of
        // itself, and empty cells or cells without a widget add nothing; the flag argument is not
        // read.
        Vector vector = new Vector();
        for (int row = 0; row < cells.length; ++row) {
            for (int col = 0; col < cells[row].length; ++col) {
                Widget widget;
                if (cells[row][col] == null || (widget = cells[row][col].getWidget()) == null) continue;
                if (widget instanceof ChildContainer) {
                    Widget[] children = ((ChildContainer) widget).getChildren(true);
                    for (int i = 0; i < children.length; ++i) {
                        vector.addElement(children[i]);
                    }
                } else {
                    vector.addElement(widget);
                }
            }
        }
        return ScreenCanvas.toArray(vector);
    }

    @Override
    public final Widget getSelectedChild(boolean flag) {
        Widget widget = null;

        if (cells[focusRow][focusColumn] != null) {
            widget = cells[focusRow][focusColumn].getWidget();
        }

        // A container is asked for its own selected child, so the result is the innermost
        // selection, or null for an empty focused cell.
        if (widget instanceof ChildContainer) {
            widget = ((ChildContainer) widget).getSelectedChild(flag);
        }

        return widget;
    }

    public final Widget getFocusedWidget() {
        return cells[focusRow][focusColumn] == null ? null : cells[focusRow][focusColumn].getWidget();
    }

    public final void setCell(int row, int col, LayoutCell cell) {
        cells[row][col] = cell;
    }

    // Sizing 1 = fixed pixels, sizing 0 = percentage of available space
    private int columnWidth(int column, int remaining) {
        int width = 0;

        for (int row = 0; row < cells.length; ++row) {
            LayoutCell cell;
            if ((cell = cells[row][column]) == null) continue;
            // A negative remaining is a probe for the fixed part: one percentage cell makes the
            // whole column return -1, so setSize leaves it in the remaining space; otherwise the
            // widest single-span fixed cell wins.
            if (remaining < 0) {
                if ((cell.getSizing() & 1) == 0) return -1;
                if (cell.getColumnSpan() == 1) width = Math.max(width, cell.getSlotWidth());
            } else if ((cell.getSizing() & 1) != 0) {
                if (cell.getColumnSpan() == 1) width = Math.max(width, cell.getSlotWidth());
            } else {
                // Percentage cells count against the space left after fixed columns, whatever
                // their span: slot width 25 with 200 px left gives 50.
                width = Math.max(width, cell.getSlotWidth() * remaining / 100);
            }
        }
        return width;
    }

    /**
     * Same two modes as columnWidth, but fixed cells count here whatever their row span, while
     * columnWidth counts only single-span fixed cells.
     */
    private int rowHeight(int row, int remaining) {
        int height = 0;

        for (int col = 0; col < cells[row].length; ++col) {
            LayoutCell cell;
            if ((cell = cells[row][col]) == null) continue;
            if (remaining < 0) {
                if ((cell.getSizing() & 1) == 0) return -1;
                height = Math.max(height, cell.getSlotHeight());
            } else if ((cell.getSizing() & 1) != 0) {
                height = Math.max(height, cell.getSlotHeight());
            } else {
                height = Math.max(height, cell.getSlotHeight() * remaining / 100);
            }
        }
        return height;
    }

    @Override
    public final void setSize(int newWidth, int newHeight) {
        // Returns early when nothing changed, so the cells keep their last resize. The super call
        // gets a height clamped at 0, while the layout below uses newHeight as given.
        if (width == newWidth && height == newHeight) return;
        super.setSize(newWidth, Math.max(newHeight, 0));

        // Each row made only of fixed cells is subtracted; a row with any percentage cell returns
        // -1 and stays in. Height 100 with a 20 px fixed row and a 50 % row leaves 80, so the 50 %
        // row becomes 40 px.
        int remainingHeight = newHeight - spacing;
        for (int row = 0; row < cells.length; ++row) {
            int h;
            if ((h = rowHeight(row, -1)) > 0) remainingHeight -= h;
        }
        int remainingWidth = newWidth - spacing;
        // The column count comes from the first row, so the grid needs at least one row.
        for (int col = 0; col < cells[0].length; ++col) {
            int w;
            if ((w = columnWidth(col, -1)) > 0) remainingWidth -= w;
        }
        for (int row = 0; row < cells.length; ++row) {
            // Row height and column width are maxima over the whole row or column, so before spans
            // all cells in a row share one height and all cells in a column one width.
            int rh = rowHeight(row, remainingHeight);
            for (int col = 0; col < cells[row].length; ++col) {
                LayoutCell cell;
                if ((cell = cells[row][col]) == null) continue;
                int cellWidth = columnWidth(col, remainingWidth);
                int cellHeight = rh;
                int rowSpan = cell.getRowSpan();
                int r;
                // The row span extends only over empty cells below and stops at the
                // first occupied one or the grid edge.
                for (r = row + 1; rowSpan > 1 && r < cells.length && cells[r][col] == null; ++r, --rowSpan) {
                    cellHeight += rowHeight(r, remainingHeight);
                }
                int colSpan = cell.getColumnSpan();
                int c;
                // The column span extends over empty cells to the right in the same
                // way.
                for (c = col + 1; colSpan > 1 && c < cells[row].length && cells[row][c] == null; ++c, --colSpan) {
                    cellWidth += columnWidth(c, remainingWidth);
                }
                cell.resize(cellWidth, cellHeight);
            }
        }
    }

    @Override
    public final void setPosition(int px, int py) {
        // Returns early when the point is unchanged, leaving the cells where they are.
        if (x == px && y == py) return;
        super.setPosition(px, py);

        for (int row = 0; row < cells.length; ++row) {
            int curX = px;
            for (int col = 0; col < cells[row].length; ++col) {
                int curY = py;
                // y is rebuilt for each cell as the sum, over the rows above, of the tallest cell
                // with row span 1: rows whose cells were 20 and 30 high put the next row 30 px
                // lower. Multi-row cells are left out so they do not push later rows down.
                for (int r2 = 0; r2 < row; ++r2) {
                    int oldY = curY;
                    int tallest = 0;
                    for (int c2 = 0; c2 < cells[r2].length; ++c2) {
                        if (cells[r2][c2] != null && cells[r2][c2].getRowSpan() == 1) {
                            tallest = Math.max(tallest, cells[r2][c2].getHeight());
                        }
                    }
                    curY = oldY + tallest;
                }
                if (cells[row][col] != null) {
                    cells[row][col].place(curX, curY);
                }
                int oldX = curX;
                int widest = 0;
                // x moves on by the widest single-span cell in the whole column, even past an
                // empty cell, so columns line up across rows.
                for (int r3 = 0; r3 < cells.length; ++r3) {
                    if (cells[r3][col] != null && cells[r3][col].getColumnSpan() == 1) {
                        widest = Math.max(widest, cells[r3][col].getWidth());
                    }
                }
                curX = oldX + widest;
            }
        }
    }

    @Override
    public final boolean hasAction() {
        boolean has = false;

        // True when any cell has an action; the break leaves only the inner loop, but the result
        // is already set.
        for (int row = 0; row < cells.length; ++row) {
            for (int col = 0; col < cells[row].length; ++col) {
                if (cells[row][col] != null && cells[row][col].hasAction()) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    @Override
    public final void setFocused(boolean flag) {
        super.setFocused(flag);

        // -4 goes to handleCommand's default branch: with no widget tagged -4 the focused cell's
        // widget is chosen again. -1 chooses nothing, so every action widget is unfocused.
        if (flag) {
            handleCommand(-4);
        } else {
            handleCommand(-1);
        }
    }

    @Override
    public final void dispatchEvent(TargetSlot slot, int event) {
        // A slot with a nonzero index has its index used as the command in place of the event.
        lastEvent = slot;

        if (slot != null && slot.index != 0) {
            handleCommand(slot.index);
        } else {
            handleCommand(event);
        }
    }

    @Override
    public final void handleCommand(int command) {
        Widget found = null;

        // -6 and -5 also mark this panel focused before a widget is chosen.
        if (command == -6 || command == -5) {
            super.setFocused(true);
        }

        switch (command) {
            // -6 and -2 pick the first widget with an action in row-major order; -5 and -3 below
            // pick the last.
            case -6:
            case -2: {
                for (int row = 0; row < cells.length; ++row) {
                    for (int col = 0; col < cells[row].length; ++col) {
                        Widget w;
                        if (cells[row][col] == null || (w = cells[row][col].getWidget()) == null || !w.hasAction()) continue;
                        found = w;
                        break;
                    }
                    if (found != null) break;
                }
                break;
            }
            case -5:
            case -3: {
                for (int row = cells.length - 1; row >= 0; --row) {
                    for (int col = cells[row].length - 1; col >= 0; --col) {
                        Widget w;
                        if (cells[row][col] == null || (w = cells[row][col].getWidget()) == null || !w.hasAction()) continue;
                        found = w;
                        break;
                    }
                    if (found != null) break;
                }
                break;
            }
            case -1:
                break;
            // Any other command is matched against widget tags. The inner loop does not break, so
            // within the first row that matches the last matching column wins; with no match the
            // focused cell's widget is kept.
            default: {
                for (int row = 0; row < cells.length; ++row) {
                    for (int col = 0; col < cells[row].length; ++col) {
                        Widget w;
                        if (cells[row][col] == null || (w = cells[row][col].getWidget()) == null || w.getTag() != command) continue;
                        found = w;
                    }
                    if (found != null) break;
                }
                if (found == null && cells[focusRow][focusColumn] != null) {
                    found = cells[focusRow][focusColumn].getWidget();
                }
                break;
            }
        }

        // Final pass over action widgets only: the chosen one takes the focus coordinates and the
        // rest are unfocused. If the chosen widget has no action, or nothing was chosen as with
        // -1, every action widget ends up unfocused and the coordinates stay.
        for (int row = 0; row < cells.length; ++row) {
            for (int col = 0; col < cells[row].length; ++col) {
                Widget w;
                if (cells[row][col] == null || (w = cells[row][col].getWidget()) == null || !w.hasAction()) continue;
                if (w == found) {
                    focusRow = row;
                    focusColumn = col;
                    if (w instanceof ChildContainer) {
                        ChildContainer container = (ChildContainer) w;
                        boolean handled = false;
                        TargetSlot slot = TargetSlot.findByTarget(TargetSlot.registry, container);
                        // A container gets the command forwarded: for commands outside -6 to -4
                        // with a registered slot of nonzero index the slot is dispatched,
                        // otherwise handleCommand is called with the same command.
                        if (slot != null && slot.index != 0 && (command > -4 || command < -6)) {
                            container.dispatchEvent(slot, command);
                            handled = true;
                        }
                        if (!handled) {
                            container.handleCommand(command);
                        }
                    } else {
                        w.setFocused(true);
                    }
                } else {
                    w.setFocused(false);
                }
            }
        }
    }

    @Override
    public final boolean isHighlighted() {
        // Once any cell reports a highlight, true is cached in highlighted and stays until
        // setHighlighted(false).
        if (highlighted) return true;
        if (cells == null) return false;

        for (int row = 0; row < cells.length; ++row) {
            for (int col = 0; col < cells[row].length; ++col) {
                if (cells[row][col] != null && cells[row][col].isWidgetHighlighted()) {
                    highlighted = true;
                    break;
                }
            }
            if (highlighted) break;
        }
        return highlighted;
    }

    @Override
    public final void setHighlighted(boolean flag) {
        super.setHighlighted(flag);

        // Only clearing reaches the cells; setting true marks just the panel.
        if (!flag && cells != null) {
            for (int row = 0; row < cells.length; ++row) {
                for (int col = 0; col < cells[row].length; ++col) {
                    if (cells[row][col] != null) {
                        cells[row][col].setWidgetHighlighted(flag);
                    }
                }
            }
        }
    }

    @Override
    public final boolean handleKey(int keyCode, int action, ScreenCanvas canvas) {
        boolean handled = false;

        if (cells[focusRow][focusColumn] != null && cells[focusRow][focusColumn].getWidget() != null) {
            // Keys go through ItemMenu.dispatchKeyEvent to the focused widget, and when handled
            // the panel's highlight follows that widget's.
            handled = ItemMenu.dispatchKeyEvent(keyCode, action, canvas, cells[focusRow][focusColumn].getWidget(), null);
            if (handled) {
                setHighlighted(cells[focusRow][focusColumn].getWidget().isHighlighted());
            }
        }
        return handled;
    }

    @Override
    public final boolean handleKeyRepeated(int keyCode, int gameAction, ScreenCanvas canvas) {
        boolean handled = false;

        if (cells[focusRow][focusColumn] != null && cells[focusRow][focusColumn].getWidget() != null) {
            // Repeats go straight to the widget's handleKeyRepeated, not through the menu dispatch
            // used by handleKey.
            handled = cells[focusRow][focusColumn].getWidget().handleKeyRepeated(keyCode, gameAction, canvas);
            if (handled) {
                setHighlighted(cells[focusRow][focusColumn].getWidget().isHighlighted());
            }
        }
        return handled;
    }

    @Override
    public final boolean handleTouch(int x, int y, int pressed, ScreenCanvas canvas) {
        boolean handled = false;
        boolean highlight = false;

        for (int row = 0; row < cells.length; ++row) {
            for (int col = 0; col < cells[row].length; ++col) {
                LayoutCell cell;
                if ((cell = cells[row][col]) == null) continue;
                // Bounds are inclusive on both edges; the break at the end stops the scan of this
                // row at the first cell containing the point, whether or not it has an action.
                if (y < cell.getY() || y > cell.getY() + cell.getHeight()) continue;
                if (x < cell.getX() || x > cell.getX() + cell.getWidth()) continue;

                if (cell.hasAction()) {
                    if (row == focusRow && col == focusColumn) {
                        handled = cell.handleTouch(x, y, pressed, canvas);
                        // An unhandled release on an Activatable widget without its own command is
                        // turned into the key for Canvas.FIRE.
                        if (!handled && pressed == 0 && cell.getWidget() instanceof Activatable && cell.getWidgetCommand() == null) {
                            handled = handleKey(
                                ScreenCanvas.getCurrent().getKeyCode(Canvas.FIRE),
                                Canvas.FIRE, canvas
                            );
                        }
                        if (handled) {
                            highlight = cell.isWidgetHighlighted();
                        }
                    } else if (pressed == 0) {
                        if (cells[focusRow][focusColumn] != null) {
                            cells[focusRow][focusColumn].setWidgetFocused(false);
                        }
                        focusRow = row;
                        focusColumn = col;
                        cells[focusRow][focusColumn].setWidgetFocused(true);
                        handled = true;
                        highlight = true;
                    }
                }
                break;
            }
        }

        // Highlight changes only when the touch was handled.
        if (handled) {
            setHighlighted(highlight);
        }
        return handled;
    }

    @Override
    public final ActionEvent getCommand() {
        // The command comes from the focused cell alone; an empty focused cell gives null.
        if (cells[focusRow][focusColumn] != null) {
            return cells[focusRow][focusColumn].getWidgetCommand();
        }
        return null;
    }

    @Override
    public final boolean isStretchable() {
        // locked is only assigned in the constructor, where it becomes true.
        return locked;
    }

    @Override
    public final int getMaxChildHeight() {
        return 0;
    }

    @Override
    public final boolean scrollsItself(boolean deep) {
        boolean moved = false;

        if (cells[focusRow][focusColumn] != null) {
            moved = cells[focusRow][focusColumn].scrollsItself(deep);
        }
        return moved;
    }

    /**
     * The target cell must not be null; callers pass cells from findInRow or findInColumn, which
     * are non-null and have an action.
     */
    private void setFocusAt(int row, int col) {
        if (cells[focusRow][focusColumn] != null) {
            cells[focusRow][focusColumn].setWidgetFocused(false);
        }
        focusRow = row;
        focusColumn = col;
        cells[focusRow][focusColumn].setWidgetFocused(true);
    }

    // Steps back: the current cell first, then the rows above
    @Override
    public final boolean moveBack(boolean deep) {
        boolean moved = false;

        if (cells[focusRow][focusColumn] != null) {
            // The focused cell gets the first chance to move within itself; focus leaves it only
            // when it cannot.
            moved = cells[focusRow][focusColumn].moveBack(deep);
        }
        if (!moved) {
            int newCol = focusColumn;
            int newRow = focusRow;
            int foundCol = -1;
            int row = focusRow - 1;
            // Rows above are tried nearest first, and in each row findInRow picks the action cell
            // nearest on the left, then on the right: from column 3 in a row with actions at
            // columns 1 and 5 it picks 1.
            while (foundCol == -1 && row >= 0) {
                if ((foundCol = findInRow(focusColumn, row)) == -1) --row;
            }
            if (foundCol != -1) {
                newRow = row;
                newCol = foundCol;
            }
            if (focusRow != newRow || focusColumn != newCol) {
                setFocusAt(newRow, newCol);
                moved = true;
            }
        }
        return moved;
    }

    @Override
    public final boolean moveForward(boolean deep) {
        boolean moved = false;

        if (cells[focusRow][focusColumn] != null) {
            moved = cells[focusRow][focusColumn].moveForward(deep);
        }
        if (!moved) {
            int newCol = focusColumn;
            int newRow = focusRow;
            int foundCol = -1;
            int row = focusRow + 1;
            // Same search going down from the next row; with nothing below, focus stays and false
            // is returned.
            while (foundCol == -1 && row < cells.length) {
                if ((foundCol = findInRow(focusColumn, row)) == -1) ++row;
            }
            if (foundCol != -1) {
                newRow = row;
                newCol = foundCol;
            }
            if (focusRow != newRow || focusColumn != newCol) {
                setFocusAt(newRow, newCol);
                moved = true;
            }
        }
        return moved;
    }

    @Override
    public final void setSelectedIndex(int index) {
        // Moves within the current row only, to any non-null cell even without an action;
        // out-of-range or empty targets are ignored.
        if (index < 0 || index >= cells[focusRow].length || cells[focusRow][index] == null) return;
        cells[focusRow][focusColumn].setWidgetFocused(false);
        cells[focusRow][index].setWidgetFocused(true);
        focusColumn = index;
    }

    public final int getSelectedIndex() {
        return focusColumn;
    }

    private int findInRow(int column, int row) {
        int foundCol = -1;

        // Searches leftward from column inclusive, then rightward; -1 when the row has no action
        // cell.
        int back = column;
        while (back >= 0) {
            LayoutCell entry;
            if ((entry = cells[row][back]) != null && entry.hasAction()) {
                foundCol = back;
                break;
            }
            --back;
        }
        if (foundCol == -1) {
            int fwd = column + 1;
            while (fwd < cells[row].length) {
                LayoutCell entry;
                if ((entry = cells[row][fwd]) != null && entry.hasAction()) {
                    return fwd;
                }
                ++fwd;
            }
        }
        return foundCol;
    }

    private int findInColumn(int row, int column) {
        int foundRow = -1;

        // Column counterpart of findInRow: upward from row inclusive, then downward.
        int up = row;
        while (up >= 0) {
            LayoutCell entry;
            if ((entry = cells[up][column]) != null && entry.hasAction()) {
                foundRow = up;
                break;
            }
            --up;
        }
        if (foundRow == -1) {
            int down = row + 1;
            while (down < cells.length) {
                LayoutCell entry;
                if ((entry = cells[down][column]) != null && entry.hasAction()) {
                    return down;
                }
                ++down;
            }
        }
        return foundRow;
    }

    @Override
    public final boolean selectPrevious() {
        boolean moved = false;

        // Columns to the left are tried nearest first, each searched by findInColumn from the
        // current row, so focus may change row: moving left from (2, 3) into a column whose only
        // action cell is in row 0 lands on (0, 2).
        if (focusColumn > 0) {
            int newCol = focusColumn;
            int newRow = focusRow;
            int col = focusColumn - 1;
            int foundRow = -1;
            while (foundRow == -1 && col >= 0) {
                if ((foundRow = findInColumn(focusRow, col)) == -1) --col;
            }
            if (foundRow != -1) {
                newRow = foundRow;
                newCol = col;
            }
            if (focusRow != newRow || focusColumn != newCol) {
                setFocusAt(newRow, newCol);
                moved = true;
            }
        }
        if (moved) {
            // A successful move highlights the whole panel.
            setHighlighted(true);
        }
        return moved;
    }

    @Override
    public final boolean selectNext() {
        boolean moved = false;

        // Mirror of selectPrevious for columns to the right; from the last column nothing is
        // tried.
        if (focusColumn < cells[focusRow].length - 1) {
            int newCol = focusColumn;
            int newRow = focusRow;
            int col = focusColumn + 1;
            int foundRow = -1;
            while (foundRow == -1 && col < cells[focusRow].length) {
                if ((foundRow = findInColumn(focusRow, col)) == -1) ++col;
            }
            if (foundRow != -1) {
                newRow = foundRow;
                newCol = col;
            }
            if (focusRow != newRow || focusColumn != newCol) {
                setFocusAt(newRow, newCol);
                moved = true;
            }
        }
        if (moved) {
            setHighlighted(true);
        }
        return moved;
    }

    @Override
    public final void paint(Graphics graphics) {
        if (background != -1) {
            graphics.setColor(background);
            graphics.fillRect(x, y, width, height);
        }

        // Cells paint in row-major order, so a later cell draws over an earlier one wherever they
        // overlap.
        for (int row = 0; row < cells.length; ++row) {
            for (int col = 0; col < cells[row].length; ++col) {
                if (cells[row][col] != null) {
                    cells[row][col].paint(graphics);
                }
            }
        }
    }

    // Static accessor for the spacing field
    static int getSpacing(GridPanel panel) {
        // spacing is only assigned in the constructor, where it is set to 0.
        return panel.spacing;
    }
}
