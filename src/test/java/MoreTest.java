/*
 * Checks that tapping the main menu's link area makes the MIDlet ask the device to open an address
 * and then exit. Every text the emulator shows is recorded through a message listener.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** J16: the "more" link asks the host to open the configured address and the MIDlet exits. */
public class MoreTest extends GameHarness {
	@Test
	public void j16MoreLinkOpensTheAddressAndExitsTheGame() throws Exception {
		final Vector shown = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				shown.addElement(text);
			}
		});
		toMainMenu();
		// A context exists before the tap, so its loss afterwards is what shows the MIDlet exited.
		assertNotNull(MIDletBridge.getMIDletContext(Main.self));
		tap(40, 30);
		// The half-second wait lets the platform request and the exit finish before the checks.
		sleep(500);
		assertNull(MIDletBridge.getMIDletContext(Main.self));
		assertTrue(shown.contains("MIDlet requests that the device handle the following URL: http://wap.portal.example/more"));
	}
}
