/*
 * Reads help entries from /data/help.txt, each a name and a content string, lists the names in a
 * scroll pan and shows the chosen entry's text in a paged ScrollText. In list state, keys and
 * touch move or confirm the selection; confirming loads that entry's content into the text and
 * switches to content state. Right soft in content state clears the text and returns to the list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 帮助界面
 * 一级为帮助条目列表，二级为所选条目的具体内容
 */
public class UIHelp extends UI {
	
	private byte state;				// 0：正在选择滚动列表，1：正在查看具体的string
	private final byte state_item = 0;
	private final byte state_con = 1;
	
	// 父列表和子串，封面和string（cover, string）
	private ScrollPan helpSp;
	private ScrollText helpSt;
	
	// 两个项目（父项目和子字）
	private String[] helpName;
	private String[] helpCon;
	
	public UIHelp(){
		/** 初始化UI界面 */

		// 获得帮助数据信息
		String fileContent = Tools.readUTFFile("/data/help.txt");
		// 解析
		String[][] helpRows = Tools.getStrLineArrEx2(fileContent, "help:", "helpEnd", null, "\t");
		// Column 0 of each row becomes a name and column 1 its content, keeping both arrays
		// aligned with the list items by index.
		for(int i=0; i < helpRows.length; i++){
			helpName = Tools.addToStrArr(helpName, helpRows[i][0]);
			helpCon = Tools.addToStrArr(helpCon, helpRows[i][1]);
		}
		
		// List and text share one area between the string title and the bottom bar, inset by the
		// background side width plus 5 on each side.
		int x = getBgSpW() + 5;
		int w = SceneCanvas.self.width - x*2;
		int y = getStrTitleH();
		int h = SceneCanvas.self.height - getStrTitleH() - getBottomH();
		
		helpSp = new ScrollPan(ScrollPan.Type_RectList, x, y, w, h, 5, Tools.FONT_ROW_SPACE+10, Graphics.TOP | Graphics.HCENTER);
		helpSp.addCommonStrItemArr(helpName);
		
		// 使用滚动字符串
		helpSt = new ScrollText(ScrollText.Type_Page, x, y, w, h, 0);
	}

	@Override
	public void paint(Graphics g){
		// 绘制背景
		drawBg(g);
		// 绘制标题
		drawTitle(g);
		
		if(state == state_item){
			drawStrTitle(g, "游戏帮助");
			helpSp.paint(g);
		} else if(state == state_con){
			drawStrTitle(g, helpName[helpSp.getSelectIndex()]);
			helpSt.paint(g);
			// The page is refreshed after every paint of the text.
			helpSt.refershPage();
		}
		
		// 绘制操作说明
		drawBottom(g, OR_OkReturn);
	}
	
	@Override
	public void keyPressed(int keyCode) {
		if(state == state_item){
			if(keyCode == Key.RIGHT_SOFT){
				commCallBack();
			} else if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){
				// 给阅读页面加上对应的文字内容
				helpSt.addString(helpCon[helpSp.getSelectIndex()], "|", Graphics.TOP | Graphics.LEFT, 0xffffff);
				
				state = state_con;
			} else if(keyCode == Canvas.UP || keyCode == Canvas.DOWN){
				helpSp.itemAction(keyCode, true);
			}
		} else if(state == state_con){
			if(keyCode == Key.RIGHT_SOFT){
				state = state_item;
				// Clearing drops the loaded text so the next entry starts from empty.
				helpSt.clearData();
			}
		}
	}
	
	@Override
	public void pointerPressed(int x, int y){
		if(state == state_item){
			int result = helpSp.getPressedResult(x, y);
			// A press result of 2 is handled as confirming the item, the same as the left soft
			// key.
			if(result == 2){
				keyPressed(Key.LEFT_SOFT);
			}
			// Records the press Y so a following drag can scroll from it.
			helpSp.setDraggedY(y);
		}
	}
	
	@Override
	public void pointerDragged(int x, int y) {
		if(state == state_item){
			helpSp.dragged(x, y);
		}
	}
	
}
