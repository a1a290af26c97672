/**
 * Receives the actions of a Browser: the activated component, or the browser's return soft key
 * (comp == browser.getReturnSoft()).
 */
public interface BrowserListener {
	/**
	 * Compare comp by identity with getReturnSoft() to tell a back press from a selection.
	 */
	void compBack(BComponent comp);
}
