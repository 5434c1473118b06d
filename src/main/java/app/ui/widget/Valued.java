package app.ui.widget;

/**
 * Provides a value-holding interface for components that display or edit an object value.
 */
public interface Valued {
	/**
	 * Returns the component's current value.
	 * @return - the object held or represented by this component.
	 */
	public Object getValue();
	
	/**
	 * Returns the component's kind.
	 * @return int kind constant.
	 */
	public int getFlags();
}
