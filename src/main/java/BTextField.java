import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text entry. Activation only reaches the listener, which calls input() to edit the
 * text in a TextBox; type 1 is a password, edited masked and painted as '*'.
 */
public class BTextField extends BComponent implements CommandListener {
	private static final byte TYPE_PASSWORD = 1;

	/** Longest text the TextBox takes, unless the current text is longer. */
	private static final int MAX_SIZE = 32;

	private byte type;

	private String text;

	private String title;

	private TextBox textBox;

	/** The TextBox's OK command (package access for the tests). */
	Command okCommand;

	private Displayable previous;

	public BTextField(byte type, String text, String title) {
		this.type = type;
		this.text = text == null ? "" : text;
		this.title = title;
	}

	/**
	 * Shows a TextBox on the MIDlet's display. OK stores its text, back drops it; both return to
	 * the screen that was showing.
	 */
	public void input() {
		Display display = Display.getDisplay(browser.getMIDlet());
		// Remembered so that either command returns to it.
		previous = display.getCurrent();
		// A TextBox rejects initial text longer than its maximum size, so the maximum is at least
		// the text's length.
		textBox = new TextBox(title, text, Math.max(MAX_SIZE, text.length()), type == TYPE_PASSWORD ? TextField.ANY | TextField.PASSWORD : TextField.ANY);
		okCommand = new Command("确定", Command.OK, 1);
		textBox.addCommand(okCommand);
		textBox.addCommand(new Command("返回", Command.BACK, 1));
		textBox.setCommandListener(this);
		display.setCurrent(textBox);
	}

	public void commandAction(Command c, Displayable d) {
		// Compared by identity. The back command is not kept, so any command but okCommand
		// discards the edit.
		if (c == okCommand) {
			text = textBox.getString();
		}
		// The next input builds a new TextBox.
		textBox = null;
		Display.getDisplay(browser.getMIDlet()).setCurrent(previous);
	}

	/**
	 * The text, never null.
	 */
	public String getString() {
		return text;
	}

	/**
	 * The text as painted: one '*' per character for a password.
	 */
	String getShownText() {
		if (type != TYPE_PASSWORD) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	void layout(int width) {
		height = Tools.FONT_ROW_SPACE + 8;
	}

	void paint(Graphics g, int x, int y, int width, boolean focused) {
		g.setColor(Browser.COLOR_FIELD);
		g.fillRect(x, y, width, height);
		g.setColor(focused ? Browser.COLOR_FOCUS : Browser.COLOR_LINE);
		g.drawRect(x, y, width - 1, height - 1);
		if (focused) {
			g.drawRect(x + 1, y + 1, width - 3, height - 3);
		}
		// Long text is cut at the box edge.
		int clipX = g.getClipX();
		// clipRect only narrows the clip, so the old clip is saved and restored for the rows
		// painted after this one.
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x + 4, y, width - 8, height);
		g.setColor(Browser.COLOR_TEXT);
		g.drawString(getShownText(), x + 4, y + 5, Graphics.LEFT | Graphics.TOP);
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
