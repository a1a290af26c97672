/*
 * Runs the save/load slot screen: the constructor sets the title from the operation type and
 * centres Config.rmsCount slot boxes between the title strip and the bottom bar. Each slot is
 * painted with its stored title and time, or an empty-slot label, plus a difficulty icon. Keys and
 * taps move the highlight and confirm. Saving shows a prompt and runs Data.save on a ThreadPool
 * task with this screen as the listener, and all input is ignored until commonCall clears the
 * prompt. Loading a filled slot calls loadGame and closes the screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UIRecord extends UI implements CommonBackListener {

	public static final byte
			OPERTYPE_SAVE=0,
			OPERTYPE_LOAD=1;
	private Image dlImg;
	private String titleStr;
	private byte opertype;
	private byte chooseIndex;
	private MyTools.OperationPrompt prompt;
	
	private int itemX;
	private int itemW;
	private int itemH;
	private int itemY;
	public UIRecord(byte opertype){
		this.opertype=opertype;
		titleStr="";
		if(opertype==OPERTYPE_SAVE)
			titleStr="存储记录";
		else if(opertype==OPERTYPE_LOAD)
			titleStr="读取记录";
		dlImg=MyTools.loadImage(null, "/sys/ui_dl.png", MyTools.Pool_None, false);
		
		itemX=getBgSpW()+5;
		itemW=SceneCanvas.self.width-itemX*2;
		itemH=Tools.FONT_ROW_SPACE*2;
		// The slot block is rmsCount boxes plus 5-pixel gaps, centred in the free space. For
		// example, height 320, title 40, bottom 30, itemH 30 and 3 slots give a block of 100 and
		// free space of 150, so itemY = 40 + 75 = 115.
		itemY=getStrTitleH()+(SceneCanvas.self.height-getStrTitleH()-getBottomH()-(itemH*Config.rmsCount+(Config.rmsCount-1)*5))/2;
	}
	
	public void paint(Graphics g) {
		drawBg(g);
		drawTitle(g);
		drawStrTitle(g, titleStr);
		for(int i=0;i<Config.rmsCount;i++){
			short offH=(short) ((itemH+5)*i);
			boolean light=i==chooseIndex;
			drawItemRect(g, itemX, itemY+offH, itemW, itemH, light);
			if(light)
				g.setColor(0xfffffe);
			else
				g.setColor(0x777777);
			// An empty title marks an unused slot; its single line is dropped half a row so it
			// sits centred in the two-row box.
			if(Data.Story_Record_Title[i].equals(""))
				g.drawString("没有记录", SceneCanvas.self.width/2, itemY+Tools.FONT_ROW_SPACE/2+offH, Graphics.HCENTER | Graphics.TOP);
			else{
				g.drawString(Data.Story_Record_Title[i], SceneCanvas.self.width/2, itemY+offH, Graphics.HCENTER | Graphics.TOP);
				g.drawString(Data.Story_Record_Time[i], SceneCanvas.self.width/2, itemY+Tools.FONT_ROW_SPACE+offH, Graphics.HCENTER | Graphics.TOP);
			}
			// A negative index means the record's difficulty number is not in Diff_Num, so no icon
			// is drawn; each icon frame is the image width divided by the number of difficulties.
			short diffIndex=GameData.getIndexByByte(GameData.Diff_Num, Data.Story_Record_DN[i]);
			if(diffIndex>=0)
				Tools.drawClipImg(g, dlImg, dlImg.getWidth()/GameData.Diff_Num.length, dlImg.getHeight(), GameData.Diff_ImgIndex[diffIndex], itemX+15, itemY+offH+itemH/2-5, Graphics.VCENTER | Graphics.LEFT);
		}
		//底部
		drawBottom(g, OR_OkReturn);
		if(prompt!=null)
			prompt.paint(g);
	}
	public void keyPressed(int keyCode) {
		// While the save prompt is shown, every key is ignored.
		if (prompt == null) {
			if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM3) {
				if (opertype == OPERTYPE_SAVE) {
					// 存储游戏
					prompt = new MyTools.OperationPrompt("存储中");
					ThreadPool.getInstance().addTask(new ThreadTask() {
						public void exe() {
							// The save runs on a pool thread, so paint keeps showing the prompt
							// until commonCall nulls it.
							Data.save(chooseIndex, UIRecord.this);
						}
					});
				} else if (opertype == OPERTYPE_LOAD) {
					// Confirming an empty slot in load mode does nothing and leaves the screen
					// open.
					if (!Data.Story_Record_Title[chooseIndex].equals("")) {
						SceneCanvas.self.loadGame(chooseIndex);
						commCallBack();
					}
				}
			} else if (keyCode == Canvas.UP) {
				chooseIndex = (byte) MyTools.itemAction(chooseIndex,0, Config.rmsCount-1,keyCode, false);
			} else if (keyCode == Canvas.DOWN) {
				chooseIndex = (byte) MyTools.itemAction(chooseIndex,0, Config.rmsCount-1, keyCode, false);
			} else if (keyCode == Key.RIGHT_SOFT) {
				commCallBack();
			}
		}
	}
	
	public void commonCall() {
		prompt=null;
	}
	
	public void pointerPressed(int x, int y) {
		for(byte i=0;i<Config.rmsCount;i++){
			// Tapping another slot only selects it; tapping the already selected slot confirms it
			// like the left soft key.
			if(prompt==null&&Tools.checkBoxInter(x, y, 1, 1, itemX, itemY+(itemH+5)*i, itemW, itemH)){
				if(chooseIndex!=i)
					chooseIndex=i;
				else
					keyPressed(Key.LEFT_SOFT);
			}
		}
	}
}
