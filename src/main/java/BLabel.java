import javax.microedition.lcdui.Graphics;

/**
 * Text that cannot take the focus, split at lineSeparator (null = no split) and wrapped to the list
 * width.
 */
public class BLabel extends BComponent {
	private String text;

	private String lineSeparator;

	private String[] rows;

	public BLabel(String text, String lineSeparator) {
		this.text = text;
		this.lineSeparator = lineSeparator;
	}

	void layout(int width) {
		// Split again on every layout, so a new width rewraps the text; null rows give height 0
		// and paint nothing.
		rows = Tools.splitStr(text, lineSeparator, width);
		height = rows == null ? 0 : rows.length * Tools.FONT_ROW_SPACE;
	}

	void paint(Graphics g, int x, int y, int width, boolean focused) {
		g.setColor(Browser.COLOR_TEXT);
		for (int i = 0; rows != null && i < rows.length; i++) {
			g.drawString(rows[i], x, y + i * Tools.FONT_ROW_SPACE + 1, Graphics.LEFT | Graphics.TOP);
		}
	}

	boolean isFocusable() {
		return false;
	}
}
