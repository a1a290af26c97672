/*
 * Checks Key's mapping. getGameKey turns digits 2, 8, 4, 6 and 5 into actions 1, 6, 2, 5 and 8,
 * while getGameAction with false passes them through unchanged. Device codes -1 to -7 map the same
 * in both.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyTest {
	@BeforeClass
	public static void device() {
		// readKeyConfig goes through Tools, whose font fields need MicroEmulator's device
		if (org.microemu.device.DeviceFactory.getDevice() == null)
			org.microemu.app.Headless.main(new String[0]);
	}

	@Test
	public void digitsAreDirectionsInGameButStayRawForInput() {
		int[] keys = { '2', '8', '4', '6', '5' };
		int[] actions = { 1, 6, 2, 5, 8 };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(actions[i], Key.getGameKey(keys[i]));
			assertEquals(keys[i], Key.getGameAction(keys[i], false));
		}
		// A digit outside the five directional ones, and '*', come back as their own codes.
		assertEquals('1', Key.getGameKey('1'));
		assertEquals('*', Key.getGameKey('*'));
	}

	@Test
	public void deviceKeysMapTheSameInBothModes() {
		int[] keys = { -1, -2, -3, -4, -5, -6, -7 };
		int[] actions = { 1, 6, 2, 5, 8, Key.LEFT_SOFT, Key.RIGHT_SOFT };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(actions[i], Key.getGameKey(keys[i]));
			assertEquals(actions[i], Key.getGameAction(keys[i], false));
		}
	}

	@Test
	public void missingKeyFileKeepsDefaults() {
		// With no key file, the soft keys stay -6 and -7.
		Key.readKeyConfig("/data/none.txt");
		assertEquals(-6, Key.LEFT_SOFT);
		assertEquals(-7, Key.RIGHT_SOFT);
		assertEquals(1, Key.getGameKey(-1));
	}
}
