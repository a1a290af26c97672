/*
 * MIDlet entry point: the constructor loads resource configurations, creates the game canvas,
 * makes it current, shows the logo and initializes a thread pool. Platform start and pause
 * callbacks then forward to that canvas. Static self and disp expose the instance and display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet
{
	public static Display disp;

	public static Main self;

	// 游戏主画面
	public SceneCanvas sceneCanvas;

	public Main()
	{
		self = this;

		disp = Display.getDisplay(this);
		
		Package.init("/icon");

		// 读取配置声明
		Config.readPhoneConfig("/data/config.txt");
		
		// 读取键配置
		Key.readKeyConfig("/data/key.txt");

		// 读取短信配置
		SmsConfig.readConfig();

		sceneCanvas = new SceneCanvas();

		sceneCanvas.start();

		disp.setCurrent(sceneCanvas);

		// 显示logo
		sceneCanvas.showLogo();
		
		// 线程池初始化
		ThreadPool.init();
		
		GameData.readUiPosFile( );

	}

	protected void startApp() throws MIDletStateChangeException
	{
		// The null checks skip forwarding when no canvas exists.
		if (sceneCanvas != null)
			sceneCanvas.toGame();
	}

	protected void pauseApp()
	{
		if (sceneCanvas != null)
			sceneCanvas.toExternal();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		// Ignores unconditional and always signals termination.
		notifyDestroyed();
	}

	public static boolean pauseAppHideNotify = false;

	/**
	 * A null URL skips the platform request; the MIDlet is then destroyed whether or not the
	 * request succeeded.
	 */
	public void openURL(String newURL)
	{
		try
		{
			if (newURL != null)
				platformRequest(newURL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			destroyApp(true);
		}
		catch (MIDletStateChangeException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Empty; the volume argument is ignored.
	 */
	public void updateMusicVolume(int volume)
	{
	}

}
