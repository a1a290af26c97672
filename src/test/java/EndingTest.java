/*
 * Plays the story's ending events in name order on one shared game: the death menu, the ending,
 * three unlock events and a download event. story() reuses the game only while it is walking in
 * scene 1, and otherwise starts a new one. Pass and unlock flags are cleared and then reloaded
 * with Data.loadHandData, which proves they were saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J34 death menu (unpaid relive, load, menu), J35 ending, J36 unlocks, J37 download verification. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest extends GameHarness {
	private static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = newGame(0);
	}

	/** Unless the story is walking in scene 1, starts it again as the menu does. */
	private static void story() throws Exception {
		if (SceneCanvas.state == SceneCanvas.STATE_PLAY && SceneCanvas.self.game == game && game.gameState == Game.GAME_WALK
				&& ((Number) field(game.scene, "curSceneNum")).intValue() == 1)
			return;
		game = newGame(0);
	}

	@Test
	public void t1j34DeathMenuReliveUnpaidThenLoadThenMenu() throws Exception {
		story();
		kill(game);
		// On the death menu the first entry asks to buy, and a second -6 answers unpaid; once the
		// canvas is back, a tap closes the message and the hero is still dead.
		assertTrue(shows("读取存档"));
		key(-6);
		assertTrue(shows("购买信息"));
		key(-6);
		assertTrue(shows("购买失败"));
		for (int i = 0; i < 100 && Main.disp.getCurrent() != SceneCanvas.self; i++)
			frames(1);
		tap(240, 160);
		assertEquals(Game.GAME_DIED, game.gameState);
		assertTrue(Data.player.data[1] <= 0);
		// -2 then -6 picks the load entry, which -7 leaves without reviving the hero; the entry
		// after it returns to the menu.
		key(-2);
		key(-6);
		assertTrue(game.gameUI instanceof UIRecord);
		key(-7);
		assertEquals(Game.GAME_DIED, game.gameState);
		key(-2);
		key(-6);
		assertTrue(until(SceneCanvas.STATE_MENU));
	}

	@Test
	public void t2j35EndingPassesTheStoryAndSavesIt() throws Exception {
		story();
		assertFalse(Data.checkPassStory());
		find(1712, 112);
		assertTrue(shows("离开这里，结束游戏吗？"));
		key(-6);
		assertTrue(until(SceneCanvas.STATE_MENU));
		assertTrue(Data.checkPassStory());
		Arrays.fill(Data.passStory, false);
		Data.loadHandData();
		assertTrue(Data.passStory[0]);
	}

	@Test
	public void t3j36UnlockModesDifficultyAndBadge() throws Exception {
		story();
		// Position of the byte 2 within Diff_Num, used as the hard flag's index in openDN.
		int hard = GameData.getIndexByByte(GameData.Diff_Num, 2);
		assertFalse(Data.checkModelOpen(1) || Data.checkModelOpen(2) || Data.openDN[hard] || Data.allBadge[0]);
		find(112, 272);
		assertTrue(shows("生存模式与驾驶模式已开启"));
		// idle waits for each unlock message to close before the next event cell is used.
		idle();
		find(272, 272);
		assertTrue(shows("困难难度已解锁"));
		idle();
		find(432, 272);
		assertTrue(shows("集齐了全部勋章"));
		idle();
		Arrays.fill(Data.Model_State, false);
		Arrays.fill(Data.openDN, false);
		Arrays.fill(Data.allBadge, false);
		Data.loadHandData();
		assertTrue(Data.checkModelOpen(1) && Data.checkModelOpen(2));
		assertTrue(Data.openDN[hard]);
		assertTrue(Data.allBadge[0]);
	}

	@Test
	public void t4j37DownloadFailsWithRetryAndTheSceneNeedsTheFile() throws Exception {
		story();
		find(592, 272);
		for (int i = 0; i < 100 && !(Main.disp.getCurrent() instanceof Form); i++)
			frames(1);
		Form form = (Form) Main.disp.getCurrent();
		((TextField) form.get(0)).setString("13800000000");
		// The form's commands are read through Displayable's declared getCommands by reflection,
		// and the 确定 command is fired through the display as a press would fire it.
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector cmds = (Vector) m.invoke(form);
		for (int i = 0; i < cmds.size(); i++)
			if (((Command) cmds.elementAt(i)).getLabel().equals("确定"))
				display().commandAction((Command) cmds.elementAt(i), form);
		assertTrue(shows("文件下载失败，是否重试？"));
		// Declining the retry with -7 closes the message and leaves no downloaded file; the event
		// at (912,272) then sends the game back to the menu with its message.
		key(-7);
		assertFalse(Message.inMsg());
		assertNull(NetCenter.loadDownloadFile());

		find(912, 272);
		assertTrue(until(SceneCanvas.STATE_MENU));
		assertTrue(shows("请使用正版游戏"));
	}
}
