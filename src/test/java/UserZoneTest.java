import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Issue 6: UserZone's login, register and edit screens, driven by keys and touch as a user. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserZoneTest extends GameHarness {
	private static UserZone uz;

	/**
	 * Written by the NetPay callback and polled by the loop below, so it is volatile to make the
	 * write visible across threads.
	 */
	private static volatile int result = -1;

	@BeforeClass
	public static void start() throws Exception {
		Menu menu = toMainMenu();
		Data.setModel(2);
		call(menu, "setMenu", byte.class, new Byte((byte) 2));
		// Model 2's menu leads to the ranking screen, and its lower-left corner opens the user
		// zone.
		tap(235, 250);
		for (int i = 0; i < 300 && !(field(menu, "menuUi") instanceof UIRanking); i++)
			sleep(30);
		tap(20, 300);
		uz = (UserZone) current(UserZone.class);
	}

	private static Object current(Class c) {
		// Waits up to about 9 s; it returns whatever is current even on a timeout, so a wrong
		// screen fails at the caller's cast.
		for (int i = 0; i < 300 && !c.isInstance(Main.disp.getCurrent()); i++)
			sleep(30);
		return Main.disp.getCurrent();
	}

	/** Activates the focused text field, types into its TextBox, OK, then focus down. */
	private static void type(String s) throws Exception {
		key(-5);
		TextBox box = (TextBox) current(TextBox.class);
		box.setString(s);
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Command ok = (Command) ((Vector) m.invoke(box)).elementAt(0); // BTextField adds 确定 first
		// Acts as if OK were pressed, then waits for the user zone to be current again before
		// moving focus.
		display().commandAction(ok, box);
		current(UserZone.class);
		key(-2);
	}

	private static int state() throws Exception {
		return ((Byte) field(uz, "state")).byteValue();
	}

	/** Waits for the text on the user zone's screen. */
	private static boolean showsZone(String s) {
		for (int i = 0; i < 100; i++) {
			// A new image each try, so only the strings of the current frame count.
			J2SEMutableImage img = new J2SEMutableImage(480, 320);
			final StringBuffer sb = new StringBuffer();
			java.awt.Graphics awt = img.getImage().getGraphics();
			awt.setClip(0, 0, 480, 320);
			uz.paint(new J2SEDisplayGraphics((java.awt.Graphics2D) awt, img) {
				public void drawString(String str, int x, int y, int anchor) {
					sb.append(str).append('\n');
				}
			});
			if (sb.toString().indexOf(s) >= 0)
				return true;
			// A message can appear only after a network reply, so the screen is redrawn up to 100
			// times, 50 ms apart.
			sleep(50);
		}
		return false;
	}

	/** A tap outside the rows: closes a message still showing. */
	private static void dismiss() {
		tap(240, 312);
	}

	/** Taps the row of a component: the first tap focuses it, a second activates it. */
	private static void tapRow(String name) throws Exception {
		BComponent c = (BComponent) field(uz, name);
		// The row's centre on screen: its y less the browser's scroll plus half its height, plus
		// 6.
		tap(240, 6 + c.y - ((Browser) field(uz, "browser")).scrollY + c.height / 2);
	}

	@Test
	public void t1LoginWithAnEmptyAccountAsksForIt() throws Exception {
		assertEquals(0, state());
		// Focus moves past the account field, leaving it empty.
		key(-2);
		type("secret1");
		key(-5);
		assertTrue(showsZone("请输入您的账号和密码"));
		assertEquals(0, state());
		dismiss();
	}

	@Test
	public void t2RegisterRefusesAShortPassword() throws Exception {
		tapRow("toRegButton");
		tapRow("toRegButton");
		assertEquals(1, state());
		type("kim");
		// Three characters is below the 6 to 15 the form requires.
		type("abc");
		type("Kim");
		type("13700000000");
		key(-5);
		assertTrue(showsZone("密码长度必须在6到15位之间"));
		assertEquals(1, state());
		// A refused registration leaves nobody logged in.
		assertFalse(NetCenter.checkLogin());
		dismiss();
		tap(460, 300);
		assertEquals(0, state());
	}

	@Test
	public void t3EditSavesTheNicknameOnTheServer() throws Exception {
		// Registers "lee" on the server first, then waits up to about 9 s for the reply.
		new NetPay() {
			public void callBack(int act, int state, String s) {
				result = state;
			}
		}.register("lee", "secret1", "13800000000", "Lee");
		for (int i = 0; i < 300 && result < 0; i++)
			sleep(30);
		type("lee");
		type("secret1");
		key(-5);
		assertTrue(showsZone("昵称：Lee"));
		key(-5);
		// State 3 is the edit form.
		assertEquals(3, state());
		type("Lou");
		tapRow("updButton");
		tapRow("updButton");
		assertTrue(showsZone("操作已成功"));
		// Index 2 of the user info holds the nickname.
		assertEquals("Lou", NetCenter.getUserInfo()[2]);
		dismiss();
		key(-2); // 切换账号: the login form, filled in; logging in again reads the server's profile
		key(-5);
		assertEquals(0, state());
		key(-2);
		key(-2);
		key(-5);
		assertTrue(showsZone("昵称：Lou"));
		tap(460, 300);
		assertSame(SceneCanvas.self, current(SceneCanvas.class));
	}
}
