import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts the game (Main) in MicroEmulator's Headless host with the system class
 * loader and RMS in memory, as the host does, with the game server stand-in as its HTTP proxy.
 * The game's own loop paints; touches and keys go through the host's event queue.
 */
public abstract class GameHarness
{
	protected static int serverPort;

	protected static void boot() throws Exception
	{
		if (Main.self != null)
			return;
		serverPort = server.GameServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(serverPort));
		Headless.main(new String[] { "--propertiesjad", new java.io.File(GameHarness.class.getResource("/game.jad").toURI()).getPath(),
				"--usesystemclassloader", "--resizableDevice", "480", "320", "Main" });
		for (int i = 0; i < 200 && (Main.self == null || SceneCanvas.self == null); i++)
			sleep(50);
	}

	protected static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	/** Lets about n frames pass (35 fps). */
	protected static void frames(int n)
	{
		sleep(n * 30L);
	}

	/** Waits up to 30 s for the canvas state; true when reached. */
	protected static boolean until(byte state)
	{
		for (int i = 0; i < 1000 && SceneCanvas.state != state; i++)
			sleep(30);
		return SceneCanvas.state == state;
	}

	private static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(Main.self).getDisplayAccess();
	}

	protected static void tap(int x, int y)
	{
		display().pointerPressed(x, y);
		frames(3);
		display().pointerReleased(x, y);
		frames(3);
	}

	/** Presses and releases a device key code (soft keys -6/-7, arrows -1..-4, select -5, digits). */
	protected static void key(int keyCode)
	{
		display().keyPressed(keyCode);
		frames(3);
		display().keyReleased(keyCode);
		frames(3);
	}

	/** Reads a private field of a game object. */
	protected static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
