/*
 * A chapter screen that scrolls a text block from /data/chapter.txt upward, followed by a logo and
 * two text lines. It moves one pixel per paint, holds for endStopTime ms, then restores the
 * previous game state and advances the event script. The static cha holds the single active
 * chapter: intoChapter creates it and switches the state, and paintCha draws it while it exists.
 */
import javax.microedition.lcdui.Graphics;

public class Chapter {
	
	/**
	 * 当前章节
	 */
	private static Chapter cha;
	/**
	 * 前画面
	 */
	private byte lastGameState;
	
	//章节结束停顿开始时间
	private long startEndStopTime;
	/**
	 * 背景颜色
	 */
	private int bgColor;
	/**
	 * 文字
	 */
	private ScrollText chapSt;
	/**
	 * 字和logo间的空隙
	 */
	private int conLogoSpH;
	//章节logo
	private Animate logo;
	//logo下方的文字
	private String noteStr;
	private String netStr;
	/**
	 * 总剧情画面偏移位置
	 */
	private int tranY;
	/**
	 * 表演画面最大位置
	 */
	private int maxTranY;
	/**
	 * 章节结束后停驻时间
	 */
	private int endStopTime;
	
	public Chapter(String chapter){
		
		// totalH adds text height, a half-screen gap, logo height and two rows, minus half a
		// screen and half a logo. With screen 320, text 100, logo 60 and row 20 it is 170, so
		// scrolling stops with the logo center at 290-170 = 120, two rows above mid-screen.
		int totalH = 0;
		bgColor = Tools.getIntProperty(chapter, "bgColor");
		String[] content = Tools.getStrLineArrEx(chapter, "content:", "contentEnd", "\r\n");
		int textH = Tools.FONT_ROW_SPACE * content.length;
		//参数：高亮、x、y、uw、uh
		chapSt = new ScrollText((byte) 1, 0, 0, SceneCanvas.self.width, textH, 0);
		for (int i = 0; i < content.length; i++) {
			chapSt.addString(content[i], "|", Graphics.HCENTER | Graphics.TOP, 0xffffff);
		}
		totalH += chapSt.getTextH();
		conLogoSpH = SceneCanvas.self.height / 2;
		totalH += conLogoSpH;
		logo = MyTools.loadAni(null, "/data/logo.av", MyTools.Pool_None, true);
		logo.setFrame(36);
		logo.setPosition(SceneCanvas.self.width / 2, 
				chapSt.getTextH()+conLogoSpH+logo.getCurrentSize()[3] / 2);
		totalH += logo.getCurrentSize()[3];
		noteStr="2012 示例工作室出品";
		netStr="wap.studio.example";
		totalH += Tools.FONT_ROW_SPACE * 2;
		totalH -= SceneCanvas.self.height / 2 + logo.getCurrentSize()[3] / 2;
		// Starting at the screen height places the content just below the screen.
		tranY = SceneCanvas.self.height;
		maxTranY = -totalH;
		endStopTime = 2000;
	}
	
	public void paint(Graphics g){
		g.setColor(bgColor);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		
		MyTools.setClip(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		g.translate(0, tranY);
		chapSt.paint(g);
		logo.paint(g);
		g.setColor(0xfffffff);
		g.drawString(noteStr, SceneCanvas.self.width / 2,
				logo.yPosition + logo.getCurrentSize()[3] / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString(netStr, SceneCanvas.self.width / 2,
				logo.yPosition + logo.getCurrentSize()[3] / 2 + Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.TOP);
		g.translate(0, -tranY);
		MyTools.recoverClip(g);
		
		if(tranY > maxTranY){
			//剧情上移
			tranY --;
			// The hold timer starts on the paint where the scroll reaches its end.
			if(tranY <= maxTranY){
				//开始停驻时间计时
				startEndStopTime = System.currentTimeMillis();
			}
			
		}else{
			if(System.currentTimeMillis() - startEndStopTime >= endStopTime){
				// Clearing cha stops paintCha from drawing the chapter.
				cha = null;
				SceneCanvas.self.game.gameState = lastGameState;
				//到达该画面后，脚本自动执行完成。
				SceneCanvas.self.game.eventManager.nextScript(0, 0);
			}
		}
	}
	
	public static void intoChapter(int num){
		String fileText = Tools.readUTFFile("/data/chapter.txt");
		String chapter = Tools.getSubString(fileText, "chapter" + num + ":", "chapter" + num + "End");
		// When the chapter is missing, the script advances at once so the event flow still
		// continues.
		if(chapter != null){
			cha = new Chapter(chapter);
			// The current state is saved before switching so paint can restore it when the chapter
			// ends.
			cha.lastGameState = SceneCanvas.self.game.gameState;
			SceneCanvas.self.game.gameState = Game.GAME_CHAPTER;
		}else{
			SceneCanvas.self.game.eventManager.nextScript(0, 0);
		}
	}
	
	public static void paintCha(Graphics g){
		if(cha != null){
			cha.paint(g);
		}
	}
}
