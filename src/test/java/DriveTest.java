/*
 * Plays drive mode and story drives through the harness. Tests run in name order and share state,
 * so t2 plays the tutorial of t1's drive and t3 crashes that same drive. Helpers poll private
 * fields by reflection, add sprites ahead of the car under the canvas lock, and work the crash
 * menu with keys -2 and -6.
 */
import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;

/** J11 Drive -> Start, J52 its tutorial, J51 crash menus (drive mode, story), J50 a story drive. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DriveTest extends GameHarness {
	private static Menu menu;

	private static DisplayAccess d;

	@BeforeClass
	public static void start() throws Exception {
		menu = toMainMenu();
		d = display();
	}

	private static int num(Object o, String name) throws Exception {
		return ((Number) field(o, name)).intValue();
	}

	/** Waits until a drive runs (state 2: after its loading and fade, drive touch set). */
	private static Drive drive() throws Exception {
		// Polls up to 300 times at 30 ms, then lets 3 more frames pass before returning the drive.
		for (int i = 0; i < 300 && (Drive.getIns() == null || num(Drive.getIns(), "state") != 2); i++)
			sleep(30);
		frames(3);
		return Drive.getIns();
	}

	/** Starts the story as the menu does behind CopyRight.check, then scene 1's world map drive event. */
	private static Game storyDrive() throws Exception {
		if (SceneCanvas.state != SceneCanvas.STATE_MENU)
			synchronized (SceneCanvas.self) {
				SceneCanvas.self.showMenu();
			}
		Game game = newGame(0);
		// Holds key -4 for about 20 frames at the event cell, waits for choice 1 to be selected,
		// and confirms it with -6.
		find(1072, 112);
		d.keyPressed(-4);
		frames(20);
		d.keyReleased(-4);
		for (int i = 0; i < 100 && num(game.gameUI, "chooseIndex") != 1; i++)
			sleep(30);
		key(-6);
		drive();
		return game;
	}

	private static Animate car() throws Exception {
		return (Animate) field(Drive.getIns(), "vehicle");
	}

	/** Puts sprites of a drive.txt kind right ahead of the car, as script 驾驶模式加入精灵 does. */
	private static Object ahead(int kind, int count) throws Exception {
		// Holding the canvas lock keeps the game loop from running while sprites are added; the
		// last spriteArr element is returned as the sprite to watch.
		synchronized (SceneCanvas.self) {
			for (int i = 0; i < count; i++)
				Drive.getIns().addScriptSprite(kind);
			Object[] all = (Object[]) field(Drive.getIns(), "spriteArr");
			return all[all.length - 1];
		}
	}

	/** Waits for the crash menu; true when it shows the entry. */
	private static boolean failMenu(String entry) throws Exception {
		for (int i = 0; i < 300 && num(Drive.getIns(), "state") != 5; i++)
			sleep(30);
		return shows(entry);
	}

	/** Moves the crash menu's selection to the entry and picks it (corner-L key). */
	private static void pick(String entry) throws Exception {
		// At most five -2 presses move the selection; if the entry is never reached, -6 still
		// picks whatever is selected.
		for (int i = 0; i < 5 && !((MyTools.SelectPan) field(Drive.getIns(), "diedSp")).getSelect().equals(entry); i++)
			key(-2);
		key(-6);
	}

	@Test
	public void t1j11DriveStartRunsTheDriveGame() throws Exception {
		Data.openModel((byte) 1);
		// Opens and selects mode 1 and calls setMenu(3) as the menu would after the copy check;
		// the tap then starts a drive in scene 4.
		Data.setModel(1);
		call(menu, "setMenu", byte.class, new Byte((byte) 3));
		tap(95, 250);
		assertNotNull(drive());
		assertEquals(4, num(SceneCanvas.self.game.scene, "curSceneNum"));
		assertTrue(shows("已行驶0米"));
	}

	@Test
	public void t2j52TutorialShowsAndHoldsInputUntilItEnds() throws Exception {
		assertTrue(shows("点击屏幕左右两侧转向，右下角切换高速。"));
		frames(5);
		// Holding -3 while the tutorial shows must leave the car at x 240 with no distance
		// covered; after the tap and once the auto-played event ends, the distance grows.
		d.keyPressed(-3);
		frames(10);
		d.keyReleased(-3);
		assertEquals(240, car().xPosition);
		assertEquals(0, num(Drive.getIns(), "alreadDriveDistance"));
		tap(240, 160);
		assertTrue(shows("撞上石块会损坏车辆"));
		for (int i = 0; i < 300 && SceneCanvas.self.game.eventManager.inEventAutoPlay; i++)
			sleep(30);
		frames(10);
		assertTrue(num(Drive.getIns(), "alreadDriveDistance") > 0);
	}

	@Test
	public void t3j51DriveModeCrashOffersUploadAndMenu() throws Exception {
		ahead(3, 1);
		assertTrue(failMenu("上传积分"));
		pick("上传积分");
		assertTrue(shows("确定上传吗？"));
		key(-6);
		assertTrue(shows("您尚未登录，是否马上登录？"));
		key(-7);
		pick("回主菜单");
		assertTrue(until(SceneCanvas.STATE_MENU));
	}

	@Test
	public void t4j50StoryDriveSteersBoostsCollectsAndArrives() throws Exception {
		Game game = storyDrive();
		Drive dr = Drive.getIns();
		d.pointerPressed(50, 160); // the left steering button
		frames(10);
		d.pointerReleased(50, 160);
		int x = car().xPosition;
		assertTrue(x < 240);
		// Key -4 moves the car back right of where the left button left it, and the tap in the
		// bottom-right corner raises the speed above 8.
		d.keyPressed(-4);
		frames(20);
		d.keyReleased(-4);
		assertTrue(car().xPosition > x);
		tap(460, 300);
		for (int i = 0; i < 100 && num(dr, "vehicleSpeed") <= 8; i++)
			frames(1);
		assertTrue(num(dr, "vehicleSpeed") > 8);

		// A kind-2 sprite counts as collected once its canHit turns false, and it adds at least 20
		// to teamMoney.
		int money = Data.teamMoney;
		Object pickup = ahead(2, 1);
		for (int i = 0; i < 100 && ((Boolean) field(pickup, "canHit")).booleanValue(); i++)
			frames(1);
		assertFalse(((Boolean) field(pickup, "canHit")).booleanValue());
		assertTrue(Data.teamMoney >= money + 20);

		for (int i = 0; i < 1000 && Drive.inDrive(); i++)
			frames(1);
		for (int i = 0; i < 300 && game.state != Game.STATE_GAMEING; i++)
			frames(1);
		assertEquals(2, num(game.scene, "curSceneNum"));
		assertEquals(480, Data.player.xPosition);
	}

	@Test
	public void t5j51StoryCrashRevivesOnlyWhenPaidAndOffersLoad() throws Exception {
		Game game = storyDrive();
		ahead(3, 5);
		assertTrue(failMenu("原地复活"));
		pick("原地复活");
		key(-6);
		assertTrue(shows("购买失败"));
		// The failed purchase leaves another screen current; once the canvas is back, taps close
		// pending messages so that the crash menu shows again.
		for (int i = 0; i < 100 && Main.disp.getCurrent() != SceneCanvas.self; i++)
			sleep(30);
		for (int i = 0; i < 20 && Message.inMsg(); i++)
			tap(240, 160);
		assertTrue(failMenu("读取存档"));
		pick("读取存档");
		assertTrue(game.gameUI instanceof UIRecord);
		// Backing out of the record screen leaves the game in the drive, with the drive back in
		// its crash-menu state 5.
		key(-7);
		assertEquals(Game.GAME_DRIVE, game.gameState);
		assertEquals(5, num(Drive.getIns(), "state"));
	}
}
