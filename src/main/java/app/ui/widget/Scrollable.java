package app.ui.widget;

/**
 * Provides paged scrolling support for content scrolled in discrete page units.
 */
public interface Scrollable {
	/**
	 * Returns the scroll height for the panel.
	 * @param deep Whether to return the full height rather than the height
	 * left visible by scrolling.
	 */
	public int getScrollHeight(boolean deep);
	
	/**
	 * Returns the number of pages this object can scroll.
	 */
	public int getPageCount();
	
	/**
	 * Resets scrolling to the top.
	 */
	public void resetScroll();
	
	/**
	 * Scrolls down by one page.
	 */
	public boolean scrollDown();
	
	/**
	 * Scrolls up by one page.
	 */
	public boolean scrollUp();
}
