package app.ui.widget;

/**
 * Marks a widget as able to be stretched to fill available space.
 */
public interface Stretchable {
	/**
	 * Whether this widget expands to fill available space
	 */
	public boolean isStretchable();

	/**
	 * For composite widgets. returns the height of the tallest child
	 */
	public int getMaxChildHeight();	
}
