/*
 * Walks the game's screens on one shared game in name order: equipment, items and tasks through
 * the status menu, and shops, remoulding, challenges and the world map through places reached with
 * find. Tests before the arena return the game to walking, so each starts from the scene. The
 * challenge test moves to scene 2, and the map test starts a new game before each of its two
 * trips.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J39 equipment, J40 items, J41 task list, J46 shop, J47 remould, J48 challenges, J49 world map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest extends GameHarness {
	private static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = newGame(0);
	}

	/** Opens row `row` of the status menu (corner-L). */
	private static void state(int row) {
		tap(20, 300);
		for (int i = 0; i < row; i++)
			key(-2);
		key(-5);
	}

	private static int scene() throws Exception {
		return ((Number) field(game.scene, "curSceneNum")).intValue();
	}

	@Test
	public void t1j39EquipPutsAwayAndSwitchesWeapons() throws Exception {
		state(0);
		Weapon worn = Data.player.getUseEquipWeapon();
		// The starting weapon is number 1; the next key puts it away and weapon 3 becomes the one
		// in use.
		assertEquals(1, worn.number);
		key(-6);
		assertEquals(Weapon.STATE_NOEQUIP, worn.state);
		assertEquals(3, Data.player.getUseEquipWeapon().number);
		key(-4);
		key(-6);
		assertEquals(2, Data.player.getUseEquipWeapon().number);
		key(-7);
		key(-7);
		assertEquals(Game.GAME_WALK, game.gameState);
	}

	@Test
	public void t2j40ItemShortcutUseAndDrop() throws Exception {
		state(1);
		// Clearing the shortcut first means number 4 afterwards proves the three selects set it.
		Data.player.setShortcutItemNum(0);
		int kits = Item.getItemCount(4);
		key(-5);
		key(-5);
		key(-5);
		assertEquals(4, Data.player.getShortcutItemNum());
		idle();
		// data[0] is the maximum and data[1] the current hp; setting it 60 below leaves room for
		// the kit's 50.
		int hp = Data.player.data[1] = Data.player.data[0] - 60;
		key(-5);
		key(-2);
		key(-5);
		assertEquals(kits - 1, Item.getItemCount(4));
		assertEquals(hp + 50, Data.player.data[1]);
		idle();
		key(-5);
		key(-2);
		key(-2);
		key(-5);
		// The drop path leaves no kits at all, not just one fewer.
		assertEquals(0, Item.getItemCount(4));
		key(-7);
		key(-7);
		assertEquals(Game.GAME_WALK, game.gameState);
	}

	@Test
	public void t3j41TaskListShowsTheAcceptedTask() throws Exception {
		// Finding at this place adds a task, which the task list then shows.
		find(1392, 112);
		assertTrue(shows("有任务加入！"));
		idle();
		state(2);
		key(-2);
		assertTrue(shows("寻找幸存者"));
		key(-7);
		key(-7);
		assertEquals(Game.GAME_WALK, game.gameState);
	}

	@Test
	public void t4j46ShopsSellAnItemAndAWeapon() throws Exception {
		find(272, 112);
		assertTrue(game.gameUI instanceof UIShop);
		int money = Data.teamMoney;
		int kits = Item.getItemCount(4);
		key(-5);
		assertTrue(shows("单价"));
		key(-5);
		// The kit costs 55 and adds one to the stock.
		assertEquals(money - 55, Data.teamMoney);
		assertEquals(kits + 1, Item.getItemCount(4));
		assertTrue(shows("获得 急救包x1"));
		tap(240, 160);
		key(-7);
		find(432, 112);
		assertTrue(game.gameUI instanceof UIShop);
		money = Data.teamMoney;
		key(-5);
		frames(20);
		key(-5);
		// The weapon costs 200 and must then be in the team's equipment.
		assertEquals(money - 200, Data.teamMoney);
		assertTrue(Weapon.checkHaveEquipByNum(Data.teamEquip, 4));
		for (int i = 0; i < 200 && Message.inMsg(); i++)
			tap(240, 160);
		key(-7);
		assertEquals(Game.GAME_WALK, game.gameState);
	}

	@Test
	public void t5j47RemouldRaisesTheLevelForItsCost() throws Exception {
		find(592, 112);
		assertTrue(game.gameUI instanceof UIRemould);
		Weapon w = Data.teamEquip[0];
		int money = Data.teamMoney;
		int atk = w.atk;
		key(-5);
		assertTrue(shows("确定改造吗？"));
		key(-6);
		// The first remould level costs 100 and adds 2 attack.
		assertEquals(1, w.remLv);
		assertEquals(money - 100, Data.teamMoney);
		assertEquals(atk + 2, w.atk);
		idle();
		key(-7);
		assertEquals(Game.GAME_WALK, game.gameState);
	}

	@Test
	public void t6j48ChallengeListStartsTheArena() throws Exception {
		find(752, 112);
		assertTrue(shows("竞技场"));
		key(-2);
		key(-5);
		// Waits up to 500 frames for the game to be playing again in scene 2.
		for (int i = 0; i < 500 && (game.state != Game.STATE_GAMEING || scene() != 2); i++)
			frames(1);
		assertEquals(2, scene());
		assertEquals(2, UIChallenge.curChallengeNum);
	}

	/** Holds right on the world map until the cross reaches uimap 2, then picks it. */
	private static void pickUimap2() throws Exception {
		UIMap map = (UIMap) game.gameUI;
		display().keyPressed(-4);
		// Right is held, polling every 5 ms, until the cross passes x 150; after release, the
		// choice index must reach 1 before the pick.
		for (int i = 0; i < 200 && ((Integer) field(map, "lineX")).intValue() < 150; i++)
			sleep(5);
		display().keyReleased(-4);
		for (int i = 0; i < 200 && ((Byte) field(map, "chooseIndex")).byteValue() != 1; i++)
			frames(1);
		key(-5);
	}

	@Test
	public void t7j49WorldMapFliesAndDrives() throws Exception {
		// Each trip starts a fresh game; the first place leads into scene 2 and the second into
		// driving.
		game = newGame(0);
		find(912, 112);
		pickUimap2();
		for (int i = 0; i < 500 && (game.state != Game.STATE_GAMEING || scene() != 2); i++)
			frames(1);
		assertEquals(2, scene());
		game = newGame(0);
		find(1072, 112);
		pickUimap2();
		for (int i = 0; i < 500 && game.gameState != Game.GAME_DRIVE; i++)
			frames(1);
		assertEquals(Game.GAME_DRIVE, game.gameState);
	}
}
