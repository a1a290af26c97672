/*
 * Draws a centred one-row button whose box is the text width plus 30 px, capped at the row width,
 * filled when focused and outlined otherwise.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A one-line button; when activated the browser passes it to its listener.
 */
public class BButton extends BComponent {
	private String text;

	public BButton(String text) {
		this.text = text;
	}

	void layout(int width) {
		height = Tools.FONT_ROW_SPACE + 8;
	}

	void paint(Graphics g, int x, int y, int width, boolean focused) {
		// For text 40 px wide in a 100 px row, w is 70 and left is x + 15.
		int w = Math.min(Tools.myFont.stringWidth(text) + 30, width);
		int left = x + (width - w) / 2;
		if (focused) {
			g.setColor(Browser.COLOR_FOCUS);
			g.fillRect(left, y, w, height);
			g.setColor(Browser.COLOR_BACK);
		} else {
			g.setColor(Browser.COLOR_LINE);
			g.drawRect(left, y, w - 1, height - 1);
			g.setColor(Browser.COLOR_TEXT);
		}
		g.drawString(text, x + width / 2, y + 5, Graphics.HCENTER | Graphics.TOP);
	}
}
