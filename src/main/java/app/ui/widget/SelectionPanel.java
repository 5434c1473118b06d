package app.ui.widget;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.ui.ActionEvent;
import app.ui.ItemMenu;
import app.ui.ScreenCanvas;
import app.ui.TargetSlot;

/**
 * A container that lays its children out side by side in equal-width columns
 * and keeps track of one selected child.
 */
public final class SelectionPanel 
	extends Widget 
	implements ChildContainer, Selectable, Stretchable, Scrollable {

	/**
	 * Background colour when not focused.
	 */
	private int normalBackground = -1;

	/**
	 * Background colour when focused.
	 */
	private int focusBackground = -1;

	/**
	 * Not read; wrapping is governed by the flags.
	 */
	private boolean wrapAround = false;

	/**
	 * Height of the tallest child.
	 */
	private int maxChildHeight = 0;

	/**
	 * Index of the currently selected child.
	 */
	private int selectedIndex = 0;

	/**
	 * Font used for scroll height calculation.
	 */
	private Font font = ScreenCanvas.defaultFont;

	/**
	 * Current scroll page number (0 = no scroll).
	 */
	private int scrollPage = 0;

	/**
	 * Total number of scroll pages.
	 */
	private int pageCount = 0;

	/**
	 * Last target slot passed to dispatchEvent.
	 */
	private TargetSlot pendingEvent = null;

	/**
	 * Child widgets.
	 */
	private Vector children;

	/**
	 * Creates a new SelectionPanel.
	 */
	public SelectionPanel(int w, int h) {
		children = new Vector();
		// -1 means no fill; paint draws no background until a colour other than -1 is stored.
		normalBackground = -1;
		focusBackground = -1;
	}

	/**
	 * Returns widgets contained in this one.
	 * @param deep - whether to descend into any child branches and return
	 * their components as well.
	 * @return Array of child widgets.
	 */
	public final Widget[] getChildren(boolean deep) {
		// Nested containers are replaced by their own deep child list, so the result holds only
		// leaf widgets. Null entries are dropped.
		Widget[] ret = null;
		Vector temp = new Vector();

		for (int i = 0; i < children.size(); i++) {
			Widget w;
			if ((w = (Widget) children.elementAt(i)) != null
					&& (w instanceof ChildContainer)) {
				Widget[] w2 = ((ChildContainer) w).getChildren(true);
				for (int j = 0; j < w2.length; j++) {
					temp.addElement(w2[j]);
				}
			} else if (w != null) {
				temp.addElement(w);
			}
		}

		ret = ScreenCanvas.toArray(temp);
		return ret;
	}

	/**
	 * Returns the widget that is currently the "focus".
	 * @param deep - whether to descend into any child branches and return
	 * their selected widget as well.
	 * @return Selected widget.
	 */
	public final Widget getSelectedChild(boolean deep) {
		Widget ret = null;
		// Needs at least one child: on an empty panel elementAt throws.
		Widget temp = (Widget) children.elementAt(selectedIndex);

		if (temp instanceof ChildContainer) {
			ret = ((ChildContainer) temp).getSelectedChild(deep);
		} else {
			ret = temp;
		}

		return ret;
	}

	/**
	 * Returns the selected child at this branch.
	 * @return Index of the selected child.
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Sets the currently selected child. If the child at the index has no
	 * action, the nearest previous child with an action is selected instead.
	 *
	 * @param i Index to select; values past the end select the last child.
	 */
	public final void setSelectedIndex(int i) {
		// An empty panel is left untouched. A negative i is not clamped and makes elementAt throw.
		if (children.size() > 0) {
			if (i >= children.size()) i = children.size() - 1;
			Widget w;
			if ((w = (Widget) children.elementAt(i)).hasAction() == false) {
				int last = i;
				int j = i;
				// Walks backwards, wrapping to the end, until it finds a child with an action or
				// returns to i. Example: four children with actions only at 1 and 3, i = 0: j
				// wraps from -1 to 3, so 3 is selected. With no actionable child, i stays
				// selected.
				while (true) {
					j--;
					if (j < 0) j = children.size() - 1;
					Widget w2 = (Widget) children.elementAt(j);
					if (j == last || w2.hasAction()) break;
				}
				i = j;
			}
			selectedIndex = i;
		}
	}

	/**
	 * Selects the previous selectable item in the list.
	 */
	public final boolean selectPrevious() {
		Widget w;
		boolean changed = false;
		// Searches backwards without wrapping. Bit 1 of flags allows a second pass from the end.
		// If both passes fail, i ends at -1 and the selection stays.
		int i = selectedIndex - 1;
		while ((i >= 0) && changed == false) {
			w = (Widget) children.elementAt(i);
			if (w.hasAction()) {
				changed = true;
			} else {
				i--;
			}
		}

		if (((flags & 1) != 0) && changed == false) {
			i = children.size() - 1;
			while ((i >= 0) && changed == false) {
				w = (Widget) children.elementAt(i);
				if (w.hasAction()) {
					changed = true;
				} else {
					i--;
				}
			}
		}

		// selectedIndex is set before setFocused because setFocused re-dispatches through
		// handleCommand. That call focuses the child at selectedIndex unless some child carries
		// tag -4.
		if (i >= 0) {
			selectedIndex = i;
			setFocused(true);
			setHighlighted(true);
		}
		return changed;
	}

	/**
	 * Selects the next selectable item in the list.
	 */
	public final boolean selectNext() {
		Widget w;
		boolean changed = false;
		// This mirrors selectPrevious. A failed search leaves i equal to size(), which the check
		// below treats as no change.
		int i = selectedIndex + 1;
		while ((i < children.size())
				&& changed == false) {
			w = (Widget) children.elementAt(i);
			if (w.hasAction()) {
				changed = true;
			} else {
				i++;
			}
		}

		if (((flags & 1) != 0) && changed == false) {
			i = 0;
			while ((i < children.size())
					&& changed == false) {
				w = (Widget) children.elementAt(i);
				if (w.hasAction()) {
					changed = true;
				} else {
					i++;
				}
			}
		}

		if (i < children.size()) {
			selectedIndex = i;
			setFocused(true);
			setHighlighted(true);
		}

		return changed;
	}

	/**
	 * Whether this component should be stretched to the parent's full width.
	 */
	public final boolean isStretchable() {
		return false;
	}

	/**
	 * Returns the height of the largest child.
	 * @return Height of the tallest child.
	 */
	public final int getMaxChildHeight() {
		return maxChildHeight;
	}


	/**
	 * Adds a child widget to the panel.
	 *
	 * @param w The widget to add
	 */
	public final void addChild(Widget w) {
		// A null widget throws at getHeight. The child's height is read only here, and the panel
		// height only grows.
		children.addElement(w);
		maxChildHeight = Math.max(maxChildHeight, w.getHeight());
		height = Math.max(maxChildHeight, height);
	}

	/**
	 * Sets the focus state of the panel and notifies the children.
	 *
	 * @param f true to give focus, false to remove focus
	 */
	public final void setFocused(boolean f) {
		// The base flag is set first. -4 has no case of its own and takes the default branch,
		// which focuses the child tagged -4 or else the current one. -1 unfocuses every actionable
		// child.
		super.setFocused(f);
		if (f) {
			handleCommand(-4);

		} else {
			handleCommand(-1);
		}
	}

	/**
	 * Dispatches an event, using the slot's index when it has one.
	 *
	 * @param s The target slot for the event
	 * @param data Event data
	 */
	public final void dispatchEvent(TargetSlot s, int data) {
		pendingEvent = s;
		// A slot index of 0 means data is used as is. Otherwise the slot's index replaces data and
		// selects the child tagged with it.
		if (s == null || s.index == 0) {
			handleCommand(data);
		} else {
			handleCommand(s.index);
		}
	}

	/**
	 * Processes a command event and dispatches to appropriate child.
	 *
	 * @param data Command event identifier (-1=no child, -2=first selectable child,
	 * -3=last selectable child, -5/-6=focus and keep the current child; any other value
	 * selects the child tagged with it, or keeps the current child)
	 */
	public final void handleCommand(int data) {
		Widget selected = null;

		switch (data) {
			case -6:
			case -5:
				// super.setFocused is used because this class's override would call
				// handleCommand(-4) and re-enter. Needs a non-empty panel.
				super.setFocused(true);
				selected = ((Widget) children.elementAt(selectedIndex));

				break;

			case -3:
				// If no child has an action, selected stays null. The loop below then unfocuses
				// every actionable child and selectedIndex keeps its value.
				for (int i = children.size()-1; i >= 0; i--) {
					Widget w = (Widget) children.elementAt(i);
					if (w.hasAction()) {
						selected = w;
						break;
					}
				}

				break;

			case -1:
				selected = null;
				break;

			case -2:
				for (int i = 0; i < children.size(); i++) {
					Widget w = (Widget) children.elementAt(i);
					if (w.hasAction()) {
						selected = w;
						break;
					}
				}
				
				break;

			default:
				// If several children share the tag, the last one wins.
				for (int i = 0; i < children.size(); i++) {
					Widget w = (Widget) children.elementAt(i);
					if (w.getTag() == data) {
						selected = w;
					}
				}

				if (selected == null) {
					selected = (Widget) children.elementAt(selectedIndex);
				}

				break;
		}

		// Only actionable children are touched; the others keep their focus state. selectedIndex
		// moves only when the chosen child has an action.
		for (int i = 0; i < children.size(); i++) {
			Widget w = (Widget) children.elementAt(i);
			if (w.hasAction()) {
				if (w == selected) {
					selectedIndex = i;
					// A nested container gets the same event so it picks its own child. Events -4
					// to -6 always go to its handleCommand, so focus reaches its current child.
					if (w instanceof ChildContainer) {
						ChildContainer cc = (ChildContainer) w;
						/** Check target slot. */
						TargetSlot ts = TargetSlot.findByTarget(TargetSlot.registry, cc);
						boolean delegatedEvent = false;
						if (ts != null && ts.index != 0) {
							/** Events -4 to -6 are not redirected to the slot. */
							if (data >= -3 || data < -6) {
								cc.dispatchEvent(ts, data);
								delegatedEvent = true;
							}
						}

						if (!delegatedEvent) {
							cc.handleCommand(data);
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

	/**
	 * Checks if any child widget is currently highlighted.
	 *
	 * @return true if this panel or any child is highlighted
	 */
	public final boolean isHighlighted() {
		boolean ret = false;
		if (super.isHighlighted()) {
			ret = true;
		} else {
			for (int i = 0; i < children.size(); i++) {
				Widget w;
				if ((w = (Widget) children.elementAt(i)).isHighlighted()) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Sets the highlighted state for this panel and notifies all children.
	 *
	 * @param h true to highlight, false to unhighlight
	 */
	public final void setHighlighted(boolean h) {
		super.setHighlighted(h);
		for (int i = 0; i < children.size(); i++) {
			Widget w = (Widget) children.elementAt(i);
			w.setHighlighted(h);
		}
	}

	/**
	 * Handles a key event and forwards to the selected child.
	 *
	 * @param keyCode The key code
	 * @param gameAction The key's game action
	 * @param manager The screen manager
	 * @return true if event was consumed
	 */
	public final boolean handleKey(int keyCode, int gameAction, ScreenCanvas manager) {
		boolean ret = false;

		if (selectedIndex >= 0 && selectedIndex < children.size()) {
			if (ItemMenu.dispatchKeyEvent(keyCode, gameAction, manager, (Widget) children.elementAt(selectedIndex), null)) {
				ret = true;
				// The panel copies the child's highlight, and setHighlighted then spreads it to
				// every child.
				setHighlighted(((Widget) children.elementAt(selectedIndex)).isHighlighted());
			}
		}

		return ret;
	}

	/**
	 * Handles a held key and forwards it to the selected child.
	 *
	 * @param keyCode The key code
	 * @param gameAction The key's game action
	 * @param manager The screen manager
	 * @return true if event was consumed
	 */
	public final boolean handleKeyRepeated(int keyCode, int gameAction, ScreenCanvas manager) {
		boolean ret = false;

		if (selectedIndex >= 0 && selectedIndex < children.size()) {
			if (ret = ((Widget) children.elementAt(selectedIndex)).handleKeyRepeated(keyCode, gameAction, manager)) {
				setHighlighted(((Widget) children.elementAt(selectedIndex)).isHighlighted());
			}
		}

		return ret;
	}

	/**
	 * Handles a touch event and forwards to the appropriate child by coordinates.
	 *
	 * @param x Screen X coordinate
	 * @param y Screen Y coordinate
	 * @param type Touch event type
	 * @param manager The screen manager
	 * @return true if event was consumed
	 */
	public final boolean handleTouch(int x, int y, int type, ScreenCanvas manager) {
		boolean ret = false;
		boolean highlighted = false;

		for (int i = 0; i < children.size(); i++) {
			Widget w = (Widget) children.elementAt(i);

			if (w != null) {
				// The hit test includes the right and bottom edges, so a point on a shared column
				// border goes to the earlier child. The loop stops at the first hit, even one
				// without an action.
				if (y >= w.getY() && y <= (w.getY() + w.getHeight())) {
					if (x >= w.getX() && x <= (w.getX() + w.getWidth())) {
						if (w.hasAction()) {
							// The first tap on an unselected child only moves the selection; a tap
							// on the selected child is passed to it.
							if (i == selectedIndex) {
								ret = w.handleTouch(x, y, type, manager);
								if (!ret && type == 0) {
									if (w instanceof Activatable && w.getCommand() == null) {
										/** Simulate a FIRE key press. */
										highlighted = handleKey(ScreenCanvas.getCurrent().getKeyCode(Canvas.FIRE), Canvas.FIRE, manager);
									}
								}

								if (ret) {
									highlighted = w.isHighlighted();
								}
							} else if (type == 0) {
								if (selectedIndex >= 0 && selectedIndex < children.size()) {
									((Widget) children.elementAt(selectedIndex)).setFocused(false);
								}
								selectedIndex = i;
								w.setFocused(true);
								ret = true;
								highlighted = true;
							}
						}
						break;
					}
				}
			}
		}

		if (ret) {
			setHighlighted(highlighted);
		}

		return ret;
	}

	/**
	 * Sets the size of the panel and distributes width among children.
	 *
	 * @param w New width
	 * @param h New height
	 */
	public final void setSize(int w, int h) {
		// The height never drops below the tallest child.
		super.setSize(w, Math.max(h, maxChildHeight));

		// Width is split evenly and the remainder is unused: 100 pixels over 3 children gives 33
		// each, leaving 1 pixel at the right.
		int ww = children.size() > 0 ? width / children.size() : 0;

		for (int i = 0; i < children.size(); i++) {
			Widget c = (Widget) children.elementAt(i);
			if (c instanceof Stretchable && ((Stretchable) c).isStretchable()) {
				c.setSize(ww, h);
			} else {
				c.setSize(ww, c.getHeight());
			}
		}

		// Pages are counted from h as passed, rounding up only when the leftover exceeds half a
		// line. With a 16-pixel font, h = 50 gives 3 and h = 60 gives 4.
		pageCount = h / font.getHeight();
		if (h % font.getHeight() > font.getHeight() / 2) pageCount++;
	}

	/**
	 * Positions the panel and centres each child within its column.
	 *
	 * @param x New X coordinate
	 * @param y New Y coordinate
	 */
	public final void setPosition(int x, int y) {
		int childX = x;
		// Uses width and height from the last setSize, so setSize must come first.
		int columnWidth = children.size() > 0 ? width / children.size() : 0;
		// Example: height 48, a 16-pixel font and scrollPage 1 give a scroll height of 32, so
		// children start 16 pixels above y.
		int scrollHeight = getScrollHeight(false);
		/** Shift children up by the height scrolled away. */
		int childY = y - (height - scrollHeight);
		super.setPosition(x, y);

		for (int i = 0; i < children.size(); i++) {
			Widget w = (Widget) children.elementAt(i);
			// Children are centred in their column and in the full panel height, not the visible
			// part.
			w.setPosition(childX + (columnWidth - w.getWidth()) / 2, childY + (height - w.getHeight()) / 2);
			childX += columnWidth;
		}
	}

	/**
	 * Whether any child has an action.
	 */
	public final boolean hasAction() {
		// The panel counts as actionable when any child is, even without a command of its own. An
		// empty panel is not.
		boolean ret = false;
		for (int i = 0; i < children.size(); i++) {
			Widget w;
			if ((w = (Widget) children.elementAt(i)).hasAction()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns clipped height for scrolling.
	 * @param deep When false, the height scrolled away is subtracted.
	 * @return Height in pixels.
	 */
	public final int getScrollHeight(boolean deep) {
		if (deep == false && scrollPage != 0) {
			// Example: height 48, a 16-pixel font and page 2 give 16.
			return height - scrollPage * font.getHeight();
		}
		return height;
	}

	/**
	 * Returns the number of scroll pages.
	 * @return Page count.
	 */
	public final int getPageCount() {
		return pageCount;
	}

	/**
	 * Resets scrolling to the top.
	 */
	public final void resetScroll() {
		scrollPage = 0;
	}

	/**
	 * Scrolls down by one page.
	 */
	public final boolean scrollDown() {
		boolean changed = false;

		// The page stays below pageCount, so a count of 0 or 1 never scrolls.
		if (scrollPage < pageCount - 1) {
			scrollPage++;
			changed = true;
		}

		return changed;
	}

	/**
	 * Scrolls up by one page.
	 */
	public final boolean scrollUp() {
		boolean changed = false;

		if (scrollPage > 0) {
			scrollPage--;
			changed = true;
		}

		return changed;
	}

	/**
	 * Returns the command event of the selected child.
	 *
	 * @return The command event or null if no item selected
	 */
	public final ActionEvent getCommand() {
		ActionEvent m = null;
		if (selectedIndex >= 0 && selectedIndex < children.size()) {
			m = ((Widget) children.elementAt(selectedIndex)).getCommand();
		}

		return m;
	}

	/**
	 * Renders the background and all children.
	 *
	 * @param g The graphics context to paint to
	 */
	public final void paint(Graphics g) {
		int sx = 0;
		int sy = 0;
		int sw = 0;
		int sh = 0;
		int currentHeight = height;

		// The clip is saved and narrowed only while scrolled, and restored after painting.
		// clipRect intersects, so it never widens the caller's clip.
		if (scrollPage > 0) {
			currentHeight = getScrollHeight(false);
			sx = g.getClipX();
			sy = g.getClipY();
			sw = g.getClipWidth();
			sh = g.getClipHeight();
			g.clipRect(x, y, width, currentHeight);
		}

		int color = -1;
		// A focus colour of -1 falls back to the normal colour.
		if (focused && focusBackground != -1) {
			color = focusBackground;
		} else {
			color = normalBackground;
		}

		if (color != -1) {
			g.setColor(color);
			g.fillRect(x, y, width, currentHeight);
		}

		for (int i = 0; i < children.size(); i++) {
			Widget w = (Widget) children.elementAt(i);
			w.paint(g);
		}

		if (scrollPage > 0) {
			g.setClip(sx, sy, sw, sh);
		}
	}

}
