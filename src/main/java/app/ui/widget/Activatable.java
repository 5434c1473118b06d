package app.ui.widget;

/**
 * Marks a widget as interactive and capable of responding to user actions.
 */
public interface Activatable {
	/**
	 * Whether this component can be activated by the user.
	 */
	public boolean isActivatable();
	
	/**
	 * Whether this component is editable.
	 */
	public boolean isEditable();
}
