package app.ui.widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.ui.ActionEvent;
import app.ui.ScreenCanvas;

/**
 * Abstract UI widget base class. Defines the interface for all drawable UI elements in the screen system.
 * Provides layout, rendering, and event handling interface. Encapsulates display area, focused/highlighted
 * states, commands, and flags.
 */
public abstract class Widget {
	/** Custom tag for user-defined property storage. */
	private int tag = 0;

	/** Position and size. */
	protected int x = 0;
	protected int y = 0;
	protected int width = 0;
	protected int height = 0;

	/** State tracking. */
	protected boolean focused = false;
	protected boolean highlighted = false;
	private boolean visible = true;

	/** Event/command management. */
	protected ActionEvent command = null;
	private Object userData = null;

	/** Widget flags. */
	protected int flags = 0;

	/** Flag: keep the width once it has been set. */
	public static final int STRETCH_X = 65536;

	/**
	 * Abstract method to render this widget. Subclasses must implement their visual representation
	 * using the provided graphics context.
	 * @param g - Graphics context for drawing.
	 */
	abstract public void paint (Graphics g);

	/**
	 * Stores a tag value for later retrieval. Used for custom user-defined properties.
	 * @param tag - Tag value to store.
	 */
	public final void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * Retrieves the stored tag.
	 * @return Tag value, 0 if not set.
	 */
	public final int getTag() {
		return tag;
	}

	/**
	 * Sets the widget's position on screen. Position is defined by top-left coordinates.
	 * @param x - X coordinate in pixels.
	 * @param y - Y coordinate in pixels.
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets the widget's dimensions.
	 * If the STRETCH_X flag is set, an already set width is kept.
	 * @param width - Widget width in pixels.
	 * @param height - Widget height in pixels.
	 */
	public void setSize(int width, int height) {
		// The height is always updated, even when the width is kept.
		this.height = height;
		// The width is kept only once it is positive, so the first call still sets it. After
		// setSize(80, h), a call to setSize(40, h) leaves 80.
		if ((flags & STRETCH_X) != 0 && this.width > 0) {
			/** Keep the existing width. */
			return;
		} else {
			this.width = width;
		}
	}

	/**
	 * Gets the widget's X position.
	 * @return X coordinate.
	 */
	public final int getX() {
		return x;
	}

	/**
	 * Gets the widget's Y position.
	 * @return Y coordinate.
	 */
	public final int getY() {
		return y;
	}

	/**
	 * Gets the widget's width.
	 * @return Width in pixels.
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * Gets the widget's height.
	 * @return Height in pixels.
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Whether this widget has a command.
	 * @return true if a command is set.
	 */
	public boolean hasAction() {
		// A non-null command is what makes a widget actionable; containers override this.
		if (command != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets whether the widget is in focused state.
	 * @param focused - Focused state.
	 */
	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/**
	 * Returns whether the widget is currently focused.
	 * @return true if focused, false otherwise.
	 */
	public final boolean isFocused() {
		return focused;
	}

	/**
	 * Gets the visibility state.
	 * @return true if visible.
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Returns whether the widget is currently highlighted.
	 * @return true if highlighted.
	 */
	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Sets whether the widget is highlighted.
	 * @param highlighted - Highlight state.
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	
	/**
	 * Gets the widget's command.
	 * @return Associated command or null.
	 */
	public ActionEvent getCommand() {
		return command;
	}
	
	/**
	 * Sets the widget's command for event handling.
	 * @param command - Command to associate.
	 */
	public final void setCommand(ActionEvent command) {
		this.command = command;
	}
	
	/**
	 * Returns the widget's flags.
	 * @return Flags.
	 */
	public final int getFlags() {
		return flags;
	}
	
	public final void setFlags(int flags) {
		// Replaces the whole set. Bit 1 is read by SelectionPanel as the wrap switch, and
		// STRETCH_X by setSize and LayoutCell.
		this.flags = flags;
	}
	
	public boolean handleKey(int keyCode, int gameAction, ScreenCanvas manager) {
		boolean ret = false;
		ActionEvent m = getCommand();
		// Only the FIRE game action fires the command. Other keys, or a missing command, leave the
		// event unconsumed.
		switch (gameAction) {
			case Canvas.FIRE:
				if (m != null) {
					manager.processEvent(0, m);
					ret = true;
				}
				break;
			
			default:
				break;
		}
		
		return ret;
	}
	
	public boolean handleKeyRepeated(int keyCode, int gameAction, ScreenCanvas manager) {
		return false;
	}
	
	public boolean handleTouch(int x, int y, int type, ScreenCanvas manager) {
		boolean ret = false;
		
		// Only type 0 acts, as a FIRE press; other types are not consumed.
		switch (type) {
		case 0:
			ret = handleKey(ScreenCanvas.getCurrent().getKeyCode(Canvas.FIRE), Canvas.FIRE, manager);
			break;
		}
		
		return ret;
	}
}
