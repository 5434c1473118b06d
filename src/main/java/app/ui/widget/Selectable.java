package app.ui.widget;

/**
 * Provides selection management for containers with a concept of an active item.
 */
public interface Selectable {
	/**
	 * Sets the selected index in the panel.
	 * @param index The new index to select.
	 */
	public void setSelectedIndex(int index);
	
	/**
	 * Returns the currently selected index in the panel.
	 */
	public int getSelectedIndex();
	
	/**
	 * Attempts to select the previous item.
	 * @return true if the selection changed, false otherwise.
	 */
	public boolean selectPrevious();
	
	/**
	 * Attempts to select the next item.
	 * @return true if the selection changed, false otherwise.
	 */
	public boolean selectNext();
}
