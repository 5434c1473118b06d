package app.ui.widget;

/**
 * Supports two-dimensional navigation within a widget.
 */
public interface Movable {
	/**
	 * Attempts to move left within the panel.
	 * @param wrap Whether to wrap to the last item if moving past the first.
	 * @return true if the move was handled and selection changed, false otherwise.
	 */
	public boolean scrollsItself(boolean deep);

	/**
	 * Attempts to move right within the panel.
	 * @param wrap Whether to wrap to the first item if moving past the last.
	 * @return true if the move was handled and selection changed, false otherwise.
	 */
	public boolean moveBack(boolean deep);

	/**
	 * Attempts to move up within the panel.
	 * @param wrap Whether to wrap to the last row if moving above the first.
	 * @return true if the move was handled and selection changed, false otherwise.
	 */
	public boolean moveForward(boolean deep);
}
