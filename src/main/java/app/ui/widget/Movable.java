package app.ui.widget;

/**
 * Supports stepping through a widget's items or lines, backwards (UP) and forwards (DOWN).
 */
public interface Movable {
	/**
	 * Whether this widget scrolls by itself, so that an enclosing menu need not scroll it.
	 * @param deep Whether nested widgets are asked as well.
	 * @return true if this widget, or with deep a nested one, scrolls by itself.
	 */
	public boolean scrollsItself(boolean deep);

	/**
	 * Attempts to step back to the previous item or line.
	 * @param deep Passed on to a nested Movable; true for held keys and thumb drags.
	 * @return true if the move was handled and selection changed, false otherwise.
	 */
	public boolean moveBack(boolean deep);

	/**
	 * Attempts to step forward to the next item or line.
	 * @param deep Passed on to a nested Movable; true for held keys and thumb drags.
	 * @return true if the move was handled and selection changed, false otherwise.
	 */
	public boolean moveForward(boolean deep);
}
