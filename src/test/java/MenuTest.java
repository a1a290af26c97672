/*
 * Runs main-menu tests in name order on one shared menu. The mode buttons only raise the
 * copy-protection message, so mode menus are entered by calling the private setMenu or by
 * installing a UI through reflection, as the menu itself would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J6, J7, J10, J13-J15 from the main menu. The mode buttons answer the copy-protection prompt;
 * the mode menus begin behind CopyRight.check, with what the menu calls after it passes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {
	private static Menu menu;

	@BeforeClass
	public static void start() throws Exception {
		menu = toMainMenu();
	}

	private static byte menuState() throws Exception {
		return ((Byte) field(menu, "menuState")).byteValue();
	}

	/** Opens a UI as the menu does for a locked mode with SMS on. */
	private static void openUi(UI ui) throws Exception {
		synchronized (SceneCanvas.self) {
			ui.setListener(menu);
			java.lang.reflect.Field f = Menu.class.getDeclaredField("menuUi");
			f.setAccessible(true);
			f.set(menu, ui);
			f = Menu.class.getDeclaredField("state");
			f.setAccessible(true);
			f.set(menu, new Byte((byte) 3));
		}
	}

	@Test
	public void j06StoryMenuReturnsToTheMainMenu() throws Exception {
		// The story button first shows the run-on-a-phone prompt; a tap closes it before
		// setMenu(1) opens the story menu, whose button at (375,250) returns menuState to 0.
		tap(95, 250);
		assertTrue(shows("请在手机上运行游戏！"));
		tap(240, 160);
		Data.setModel(0);
		call(menu, "setMenu", byte.class, new Byte((byte) 1));
		tap(375, 250);
		assertEquals(0, menuState());
	}

	@Test
	public void j07LockedExistAnswersUnpaid() throws Exception {
		assertFalse(Data.checkModelOpen(2));
		openUi(new UISms(UISms.Buy_OpenExist));
		key(-6);
		assertTrue(shows("购买失败"));
		assertFalse(Data.checkModelOpen(2));
		// An unpaid answer leaves the mode locked and the menu in state 2.
		assertEquals(2, ((Byte) field(menu, "state")).byteValue());
		tap(240, 160);
	}

	@Test
	public void j10LockedDriveBackedOutIsNotBought() throws Exception {
		assertFalse(Data.checkModelOpen(1));
		openUi(new UISms(UISms.Buy_OpenDrive));
		key(-7);
		assertTrue(shows("购买失败"));
		assertFalse(Data.checkModelOpen(1));
		tap(240, 160);
	}

	@Test
	public void j13SettingsStartAndStopTheMusic() throws Exception {
		java.lang.reflect.Field bgm = SceneCanvas.class.getDeclaredField("music");
		bgm.setAccessible(true);
		assertEquals("/music/cover.mid", field(bgm.get(null), "path"));
		boolean music = Data.musicSwitch;
		tap(440, 45);
		UISet set = (UISet) field(menu, "menuUi");
		// A tap at rectY + 5 flips musicSwitch and moves the player between STARTED (on) and
		// PREFETCHED (off), and the row's label shows the new setting.
		int y = ((Integer) field(set, "rectY")).intValue() + 5;
		tap(240, y);
		assertEquals(!music, Data.musicSwitch);
		Player player = (Player) field(bgm.get(null), "player");
		assertEquals(music ? Player.PREFETCHED : Player.STARTED, player.getState());
		assertTrue(screen().indexOf(music ? "关" : "开") >= 0);
		tap(240, y);
		assertEquals(music, Data.musicSwitch);
		assertEquals(music ? Player.STARTED : Player.PREFETCHED, player.getState());
		boolean sound = Data.soundSwitch;
		// -2 moves to the sound option and each -5 flips soundSwitch, so the second press restores
		// it.
		key(-2);
		key(-5);
		assertEquals(!sound, Data.soundSwitch);
		key(-5);
		tap(460, 300);
		assertEquals(0, menuState());
	}

	@Test
	public void j14HelpShowsATopic() throws Exception {
		tap(440, 100);
		UIHelp help = (UIHelp) field(menu, "menuUi");
		ScrollPan sp = (ScrollPan) field(help, "helpSp");
		tapRow(sp, 0);
		tapRow(sp, 0);
		assertTrue(shows("点击方向键移动"));
		tap(460, 300);
		tap(460, 300);
		assertEquals(0, menuState());
	}

	@Test
	public void j15AboutShowsTheTextAndVersion() throws Exception {
		tap(440, 155);
		assertTrue(shows("关于我们"));
		assertTrue(shows("1.0.0"));
		tap(460, 300);
		assertEquals(0, menuState());
	}
}
