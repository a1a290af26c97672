/*
 * Runs in name order against one game started in model 0, so each test begins from the walking
 * state the earlier ones return to. It drives the status and system menus with taps and device key
 * codes, and pauses and resumes through MIDletBridge. It ends with the return to the main menu and
 * a fresh game whose money and bag are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * J38 status menu, J42 system menu, J53 pause and resume, J54 back to the main menu, where a new
 * game starts with team.txt's money and bag again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemTest extends GameHarness {
	private static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = newGame(0);
	}

	@Test
	public void j38CornerLOpensTheStatusMenuAndCornerRClosesIt() {
		tap(20, 300);
		assertEquals(Game.GAME_UI, game.gameState);
		assertTrue(game.gameUI instanceof UIState);
		tap(460, 300);
		assertEquals(Game.GAME_WALK, game.gameState);
	}

	@Test
	public void j42SystemMenuShowsTheCredits() throws Exception {
		tap(20, 300);
		// Key -2 three times, then -5, reaches the system menu, whose pan is read through
		// reflection.
		for (int i = 0; i < 3; i++)
			key(-2);
		key(-5);
		UISys sys = (UISys) field(game.gameUI, "ui");
		ScrollPan pan = (ScrollPan) field(sys, "sysPan");
		// Steps down with key -2 until the selected item's name matches.
		while (!pan.getSelectItemName().equals("制作人员"))
			key(-2);
		key(-5);
		assertTrue(shows("制作人员"));
		// Three presses of key -7 back out to walking, as the following assertion checks.
		key(-7);
		key(-7);
		key(-7);
		assertEquals(Game.GAME_WALK, game.gameState);
	}

	@Test
	public void j53PausedGameWaitsForATouch() throws Exception {
		// pauseApp then startApp takes the app out and back; play resumes only after a touch.
		MIDletBridge.getMIDletAccess(Main.self).pauseApp();
		MIDletBridge.getMIDletAccess(Main.self).startApp();
		assertTrue(shows("触摸屏幕继续"));
		tap(240, 160);
		assertTrue(until(SceneCanvas.STATE_PLAY));
	}

	@Test
	public void j54SystemMenuReturnsToTheMainMenu() throws Exception {
		tap(20, 300);
		for (int i = 0; i < 3; i++)
			key(-2);
		key(-5);
		ScrollPan pan = (ScrollPan) field(field(game.gameUI, "ui"), "sysPan");
		while (!pan.getSelectItemName().equals("回主菜单"))
			key(-2);
		key(-5);
		assertTrue(shows("确定回主菜单吗？"));
		key(-6);
		assertTrue(until(SceneCanvas.STATE_MENU));
		// The checked values are the new game's starting money, number of equipment entries and
		// count of item 4.
		newGame(0);
		assertEquals(500, Data.teamMoney);
		assertEquals(3, Data.teamEquip.length);
		assertEquals(2, Item.getItemCount(4));
	}
}
