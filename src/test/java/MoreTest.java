import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J16: the "more" link opens the configured address (none here) and the MIDlet exits. */
public class MoreTest extends GameHarness {
	@Test
	public void j16MoreLinkExitsTheGame() throws Exception {
		toMainMenu();
		assertNotNull(MIDletBridge.getMIDletContext(Main.self));
		tap(40, 30);
		sleep(500);
		assertNull(MIDletBridge.getMIDletContext(Main.self));
	}
}
