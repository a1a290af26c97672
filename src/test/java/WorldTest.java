/*
 * Plays through one game started in model 0, with the tests run in name order. Each test places
 * the player with at, drives input with device key codes, taps and held keys, then waits in
 * bounded frame loops before asserting. The tests share game state such as money, mechanism
 * states, enemies and the current scene, and the later ones change the scene, so their order
 * matters. Helpers change sprites from the test thread while holding SceneCanvas.self's lock, then
 * let a few frames pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J25-J33: scene change, boxes, mechanisms, turret, pick-ups, tasks, assault, battles, aim mode. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends GameHarness {
	/**
	 * Set once before all tests and shared by every test.
	 */
	private static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = newGame(0);
	}

	/** Holds a device key for n frames. */
	private static void hold(int code, int n) {
		// Pressed for n frames; the three frames after the release let it take effect before the
		// next step.
		display().keyPressed(code);
		frames(n);
		display().keyReleased(code);
		frames(3);
	}

	/** Puts the player at a map point facing dir (0 down, 1 up, 2 left, 3 right). */
	private static void at(int x, int y, int dir) {
		// Position and facing change together under the canvas lock, then three frames let the
		// game react.
		synchronized (SceneCanvas.self) {
			Data.player.setPosition(x, y);
			Data.player.changeDirect(dir);
		}
		frames(3);
	}

	/** Closes info messages with taps until none is showing. */
	private static void closeMsgs() {
		// At most 20 taps, five frames apart, so a message that never closes still ends the loop.
		for (int i = 0; i < 20 && Message.inMsg(); i++) {
			tap(240, 160);
			frames(5);
		}
	}

	private static Enemy enemy(int number) {
		// Linear search of the shared enemy list by number; null if no enemy has that number.
		Vector v = Enemy.enemyVc;
		for (int i = 0; i < v.size(); i++)
			if (((Enemy) v.elementAt(i)).number == number)
				return (Enemy) v.elementAt(i);
		return null;
	}

	@Test
	public void t1j29WalkingOverTheStartDropsPicksThemUp() {
		int money = Data.teamMoney;
		int items = Item.getItemCount(4);
		at(240, 200, 3);
		// Holds key -4 in 5-frame steps, at most 20 times, until money changes; exactly 50 more is
		// expected.
		for (int i = 0; i < 20 && Data.teamMoney == money; i++)
			hold(-4, 5);
		assertEquals(money + 50, Data.teamMoney);
		for (int i = 0; i < 40 && Item.getItemCount(4) == items; i++)
			hold(-3, 5);
		assertEquals(items + 1, Item.getItemCount(4));
	}

	private static Box box(int number) throws Exception {
		for (int i = 0; i < Game.boxArr.length; i++)
			if (((Short) field(Game.boxArr[i], "number")).shortValue() == number)
				return Game.boxArr[i];
		return null;
	}

	@Test
	public void t2j26FindPushesABoxAndShotsBreakOne() throws Exception {
		Box push = box(11);
		int x = push.xPosition;
		at(560, 452, 3);
		// Key 51 facing box 11 sets Box.inMove; a second press clears it.
		key(51);
		assertTrue(Box.inMove);
		hold(-4, 10);
		assertTrue(push.xPosition > x);
		key(51);
		assertFalse(Box.inMove);
		Box brk = box(12);
		int money = Data.teamMoney;
		int items = Item.getItemCount(4);
		at(680, 452, 3);
		// Key -5 is held repeatedly until box 12 shows its open animation.
		for (int i = 0; i < 20 && !brk.checkBoxState(Box.Ani_Open); i++)
			hold(-5, 5);
		assertTrue(brk.checkBoxState(Box.Ani_Open));
		at(700, 446, 3);
		// The loop runs until both money and the count of item 4 have changed: 30 money and one
		// item are expected.
		for (int i = 0; i < 30 && (Data.teamMoney == money || Item.getItemCount(4) == items); i++)
			hold(-4, 3);
		assertEquals(money + 30, Data.teamMoney);
		assertEquals(items + 1, Item.getItemCount(4));
		// a second hit while box 13 opens drops its money no second time
		Box more = box(13);
		// Two direct hits on box 13 under the lock. GG sprites within 8 pixels of (1112,448) are
		// then counted, and exactly one is expected.
		synchronized (SceneCanvas.self) {
			Box.checkBoxBeatk(more, more.getBlock(Box.Block_BeAtk));
			Box.checkBoxBeatk(more, more.getBlock(Box.Block_BeAtk));
		}
		frames(10);
		int drops = 0;
		for (int i = 0; i < Game.spriteLayer.sprites.length; i++) {
			MyLayer l = Game.spriteLayer.sprites[i];
			if (l instanceof GG && Math.abs(l.xPosition - 1112) <= 8 && Math.abs(l.yPosition - 448) <= 8)
				drops++;
		}
		assertEquals(1, drops);
	}

	private static int mechState(int number) {
		// Maps a mechanism number to its index in Mech_Num and reads that index's state from Data.
		return Data.mechState[GameData.getIndexByShort(Mech.Mech_Num, (short) number)];
	}

	private static void type(String code) {
		// Each character is sent as its own key code, then -5 confirms.
		for (int i = 0; i < code.length(); i++)
			key(code.charAt(i));
		key(-5);
	}

	@Test
	public void t3j27KeypadOpensThePadAndItsGateOnlyForTheRightCode() {
		at(912, 468, 1);
		key(51);
		assertEquals(Game.GAME_INPUTPASSWORD, game.gameState);
		// A wrong code shows the error but keeps the input state, and mechanism 12 stays 0.
		type("1111");
		assertTrue(shows("密码错误！"));
		for (int i = 0; i < 200 && Message.inMsg(); i++)
			frames(1);
		assertEquals(Game.GAME_INPUTPASSWORD, game.gameState);
		assertEquals(0, mechState(12));
		// The right code sets 12, then 13, to 1.
		type("1234");
		assertTrue(shows("密码正确"));
		closeMsgs();
		for (int i = 0; i < 100 && mechState(13) != 1; i++)
			frames(1);
		assertEquals(1, mechState(12));
		assertEquals(1, mechState(13));
	}

	@Test
	public void t4j28TurretShootsTheNearPlayerAndShotsDestroyIt() throws Exception {
		Mechine turret = Game.mechineArr[0];
		int hp = Data.player.data[MyPlayer.Data_CurHp];
		java.lang.reflect.Field f = Ammo.class.getDeclaredField("ammoVc");
		f.setAccessible(true);
		Vector shots = new Vector();
		at(1712, 700, 1);
		// one attack (its firing frame) fires one bullet
		for (int i = 0, end = 100; i < end; i++) {
			// ammoVc is a private static field read by reflection; toArray snapshots it each
			// frame.
			Object[] a = ((Vector) f.get(null)).toArray();
			for (int k = 0; k < a.length; k++)
				if (!shots.contains(a[k])) {
					shots.addElement(a[k]);
					end = Math.min(end, i + 20);
				}
			frames(1);
		}
		assertEquals(1, shots.size());
		for (int i = 0; i < 100 && Data.player.data[MyPlayer.Data_CurHp] == hp; i++)
			frames(1);
		assertTrue(Data.player.data[MyPlayer.Data_CurHp] < hp);
		// Fires with -5 until the turret's hp reaches 0. The 70 frames that follow must leave the
		// player's hp unchanged.
		for (int i = 0; i < 40 && turret.hp > 0; i++)
			hold(-5, 5);
		assertEquals(0, turret.hp);
		assertEquals(Mechine.Act_Died, turret.getAct());
		hp = Data.player.data[MyPlayer.Data_CurHp];
		frames(70);
		assertEquals(hp, Data.player.data[MyPlayer.Data_CurHp]);
	}

	@Test
	public void t5j30TaskIsAcceptedThenFinishedWithItsAward() {
		// Index of task 11 in Task_Num, used to read its state.
		int task = GameData.getIndexByShort(Task.Task_Num, (short) 11);
		at(1552, 112, 1);
		key(51);
		assertTrue(shows("还没有接到任务。"));
		closeMsgs();
		at(1392, 112, 1);
		key(51);
		assertTrue(shows("有任务加入！"));
		assertEquals("寻找幸存者", Data.doTasks[0].name);
		// Accepting the task already leaves it in STATE_FINISH, so the next talk ends it with 200
		// money.
		assertEquals(Task.STATE_FINISH, Data.taskState[task]);
		for (int i = 0; i < 200 && Message.inMsg(); i++)
			frames(1);
		int money = Data.teamMoney;
		at(1552, 112, 1);
		key(51);
		assertTrue(shows("完成"));
		closeMsgs();
		assertEquals(Task.STATE_END, Data.taskState[task]);
		assertEquals(money + 200, Data.teamMoney);
	}

	private static int aim(String name) throws Exception {
		// The private Short fields of AimModel's instance are read by reflection.
		return ((Short) field(AimModel.getIns(), name)).shortValue();
	}

	/** Puts an enemy's be-hit box centre on a screen point. */
	private static void onScreen(Enemy e, int sx, int sy) {
		synchronized (SceneCanvas.self) {
			// Block 2 is taken as the be-hit box. Subtracting the screen position of map point 0
			// turns (sx,sy) into map coordinates, and the enemy is then shifted by the gap between
			// that point and the box centre.
			short[] b = e.getBlock(2);
			int wx = sx - Scene.mapPosToScreenPosX(0), wy = sy - Scene.mapPosToScreenPosY(0);
			e.setPosition(e.xPosition + wx - (b[0] + b[2] / 2), e.yPosition + wy - (b[1] + b[3] / 2));
		}
	}

	@Test
	public void t6j33AimModeShootsOnlyTheEnemyUnderTheCrossHair() throws Exception {
		at(1232, 752, 1);
		key(51);
		assertEquals(Game.GAME_AIMMODEL, game.gameState);
		int x = aim("aimX"), y = aim("aimY");
		// Key -4, then -1, moves the cross-hair right and up, as the checks show.
		key(-4);
		key(-1);
		assertTrue(aim("aimX") > x);
		assertTrue(aim("aimY") < y);
		Enemy hit = (Enemy) Enemy.enemyVc.elementAt(0), miss = (Enemy) Enemy.enemyVc.elementAt(1);
		int hx = hit.xPosition, hy = hit.yPosition, mx = miss.xPosition, my = miss.yPosition;
		// The enemy to hit is centred on the cross-hair, and the other is 100 pixels to its left.
		onScreen(hit, aim("aimX"), aim("aimY"));
		onScreen(miss, aim("aimX") - 100, aim("aimY"));
		int hitHp = hit.hp, missHp = miss.hp;
		key(-5);
		assertEquals(Game.GAME_WALK, game.gameState);
		// Expected damage is the weapon's attack minus the enemy's defence, applied once.
		assertEquals(hitHp - (Data.player.getAtkWeapon().atk - hit.getDef()), hit.hp);
		assertEquals(missHp, miss.hp);
		assertTrue(shows("瞄准结束"));
		for (int i = 0; i < 200 && Message.inMsg(); i++)
			frames(1);
		// Original positions are restored so later tests see the enemies where they were.
		synchronized (SceneCanvas.self) {
			hit.setPosition(hx, hy);
			miss.setPosition(mx, my);
		}
	}

	/** Waits until the scene has changed to the given number and is playing again. */
	private static void sceneIs(int num) {
		// Waits up to 600 frames for both the scene number and the playing state, then 10 more
		// frames before asserting.
		for (int i = 0; i < 600 && (game.scene.getCurSceneNum() != num || game.state != Game.STATE_GAMEING); i++)
			frames(1);
		frames(10);
		assertEquals(num, game.scene.getCurSceneNum());
		assertEquals(Game.STATE_GAMEING, game.state);
	}

	@Test
	public void t7j32ScriptBattleStopsAtHalfHpAndMustLoseTimerChangesTheScene() {
		at(912, 752, 0);
		key(51);
		Enemy e = enemy(3);
		assertTrue(Game.inScriptBattle);
		// Attacks in 10-frame holds until the script battle ends, which leaves the enemy at
		// exactly maxHp / 2 in integer division.
		for (int i = 0; i < 60 && Game.inScriptBattle; i++)
			hold(-5, 10);
		assertFalse(Game.inScriptBattle);
		assertEquals(e.maxHp / 2, e.hp);
		assertTrue(shows("壮汉被打倒了！"));
		closeMsgs();
		at(1072, 752, 0);
		key(51);
		assertTrue(Game.inMustLoseBattle);
		assertTrue(enemy(4) != null);
		long t0 = System.currentTimeMillis();
		// Parking the player far away lets the must-lose timer run; at least 9.5 seconds must
		// pass. Scene 1 then follows, with the player at (1072,592) and enemy 4 gone.
		at(1700, 200, 0);
		for (int i = 0; i < 600 && Game.inMustLoseBattle; i++)
			frames(1);
		assertTrue(System.currentTimeMillis() - t0 >= 9500);
		sceneIs(1);
		assertEquals(1072, Data.player.xPosition);
		assertEquals(592, Data.player.yPosition);
		assertTrue(Data.player.data[MyPlayer.Data_CurHp] > 0);
		assertTrue(enemy(4) == null);
	}

	@Test
	public void t8j25WalkingIntoTheSceneExitsChangesTheScene() {
		at(1800, 1000, 3);
		// Holding -4 from (1800,1000) enters scene 2 at x 96; holding -3 returns to scene 1 at x
		// 1760.
		hold(-4, 30);
		sceneIs(2);
		assertEquals(96, Data.player.xPosition);
		hold(-3, 30);
		sceneIs(1);
		assertEquals(1760, Data.player.xPosition);
	}

	@Test
	public void t9j31EnemiesReachingTheProtectedPlaceShowTheFailScreen() {
		// with no enemy left, an assault whose spawn area is "0" ends after its one empty wave
		int a = GameData.getIndexByByte(GameData.EnAtk_Num, 2);
		short[] pos = GameData.EnAtk_Pos[a];
		// The spawn area is swapped for {0} only for this run, then restored, so the later assault
		// uses the data's own area.
		GameData.EnAtk_Pos[a] = new short[] { 0 };
		synchronized (SceneCanvas.self) {
			for (int i = 0; i < Enemy.enemyVc.size(); i++)
				((Enemy) Enemy.enemyVc.elementAt(i)).beAtk(30000, 0, 0, 0, 1, null);
			EnAtk.startEnAtk((byte) 2);
		}
		for (int i = 0; i < 200 && EnAtk.inEnAtk(); i++)
			frames(1);
		GameData.EnAtk_Pos[a] = pos;
		assertFalse(EnAtk.inEnAtk());
		at(752, 752, 1);
		key(51);
		assertTrue(EnAtk.inEnAtk());
		at(240, 200, 0);
		// Up to 1000 frames for enemies to reach the protected place, with the player parked at
		// (240,200).
		for (int i = 0; i < 1000 && game.gameState != Game.GAME_ENATKFAIL; i++)
			frames(1);
		assertEquals(Game.GAME_ENATKFAIL, game.gameState);
		assertTrue(shows("任务失败！"));
		closeMsgs();
		assertTrue(shows("回主菜单"));
	}
}
