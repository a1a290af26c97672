import java.awt.Graphics2D;
import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test harness: starts the game (Main) in MicroEmulator's Headless host with the system class
 * loader and RMS in memory, as the host does, with the game server stand-in as its HTTP proxy.
 * The game's own loop paints; touches and keys go through the host's event queue.
 */
public abstract class GameHarness {
	protected static int serverPort;

	protected static void boot() throws Exception {
		// Boots once per JVM; later test classes reuse the running game.
		if (Main.self != null)
			return;
		// Port 0 lets the system pick a free port; the proxy properties send the game's HTTP
		// through it.
		serverPort = server.GameServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(serverPort));
		// With the system class loader the game's statics (Main.self, SceneCanvas.state) are the
		// same ones the tests read; the 480x320 device matches the coordinates the tests tap.
		Headless.main(new String[] { "--propertiesjad", new java.io.File(GameHarness.class.getResource("/game.jad").toURI()).getPath(),
				"--usesystemclassloader", "--resizableDevice", "480", "320", "Main" });
		// Waits up to 10 s for the MIDlet and its canvas.
		for (int i = 0; i < 200 && (Main.self == null || SceneCanvas.self == null); i++)
			sleep(50);
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Boots the game and goes through the music prompt (no music) to the main menu's buttons. */
	protected static Menu toMainMenu() throws Exception {
		boot();
		until(SceneCanvas.STATE_MUSIC);
		tap(460, 300);
		return enterMenu();
	}

	/** Waits for the menu's loading, then touches the screen and waits for the main buttons. */
	protected static Menu enterMenu() throws Exception {
		until(SceneCanvas.STATE_MENU);
		Menu menu = SceneCanvas.self.menu;
		// Up to 30 s for the menu's loading; the touch only counts once it is done.
		for (int i = 0; i < 1000 && ((Byte) field(menu, "state")).byteValue() == 0; i++)
			sleep(30);
		tap(240, 160);
		for (int i = 0; i < 300 && ((Boolean) field(menu, "playing")).booleanValue(); i++)
			sleep(30);
		return menu;
	}

	/**
	 * Starts a game in a mode (0 story, 1 drive, 2 exist) as the menu does after CopyRight.check
	 * passes (from the main menu, or restarting a running game), and waits until its scene plays; a
	 * story also waits for its start event to open the HUD.
	 */
	protected static Game newGame(int model) throws Exception {
		if (Main.self == null)
			toMainMenu();
		else if (SceneCanvas.state == SceneCanvas.STATE_MENU)
			enterMenu();
		// Holding the canvas lock keeps the game loop from running between setModel and newGame.
		synchronized (SceneCanvas.self) {
			Data.setModel(model);
			Data.storyDifficuityNumber = 1;
			SceneCanvas.self.newGame();
			// restarting a running game clears the data, the difficulty with it
			Data.storyDifficuityNumber = 1;
		}
		Game game = SceneCanvas.self.game;
		for (int i = 0; i < 1000 && game.state != Game.STATE_GAMEING; i++)
			sleep(30);
		// A story waits up to 200 frames for its start event to open the HUD.
		for (int i = 0; model == 0 && i < 200 && !Data.openSysUI; i++)
			frames(1);
		return game;
	}

	/** Stands at a manual event's cell and investigates it once the game's loop has run 3 frames there. */
	protected static void find(int x, int y) {
		synchronized (SceneCanvas.self) {
			Data.player.setPosition(x, y);
		}
		// after a Form the loop sleeps up to 2 s before it runs again
		for (int n = 0; n < 3; n++) {
			// threadStep changes once per loop run: three changes, each waited up to 150 frames,
			// which covers the loop's sleep after a Form.
			int step = SceneCanvas.self.threadStep;
			for (int i = 0; i < 150 && SceneCanvas.self.threadStep == step; i++)
				frames(1);
		}
		// Key code 51 is the digit '3'.
		key(51);
	}

	/** Waits until the shown message has closed itself. */
	protected static void idle() {
		for (int i = 0; i < 200 && Message.inMsg(); i++)
			frames(1);
	}

	/** Hits the hero until the game shows its death menu (a hit while stunned is ignored). */
	protected static void kill(Game game) throws Exception {
		for (int i = 0; i < 50 && game.gameState != Game.GAME_DIED; i++) {
			synchronized (SceneCanvas.self) {
				Data.player.beAtk(30000, 0, 0, 0, -1, null);
			}
			frames(3);
		}
		for (int i = 0; i < 300 && ((Number) field(game.scene, "diedStep")).intValue() != 2; i++)
			sleep(30);
	}

	/** Calls a private method of a game object, holding the canvas lock as the game's handlers do. */
	protected static Object call(Object o, String name, Class type, Object arg) throws Exception {
		java.lang.reflect.Method m = o.getClass().getDeclaredMethod(name, new Class[] { type });
		m.setAccessible(true);
		synchronized (SceneCanvas.self) {
			return m.invoke(o, new Object[] { arg });
		}
	}

	/** Taps row i of a list. */
	protected static void tapRow(ScrollPan sp, int i) {
		// The row's middle: for y 50, ySize 30, ySpace 10 and row 2, that is 50 + 2 * 40 + 15 =
		// 145, 10 px in from the left.
		tap(sp.x + 10, sp.y + i * (sp.ySize + sp.ySpace) + sp.ySize / 2);
	}

	/** Lets about n frames pass (35 fps). */
	protected static void frames(int n) {
		sleep(n * 30L);
	}

	/** Waits up to 30 s for the canvas state; true when reached. */
	protected static boolean until(byte state) {
		for (int i = 0; i < 1000 && SceneCanvas.state != state; i++)
			sleep(30);
		return SceneCanvas.state == state;
	}

	protected static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(Main.self).getDisplayAccess();
	}

	protected static void tap(int x, int y) {
		// Press and release each get about 3 frames so the game's loop sees both.
		display().pointerPressed(x, y);
		frames(3);
		display().pointerReleased(x, y);
		frames(3);
	}

	/** Presses and releases a device key code (soft keys -6/-7, arrows -1..-4, select -5, digits). */
	protected static void key(int keyCode) {
		display().keyPressed(keyCode);
		frames(3);
		display().keyReleased(keyCode);
		frames(3);
	}

	/** The text one frame of the game draws. */
	protected static String screen() {
		// Drawn into an off-screen image of the device's size; drawString records each string as
		// well as drawing it.
		J2SEMutableImage img = new J2SEMutableImage(480, 320);
		final StringBuffer text = new StringBuffer();
		Graphics2D awt = (Graphics2D) img.getImage().getGraphics();
		awt.setClip(0, 0, 480, 320);
		J2SEDisplayGraphics g = new J2SEDisplayGraphics(awt, img) {
			public void drawString(String str, int x, int y, int anchor) {
				text.append(str).append('\n');
				super.drawString(str, x, y, anchor);
			}
		};
		SceneCanvas.self.paint(g);
		return text.toString();
	}

	/** True when the game draws the text within about 5 s. */
	protected static boolean shows(String text) {
		// 100 tries, 50 ms apart.
		for (int i = 0; i < 100; i++) {
			if (screen().indexOf(text) >= 0)
				return true;
			sleep(50);
		}
		return false;
	}

	/** Reads a private field of a game object. */
	protected static Object field(Object o, String name) throws Exception {
		// getDeclaredField and getDeclaredMethod find only members declared on the object's own
		// class, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
