import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen vertical list of components with soft keys, used by the account and payment
 * screens. Input arrives as game actions (Key.getGameKey): 1 and 6 move the focus over the
 * focusable rows (labels are skipped, both ends wrap); 8 and the OK soft key activate the focused
 * row; the return soft key reports getReturnSoft(). On touch, the 50 px bottom corners are the
 * left and right soft keys, a tap focuses a row and a tap on the focused row activates it, and a
 * drag scrolls the list. A tip (showTip) blocks all input until endTip; a message (setMessage)
 * shows for a while, and the next key or tap only closes it.
 */
public class Browser {
	static final int COLOR_BACK = 0x101820;

	static final int COLOR_BAR = 0x2c3e50;

	static final int COLOR_TEXT = 0xffffff;

	static final int COLOR_LINE = 0x8090a0;

	static final int COLOR_FOCUS = 0xb7fe13;

	static final int COLOR_FIELD = 0x000000;

	/** Side of the bottom corner squares that act as soft keys on touch. */
	private static final int SOFT_SIZE = 50;

	private static final int MARGIN = 10;

	private static final int GAP = 6;

	private static final int MESSAGE_TIME = 2000;

	private MIDlet midlet;

	private int width;

	private int height;

	private BrowserListener listener;

	private boolean showTitle;

	private boolean swapSoftButton;

	private Vector comps = new Vector();

	/** Height of all rows with their gaps. */
	private int contentHeight;

	/** Index in comps of the focused row, -1 when no row can take the focus. */
	private int focusIndex = -1;

	/** How far the list is scrolled up, in pixels. */
	int scrollY;

	private int lastPointerY;

	private String okStr = "确定";

	private String returnStr = "返回";

	private BComponent returnSoft = new BButton("返回");

	private String message;

	private long messageEnd;

	private String tip;

	public Browser(MIDlet midlet, int width, int height) {
		this.midlet = midlet;
		this.width = width;
		this.height = height;
	}

	public void setBrowserListener(BrowserListener l) {
		listener = l;
	}

	/**
	 * Shows a title bar with the MIDlet's name above the list.
	 */
	public void setShowTitle(boolean b) {
		showTitle = b;
	}

	/**
	 * The vendor's footer link has no address in this project; nothing is drawn either way.
	 */
	public void setShowMoonicUrl(boolean b) {
	}

	/**
	 * true puts OK on the right soft key and return on the left.
	 */
	public void setSwapSoftButton(boolean b) {
		swapSoftButton = b;
	}

	public MIDlet getMIDlet() {
		return midlet;
	}

	/**
	 * Removes every row and resets the focus, the scroll and the message.
	 */
	public void clear() {
		comps.removeAllElements();
		contentHeight = 0;
		focusIndex = -1;
		scrollY = 0;
		message = null;
	}

	/**
	 * Appends c below the last row. The first focusable row added takes the focus.
	 */
	public void add(BComponent c) {
		c.browser = this;
		c.layout(width - MARGIN * 2);
		// Example: rows 20 and 30 px high sit at y 0 and 26, and contentHeight becomes 56.
		c.y = comps.isEmpty() ? 0 : contentHeight + GAP;
		contentHeight = c.y + c.height;
		comps.addElement(c);
		if (focusIndex < 0 && c.isFocusable()) {
			focusIndex = comps.size() - 1;
		}
	}

