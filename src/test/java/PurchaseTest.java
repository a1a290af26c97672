import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.jar.Attributes;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J45 and issue 7: a purchase goes to the pay screen and, with the billing stand-ins, ends
 * "购买失败" granting nothing; a paid answer (the test's own call) grants what UISms.saveBuyInfo does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest extends GameHarness {
	private static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = newGame(0);
	}

	@After
	public void unpaid() throws Exception {
		SmsService.testPaid = false;
		jad().remove(new Attributes.Name("usecoin"));
		jad().remove(new Attributes.Name("useldys"));
	}

	/** The JAD properties MIDlet.getAppProperty reads, changed for this test JVM only. */
	private static Attributes jad() throws Exception {
		java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("jad");
		f.setAccessible(true);
		return ((java.util.jar.Manifest) f.get(org.microemu.MIDletBridge.getMicroEmulator())).getMainAttributes();
	}

	private static Object current() {
		return Display.getDisplay(Main.self).getCurrent();
	}

	/** Opens a UI in the game as its scripts do ("打开界面 4", "发送 n"). */
	private static void open(UI ui) throws Exception {
		synchronized (SceneCanvas.self) {
			game.openGameUI(ui);
		}
	}

	/** Confirms the note: the pay screen is shown and shows the payment choice. */
	private static void toChoice() throws Exception {
		key(-6);
		key(-6);
		for (int i = 0; i < 100 && !(current() instanceof PayCanvas); i++)
			sleep(30);
		assertTrue(current() instanceof PayCanvas);
	}

	/** The game is back, showing the result, running (not paused); closes the UIs to the scene. */
	private static void back(String result) throws Exception {
		assertTrue(shows(result));
		for (int i = 0; i < 100 && current() != SceneCanvas.self; i++)
			sleep(30);
		frames(5);
		assertEquals(SceneCanvas.STATE_PLAY, SceneCanvas.state);
		assertFalse("game left paused", SceneCanvas.self.isPause);
		for (int i = 0; i < 50 && Message.inMsg(); i++)
			tap(240, 160);
		for (int i = 0; i < 3 && game.gameState == Game.GAME_UI; i++)
			key(-7);
		assertEquals(Game.GAME_WALK, game.gameState);
	}

	@Test
	public void t1j45MoneyFromTheStateMenuAnswersUnpaid() throws Exception {
		int money = Data.teamMoney;
		key(-6);
		for (int i = 0; i < 4; i++)
			key(-2);
		key(-5);
		assertTrue(shows("购买金钱"));
		key(-6);
		assertTrue(shows("购买信息"));
		key(-6);
		back("购买失败");
		assertEquals(money, Data.teamMoney);
	}

	@Test
	public void t2CoinChoiceAnswersUnpaid() throws Exception {
		jad().putValue("usecoin", "true");
		int money = Data.teamMoney;
		open(new UISms());
		toChoice();
		key(-2);
		key(-5);
		back("购买失败");
		assertEquals(money, Data.teamMoney);
	}

	@Test
	public void t3LdysChoiceGetsAnOrderThenIsRefused() throws Exception {
		jad().putValue("useldys", "true");
		open(new UISms(UISms.Buy_OpenExist));
		toChoice();
		key(-5);
		Object ldys = field(field(field(current(), "server"), "payCenter"), "ldysService");
		for (int i = 0; i < 200 && ((Byte) field(ldys, "state")).byteValue() != 5; i++)
			sleep(30);
		assertEquals(5, ((Byte) field(ldys, "state")).byteValue());
		key(-7);
		back("购买失败");
		assertFalse(Data.checkModelOpen(2));
	}

	/** Opens the note for a code as script "发送" does and buys it paid. */
	private static void buyPaid(int code, String note) throws Exception {
		Game.inScriptUI = true;
		open(new UISms((byte) code));
		SmsService.testPaid = true;
		key(-6);
		back(note);
	}

	@Test
	public void t4PaidMoneyAndCopyRightAddTheirMoney() throws Exception {
		int money = Data.teamMoney;
		SmsService.testPaid = true;
		open(new UISms());
		key(-6);
		key(-6);
		back("获得20000金钱");
		assertEquals(money + 20000, Data.teamMoney);
		buyPaid(UISms.Buy_CopyRight, "激活成功");
		assertEquals(money + 23000, Data.teamMoney);
		assertTrue(Tools.intArrContain(UISms.AlreadyBuy, UISms.Buy_CopyRight));
	}

	@Test
	public void t5PaidUnlocksOpenTheirModes() throws Exception {
		buyPaid(UISms.Buy_OpenExist, "开启成功");
		assertTrue(Data.checkModelOpen(2));
		buyPaid(UISms.Buy_OpenDrive, "开启成功");
		assertTrue(Data.checkModelOpen(1));
		buyPaid(UISms.Buy_OpenRecom, "开启成功");
		assertTrue(Data.openDN[GameData.getIndexByByte(GameData.Diff_Num, 4)]);
	}

	/** Kills the player and buys 原地复活 from the death menu, paid. */
	private static void reliveFromDeath(String note) throws Exception {
		kill(game);
		key(-6);
		SmsService.testPaid = true;
		key(-6);
		back(note);
		assertEquals(Data.player.data[0], Data.player.data[1]);
	}

	@Test
	public void t6PaidStoryReliveRevivesWithItems() throws Exception {
		int money = Data.teamMoney;
		int kits = Item.getItemCount(4);
		int bullets = Item.getItemCount(5);
		reliveFromDeath("复活成功");
		assertEquals(money + 1000, Data.teamMoney);
		assertEquals(kits + 1, Item.getItemCount(4));
		assertEquals(bullets + 100, Item.getItemCount(5));
	}

	@Test
	public void t7PaidChallengeReliveCountsTheRelive() throws Exception {
		game = newGame(2);
		int money = Data.teamMoney;
		reliveFromDeath("复活成功");
		assertEquals(money, Data.teamMoney);
		assertTrue(UploadData.getUploadScoreData().indexOf("relive=1\r\n") >= 0);
	}
}
