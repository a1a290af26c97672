/*
 * Shows a loading screen while LoadUser.loadData runs on a separate thread. start launches that
 * thread, which waits 50 ms, loads, then sets finish. On each paint, loadPer moves one step toward
 * the limit given by setPercent and a progress bar is drawn. loadEnd is called from paint once
 * loading is finished and the bar has reached 100.
 */
import javax.microedition.lcdui.Graphics;

public class Loading implements Runnable {
	/** Draw menu load */
	public static final byte Type_Menu = 0;
	/** Draw game load */
	public static final byte Type_Game = 1;
	
	/** Receives the load callbacks */
	private LoadUser user;
	/** Draw loading */
	private Animate loadAni;
	/** Load type */
	private byte drawType;
	/** Load progress */
	private byte loadLimit, loadPer;
	/** Load finish */
	private boolean finish, buffer;
	private String loadStr;
	private String[] tipStr;
	
	/** Create Loading */
	public Loading(LoadUser user, byte type) {
		this.user = user;
		this.drawType = type;
		// The menu type draws only the text passed to setPercent; the game type also loads an
		// animation and picks a random tip from /data/tip.txt.
		if (drawType == Type_Menu) {
			loadStr = "";
		} else if (drawType == Type_Game) {
			// Add loading
			loadAni = MyTools.loadAni(null, "/role/player.av", 
					MyTools.Pool_Game
					, true);
			loadAni.setAct(7);
			loadAni.setPosition(SceneCanvas.self.width / 2, 
					SceneCanvas.self.height / 2);
			
			// Set tip
			String[] tips = Tools.getStrLineArrEx(Tools.readUTFFile("/data/tip.txt"), 
					"tip:", "tipEnd", "\r\n");
			if (tips != null) {
				String tip = tips[MyTools.getRandInt(0, tips.length - 1)];
				// Wrapped to the screen width minus 10 so the tip fits with a 5 px margin.
				tipStr = Tools.splitStringByWidth(tip, SceneCanvas.self.width - 10);
			} else {
				System.out.println("tip is null!");
			}
		}
	}

	/** Load data */
	public void start() {
		new Thread(this).start();
	}

	/**
	 * Paint load
	 * 
	 * @param g
	 *            Where to paint?
	 */
	public void paint(Graphics g) {
		// One percent per frame, so the bar climbs smoothly instead of jumping to each new limit.
		if (loadPer < loadLimit) { loadPer++; }
		
		if (buffer) { user.loadBuffer(g); }
		
		g.setColor(0x000000);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		
		if (drawType == Type_Menu) {
			// Draw menu load
			g.setColor(0xffd130);
			g.drawString(loadStr, SceneCanvas.self.width / 2, 
					SceneCanvas.self.height / 2, 
					Graphics.HCENTER | Graphics.BOTTOM);
			
		} else if (drawType == Type_Game) {
			// Draw load tip
			if (tipStr != null) {
				int drawX = SceneCanvas.self.width / 2;
				int anchor = Graphics.HCENTER | Graphics.TOP;
				// A tip of two or more lines is drawn left-aligned at x = 5; a single line is
				// centred.
				if (tipStr.length >= 2) {
					drawX = 5;
					anchor = Graphics.LEFT | Graphics.TOP;
				}
				
				g.setColor(0xfa7c39);
				for (int i = 0; i < tipStr.length; i++) {
					g.drawString(tipStr[i], drawX,
							Tools.FONT_ROW_SPACE * i + 5, 
							anchor);
				}
			}
			
			// Draw loading
			g.setColor(0xffffff);
			g.fillArc(loadAni.xPosition - 50, loadAni.yPosition - 20, 100, 40, 0, 360);
			loadAni.paint(g);
			loadAni.nextFrame(true);
		}

		g.setColor(0x363636);
		g.fillRect(0, SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 2,
				SceneCanvas.self.width, Tools.FONT_ROW_SPACE);
		g.setColor(0xe63b3b);
		g.drawString(loadPer + "%", SceneCanvas.self.width / 2,
				SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 2, 
				Graphics.HCENTER | Graphics.TOP);
		
		// The percent text is drawn twice: first over the grey bar, then in a second colour
		// clipped to the filled width, so the text changes colour at the fill edge. Example: width
		// 240 and loadPer 50 fill and clip 120 px.
		g.setColor(0xffffff);
		g.fillRect(0, SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 2,
				SceneCanvas.self.width * loadPer / 100,
				Tools.FONT_ROW_SPACE);
		g.setColor(0xab0000);
		MyTools.setClip(g, 0, SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 2,
				SceneCanvas.self.width * loadPer / 100,
				Tools.FONT_ROW_SPACE);
		g.drawString(loadPer + "%", SceneCanvas.self.width / 2,
				SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 2,
				Graphics.HCENTER | Graphics.TOP);
		MyTools.recoverClip(g);
		
		// Both are needed: the thread must be done and the bar must have reached 100.
		if (finish && loadPer >= 100) { 
			user.loadEnd();
		}
	}

	/** Load realResource --- Runnable realization */
	public void run() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		user.loadData();
		finish = true;
	}
	
	/**
	 * The current value jumps to the previous limit before the new one is set. Example: limit 30,
	 * then setPercent(60) sets loadPer to 30, and it counts up to 60.
	 */
	public void setPercent(int per) {
		loadPer = loadLimit;
		loadLimit = (byte) per;
	}
	
	public void setPercent(int per, String str) {
		setPercent(per);
		this.loadStr = str;
	}

	public void setBuffer() {
		buffer = true;
	}
}