	/**
	 * Focuses the row at index; ignored when that row cannot take the focus.
	 */
	public void setFocusComp(int index) {
		if (index >= 0 && index < comps.size() && getComp(index).isFocusable()) {
			setFocus(index);
		}
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	/**
	 * Soft key labels; "" leaves that key without a label and without an action.
	 */
	public void setOkReturnStr(String ok, String ret) {
		okStr = ok;
		returnStr = ret;
	}

	/**
	 * The component the listener receives for the return soft key; the same object for the life
	 * of this browser.
	 */
	public BComponent getReturnSoft() {
		return returnSoft;
	}

	public void setMessage(String msg) {
		message = msg;
		messageEnd = System.currentTimeMillis() + MESSAGE_TIME;
	}

	public void showTip(String tip) {
		this.tip = tip;
	}

	public void endTip() {
		tip = null;
	}

	public void keyPressed(int gameAction) {
		// A key pressed while a message is still up only closes it; an expired message is cleared
		// and the key goes on.
		if (tip != null || closeMessage()) {
			return;
		}
		if (gameAction == Canvas.UP) {
			moveFocus(-1);
		} else if (gameAction == Canvas.DOWN) {
			moveFocus(1);
		} else if (gameAction == Canvas.FIRE) {
			activate();
		} else if (gameAction == Key.LEFT_SOFT) {
			softKey(!swapSoftButton);
		} else if (gameAction == Key.RIGHT_SOFT) {
			softKey(swapSoftButton);
		}
	}

	public void pointerPressed(int x, int y) {
		// Recorded even while a tip blocks input, so a drag after endTip starts from the last
		// touch.
		lastPointerY = y;
		if (tip != null || closeMessage()) {
			return;
		}
		// The corners are tested first, so a tap there acts as a soft key even where a list row
		// lies under it.
		if (y >= height - SOFT_SIZE && x < SOFT_SIZE) {
			keyPressed(Key.LEFT_SOFT);
			return;
		}
		if (y >= height - SOFT_SIZE && x >= width - SOFT_SIZE) {
			keyPressed(Key.RIGHT_SOFT);
			return;
		}
		int top = getViewTop();
		if (y < top || y >= top + getViewHeight()) {
			return;
		}
		// Screen y to list y: subtract the view top, add the scroll.
		int listY = y - top + scrollY;
		for (int i = 0; i < comps.size(); i++) {
			BComponent c = getComp(i);
			if (c.isFocusable() && listY >= c.y && listY < c.y + c.height) {
				if (i == focusIndex) {
					activate();
				} else {
					setFocus(i);
				}
				return;
			}
		}
	}

	public void pointerDragged(int x, int y) {
		if (tip != null) {
			return;
		}
		// Dragging down (y grows) scrolls toward the top; scrollTo clamps the result.
		scrollTo(scrollY - (y - lastPointerY));
		lastPointerY = y;
	}

	public void paint(Graphics g) {
		g.setFont(Tools.myFont);
		g.setClip(0, 0, width, height);
		g.setColor(COLOR_BACK);
		g.fillRect(0, 0, width, height);

		int top = getViewTop();
		int viewH = getViewHeight();
		g.setClip(0, top, width, viewH);
		// Network replies rebuild the list on their own thread, so paint works on a copy.
		BComponent[] rows;
		// Vector locks on itself, so adds from another thread wait until the size and the copy
		// agree.
		synchronized (comps) {
			rows = new BComponent[comps.size()];
			comps.copyInto(rows);
		}
		for (int i = 0; i < rows.length; i++) {
			BComponent c = rows[i];
			int cy = top + c.y - scrollY;
			// Only rows that overlap the view are painted.
			if (cy + c.height > top && cy < top + viewH) {
				c.paint(g, MARGIN, cy, width - MARGIN * 2, i == focusIndex);
			}
		}
		g.setClip(0, 0, width, height);
		if (contentHeight > viewH) {
			// The thumb is the view's share of the content, at least 10 px. Example: viewH 200 and
			// contentHeight 400 give barH 100, and scrollY 0..200 moves it down 0..100.
			int barH = Math.max(viewH * viewH / contentHeight, 10);
			// contentHeight > viewH here, so the divisor is positive.
			int barY = top + scrollY * (viewH - barH) / (contentHeight - viewH);
			g.setColor(COLOR_LINE);
			g.fillRect(width - 4, barY, 3, barH);
		}

		int barHeight = Tools.FONT_ROW_SPACE + 6;
		if (showTitle) {
			g.setColor(COLOR_BAR);
			g.fillRect(0, 0, width, barHeight);
			String name = midlet.getAppProperty("MIDlet-Name");
			if (name != null) {
				g.setColor(COLOR_TEXT);
				g.drawString(name, width / 2, 4, Graphics.HCENTER | Graphics.TOP);
			}
		}
		g.setColor(COLOR_BAR);
		g.fillRect(0, height - barHeight, width, barHeight);
		g.setColor(COLOR_TEXT);
		g.drawString(swapSoftButton ? returnStr : okStr, 4, height - 3, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(swapSoftButton ? okStr : returnStr, width - 4, height - 3, Graphics.RIGHT | Graphics.BOTTOM);

		if (tip != null) {
			// The dots grow every half second so a wait does not look frozen.
			StringBuffer sb = new StringBuffer(tip);
			// Zero to three dots, repeating every two seconds.
			for (long n = System.currentTimeMillis() / 500 % 4; n > 0; n--) {
				sb.append('.');
			}
			paintBox(g, sb.toString());
		} else if (message != null) {
			if (System.currentTimeMillis() < messageEnd) {
				paintBox(g, message);
			} else {
				// An expired message is dropped on the next paint.
				message = null;
			}
		}
	}

	private void paintBox(Graphics g, String text) {
		int boxW = width - 60;
		String[] rows = Tools.splitStr(text, null, boxW - 20);
		int rowCount = rows == null ? 0 : rows.length;
		int boxH = rowCount * Tools.FONT_ROW_SPACE + 20;
		int boxX = (width - boxW) / 2;
		int boxY = (height - boxH) / 2;
		g.setColor(COLOR_FIELD);
		g.fillRect(boxX, boxY, boxW, boxH);
		g.setColor(COLOR_FOCUS);
		g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
		g.setColor(COLOR_TEXT);
		for (int i = 0; i < rowCount; i++) {
			g.drawString(rows[i], width / 2, boxY + 10 + i * Tools.FONT_ROW_SPACE + 1, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Closes a message still on screen; true when there was one.
	 */
	private boolean closeMessage() {
		boolean shown = message != null && System.currentTimeMillis() < messageEnd;
		// Cleared in every case, so an expired message cannot come back.
		message = null;
		return shown;
	}

	private void softKey(boolean ok) {
		if (ok) {
			if (okStr.length() > 0) {
				activate();
			}
		} else if (returnStr.length() > 0 && listener != null) {
			listener.compBack(returnSoft);
		}
	}

	private void activate() {
		if (focusIndex >= 0 && listener != null) {
			listener.compBack(getComp(focusIndex));
		}
	}

	/**
	 * Moves the focus to the next focusable row in direction step, wrapping at both ends. A list
	 * without focusable rows scrolls by one text row instead.
	 */
	private void moveFocus(int step) {
		if (focusIndex < 0) {
			// No row can take the focus, so the keys scroll instead.
			scrollTo(scrollY + step * Tools.FONT_ROW_SPACE);
			return;
		}
		int n = comps.size();
		int i = focusIndex;
		do {
			// Adding n keeps the index non-negative for step -1. The loop ends because at worst it
			// comes back to the focused row, which is focusable.
			i = (i + step + n) % n;
		}
		while (!getComp(i).isFocusable());
		setFocus(i);
	}

	/**
	 * Focuses row index and scrolls it into view, together with the labels right above it when
	 * they fit.
	 */
	private void setFocus(int index) {
		focusIndex = index;
		BComponent c = getComp(index);
		int viewH = getViewHeight();
		int bottom = c.y + c.height;
		int top = c.y;
		// Labels above join only while the span from the topmost label to the row's bottom fits in
		// the view.
		for (int i = index - 1; i >= 0 && !getComp(i).isFocusable() && bottom - getComp(i).y <= viewH; i--) {
			top = getComp(i).y;
		}
		if (top < scrollY) {
			scrollTo(top);
		} else if (bottom > scrollY + viewH) {
			scrollTo(bottom - viewH);
		}
	}

	private void scrollTo(int y) {
		// The max with 0 comes last, so content shorter than the view stays at 0: contentHeight
		// 100 in a 200 px view gives 0, not -100.
		scrollY = Math.max(0, Math.min(y, contentHeight - getViewHeight()));
	}

	private int getViewTop() {
		return (showTitle ? Tools.FONT_ROW_SPACE + 6 : 0) + GAP;
	}

	private int getViewHeight() {
		// Screen height minus the bottom soft key bar, the gap and the view top.
		return height - (Tools.FONT_ROW_SPACE + 6) - GAP - getViewTop();
	}

	private BComponent getComp(int index) {
		return (BComponent) comps.elementAt(index);
	}
}
