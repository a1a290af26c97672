/*
 * Task screen with two tabs, main line and branch, stacked on the left, a list of that type's
 * tasks, and a note panel for the selected task. In State_Type, UP and DOWN switch tabs and
 * rebuild the list, and confirm enters State_Item only if the list has items. In State_Item, UP
 * and DOWN move the selection and refresh the note, and right soft goes back. The layout comes
 * from the "task" UI position config and the tab image sizes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 任务UI，可以显示主线，支线所有任务。
 */
public class UITask extends UI{
	/**界面状态，进入任务选择*/
	private byte state;
	/**任务选择状态*/
	private final byte State_Type=0;
	/**任务项状态*/
	private final byte State_Item=1;
	/**选择类型项*/
	private byte chooseType;
	/**主线*/
	private final byte type_main=0;
	/**支线*/
	private final byte type_branch=1;
	private Image taskTypeShowImg;
	private Image taskTypeHiddenImg;
	private Image taskFinish;
	private int typeX,typeY,typeW,typeH;
	private int taskBgX,taskBgY,taskBgW,taskBgH;
	private ScrollPan taskPan;
	private NotePan notePan;
	public UITask(){
		String config=GameData.getUiPosConfig("task");
		taskTypeShowImg=MyTools.loadImage(null, "/sys/ui_tasktype_s.png",
				MyTools.Pool_Ui, true);
		taskTypeHiddenImg=MyTools.loadImage(null, "/sys/ui_tasktype_h.png",
				MyTools.Pool_Ui, true);
		taskFinish=MyTools.loadImage(null, "/sys/ui_finish.png", MyTools.Pool_Ui, true);
		typeX=getBgSpW()+2;typeY=getTitleH()+3;
		// The tab image holds two frames side by side, so a tab is half the image width plus
		// padding. paint clips frame i for tab i.
		typeW=taskTypeShowImg.getWidth()/2+8+1;typeH=taskTypeHiddenImg.getHeight()+20;
		taskBgX=typeX+typeW;taskBgY=getTitleH()+3;
		taskBgW=Tools.getIntProperty(config, "taskBgW");
		taskBgH=Tools.getIntProperty(config, "taskBgH");
		// The list sits 10 px inside the task background on each side.
		int taskPanX=taskBgX+10,taskPanY=taskBgY+10;
		int taskPanW=taskBgW-20,taskPanH=taskBgH-20;
		int noteX=Tools.getIntProperty(config, "noteX"),noteY=Tools.getIntProperty(config, "noteY");
		int noteW=Tools.getIntProperty(config, "noteW"),noteH=Tools.getIntProperty(config, "noteH");
		taskPan=new ScrollPan(ScrollPan.Type_RectList,taskPanX, taskPanY, taskPanW, 
				taskPanH, 5, Tools.FONT_ROW_SPACE+10, Graphics.TOP | Graphics.HCENTER);
		// The list shows no selection highlight until State_Item is entered.
		taskPan.setSelect(false);
		refreshTaskPan();
		notePan=new NotePan(noteX, noteY, noteW, noteH);
	}
	@Override
	public void paint(Graphics g) {
		drawBg(g);
		drawTitle(g, TITLE_TASK);
		drawRectPan(g, taskBgX, taskBgY, taskBgW, taskBgH);
		for(int i=0;i<2;i++){
			// Tabs are stacked with a 5 px gap. The tab equal to chooseType gets the highlighted
			// mark and image.
			short offY=(short) (i*(typeH+5));
			drawMark(g, typeX, typeY+offY, typeW, typeH,
					i==chooseType);
			Tools.drawClipImg(g, chooseImg(taskTypeShowImg, taskTypeHiddenImg, i==chooseType),
					taskTypeShowImg.getWidth()/2, taskTypeShowImg.getHeight(), i, 
					typeX+typeW/2, typeY+typeH/2+offY, Graphics.HCENTER | Graphics.VCENTER);
		}
		taskPan.paint(g);
		notePan.paint(g);
		drawBottom(g, OR_OkReturn);
	}
	
	@Override
	public void keyPressed(int keyCode){
		if(state==State_Type){
			if(keyCode==Canvas.UP||keyCode==Canvas.DOWN){
				// chooseType stays within 0..1, the same values as type_main and type_branch that
				// refreshTaskPan compares with task types.
				chooseType=(byte) MyTools.itemAction(chooseType, 0, 1, keyCode, false);
				refreshTaskPan();
			}else if(keyCode==Canvas.FIRE||keyCode==Key.LEFT_SOFT){
				if(taskPan.getSize()>0){
					taskPan.setSelect(true);
					state=State_Item;
					refreshTaskNote();
				}else{
					// With an empty list the screen stays on the tabs and only shows a short
					// message.
					Message.showShortMsg("当前无任务！");
				}
			}else if(keyCode==Key.RIGHT_SOFT){
				commCallBack();
			}
		}else if(state==State_Item){
			if(keyCode==Canvas.UP||keyCode==Canvas.DOWN){
				taskPan.itemAction(keyCode, false);
				refreshTaskNote();
			}else if(keyCode==Key.RIGHT_SOFT){
				taskPan.setSelect(false);
				state=State_Type;
				// Runs after the state change, so the note is cleared rather than refilled.
				refreshTaskNote();
			}
		}
	}
	/**
	 * 刷新显示任务面板，显示特定类型任务项目
	 */
	private void refreshTaskPan(){
		taskPan.clearItem();
		if(Data.doTasks!=null){
			// Walks doTasks from last to first, adding only tasks of the chosen type. Each is
			// keyed by its task number and shows the finish icon when its state is STATE_END.
			for(byte i=(byte) (Data.doTasks.length-1);i>=0;i--){
				if(Data.doTasks[i].type==chooseType){
					taskPan.addCommonItem(0, Data.doTasks[i].number, 0, 
							Data.doTasks[i].name, null, 
							Data.taskState[Data.doTasks[i].index]==Task.STATE_END?
							taskFinish:null);
				}
			}
		}
	}
	/**
	 * 刷新任务说明面板
	 */
	private void refreshTaskNote(){
		// The note is always cleared first, so it stays empty outside State_Item or when the list
		// is empty.
		notePan.setTitle("");
		notePan.clearCon();
		if(state==State_Item&&taskPan.getSize()>0){
			// Maps the selected item's task number back to its index in doTasks.
			short index= Task.getIndexByTaskArr(Data.doTasks
					, taskPan.getSelectItemNum());
			notePan.setTitle(Data.doTasks[index].name);
			notePan.addCon(Data.doTasks[index].note, "|");
		}
	}
}
