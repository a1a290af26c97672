/*
 * Shows one modal message box at a time, kept in the static msg, and queues any later requests in
 * five parallel static arrays. Each show method passes its request to createMsg. createMsg builds
 * the box if none is open and queues the request otherwise. When a box closes, clearMsg opens the
 * oldest queued request. The game must call drawMsg every frame and pass keys and touches through
 * keyMsg and pointerMsg. These return true whenever a box is open. Info boxes wait for a confirm,
 * operate boxes run an action picked by operateType, and alert and short boxes close on a timer.
 * Event variants also advance the event script when they close.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Message {
	/**
	 * Values for operateType. keyPressed uses them to choose what confirm does on an operate box.
	 * OPERATE_MenuMoreGame runs no action and only closes the box.
	 */
	public final static byte OPERATE_Event=1;
	public final static byte OPERATE_ReturnMenu=2;
	public final static byte OPERATE_UserZone=3;
	public final static byte OPERATE_MenuMoreGame=4;
	public final static byte OPERATE_UploadScore=5;
	public final static byte OPERATE_ReDownlaod=6;
	public final static byte OPERATE_Remould=7;
	/** 信息显示 */
	private final static byte SHOW_INFO=0;
	/** 操作显示 */
	private final static byte SHOW_OPERATE=1;
	private final static byte SHOW_ALERT=2;
	private final static byte SHOW_SHORT=3;
	
	private static Message msg;
	/**
	 * Padding in pixels. It is added twice to the box height and passed to ScrollText.
	 */
	private final byte stSpace=5;
	private byte showType;
	private byte operateType;
	/**
	 * Duration in milliseconds for alert and short boxes. paint compares it with the time since
	 * startTime.
	 */
	private int showTime;
	private MyTools.JumpRect jumpRect;
	private short msgX;
	private short msgY;
	private short msgW;
	private short msgH;
	private String title;
	private ScrollText msgSt;
	private long startTime;
	/** 队列 */
	private static byte[] saveType;
	/**
	 * These arrays run in parallel: the same index in all five describes one queued request, and
	 * index 0 is the oldest. They must always be grown and shrunk together.
	 */
	private static String[] saveStr;
	private static byte[] saveOper;
	private static int[] saveShowTime;
	private static boolean[] saveIsEvent;
	/** 是否是事件 */
	private boolean isEvent;
	/** 不换行显示（短信息） */
	private String[] shortStr;
	/**
	 * Builds the box 15 px in from each side and centred vertically. Short text is wrapped by
	 * width only. Other text is split on "|" and wrapped to msgW-10. At most six rows are sized,
	 * plus one title row. Example: three lines of row height r give msgH = 3r+10+r = 4r+10, and an
	 * operate box adds one more row for its soft-key labels.
	 */
	private Message(byte type,String inf){
		showType=type;
		SceneCanvas.self.pressedKey=null;
		msgX=(short)15;
		msgW=(short)(SceneCanvas.self.width-msgX*2);
		if(type==SHOW_SHORT){
			shortStr=Tools.splitStringByWidth(inf, msgW);
			msgH=(short) (Tools.FONT_ROW_SPACE*shortStr.length+stSpace*2);
			msgY=(short) ((SceneCanvas.self.height-msgH)/2);
			startTime=System.currentTimeMillis();
		}else{
			String[] str=Tools.splitStr(inf, "|",msgW-10);
			if(str!=null){
				// Text longer than six rows is not sized for; ScrollText pages through it instead.
				byte len=(byte)Math.min(str.length, 6);
				msgH=(short) (Tools.FONT_ROW_SPACE*len+stSpace*2+Tools.FONT_ROW_SPACE);
				msgY=(short) ((SceneCanvas.self.height-msgH)/2);
				// The text area starts below the title row and excludes that row's height.
				int strSth=msgH-Tools.FONT_ROW_SPACE;
				int strStY=msgY+Tools.FONT_ROW_SPACE;
				if(type==SHOW_INFO){
					title="信息";
				}else if(type==SHOW_OPERATE){
					title="询问";
					if(len<6){
						msgH+=Tools.FONT_ROW_SPACE;
					}else{
						// With six rows the box cannot grow any more, so the scroll area gives up
						// one row to the soft-key labels.
						strSth-=Tools.FONT_ROW_SPACE;
					}
				}else if(type==SHOW_ALERT){
					title="提示";
					startTime=System.currentTimeMillis();
				}
				msgSt=new ScrollText(ScrollText.Type_Page, msgX, strStY,msgW, strSth, stSpace);
				// A single line of text is centred; several lines are left-aligned.
				if(str.length==1){
					msgSt.addDoubleString(inf, "|",Graphics.HCENTER|Graphics.TOP, 16448250, 1251875);
				}else{
					msgSt.addDoubleString(inf, "|",Graphics.LEFT|Graphics.TOP, 16448250, 1251875);
				}
			}
		}
		// Content is drawn and keys are accepted only after this background animation reports
		// jumpOver.
		jumpRect=new MyTools.JumpRect((byte)3, msgX, msgY, msgW, msgH,Graphics.HCENTER|Graphics.VCENTER);
	}
	/**
	 * Timeouts are checked here, so a timed box only closes while drawMsg keeps being called.
	 * startTime is set in the constructor, so the background animation counts toward showTime.
	 * Example: a short box closes on the first frame drawn more than 1000 ms after it was built.
	 */
	private void paint(Graphics g){
		jumpRect.drawJumpBgRect(g);
		if(jumpRect.jumpOver()){
			if(showType==SHOW_SHORT){
				for (int i = 0; i < shortStr.length; i++) {
					MyTools.drawShadowStr(g, shortStr[i], SceneCanvas.self.width/2, msgY+5+Tools.FONT_ROW_SPACE*i, 0xffffff, 0x131a23, Graphics.HCENTER|Graphics.TOP);
				}
				if(System.currentTimeMillis()-startTime>showTime){
					close();
				}
				return;
			}
			
			g.setColor(0xffffff);
			g.drawString(title, msgX+msgW/2, msgY, Graphics.HCENTER|Graphics.TOP);
			g.drawLine(msgX+5, msgY+Tools.FONT_ROW_SPACE, msgX+msgW-5, msgY+Tools.FONT_ROW_SPACE);
			
			msgSt.paint(g);
			msgSt.refershPage();
			if(showType==SHOW_ALERT){
				if(System.currentTimeMillis()-startTime>showTime){
					close();
				}
			}else if(showType==SHOW_OPERATE){
				// Draws the confirm and back labels at the bottom-left and bottom-right corners of
				// the box.
				MyTools.drawStrOR(g, "确认", "返回", msgX+3, msgY+msgH-3, msgX+msgW-3, msgY+msgH-3);
			}
		}
	}
	/**
	 * Alert and short boxes ignore every key, but keyMsg still reports the key as used. Confirm is
	 * refused until the scroll text reaches its bottom, so long text must be paged through first.
	 */
	private void keyPressed(int keyCode){
		if(!jumpRect.jumpOver()){
			return;
		}
		if(showType==SHOW_INFO||showType==SHOW_OPERATE){
			// FIRE and key 3 act as confirm alongside the left soft key; pointerMsg relies on FIRE to
			// dismiss info boxes by touch.
			if(keyCode==Key.LEFT_SOFT||keyCode==Canvas.FIRE||keyCode==Canvas.KEY_NUM3){
				if(!msgSt.isBottom()){
					return ;
				}
				if(showType==SHOW_INFO){
					// A pending relive purchase grants 10000 invincibility when the info box is
					// confirmed. The flag is then cleared so this happens only once.
					if(UISms.buyReliveInv){
						System.out.println("启动复活无敌时间");
						Data.player.setInv(10000);
						UISms.buyReliveInv=false;
					}
					close();
				}else
				if(showType==SHOW_OPERATE){
					if(operateType==OPERATE_Event){
						SceneCanvas.self.game.eventManager.addChooseStack("询问确定");
						SceneCanvas.self.game.eventManager.nextScript(0, 24);
					}else if(operateType==OPERATE_ReturnMenu){
						SceneCanvas.self.showMenu();
					}else if(operateType==OPERATE_UserZone){
						SceneCanvas.self.isDisplayableChange=true;
						UserZone uz=new UserZone(Main.self, SceneCanvas.self.width, SceneCanvas.self.height);
						uz.start();
						Main.disp.setCurrent(uz);
					}else if(operateType==OPERATE_MenuMoreGame){
						
					}else if(operateType==OPERATE_UploadScore){
						NetCenter.getInstance().uploadScore(UploadData.getScoreType(), UploadData.getScore(), UploadData.getUploadScoreData(), (new Game.GameNet()));
					}else if(operateType==OPERATE_ReDownlaod){
						SceneCanvas.self.game.eventManager.againScript();
					}else if(operateType==OPERATE_Remould){
						UIRemould.self.exeRemould();
					}
					// The box closes after any operate action. If requests are queued, the next
					// one opens at once.
					close();
				}
			}else if(keyCode==Key.RIGHT_SOFT){
				if(showType==SHOW_OPERATE){
					if(operateType==OPERATE_Event){
						SceneCanvas.self.game.eventManager.addChooseStack("询问返回");
						SceneCanvas.self.game.eventManager.nextScript(0, 24);
					}else if(operateType==OPERATE_ReDownlaod){
						SceneCanvas.self.game.eventManager.stopEvent();
					}
				}
				close();
			}
		}
	}
	/**
	 * An event box advances the script before it clears. Clearing can then open the next queued
	 * message right away.
	 */
	private void close(){
		if(isEvent){
			SceneCanvas.self.game.eventManager.nextScript(0, 22);
		}
		jumpRect.clearJumpData();
		clearMsg();
	}
	/**
	 * 显示信息
	 */
	public static void showInfoMsg(String inf){
		// Null text is dropped, not queued.
		if(inf==null){
			return;
		}
		createMsg(SHOW_INFO, inf, 0, 0, false);
	}
	public static void showOperateMsg(String inf,byte eventId){
		if(inf==null){
			return;
		}
		createMsg(SHOW_OPERATE, inf, eventId,0, false);
	}
	public static void showAlertMsg(String inf,int time){
		if(inf==null){
			return;
		}
		// Durations of zero or less are dropped, so every alert gets a positive showTime.
		if(time<=0){
			return;
		}
		createMsg(SHOW_ALERT, inf,0,time, false);
	}
	public static void showShortMsg(String inf){
		if(inf==null){
			return;
		}
		createMsg(SHOW_SHORT, inf,0,0, false);
	}
	/** 事件 */
	public static void showInfoMsgEvent(String inf){
		if(inf==null){
			return;
		}
		createMsg(SHOW_INFO, inf, 0, 0, true);
	}
	public static void showOperateMsgEvent(String inf,byte eventId){
		if(inf==null){
			return;
		}
		createMsg(SHOW_OPERATE, inf, eventId,0, true);
	}
	public static void showAlertMsgEvent(String inf,int time){
		if(inf==null){
			return;
		}
		if(time<=0){
			return;
		}
		createMsg(SHOW_ALERT, inf,0,time, true);
	}
	public static void showShortMsgEvent(String inf){
		if(inf==null){
			return;
		}
		createMsg(SHOW_SHORT, inf,0,0, true);
	}
	/**
	 * When a box is already open, the request is queued with all its parameters. operatetype is
	 * cast to byte there too. Short boxes always get 1000 ms, including ones taken from the queue.
	 */
	private static void createMsg(byte type,String msgStr,int operatetype,int showTime,boolean isEvent){
		if(msg==null){
			if(type==SHOW_INFO){
				msg=new Message(SHOW_INFO,msgStr);
			}else
			if(type==SHOW_OPERATE){
				msg=new Message(SHOW_OPERATE, msgStr);
				msg.operateType=(byte) operatetype;
			}else
			if(type==SHOW_ALERT){
				msg=new Message(SHOW_ALERT,msgStr);
				msg.showTime=showTime;
			}
			else
			if(type==SHOW_SHORT){
				msg=new Message(type,msgStr);
				msg.showTime=1000;
			}
			msg.isEvent=isEvent;
		}else{
			saveType=Tools.addToByteArr(saveType, type);
			saveStr=Tools.addToStrArr(saveStr, msgStr);
			saveOper=Tools.addToByteArr(saveOper, (byte) operatetype);
			saveShowTime=Tools.addToIntArr(saveShowTime, showTime);
			saveIsEvent=Tools.addToBooleanArr(saveIsEvent, isEvent);
		}
	}
	/**
	 * msg must be null before createMsg runs. Otherwise createMsg would send the dequeued request
	 * back onto the queue instead of showing it.
	 */
	private static void clearMsg(){
		msg=null;
		if(saveType!=null){
			createMsg(saveType[0], saveStr[0],saveOper[0],saveShowTime[0],saveIsEvent[0]);
			saveType=Tools.removeOneFromByteArr(saveType, 0);
			saveStr=Tools.removeOneFromStrArr(saveStr, 0);
			saveOper=Tools.removeOneFromByteArr(saveOper, 0);
			saveShowTime=Tools.removeOneFromIntArr(saveShowTime, 0);
			saveIsEvent=Tools.removeOneFromBooleanArr(saveIsEvent, 0);
		}
	}
	public static void drawMsg(Graphics g){
		if(msg!=null){
			msg.paint(g);
		}
	}
	/**
	 * Returns true whenever a box is open, even if it ignored the key. Callers can use this to
	 * stop their own key handling.
	 */
	public static boolean keyMsg(int keyCode){
		boolean useKey=false;
		if(msg!=null){
			msg.keyPressed(keyCode);
			useKey=true;
		}
		return useKey;
	}
	/**
	 * Any touch on an info box acts as FIRE and closes it once the text is at its bottom. On an
	 * operate box, 40x40 areas inset 3 px in the two bottom corners stand for confirm and back.
	 * Example: msgX 15, msgY 100, msgH 80 put the confirm area at x 18, y 137. Touches are
	 * reported as used whenever a box is open.
	 */
	public static boolean pointerMsg(int x,int y){
		boolean useKey=false;
		if(msg!=null){
			if(msg.showType==SHOW_INFO){
				msg.keyPressed(Canvas.FIRE);
			}else
			if(msg.showType==SHOW_OPERATE){
				if(MyTools.checkPointBlocks(x, y,new short[]{(short)(msg.msgX+3),(short)( msg.msgY+msg.msgH-3-40),40,40})){
					msg.keyPressed(Key.LEFT_SOFT);
				}else if(MyTools.checkPointBlocks(x, y,new short[]{(short)(msg.msgX+msg.msgW-3-40),(short)( msg.msgY+msg.msgH-3-40),40,40})){
					msg.keyPressed(Key.RIGHT_SOFT);
				}
			}
			
			useKey=true;
		}
		return useKey;
	}
	public static boolean inMsg(){
		return msg!=null;
	}
}
