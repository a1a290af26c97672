import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test harness: starts the game (Main) in MicroEmulator's Headless host with the system class
 * loader and RMS in memory, as the host does, with the game server stand-in as its HTTP proxy.
 * The headless display paints nothing, so the tests paint the frames themselves.
 */
public abstract class GameHarness
{
	protected static int serverPort;

	private static Graphics g;

	protected static void boot()
	{
		if (Main.self != null)
			return;
		serverPort = server.GameServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(serverPort));
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "480", "320",
				"--propertiesjad", GameHarness.class.getResource("/game.jad").toString(), "Main" });
		for (int i = 0; i < 200 && (Main.self == null || Main.self.sceneCanvas == null); i++)
			sleep(50);
		g = Image.createImage(480, 320).getGraphics();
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

	/** Paints n frames, as the canvas's own loop would. */
	protected static void frames(int n)
	{
		for (int i = 0; i < n; i++)
			SceneCanvas.self.paint(g);
	}

	/** Paints frames until the state is reached or about 30 s pass; true when reached. */
	protected static boolean until(byte state)
	{
		for (int i = 0; i < 3000 && SceneCanvas.state != state; i++)
		{
			frames(1);
			sleep(10);
		}
		return SceneCanvas.state == state;
	}

	protected static void tap(int x, int y)
	{
		SceneCanvas.self.pointerPressed(x, y);
		frames(1);
		SceneCanvas.self.pointerReleased(x, y);
		frames(1);
	}

	protected static void key(int gameAction)
	{
		SceneCanvas.self.keyPressedEx(gameAction);
		frames(1);
		SceneCanvas.self.keyReleasedEx(gameAction);
		frames(1);
	}
}
