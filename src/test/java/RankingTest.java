/*
 * Exercises the ranking screens and score upload from the main menu against the emulator's HTTP
 * server. The static result and msg fields carry callback answers from network threads to the test
 * thread, which polls them, with -1 meaning no answer yet. Tests run in name order and share the
 * menu opened in start and the accounts they register.
 */
import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * J9, J12 and NetCenter's upload rules, over real HTTP to the server stand-in (the emulator's
 * proxy). Accounts and scores are seeded through the game's own NetPay and NetCenter.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest extends GameHarness {
	private static Menu menu;

	/**
	 * volatile because callbacks set it on another thread while waitResult polls it.
	 */
	private static volatile int result;

	private static volatile String msg;

	@BeforeClass
	public static void start() throws Exception {
		menu = toMainMenu();
	}

	/** Registers user (password secret1) through NetPay and stores it as NetCenter's login. */
	private static void account(String user, String nick) {
		// Reset before the request so waitResult waits for this answer and not an older one.
		result = -1;
		new NetPay() {
			public void callBack(int act, int state, String s) {
				result = state;
			}
		}.register(user, "secret1", "13800000000", nick);
		waitResult();
		assertEquals(0, result);
		// The login is stored only after the server accepted the account, so later uploads run as
		// this user.
		NetCenter.setUserInfo(user, "secret1", nick, "13800000000");
	}

	/** NetCenter.uploadScore with a listener that keeps the result and message. */
	private static int upload(int type, int score) {
		result = -1;
		synchronized (SceneCanvas.self) {
			NetCenter.getInstance().uploadScore(type, score, "data:\r\ndataEnd\r\n", new NetLinstener() {
				public void netCallBack(byte action, byte r, String s) {
					msg = s;
					// An answer for any other action is recorded as 99 instead of its result code.
					result = action == ACTION_UPLOAD_SCORE ? r : 99;
				}
			});
		}
		waitResult();
		return result;
	}

	private static void waitResult() {
		// Polls every 30 ms, about nine seconds in all; on timeout the caller still sees -1.
		for (int i = 0; i < 300 && result < 0; i++)
			sleep(30);
	}

	private static Object current(Class c) {
		// Returns the current screen after the wait even if it is not a c, so a caller's cast
		// fails on timeout.
		for (int i = 0; i < 300 && !c.isInstance(Main.disp.getCurrent()); i++)
			sleep(30);
		return Main.disp.getCurrent();
	}

	/** Opens the focused text field, types text, picks 确定, then moves the focus down. */
	private static void type(String text) throws Exception {
		key(-5);
		TextBox box = (TextBox) current(TextBox.class);
		box.setString(text);
		// getCommands is not public, so it is called reflectively to find the confirm command by
		// label.
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector cmds = (Vector) m.invoke(box);
		for (int i = 0; i < cmds.size(); i++)
			if (((Command) cmds.elementAt(i)).getLabel().equals("确定"))
				display().commandAction((Command) cmds.elementAt(i), box);
		// Waits for the user zone to return before moving the focus to the next field.
		current(UserZone.class);
		key(-2);
	}

	/** The text the user zone draws. */
	private static String text(UserZone uz) {
		// Paints into an off-screen image with a graphics object whose drawString only records the
		// string, one per line.
		J2SEMutableImage img = new J2SEMutableImage(480, 320);
		final StringBuffer sb = new StringBuffer();
		Graphics2D awt = (Graphics2D) img.getImage().getGraphics();
		awt.setClip(0, 0, 480, 320);
		uz.paint(new J2SEDisplayGraphics(awt, img) {
			public void drawString(String str, int x, int y, int anchor) {
				sb.append(str).append('\n');
			}
		});
		return sb.toString();
	}

	private static UIRanking openRanking(int model, int menuType) throws Exception {
		Data.setModel(model);
		call(menu, "setMenu", byte.class, new Byte((byte) menuType));
		tap(235, 250);
		for (int i = 0; i < 300 && !(field(menu, "menuUi") instanceof UIRanking); i++)
			sleep(30);
		return (UIRanking) field(menu, "menuUi");
	}

	@Test
	public void j09ExistRankingThenRegisterFillsTheProfile() throws Exception {
		account("sam", "Seedy");
		assertEquals(NetLinstener.RESULT_SUCCESS, upload(1, 300));
		// Logging out first leaves the profile empty, so the register flow below is what fills it.
		NetCenter.setUserInfo("", "", "", "");
		assertNotNull(openRanking(2, 2));
		assertTrue(shows("Seedy"));
		assertTrue(shows("300"));

		tap(20, 300);
		UserZone uz = (UserZone) current(UserZone.class);
		key(-2);
		key(-2);
		key(-2);
		key(-5);
		// The four values go into the fields from the top down; afterwards, the drawn nickname and
		// stored user name are checked.
		type("zoe");
		type("secret9");
		type("Zed");
		type("13900000000");
		key(-5);
		// Waits for user zone state 2 before reading the drawn profile.
		for (int i = 0; i < 300 && ((Byte) field(uz, "state")).byteValue() != 2; i++)
			sleep(30);
		assertTrue(text(uz).indexOf("昵称：Zed") >= 0);
		assertEquals("zoe", NetCenter.getUserInfo()[0]);

		// The first tap leaves the user zone for the canvas, which shows the new user has no
		// uploaded score; the second returns to menu state 2.
		tap(460, 300);
		assertSame(SceneCanvas.self, current(SceneCanvas.class));
		assertTrue(shows("你还未上传过积分"));
		tap(460, 300);
		assertEquals(2, ((Byte) field(menu, "menuState")).byteValue());
	}

	@Test
	public void j12DriveRankingShowsDriveScores() throws Exception {
		account("dan", "Dash");
		assertEquals(NetLinstener.RESULT_SUCCESS, upload(2, 450));
		assertNotNull(openRanking(1, 3));
		assertTrue(shows("Dash"));
		// Only this mode's scores are listed, so the nickname from the other mode's upload must be
		// absent.
		assertTrue(screen().indexOf("Seedy") < 0);
		tap(460, 300);
		assertEquals(3, ((Byte) field(menu, "menuState")).byteValue());
	}

	@Test
	public void ownRankAbove127ShowsInTheSelfRow() throws Exception {
		NetCenter.setUserInfo("amy", "secret1", "Amy", "13800000000");
		UIRanking ui = openRanking(2, 2);
		synchronized (SceneCanvas.self) {
			// A hand-made success answer with an empty list and rank 200 checks that a rank above
			// 127 shows in the own row.
			ui.netCallBack(NetLinstener.ACTION_QUERY_RANKING, NetLinstener.RESULT_SUCCESS, "rank:\r\nrankEnd\r\nyourRank=200\r\nyourScore=5\r\n");
		}
		assertTrue(shows("200"));
		tap(460, 300);
	}

	@Test
	public void uploadRefusedWithoutLoginPhoneOrScore() throws Exception {
		NetCenter.setUserInfo("", "", "", "");
		// Each missing piece gives its own result: no login, then no phone, then a zero score
		// refused with a message.
		assertEquals(NetLinstener.RESULT_NOLOGIN, upload(1, 100));
		NetCenter.setUserInfo("amy", "secret1", "Amy", "");
		assertEquals(NetLinstener.RESULT_NOPHONE, upload(1, 100));
		NetCenter.setUserInfo("amy", "secret1", "Amy", "13800000000");
		assertEquals(NetLinstener.RESULT_FIAL, upload(1, 0));
		assertEquals("当前挑战积分为0，无法上传", msg);
	}

	@Test
	public void uploadStoresOnlyAHigherScore() throws Exception {
		account("bea", "Bea");
		assertEquals(NetLinstener.RESULT_SUCCESS, upload(1, 200));
		// An equal score is not higher, so it is refused.
		assertEquals(NetLinstener.RESULT_FIAL, upload(1, 200));
		assertEquals("当前挑战积分200，未高于您之前的最高积分200，无法上传", msg);
	}
}
