/*
 * Saves at a save point, then loads that save in game and again from the main menu. The tests run
 * in name order, each starting where the previous one ended. savedMoney keeps the money at save
 * time, and both loads must bring it back after the current money is changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J43 save at a save point, J44 load in game, J5 Story -> Load record from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest extends GameHarness {
	private static Game game;

	private static int savedMoney;

	@BeforeClass
	public static void start() throws Exception {
		game = newGame(0);
	}

	/** Opens the system menu's entry through the status menu, as the player does. */
	private static void openSystemEntry(String name) throws Exception {
		tap(20, 300);
		for (int i = 0; i < 3; i++)
			key(-2);
		key(-5);
		ScrollPan pan = (ScrollPan) field(field(game.gameUI, "ui"), "sysPan");
		// Steps down at most nine entries until the selected name matches.
		for (int i = 0; i < 9 && !pan.getSelectItemName().equals(name); i++)
			key(-2);
		key(-5);
	}

	@Test
	public void t1j43SavePointSavesTheGame() throws Exception {
		// The first story slot starts empty, so a non-empty title afterwards proves the save wrote
		// it.
		assertEquals("", Data.Story_Record_Title[0]);
		find(1232, 112);
		assertTrue(game.gameUI instanceof UIRecord);
		savedMoney = Data.teamMoney;
		// Five failing tasks are queued so the save is checked to complete alongside them.
		for (int i = 0; i < 5; i++)
			ThreadPool.getInstance().addTask(new ThreadTask() {
				public void exe() {
					throw new IllegalStateException("a task that fails");
				}
			});
		key(-5);
		// The save has finished once the record screen's prompt field is null.
		for (int i = 0; i < 100 && field(game.gameUI, "prompt") != null; i++)
			frames(1);
		assertFalse(Data.Story_Record_Title[0].equals(""));
		assertTrue(shows("存档已完成！"));
		for (int i = 0; i < 200 && Message.inMsg(); i++)
			frames(1);
		// A save that can't be written leaves the slot as it was and says so.
		byte[] slot = Data.readByteFromRms(Data.Story_Record_Name[0]);
		byte[] challenge = Data.challengeState;
		// Clearing challengeState makes this save attempt fail; it is restored right after.
		Data.challengeState = null;
		key(-5);
		for (int i = 0; i < 100 && field(game.gameUI, "prompt") != null; i++)
			frames(1);
		Data.challengeState = challenge;
		assertTrue(shows("存档失败！"));
		// The slot must hold exactly the bytes read before the failed attempt.
		assertArrayEquals(slot, Data.readByteFromRms(Data.Story_Record_Name[0]));
		for (int i = 0; i < 200 && Message.inMsg(); i++)
			frames(1);
		key(-7);
		assertEquals(Game.GAME_WALK, game.gameState);
	}

	@Test
	public void t2j44LoadInGameRestoresTheSave() throws Exception {
		Data.teamMoney = savedMoney + 777;
		openSystemEntry("读取记录");
		key(-5);
		// The load replaces the Game object, so this waits for a new one that has reached the
		// playing state.
		for (int i = 0; i < 300 && (SceneCanvas.self.game == game || SceneCanvas.self.game.state != Game.STATE_GAMEING); i++)
			frames(1);
		game = SceneCanvas.self.game;
		assertEquals(savedMoney, Data.teamMoney);
	}

	@Test
	public void t3j05StoryMenuLoadsARecord() throws Exception {
		openSystemEntry("回主菜单");
		key(-6);
		Menu menu = enterMenu();
		// Money is zeroed so only the load can bring back the saved amount.
		Data.teamMoney = 0;
		Data.setModel(0);
		call(menu, "setMenu", byte.class, new Byte((byte) 1));
		tap(235, 250);
		UIRecord record = (UIRecord) field(menu, "menuUi");
		// Taps 5 pixels inside the first record item, whose position comes from private fields.
		int x = ((Integer) field(record, "itemX")).intValue() + 5;
		int y = ((Integer) field(record, "itemY")).intValue() + 5;
		tap(x, y);
		assertTrue(until(SceneCanvas.STATE_PLAY));
		assertEquals(savedMoney, Data.teamMoney);
	}
}
