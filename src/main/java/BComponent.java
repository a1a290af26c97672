import javax.microedition.lcdui.Graphics;

/**
 * A row of a Browser's vertical list. Browser.add sets the back reference, lays the row out to the
 * list width and places it below the previous row. Components are compared by identity.
 */
public abstract class BComponent {
	/** The browser this component was added to. */
	Browser browser;

	/** Top of the row in list coordinates (0 = top of the list, before scrolling). */
	int y;

	/** Height of the row, set by layout. */
	int height;

	/**
	 * Sets height for the given row width in pixels.
	 */
	abstract void layout(int width);

	/**
	 * Paints the row with its top left corner at x, y.
	 */
	abstract void paint(Graphics g, int x, int y, int width, boolean focused);

	/**
	 * Whether the row can take the focus and be activated.
	 */
	boolean isFocusable() {
		// Labels return false. Browser skips such rows when moving the focus and ignores taps on
		// them, so they are never focused.
		return true;
	}
}
