package app.ui.widget;

import javax.microedition.lcdui.Graphics;

import app.ui.ActionEvent;
import app.ui.ScreenCanvas;

/**
 * A cell in a GridPanel that positions a widget and optional background colour.
 */
public final class LayoutCell {
	/**
	 * Widget displayed in this cell, or null for empty cell.
	 */
	private Widget widget;

	/**
	 * Pixel X-coordinate of the cell's top-left corner.
	 */
	private int x;

	/**
	 * Pixel Y-coordinate of the cell's top-left corner.
	 */
	private int y;

	/**
	 * Actual width allocated to this cell.
	 */
	private int width;

	/**
	 * Actual height allocated to this cell.
	 */
	private int height;

	/**
	 * Horizontal alignment of widget within cell (0=left, 1=center, 2=right).
	 */
	private int alignX;

	/**
	 * Vertical alignment of widget within cell (0=top, 1=center, 2=bottom).
	 */
	private int alignY;

	/**
	 * Number of columns the cell spans.
	 */
	private int columnSpan;

	/**
	 * Number of rows the cell spans.
	 */
	private int rowSpan;

	/**
	 * 1: the slot size is fixed pixels; 0: a percentage of the space left.
	 */
	private int sizing;

	/**
	 * Preferred cell width before resize.
	 */
	private int slotWidth;

	/**
	 * Preferred cell height before resize.
	 */
	private int slotHeight;

	/**
	 * Cell background colour, or -1 for transparent.
	 */
	private int background;

	/**
	 * Parent grid panel reference.
	 */
	private final GridPanel panel;

	public LayoutCell (
			GridPanel panel,
			Widget widget, 
			int slotWidth,
			int slotHeight,
			int background,
			int alignX,
			int alignY,
			int columnSpan,
			int rowSpan,
			int sizing) {
		// widget may be null, giving an empty cell. Most methods then leave the widget alone.
		this.panel = panel;
		this.sizing = 0;
		this.background = -1;
		this.widget = widget;
		this.background = background;
		this.alignX = alignX;
		this.alignY = alignY;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.sizing = sizing;
		this.slotWidth = slotWidth;
		this.slotHeight = slotHeight;

		/** Call resize to calculate actual dimensions. */
		resize(slotWidth, slotHeight);
	}

	/**
	 * Returns the widget in this cell.
	 */
	public Widget getWidget() {
		return widget;
	}

	/**
	 * Returns the cell's X-coordinate.
	 */
	public int getX() {
		return x;
	}

	/**
	 * Returns the cell's Y-coordinate.
	 */
	public int getY() {
		return y;
	}

	/**
	 * Returns the cell's width.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns the cell's height.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Returns the cell's layout slot width.
	 */
	public int getSlotWidth() {
		return slotWidth;
	}

	/**
	 * Returns the cell's layout slot height.
	 */
	public int getSlotHeight() {
		return slotHeight;
	}

	/**
	 * Returns the column span.
	 */
	public int getColumnSpan() {
		return columnSpan;
	}

	/**
	 * Returns the row span.
	 */
	public int getRowSpan() {
		return rowSpan;
	}

	/**
	 * Returns the sizing bits.
	 */
	public int getSizing() {
		return sizing;
	}

	/**
	 * Sets the cell's dimensions and propagates to the widget.
	 * Calculates appropriate widget size based on cell size and stretchability.
	 */
	public void resize(int w, int h) {
		width = w;
		height = h;
		if (widget != null) {
			if (widget instanceof Stretchable 
					&& ((Stretchable) widget).isStretchable()) {
				// Spacing is taken once off each dimension to leave the gap between cells.
				widget.setSize(w - GridPanel.getSpacing(panel), h - GridPanel.getSpacing(panel));
			} else {
				int ww;
				// STRETCH_X asks for the full cell width. Widget.setSize keeps a width once it is
				// positive, so this takes effect only on the first sizing.
				if ((widget.getFlags() & Widget.STRETCH_X) != 0) {
					ww = w;
				} else {
					ww = widget.getWidth();
				}
				ww = Math.min(ww, w - GridPanel.getSpacing(panel));
				// A widget with no width of its own fills the cell: cell width 60 and spacing 2
				// give 58.
				if (ww == 0) ww = w - GridPanel.getSpacing(panel);
				// The height never exceeds the widget's own height; the cell can only shrink it.
				int hh = Math.min(widget.getHeight(), h - GridPanel.getSpacing(panel));
				widget.setSize(ww, hh);
			}
		}
	}

