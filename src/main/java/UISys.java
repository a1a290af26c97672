/*
 * Builds the in-game system menu and routes painting and keys to whichever entry is open. The menu
 * entries depend on the current game mode, the music and sound flags and the debug flag. The
 * screen is in one of two states, menu or item. In the item state, the name of the entry selected
 * in sysPan decides which sub-screen paints and receives keys. Sub-screens are created when an
 * entry is confirmed and register this object as their listener, so their commonCall drops them
 * and returns to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class UISys extends UI implements CommonBackListener{
	/**界面的状态,进入系统界面时状态为menu*/
	private byte state;
	/**菜单状态*/
	private final byte state_menu=0;
	/**子项状态*/
	private final byte state_item=1;
	/**游戏设置*/
	private UISet gameSet;
	/**存储和读取记录*/
	private UIRecord gameRecord;
	/**游戏帮助*/
	private UIHelp gameHelp;
	/**主信息面板*/
	private ScrollPan sysPan;
	/**制作人员*/
	private ScrollText producerSt;
	public UISys(){
		// Content area inside the background border and title bar, with a 10 px margin on every
		// side.
		int cX=getBgSpW()+10;
		int cW=SceneCanvas.self.width-cX*2;
		int cY=getTitleH()+10;
		int cH=SceneCanvas.self.height-cY-getBottomH()-10;
		int stX=cX;
		int stW=cW;
		int stY=getStrTitleH();
		int stH=SceneCanvas.self.height-getBottomH()-getStrTitleH()-5;//5是stY的离底部间距
		// items starts as null, and each addToStrArr result replaces it. Call order fixes menu
		// order, and the last three entries are added in every mode.
		String[]items=null;
		if(Data.checkCurModel(Data.MODELTYPE_STORY)){
			items=Tools.addToStrArr(items, "读取记录");
		}else if(Data.checkCurModel(Data.MODELTYPE_EXIST)){
			items=Tools.addToStrArr(items, "上传积分");
			items=Tools.addToStrArr(items, "挑战时间");
		}else if(Data.checkCurModel(Data.MODELTYPE_DRIVE)){
			items=Tools.addToStrArr(items, "上传积分");
		}
		// The settings entry appears only when music or sound is on.
		if(GameData.music||GameData.sound){
			items=Tools.addToStrArr(items, "游戏设置");
		}
		if(Config.debug){
			items=Tools.addToStrArr(items, "存储记录");
		}
		items=Tools.addToStrArr(items, "游戏帮助");
		items=Tools.addToStrArr(items, "制作人员");
		items=Tools.addToStrArr(items, "回主菜单");
		sysPan=new ScrollPan(ScrollPan.Type_RectList, cX, cY, 
				cW, cH, 5, Tools.FONT_ROW_SPACE+10, Graphics.TOP | Graphics.HCENTER);
		sysPan.addCommonStrItemArr(items);
		producerSt=new ScrollText(ScrollText.Type_Page, stX, stY, 
				stW, stH, 0);
		// The credits are the content lines of the chapter1 block in the chapter file. Each line
		// is split on "|" and centred in color 0xFFFFFF.
		String stStr=Tools.readUTFFile("/data/chapter.txt");
		stStr=Tools.getSubString(stStr, "chapter1:", "chapter1End");
		String[]stArr=Tools.getStrLineArrEx(stStr, "content:", "contentEnd", "\r\n");
		for(int i=0;i<stArr.length;i++){
			producerSt.addString(stArr[i], "|", Graphics.TOP | Graphics.HCENTER, 16777215);
		}
	}
	@Override
	public void paint(Graphics g) {
		drawBg(g);
		drawTitle(g, TITLE_SYS);
		if(state==state_menu){
			sysPan.paint(g);
			drawBottom(g, OR_OkReturn);
		}else if(state==state_item){
			// These literals must match the names added in the constructor exactly, or nothing is
			// painted in the item state.
			if(sysPan.getSelectItemName().equals("读取记录")
					||sysPan.getSelectItemName().equals("存储记录")){
				gameRecord.paint(g);
			}else if(sysPan.getSelectItemName().equals("游戏帮助")){
				gameHelp.paint(g);
			}else if(sysPan.getSelectItemName().equals("游戏设置")){
				gameSet.paint(g);
			}else if(sysPan.getSelectItemName().equals("制作人员")){
				drawStrTitle(g, "制作人员");
				producerSt.paint(g);
				// Called on every frame right after painting the credits.
				producerSt.refershPage();
				drawBottom(g, OR_Return);
			}else if(sysPan.getSelectItemName().equals("挑战时间")){
				long startTime=UploadData.getStartTime();
				String start=MyTools.getDate(startTime);
				String cur=MyTools.getDate(System.currentTimeMillis());
				// If the start label and date fit the width, each label and value share a line, at
				// rows 0 and 2. Otherwise labels and values go on rows 0, 1, 3 and 4.
				boolean oneLine=SceneCanvas.self.width>Tools.myFont.stringWidth("开始时间："+start);
				short nY=getStrTitleH();
				drawStrTitle(g, "挑战时间");
				g.setColor(16777215);
				if(oneLine){
					// x is centred on the start-time line, so the current-time line shares its
					// left edge.
					short nX=(short) ((SceneCanvas.self.width
							-Tools.myFont.stringWidth("开始时间："+start))/2);
					g.drawString("开始时间："+start, nX, nY, Graphics.TOP | Graphics.LEFT);
					g.drawString("当前时间："+cur, nX, nY+(Tools.FONT_ROW_SPACE*2), 
							Graphics.TOP | Graphics.LEFT);
				}else{
					short nX=(short) ((SceneCanvas.self.width
							-Tools.myFont.stringWidth(start))/2);
					g.drawString("开始时间：", nX, nY, Graphics.TOP | Graphics.LEFT);
					g.drawString(start, nX, nY+Tools.FONT_ROW_SPACE, 
							Graphics.TOP | Graphics.LEFT);
					g.drawString("当前时间：", nX, nY+(Tools.FONT_ROW_SPACE*3), 
							Graphics.TOP | Graphics.LEFT);
					g.drawString(cur, nX, nY+(Tools.FONT_ROW_SPACE*4), 
							Graphics.TOP | Graphics.LEFT);
				}
				drawBottom(g, OR_Return);
			}
		}
	}

	@Override
	public void keyPressed(int keyCode){
		if(state==state_menu){
			if(keyCode==Key.LEFT_SOFT||keyCode==Canvas.FIRE){
				// Each confirm creates a new sub-screen, so it starts from its initial state every
				// time it is opened.
				if(sysPan.getSelectItemName().equals("存储记录")){
					gameRecord=new UIRecord(UIRecord.OPERTYPE_SAVE);
					gameRecord.setListener(this);
					state=state_item;
				}else if(sysPan.getSelectItemName().equals("读取记录")){
					gameRecord=new UIRecord(UIRecord.OPERTYPE_LOAD);
					gameRecord.setListener(this);
					state=state_item;
				}else if(sysPan.getSelectItemName().equals("上传积分")){
					// Upload and return-to-menu keep the menu state and only open a confirmation
					// message tagged with an operation code.
					Message.showOperateMsg("上传积分成功将结束当前挑战，确定上传吗？", 
							Message.OPERATE_UploadScore);
				}else if(sysPan.getSelectItemName().equals("游戏设置")){
					gameSet=new UISet();
					gameSet.setListener(this);
					state=state_item;
				}else if(sysPan.getSelectItemName().equals("游戏帮助")){
					gameHelp=new UIHelp();
					gameHelp.setListener(this);
					state=state_item;
				}else if(sysPan.getSelectItemName().equals("制作人员")){
					state=state_item;
				}else if(sysPan.getSelectItemName().equals("回主菜单")){
					Message.showOperateMsg("确定回主菜单吗？", Message.OPERATE_ReturnMenu);
				}else if(sysPan.getSelectItemName().equals("挑战时间")){
					state=state_item;
				}
			}else if(keyCode==Canvas.UP||keyCode==Canvas.DOWN){
				sysPan.itemAction(keyCode, true);
			}else if(keyCode==Key.RIGHT_SOFT){
				// Right soft in the menu state leaves the system screen.
				commCallBack();
			}
		}else if(state==state_item){
			// UP and DOWN reach sysPan only in the menu state, so here the selected name still
			// identifies the open sub-screen.
			if(sysPan.getSelectItemName().equals("游戏帮助")){
				gameHelp.keyPressed(keyCode);
			}else if(sysPan.getSelectItemName().equals("制作人员")){
				if(keyCode==Key.RIGHT_SOFT){
					// Resets the credits scroll before returning, so the next visit starts at the
					// top.
					producerSt.setTop();
					state=state_menu;
				}
			}else if(sysPan.getSelectItemName().equals("游戏设置")){
				gameSet.keyPressed(keyCode);
			}else if(sysPan.getSelectItemName().equals("存储记录")
					||sysPan.getSelectItemName().equals("读取记录")){
				gameRecord.keyPressed(keyCode);
			}else if(sysPan.getSelectItemName().equals("挑战时间")){
				if(keyCode==Key.RIGHT_SOFT){
					state=state_menu;
				}
			}
		}
	}
	
	@Override
	public void commonCall() {
		gameSet=null;
		gameHelp=null;
		gameRecord=null;
		state=state_menu;
	}
	
}
