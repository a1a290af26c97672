/*
 * Runs the settings screen with music and sound rows, each shown only when GameData.music or
 * GameData.sound allows it. Confirm flips Data.musicSwitch, then calls playMusic, or flips
 * Data.soundSwitch. Up and down pick a row, and taps select or confirm. Rows stack at rectH + 5
 * spacing in both painting and hit-testing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class UISet extends UI {

	/**
	 * Starts on the music row only when music is available; otherwise starts on the sound row.
	 */
	private byte curChoose=(byte)(GameData.music?0:1);
	
	private int rectX=12;
	private int rectW=SceneCanvas.self.width-rectX*2;
	private int rectY=getStrTitleH();
	private int rectH=Tools.FONT_ROW_SPACE+10;
	private int wordX=rectX+10;
	private int wordY=rectY+rectH/2;
	private int switStrX=SceneCanvas.self.width/2;
	
	public void paint(Graphics g) {
		//背景
		drawBg(g);
		drawTitle(g);
		drawStrTitle(g, "游戏设置");
		//设置
		for(int i=0;i<=1;i++){
			// A hidden row is skipped, but the sound row keeps its second-row offset, matching its
			// tap box.
			if(!(i==0&&GameData.music)&&!(i==1&&GameData.sound))
				continue;
			String str="";
			String swit="";
			int switColor=0;
			int sp=(rectH+5)*i;
			if(i==0){
				str="音乐";
				swit=Data.musicSwitch?"开":"关";
				// Green means on and red means off.
				switColor=Data.musicSwitch?0xff00:0xff0000;
			}else if(i==1){
				str="音效";
				swit=Data.soundSwitch?"开":"关";
				switColor=Data.soundSwitch?0xff00:0xff0000;
			}
			//字符
			drawItemRect(g, rectX, rectY+sp, rectW, rectH, i==curChoose);
			if(i==curChoose)
				g.setColor(0xffffff);
			else
				g.setColor(0x62869e);
			// Subtracting half a row centres the text on wordY inside the box.
			g.drawString(str, wordX, wordY-Tools.FONT_ROW_SPACE/2+sp, Graphics.LEFT | Graphics.TOP);
			g.setColor(switColor);
			g.drawString(swit, switStrX, wordY-Tools.FONT_ROW_SPACE/2+sp, Graphics.LEFT | Graphics.TOP);
		}
		//底部
		drawBottom(g, OR_OkReturn);
	}

	public void keyPressed(int keyCode) {
		if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){
			if(curChoose==0){
				Data.musicSwitch=!Data.musicSwitch? true:false;
				// playMusic is called after the flag changes, in both directions.
				SceneCanvas.playMusic();
			}else if(curChoose==1){
				Data.soundSwitch=!Data.soundSwitch? true:false;
			}
		}else if(keyCode == Canvas.UP && GameData.music){
			curChoose=0;
		}else if(keyCode == Canvas.DOWN && GameData.sound){
			curChoose=1;
		}else if(keyCode == Key.RIGHT_SOFT){
			commCallBack();
		}
	}

	public void pointerPressed(int x, int y) {
		if(GameData.music&&Tools.checkBoxInter(x, y, 1, 1, rectX, rectY, rectW, rectH)){
			if(curChoose!=0)
				curChoose=0;
			else 
				keyPressed(Key.LEFT_SOFT);
		}else if(GameData.sound&&Tools.checkBoxInter(x, y, 1, 1, rectX, rectY+(rectH+5)*1, rectW, rectH)){
			if(curChoose!=1)
				curChoose=1;
			else 
				keyPressed(Key.LEFT_SOFT);
		}
	}
	
}
