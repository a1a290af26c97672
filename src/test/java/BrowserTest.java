/*
 * Checks Browser's focus, tap, soft-key, tip, message, scrolling and password-input rules on a
 * list of label, button, label, password field and button, so only indexes 1, 3 and 4 can take
 * focus. Each test gets a fresh 480x320 Browser whose listener logs every compBack argument into
 * calls. The tests then assert on that log and on getFocusIndex. Headless is booted only when no
 * MicroEmulator device exists yet.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Focus and soft-key rules of Browser. Needs a MicroEmulator device (fonts, Display): boots the
 * Headless host with its launcher MIDlet when none is running yet.
 */
public class BrowserTest {
	private static MIDlet midlet;

	private Browser browser;

	private Vector calls;

	private BLabel label;

	private BButton first;

	private BTextField field;

	private BButton last;

	@BeforeClass
	public static void boot() {
		if (DeviceFactory.getDevice() == null) {
			Headless.main(new String[0]);
		}
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	@Before
	public void setUp() {
		calls = new Vector();
		// The soft-key taps at (5,315) and (475,315) fall in the bottom corners of this size.
		browser = new Browser(midlet, 480, 320);
		browser.setBrowserListener(new BrowserListener() {
			public void compBack(BComponent comp) {
				calls.addElement(comp);
			}
		});
		label = new BLabel("label", null);
		first = new BButton("first");
		field = new BTextField((byte) 1, "abc", "pw");
		last = new BButton("last");
		browser.add(label);
		browser.add(first);
		browser.add(new BLabel("between", null));
		browser.add(field);
		browser.add(last);
	}

	@Test(timeout = 5000)
	public void keysMoveFocusOverLabelsAndWrap() {
		// Action 6 (KeyTest maps it from key -2 and digit 8) goes from 1 to 3 past the label, then
		// to 4, then wraps to 1; action 1 wraps 1 back to 4; action 8 activates the focused row.
		assertEquals(1, browser.getFocusIndex());
		browser.keyPressed(6);
		assertEquals(3, browser.getFocusIndex());
		browser.keyPressed(6);
		browser.keyPressed(6);
		assertEquals(1, browser.getFocusIndex());
		browser.keyPressed(1);
		assertEquals(4, browser.getFocusIndex());
		browser.keyPressed(8);
		assertEquals(1, calls.size());
		assertSame(last, calls.elementAt(0));
	}

	@Test
	public void tapFocusesThenActivatesFocusedRow() {
		int y = 6 + field.y + 2;
		// The first tap only focuses the row, a tap on a label does nothing, and a tap on the
		// already focused row activates it.
		browser.pointerPressed(240, y);
		assertEquals(3, browser.getFocusIndex());
		assertTrue(calls.isEmpty());
		browser.pointerPressed(240, 6 + label.y + 2);
		assertTrue(calls.isEmpty());
		browser.pointerPressed(240, y);
		assertEquals(1, calls.size());
		assertSame(field, calls.elementAt(0));
	}

	@Test
	public void softKeysAndSwap() {
		browser.keyPressed(Key.LEFT_SOFT);
		browser.keyPressed(Key.RIGHT_SOFT);
		browser.pointerPressed(5, 315);
		browser.pointerPressed(475, 315);
		browser.setSwapSoftButton(true);
		browser.keyPressed(Key.LEFT_SOFT);
		browser.keyPressed(Key.RIGHT_SOFT);
		browser.setOkReturnStr("", "返回");
		browser.keyPressed(Key.RIGHT_SOFT);
		BComponent ret = browser.getReturnSoft();
		// Seven inputs give six entries: after the swap the two keys trade sides, and once the ok
		// text is empty the right key, now the ok side, adds nothing.
		Object[] expected = { first, ret, first, ret, ret, first };
		assertArrayEquals(expected, calls.toArray());
	}

	@Test
	public void tipBlocksInputUntilEnded() {
		browser.showTip("wait");
		browser.keyPressed(6);
		browser.keyPressed(8);
		browser.keyPressed(Key.RIGHT_SOFT);
		browser.pointerPressed(240, 6 + field.y + 2);
		browser.pointerPressed(475, 315);
		assertEquals(1, browser.getFocusIndex());
		assertTrue(calls.isEmpty());
		browser.endTip();
		browser.keyPressed(8);
		assertSame(first, calls.elementAt(0));
	}

	@Test
	public void messageTakesOnlyTheNextKey() {
		browser.setMessage("error");
		// The message takes the first key; only the second press reaches the focused button.
		browser.keyPressed(8);
		assertTrue(calls.isEmpty());
		browser.keyPressed(8);
		assertEquals(1, calls.size());
	}

	@Test
	public void clearResetsFocusAndLabelsCannotBeFocused() {
		// Index 2 is a label, so focus stays at 1; after clear nothing is focused (-1) and action
		// 8 activates nothing.
		browser.setFocusComp(2);
		assertEquals(1, browser.getFocusIndex());
		browser.setFocusComp(4);
		browser.clear();
		assertEquals(-1, browser.getFocusIndex());
		browser.keyPressed(8);
		assertTrue(calls.isEmpty());
		browser.add(new BLabel("x", null));
		browser.add(first);
		assertEquals(1, browser.getFocusIndex());
	}

	@Test
	public void dragScrollsWithinTheList() {
		for (int i = 0; i < 20; i++) {
			browser.add(new BButton("b" + i));
		}
		// Scrolling follows the finger: 50 px up gives 50, dragging below the press point clamps
		// at 0, and a huge drag clamps at the maximum; setFocusComp(1) goes back to 0, and
		// wrapping to the last row goes back to the maximum.
		browser.pointerPressed(240, 200);
		browser.pointerDragged(240, 150);
		assertEquals(50, browser.scrollY);
		browser.pointerDragged(240, 250);
		assertEquals(0, browser.scrollY);
		browser.pointerDragged(240, -5000);
		int max = browser.scrollY;
		assertTrue(max > 0 && max < 5000);
		browser.setFocusComp(1);
		assertEquals(0, browser.scrollY);
		browser.keyPressed(1);
		assertEquals(max, browser.scrollY);
	}

	@Test
	public void passwordFieldIsMaskedAndInputReturnsToPreviousScreen() {
		assertEquals("***", field.getShownText());
		Display display = Display.getDisplay(midlet);
		Object before = display.getCurrent();
		TextBox box = openInput(display);
		assertEquals(TextField.PASSWORD, box.getConstraints() & TextField.PASSWORD);
		box.setString("secret");
		// BACK keeps abc and drops the typed text, okCommand commits it, and both return to the
		// screen shown before.
		field.commandAction(new Command("返回", Command.BACK, 1), box);
		assertEquals("abc", field.getString());
		assertSame(before, current(display, false));
		box = openInput(display);
		box.setString("secret");
		field.commandAction(field.okCommand, box);
		assertEquals("secret", field.getString());
		assertSame(before, current(display, false));
	}

	private TextBox openInput(Display display) {
		field.input();
		return (TextBox) current(display, true);
	}

	/** MicroEmulator switches screens on its event thread: waits up to 2 s for the switch. */
	private static Object current(Display display, boolean textBox) {
		// Comparing the instanceof result with textBox lets one loop wait for a TextBox either to
		// appear or to leave; on timeout it returns whatever is current, so the caller's cast or
		// assertion fails.
		for (int i = 0; i < 100 && display.getCurrent() instanceof TextBox != textBox; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		return display.getCurrent();
	}
}