	/**
	 * Positions the cell and its widget within the row.
	 * Calculates widget position based on cell position, size, and alignment settings.
	 */
	public void place(int x, int y) {
		this.x = x;
		this.y = y;
		int ww;

		if (widget == null || (widget.getFlags() & Widget.STRETCH_X) != 0) {
			ww = width;
		} else {
			ww = widget.getWidth();
		}

		if (widget != null) {
			int wx, wy;
			switch (alignX) {
			case 1:
				// Centres within the area from spacing pixels in to the cell's right edge. Width
				// 60, spacing 2 and a 40-pixel widget give an offset of 11.
				wx = x + (width + GridPanel.getSpacing(panel) - ww) / 2;
				break;

			case 2:
				// Right and bottom alignment keep a spacing margin. Any alignment other than 1 or
				// 2 acts as 0.
				wx = x + width - GridPanel.getSpacing(panel) - ww;
				break;

			default:
				wx = x + GridPanel.getSpacing(panel);
				break;
			}

			switch (alignY) {
			case 1:
				wy = y + (height + GridPanel.getSpacing(panel) - widget.getHeight()) / 2;
				break;

			case 2:
				wy = y + height - GridPanel.getSpacing(panel) - widget.getHeight();
				break;

			default:
				wy = y + GridPanel.getSpacing(panel);
				break;
			}

			widget.setPosition(wx, wy);
		}
	}

	/**
	 * Checks if the widget in this cell is interactive.
	 */
	public boolean hasAction() {
		if (widget != null) {
			return widget.hasAction();
		} else {
			return false;
		}
	}

	/**
	 * Sets the focus state of the widget.
	 */
	public void setWidgetFocused(boolean focused) {
		if (widget != null) {
			widget.setFocused(focused);
		}
	}

	/**
	 * Whether the widget in this cell scrolls by itself.
	 */
	public boolean scrollsItself(boolean deep) {
		boolean changed = false;
		// A null widget fails instanceof, so an empty cell reports no move.
		if (widget instanceof Movable) {
			changed = ((Movable) widget).scrollsItself(deep);
		}
		return changed;
	}

	/**
	 * Steps the widget in this cell back.
	 */
	public boolean moveBack(boolean deep) {
		boolean changed = false;
		if (widget instanceof Movable) {
			changed = ((Movable) widget).moveBack(deep);
		}
		return changed;
	}

	/**
	 * Steps the widget in this cell forward.
	 */
	public boolean moveForward(boolean deep) {
		boolean changed = false;
		if (widget instanceof Movable) {
			changed = ((Movable) widget).moveForward(deep);
		}
		return changed;
	}


	/**
	 * Returns whether the widget is highlighted.
	 */
	public boolean isWidgetHighlighted() {
		if (widget != null) {
			return widget.isHighlighted();
		} else {
			return false;
		}
	}

	/**
	 * Sets the highlight state of the widget.
	 */
	public void setWidgetHighlighted(boolean highlighted) {
		widget.setHighlighted(highlighted);
	}

	/**
	 * Returns the command associated with the widget in this cell.
	 */
	public ActionEvent getWidgetCommand() {
		if (widget != null) {
			return widget.getCommand();
		} else {
			return null;
		}
	}

	/**
	 * Forwards pointer event to the widget at this cell.
	 */
	public boolean handleTouch(int x, int y, int type, ScreenCanvas manager) {
		if (widget != null) {
			return widget.handleTouch(x, y, type, manager);
		} else {
			return false;
		}
	}

	/**
	 * Renders the cell with background colour and widget.
	 */
	public void paint(Graphics g) {
		if (background != -1) {
			g.setColor(background);
			// The fill is inset by spacing at the top and left only, so the gap between cells
			// falls on each cell's top-left side.
			g.fillRect(x + GridPanel.getSpacing(panel), y + GridPanel.getSpacing(panel), width - GridPanel.getSpacing(panel), height - GridPanel.getSpacing(panel));
		}
		if (widget != null) {
			widget.paint(g);
		}
	}


}
