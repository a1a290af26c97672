/*
 * Runs the start-up sequence in name order over one booted game, so each test continues from the
 * state the previous one left: the logos, the music prompt, then the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.meteoroid.core.MeteoroidActivity;

/** J1-J3: launch and logos, the music prompt, the menu's loading and its first touch. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpTest extends GameHarness {
	@BeforeClass
	public static void start() throws Exception {
		boot();
	}

	@Test
	public void j01LaunchShowsTheLogosThenTheMusicPrompt() {
		// Right after boot the canvas is in its logo state, with one display time per logo.
		assertEquals(SceneCanvas.STATE_LOGO, SceneCanvas.state);
		assertEquals(SmsConfig.logos.length, SmsConfig.logoTime.length);
		assertTrue(until(SceneCanvas.STATE_MUSIC));
	}

	@Test
	public void j02MusicPromptYesSetsHalfVolumeAndOpensTheMenu() {
		// Tapping (20,300) answers the prompt; the checks expect music on at 50 percent volume.
		tap(20, 300);
		assertTrue(until(SceneCanvas.STATE_MENU));
		assertTrue(Data.musicSwitch);
		assertEquals(50, MeteoroidActivity.self.getVolumePercent());
	}

	@Test
	public void j03MenuLoadsThenATouchEntersTheMainMenu() throws Exception {
		Menu menu = SceneCanvas.self.menu;
		// Polls up to 1000 times, 30 ms apart, for the menu's private state, read by reflection,
		// to leave 0.
		for (int i = 0; i < 1000 && ((Byte) field(menu, "state")).byteValue() == 0; i++)
			sleep(30);
		assertEquals(1, ((Byte) field(menu, "state")).byteValue());
		assertTrue(Menu.readedData);
		tap(240, 160);
		assertEquals(2, ((Byte) field(menu, "state")).byteValue());
	}
}
