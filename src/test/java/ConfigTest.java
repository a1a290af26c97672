import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigTest {
	@BeforeClass
	public static void device() {
		// readPhoneConfig goes through Tools, whose font fields need MicroEmulator's device
		if (org.microemu.device.DeviceFactory.getDevice() == null)
			org.microemu.app.Headless.main(new String[0]);
	}

	@After
	public void reset() {
		// Reading the shipped file leaves screenSize set, so clearing it keeps the missing-file
		// test's null check independent of test order.
		Config.screenSize = null;
	}

	@Test
	public void missingFileKeepsDefaults() {
		Config.readPhoneConfig("/data/none.txt");
		assertTrue(Config.alphaFill && Config.outline && !Config.debug);
		assertEquals(3, Config.rmsCount);
		assertEquals("game", Config.rmsName[0]);
		assertNull(Config.screenSize);
	}

	@Test
	public void shippedFileSetsTheLandscapeScreen() {
		Config.readPhoneConfig("/data/config.txt");
		assertArrayEquals(new short[] { 480, 320 }, Config.screenSize);
		assertEquals("game", Config.rmsName[0]);
		assertFalse(Config.debug);
	}

	@Test
	public void copyCheckFailsOffThePhoneWhateverTheConfig() {
		Config.readPhoneConfig("/data/config.txt");
		assertFalse(CopyRight.check());
	}
}
