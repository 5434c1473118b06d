package app.ui.widget;

import app.ui.TargetSlot;

/**
 * Marks a component as able to contain child widgets. Provides interface methods for accessing
 * children, managing selection, and dispatching events by target slot.
 */
public interface ChildContainer {
	/**
	 * Returns an array of all child widgets.
	 * @param deep - Whether to return children of child widgets as well.
	 * @return Array of child widgets.
	 */
	public Widget[] getChildren(boolean deep);
	
	/**
	 * Returns the currently selected child widget.
	 * @param deep - Whether this method should be recursively called to descend to the 
	 * deepest selected child.
	 * @return Selected child widget.
	 */
	public Widget getSelectedChild(boolean deep);
	
	/**
	 * Handles an event to be passed down the control hierarchy.
	 * @param data - Event to be processed by the selected component at this branch.
	 */
	public void handleCommand(int data);
	
	/**
	 * Delivers an event to a child widget's target slot.
	 * @param s - Target slot for delivery.
	 * @param data - Event to be processed by the slot.
	 */
	public void dispatchEvent(TargetSlot s, int data);
}
