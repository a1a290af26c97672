/*
 * Loads level mechanisms from a tab-separated data file into parallel static tables, builds the
 * ones that belong to a scene as animated layers, and steps each one's state machine every frame.
 * readMechData must run first, because it fills the tables and seeds Data.mechState.
 * addMechArrBySceneNum then places instances into Game.mechArr and the sprite layer, and
 * checkSceneMech and checkEnterMech drive them from there. Each instance shares its state through
 * Data.mechState, indexed by table row, and the animation action id doubles as that state: 0
 * closed, 1 open, 2 inactive, 3 closing, 4 opening. Password mechanisms hand control to a modal
 * keypad drawn by drawInputPassword and fed by keyInputPassword and pressed, with the static
 * passwordMech linking the keypad back to its mechanism.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//机关类
public class Mech extends MyLayer{
	/**机关所在场景的编号**/
	public static short[] Mech_SceneNum;
	/**机关编号**/
	public static short[] Mech_Num;
	/**机关对应的机关Ani编号**/
	public static byte[] Mech_AniNum;
	/**机关的坐标**/
	public static short[][] Mech_Pos;
	/**机关的激活条件**/
	public static short[][][] Mech_ActivateCond;
	/**机关的打开条件**/
	public static short[][][] Mech_OpenCond;
	/**机关的显示（或者说存在）条件**/
	public static short[][][] Mech_VisibleCond;
	/**机关的初始状态**/
	public static byte[] Mech_State;
	/**机关是否达到条件后自动打开**/
	public static byte[] Mech_AutoOpen;
	/**机关打开方式：进入范围;完全碰撞;通关事件反应;输入密码**/
	public static byte[] Mech_OpenType;
	/**机关开启以后，关闭的条件是否可以重复触发**/
	public static byte[] Mech_RepeatChange;
	/**机关未被激活时的提示**/
	public static String[] Mech_NoActivateNote;
	/**机关开启失败的提示**/
	public static String[] Mech_OpenFailNote;
	/**机关开启成功的提示**/
	public static String[] Mech_OpenSuccessNote;
	
	//动画类型相关
	/**机关动画的layer：0为floor;1为sprite**/
	private static byte[] AniType_Layer;
	/**机关动画类型编号**/
	private static byte[] AniType_Num;
	/**动画对应的文件名**/
	private static String[] AniType_File;
	
	/**
	 * Table number of this mechanism; changeMechState finds instances by it, and setAct records it
	 * in Data.mechAlready.
	 */
	private short number;
	/**
	 * Rows of {type, ...} checked by checkCondition; while they fail, operation keeps the
	 * mechanism in state 2, and null counts as met.
	 */
	private short[][] activateCond;
	/**
	 * Checked by enter for walk-in and password types and by operation for automatic and collision
	 * types; item rows flagged for consumption remove items only when every row passes.
	 */
	private short[][] openCond;
	/**
	 * One of the OpenType_ values 1 to 4; it picks which branch of operation and which sprite
	 * filter in checkTriggerBlock apply.
	 */
	private byte openType;
	/**机关是否可以重复开关**/
	private boolean canRepeatChange;
	/**机关是否已经打开过**/
	private boolean alreadyChange;
	/**为了区分未激活机关而设置的机关状态，其值为2**/
	private static byte Ani_NoActivity = 2;
	//内部图层标记
	private static final byte Layer_Floor = 0;
	private static final byte Layer_Sprite = 1;
	
	/**玩家进入就开启**/
	private static final byte OpenType_Enter = 1;
	/**通过碰撞开启**/
	private static final byte OpenType_Block = 2;
	/**通关事件开启**/
	private static final byte OpenType_Reaction = 3;
	/**通关输入密码开启**/
	private static final byte OpenType_Password = 4;
	
	/**条件中的道具标记**/
	private static final byte Condition_Item = 1;
	/**条件中的机关标记**/
	private static final byte Condition_Mech = 2;
	/**条件中的事件标记**/
	private static final byte Condition_Event = 3;
	/**条件中的阶段标记**/
	private static final byte Condition_Phase = 4;
	/**条件中的输入密码标记**/
	private static final byte Condition_Password = 5;
	
	/**机关在机关数据数组中的索引**/
	private short mechIndex;
	/**是否可以进入事件标记**/
	private boolean enter;
	/**是否输入密码结束**/
	private boolean inputPasswordOver;
	/**判断密码是否正确**/
	private boolean rightPasswrod;
	/**机关关闭状态**/
	private static byte Ani_Close = 0;
	/**机关打开状态**/
	private static byte Ani_Open = 1;
	/**机关打开过程状态**/
	private static byte Ani_CloseToOpen = 4;
	/**机关关闭过程状态**/
	private static byte Ani_OpenToClose = 3;
	
	/**碰撞块为移动块**/
	public static final byte Block_Move = 1;
	/**碰撞块为触发块**/
	public static final byte Block_Trigger = 2;
	/**碰撞块为攻击块**/
	public static final byte Block_Atk = 3;
	/**碰撞块为高跳碰撞快**/
	public static final byte Block_HBeatk = 6;
	/**碰撞块为宽跳碰撞快**/
	public static final byte Block_WBeatk = 7;
	
	/**
	 * Non-null only while the keypad is shown; drawInputPassword draws nothing when it is null,
	 * and endInputPassword sets its inputPasswordOver before clearing it.
	 */
	private static Mech passwordMech;
	/**
	 * Set whenever checkCondition evaluates a type 5 row, which happens when enter checks
	 * openCond, so the keypad compares against the last password condition evaluated.
	 */
	private static String enterPassword;
	/**
	 * Digits typed so far, at most maxPasswordLength of them; a wrong confirm replaces it with an
	 * empty buffer.
	 */
	private static StringBuffer inputPassword;
	private static final byte maxPasswordLength = 8;//密码长度设置成8位
	//各字符图片
	private static Image passEnter;
	private static Image passWord;
	
	/**
	 * Parallel to inputNum: entry k is the key whose keypad value is inputNum[k]. Digit keys match
	 * by character code, and the last entry is the confirm action.
	 */
	private static final byte[] inputKey = {
		'0','1','2','3','4','5',
		'6','7','8','9',
		Canvas.FIRE
	};
	private static final byte[] inputNum = {
		0,1,2,3,4,5,6,7,8,9,10
	};
	/**
	 * Set by pressed and cleared once a button containing the touch point has used it, so one tap
	 * types one digit even though the button stays highlighted while held.
	 */
	private static boolean inputPressedPoint;
	
	/**
	 * Box of {x, y, 0, 0} at the current touch, or null when nothing is pressed.
	 */
	private static short[] pressedPoint;
	
	private String noActivateNote;
	
	private String failNote;
	
	private String successNote;

	/**
	 * When true, operation opens and closes by openCond alone, with no trigger or enter step, and
	 * no success note is shown.
	 */
	private boolean autoOpen;
	
	/**
	 * Only addMechArrBySceneNum creates instances. The fresh id lets checkTriggerBlock skip the
	 * mechanism itself when it appears in a sprite list.
	 */
	private Mech(Animate ani){
		type=1;
		layerType = 5;
		this.ani=ani;
		id=Data.getMaxID();
	}
	
	public void paint(Graphics g){
		if(ani!=null){
			ani.paint(g);
		}
	}
	
	/**
	 * Only the move block follows the current frame. Trigger and other blocks always come from
	 * frame 0 of the current action, so the trigger area stays put while a transition plays.
	 */
	public short[] getBlock(int blockType){
		if(blockType==Block_Move){
			return this.getBlock(ani.getActID(),ani.getFrame(),blockType);
		}
		return this.getBlock(ani.getActID(),0,blockType);
	}
	
	public short[] getBlock(int act,int fream, int blockType){
		return ani.getBlockByActFrame(act, fream, blockType);
	}

	/**得到最大尺寸**/
	public short[] getMaxSize(){
		return ani.getMaxSize();
	}
	
	public void paintBlock(Graphics g){
		ani.paintBlock(g);
	}
	
	/**
	 * Calling with the current action does nothing, so the frame is not reset each pass. The new
	 * state goes to Data.mechState before the animation switches, keeping the shared table and the
	 * animation in step.
	 */
	private void setAct(int act){//只设置动画，不修改图层
		int curAct=ani.getActID();
		if(curAct!=act){
			if(curAct!=Ani_NoActivity){
				// The test is on the action being left. For example, when a one-shot door ends its
				// opening animation (4 to 1), it is marked alreadyChange and recorded in
				// Data.mechAlready, so operation stops moving it and a scene reload restores the
				// mark.
				if((curAct==Ani_OpenToClose||curAct==Ani_CloseToOpen)&&!canRepeatChange){//机关不可重复开开关关的，在不可重复开关时记录机关已经打开
					alreadyChange=true;
					Data.mechAlready=Tools.addToShortArr(Data.mechAlready,number);
				}
			}
			Data.mechState[mechIndex]=(byte)act;
			ani.setAct(act);
			ani.setFrame(0);
		}
	}
	
	/**
	 * Called for every mechanism by checkEnterMech. It shows the activation note first, then the
	 * failure note, and only when both condition sets pass does it set the enter flag for
	 * operation to act on in its next pass. Checking openCond here also sets enterPassword for
	 * password mechanisms.
	 */
	private boolean enter(MyLayer[] sprites){
		if((openType==OpenType_Enter||openType==OpenType_Password)&&checkTriggerBlock(sprites)){//密码类型添加到此种类型中，因为此函数不判断条件的条件需要在此判断
			if(!alreadyChange){//不可重复开关的，没已经打开过，可进入判断
				if(!checkCondition(activateCond)){
					Message.showInfoMsg(noActivateNote);
					System.out.println("编号:"+number+" 未激活提示:"+noActivateNote);//需屏蔽
				}else if(!checkCondition(openCond)){
					Message.showInfoMsg(failNote);
					System.out.println("编号:"+number+" 失败提示:"+failNote);//需屏蔽
				}else{
					if(openType==OpenType_Password){//输入密码打开
						// Setting passwordMech and loading the two keypad images makes
						// drawInputPassword start drawing. The mechanism itself changes only after
						// operation sees inputPasswordOver together with rightPasswrod.
						passwordMech=this;
						SceneCanvas.self.game.intoInputPassword();
						passEnter=MyTools.loadImage(null, "/sys/ui_passwordenter.png", MyTools.Pool_None, true);
						passWord=MyTools.loadImage(null, "/sys/ui_passwordword.png", MyTools.Pool_None, true);
					}
					
					enter=true;
				}
			}
		}
		// Returns the flag itself, which stays true until operation clears it, so an entry still
		// pending from an earlier call also counts.
		return enter;
	}
	
	public void setPosition(int x, int y) {
		xPosition=(short)x;
		yPosition=(short)y;
		ani.setPosition(x, y);
	}
	
	/**
	 * True once any active, still switchable walk-in or password mechanism has its trigger block
	 * touching the player's move block. No conditions are checked, so the prompt can show even
	 * where enter would then print a failure note.
	 */
	public static boolean checkMechPrompt(){
		boolean showPrompt=false;
		short index=0;
		while((Game.mechArr!=null)&&(index<Game.mechArr.length)){
			if((Game.mechArr[index].openType==OpenType_Enter||Game.mechArr[index].openType==OpenType_Password)//密码类型添加到此种类型中，因为此函数不判断条件的条件需要在此判断
					&&Data.mechState[Game.mechArr[index].mechIndex]!=Ani_NoActivity
					&&(Game.mechArr[index].canRepeatChange||!Game.mechArr[index].alreadyChange)//不可重复开关的，没过已经打开过，可进入判断
					&&Game.mechArr[index].checkTriggerBlock(new MySprite[]{Data.player})){
				showPrompt=true;
				break;
			}
			index++;
		}
		return showPrompt;
	}
	//机关操作
	/**
	 * 检测场景中的机关走走操作
	 * @param sprites 场景中需要触发效果的sprite数组
	 */
	public static void checkSceneMech(MyLayer[] sprites){
		short index=0;
		while((Game.mechArr!=null)&&(index<Game.mechArr.length)){
			Game.mechArr[index++].operation(sprites);
		}
	}
	/**
	 * 检测场景中的机关走走操作
	 * @param sprites 场景中需要触发效果的sprite数组
	 */
	public static boolean checkEnterMech(MyLayer[] sprites){
		boolean result=false;
		short index=0;
		while((Game.mechArr!=null)&&(index<Game.mechArr.length)){
			if(Game.mechArr[index++].enter(sprites)){
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * Drawing also handles touch input through setColorByKey, so taps on the keypad take effect
	 * only while it is being painted. Layout is centred on the screen from the configured
	 * background size: for example, bgW 160 on a 240-wide screen gives bgX 40 and a display box
	 * 136 wide.
	 */
	public static void drawInputPassword(Graphics g){
		if(passwordMech!=null){
			MyTools.fillAlphaRect(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height, 0, 50);
			
			String config=GameData.getUiPosConfig("mech");
			short bgW=Tools.getShortProperty(config, "inputbgW");
			short bgH=Tools.getShortProperty(config, "inputbgH");
			short bgX=(short)((SceneCanvas.self.width-bgW)/2);
			short bgY=(short)((SceneCanvas.self.height-bgH)/2);

			//阴影
			g.setColor(0x11141f);
			g.fillRect(bgX+3, bgY+3, bgW, bgH);
			//背景
			g.setColor(0x161d26);
			MyTools.drawRect(g, bgX, bgY, bgW, bgH);
			g.setColor(0xfff5d3);
			g.fillRect(bgX+1, bgY+1, bgW-2, bgH-2);
			g.setColor(0x7b7b67);
			g.fillRect(bgX+3, bgY+3, bgW-6, bgH-6);
			//提示字
			if(passWord!=null){
				g.drawImage(passWord, bgX+10, bgY+8, Graphics.TOP|Graphics.LEFT);
			}
			//密码框
			short showX=(short)(bgX+12);
			short showY=(short)(bgY+15+16);
			short showW=(short)(bgW-12-12);
			short showH=(short)(MyTools.NumEleH+5+5);
			MyTools.setClip(g, showX, showY, showW, showH);
			g.setColor(0x637b58);
			g.fillRect(showX, showY, showW, showH);
			g.setColor(0x516341);
			MyTools.drawRect(g, showX, showY, showW, showH);
			g.setColor(0x88ac87);
			MyTools.drawRect(g, showX-1, showY-1, showW+1, showH+1);
			MyTools.recoverClip(g);
			//背景数字
			for(int i=0;i<maxPasswordLength;i++){
				// Eight placeholder slots aligned to the right. Slot i sits at
				// showX+showW-4-(NumEleW+1)*(8-i), so slot 7 ends four pixels inside the right
				// edge.
				MyTools.drawNumImgByIndex(g, MyTools.NumEle, 10, showX+showW-4-(MyTools.NumEleW+1)*(maxPasswordLength-i), (showY+showH/2), Graphics.LEFT|Graphics.VCENTER);
			}
			//前面数字
			if(inputPassword.toString()!=null&&!inputPassword.toString().equals("")){
				// Uses the same formula with the typed length, so three digits fill slots 5 to 7
				// and the newest digit is always rightmost.
				for(int i=0;i<=inputPassword.length()-1;i++){
					MyTools.drawNumberImage(g,MyTools.NumEle, Tools.str2int(inputPassword.toString().charAt(i)+""), showX+showW-4-(MyTools.NumEleW+1)*(inputPassword.length()-i), (showY+showH/2), Graphics.LEFT|Graphics.VCENTER);
				}
			}
			//密码键盘
			short keyX=showX;
			short keyY=(short)(showY+showH+10);
			short keyW=showW;
			// Button height fills what is left below the display, less a 10-pixel margin, split
			// into a 3-by-4 grid with 6-pixel gaps.
			short keyH=(short)(bgH-(keyY-bgY)-10);
			final byte butSp=6;
			short butW=(short)((keyW-butSp*(3-1))/3);
			short butH=(short)((keyH-butSp*(4-1))/4);
			//1~9
			byte num=1;
			// Digits 1 to 9 run row by row from the top left. The fourth row holds 0 in the first
			// column and a confirm button spanning the other two (width 2*butW+butSp).
			for(int i=0;i<3;i++){
				for(int j=0;j<3;j++){
					short fButX=(short)(keyX+(butW+butSp)*j);
					short fButY=(short)(keyY+(butH+butSp)*i);
					setColorByKey(g,num, new short[]{fButX,fButY,butW,butH}, 0xd3cebb, 0x989884);
					g.fillRect(fButX, fButY, butW, butH);
					MyTools.drawNumberImage(g, MyTools.NumWhite2, num, fButX+butW/2, fButY+butH/2, Graphics.HCENTER|Graphics.VCENTER);
					num++;
				}
			}
			//“0”
			short zButX=keyX;
			short zButY=(short)(keyY+(butH+butSp)*3);
			setColorByKey(g,0, new short[]{zButX,zButY,butW,butH}, 0xd3cebb, 0x989884);
			g.fillRect(zButX, zButY, butW, butH);
			MyTools.drawNumberImage(g, MyTools.NumWhite2, 0, zButX+butW/2, zButY+butH/2, Graphics.HCENTER|Graphics.VCENTER);
			//确定
			short eButX=(short)(keyX+butW+butSp);
			short eButY=zButY;
			short eButW=(short)(butW*2+butSp);
			setColorByKey(g,10, new short[]{eButX,eButY,eButW,butH}, 0xd3cebb, 0x3cb22a);
			g.fillRect(eButX, eButY, eButW, butH);
			g.setColor(0xffffff);
			MyTools.drawRect(g, eButX, eButY, eButW, butH);
			if(passEnter!=null){
				g.drawImage(passEnter, eButX+eButW/2, eButY+butH/2, Graphics.HCENTER|Graphics.VCENTER);
			}
			//关闭
			
			UI.drawImageOR(g, UI.OR_Close);
		}
	}
	
	/**
	 * Uses colorSrc normally and colorCha when the mapped key is held or the touch box lies inside
	 * the button. A pending tap inside the button is passed to keyInputPassword here, once.
	 */
	private static void setColorByKey(Graphics g,int num,short[]inputBlock,int colorCha,int colorSrc){
		g.setColor(colorSrc);
		// Because inputNum[k] equals k, the index found is num itself.
		short pushIndex=GameData.getIndexByByte(inputNum, num);
		// Key 10 maps to Canvas.FIRE in inputKey, which keyInputPassword treats as confirm.
		if(SceneCanvas.self.checkPressedKey(inputKey[pushIndex])){
			g.setColor(colorCha);
		}
		if(Tools.checkBoxInter(pressedPoint, inputBlock)){
			g.setColor(colorCha);
			if(inputPressedPoint){
				short index = GameData.getIndexByByte(inputNum, num);
				if(index >=0){
					keyInputPassword(inputKey[index]);
				}
				inputPressedPoint=false;
			}
		}
	}
	
	/**输入密码按键处理**/
	public static void keyInputPassword(int gameAction){
		// A wrong confirm empties the buffer and keeps the keypad open. The right soft key closes
		// it without setting rightPasswrod, so the mechanism stays as it is. Any other key appends
		// a digit only while fewer than eight are typed and only if it appears in inputKey.
		if(gameAction==Canvas.FIRE){
			Debug.println("密码：" + enterPassword + "  输入 : " + inputPassword.toString());
			if(enterPassword.equals(inputPassword.toString())){
				passwordMech.rightPasswrod=true;
				endInputPassword();
			}else{
				inputPassword=new StringBuffer();
				Message.showShortMsg("密码错误！");
				
			}
		}else if(gameAction==Key.RIGHT_SOFT){
			endInputPassword();
		}else if(inputPassword.length()<maxPasswordLength){
			short index = GameData.getIndexByByte(inputKey, gameAction);
			if(index >=0){
				// Confirm is handled above, so only values 0 to 9 are appended here.
				inputPassword.append(inputNum[index] + "");
			}
		}
	}
	
	/**点击处理**/
	public static void pressed(int x, int y){
		// The box stays until released clears it; inputPressedPoint marks that this press has not
		// yet typed anything.
		pressedPoint=new short[4];
		pressedPoint[0]=(short)x;
		pressedPoint[1]=(short)y;
		inputPressedPoint=true;
	}
	/**点击松开处理**/
	public static void released(int x, int y){
		pressedPoint=null;
	}
	
	/**
	 * Needs passwordMech to be non-null. Clearing SceneCanvas.self.pressedKey keeps the confirm or
	 * soft key from carrying over into gameplay.
	 */
	private static void endInputPassword(){
		SceneCanvas.self.game.leaveInputPassword();
		passwordMech.inputPasswordOver=true;
		passwordMech=null;
		enterPassword=null;
		inputPassword=null;
		passEnter=null;
		passWord=null;
		inputPressedPoint=false;
		pressedPoint=null;
		SceneCanvas.self.pressedKey=null;
	}
	
	/**检测操作条件是否满足**/
	private void operation(MyLayer[] sprites){
		if(checkCondition(activateCond)){//判断开启条件是否可以激活
			if(Data.mechState[mechIndex]==Ani_NoActivity){//机关是否是未激活状态
				setAct(Ani_Close);
			}else if(!alreadyChange){//机关已经被设置关闭过（不可重复开关的）
				if((Data.mechState[mechIndex]==Ani_CloseToOpen)||(Data.mechState[mechIndex]==Ani_OpenToClose)){//机关动画是否播放完毕
					if(ani.getFrame()>=ani.getFrameLength()-1){//动画播放完毕，tes通关过渡动画播放完毕，开始解除锁定
						if(Data.mechState[mechIndex]==Ani_CloseToOpen){
							setAct(Ani_Open);
							if(!autoOpen){
								if((openType==OpenType_Enter)||(openType==OpenType_Password)){
									Message.showInfoMsg(successNote);
									System.out.println("编号:"+number+" 成功提示:"+successNote);//需屏蔽
								}
							}
						}else if(Data.mechState[mechIndex]==Ani_OpenToClose){
							setAct(Ani_Close);
						}
					}
				}else{
					if(autoOpen){//机关是否自动类型
						if(checkCondition(openCond)){//机关动画是满足条激活的，检测打开条件是否满足
							if(Data.mechState[mechIndex]==Ani_Close){
								setAct(Ani_CloseToOpen);
							}
						}else if(Data.mechState[mechIndex]==Ani_Open){
							// Tests the move block of frame 0 of the closed action, so an
							// automatic door does not start closing onto a sprite standing in its
							// doorway.
							if(!Game.spriteLayer.checkBlock(getBlock(Ani_Close,0, Block_Move), this, Block_Move)){
								setAct(Ani_OpenToClose);
							}
						}
					}else{
						// Collision and event types stay open only while the trigger is occupied
						// and openCond holds; when either fails, an open mechanism starts closing.
						if(openType==OpenType_Block||openType==OpenType_Reaction){
							if(Data.mechState[mechIndex]==Ani_Close||Data.mechState[mechIndex]==Ani_Open){
								if(checkTriggerBlock(sprites)&&checkCondition(openCond)){//机关的碰撞块
									if(Data.mechState[mechIndex]==Ani_Close){//测试用//机关是否已经开启
										setAct(Ani_CloseToOpen);
									}
								}else if(Data.mechState[mechIndex]==Ani_Open){//测试用
									setAct(Ani_OpenToClose);
								}
							}
						}else if(openType==OpenType_Enter||openType==OpenType_Password){
							// Walk-in types toggle on the pass after enter and clear the flag.
							// Password types wait for inputPasswordOver, toggle only on a right
							// password, and clear both flags either way.
							if(enter){
								if(openType==OpenType_Enter){
									if(Data.mechState[mechIndex]==Ani_Close){//测试用//机关是否已经开启
										setAct(Ani_CloseToOpen);
									}else if(Data.mechState[mechIndex]==Ani_Open){//测试用
										setAct(Ani_OpenToClose);
									}
									enter=false;
								}else if(openType==OpenType_Password&&inputPasswordOver){
									if(rightPasswrod){
										if(Data.mechState[mechIndex]==Ani_Close){//测试用//机关是否已经开启
											setAct(Ani_CloseToOpen);
										}else if(Data.mechState[mechIndex]==Ani_Open){//测试用
											setAct(Ani_OpenToClose);
										}
										rightPasswrod=false;
									}
									inputPasswordOver=false;
									enter=false;
								}
							}
						}
					}
				}
			}
		}else{//机关是否是未激活状态
			if(Data.mechState[mechIndex]!=Ani_NoActivity){
				setAct(Ani_NoActivity);
			}
		}
		ani.nextFrame(true);
	}
	
	
	
	/**
	 * True when some sprite other than this one has a move block overlapping this mechanism's
	 * trigger block. Event-reaction types count only sprites whose layerType is 1; the other types
	 * take any sprite.
	 */
	private boolean checkTriggerBlock(MyLayer[] sprites){
		boolean result=false;
		for(int i=0;(sprites!=null)&&(i<sprites.length);i++){
			if((sprites[i]!=null)&&(sprites[i].id!=id)
					&&((openType==OpenType_Block)//碰撞类型不判断是否地表图
					||((openType==OpenType_Enter||openType==Mech.OpenType_Password)//密码类型添加到此类型中，因为只是判断玩家是否在门口
							?(!result||!MyTools.checkBlocks(sprites[i].getBlock(Block_Move),getBlock(Ani_Close,0, Block_Move)))//入口不可以封闭，判断此次block是否是封闭的，不是封闭的才以此图检测
							:(openType!=OpenType_Reaction||sprites[i].layerType==1)))//过关事件只由layerType为1的图层触发
					&&MyTools.checkBlocks(this.getBlock(Block_Trigger),sprites[i].getBlock(Block_Move))){
				result=true;
				break;
			}
		}
		return result;
	}

	/**
	 * Every row is evaluated with no early exit, and the result is true only if all pass; null or
	 * empty means true. Example: {{1,7,2,1},{2,3,1}} needs two of item 7 and mechanism 3 in state
	 * 1, and removes two of item 7 once both hold. Password rows never fail; they only set up the
	 * keypad strings.
	 */
	private static boolean checkCondition(short[][]condition){// extends short[][]-{{type,id,condition,isConsume},{....}}{type=1:道具}{代表:type{id,count}}
		boolean result=true;
		short[]removeItem=null;
		for(int i=0;(condition!=null)&&(i<condition.length);i++){
			if(condition[i][0]==Condition_Mech){
					// The table row found here also indexes Data.mechState, so mechanisms in other
					// scenes count too. An unknown number is only printed and does not fail the
					// condition.
					short index=GameData.getIndexByShort(Mech_Num, condition[i][1]);
					if(index>=0){
						if(Data.mechState[index]!=condition[i][2]){
							result=false;
						}
					}else{
						System.out.println("机关条件中指定的机关不存在！");
					}
			}else if(condition[i][0]==Condition_Event){
				short[]eventArr=new short[condition[i].length-1];
				System.arraycopy(condition[i], 1, eventArr, 0, condition[i].length-1);
				if(!EventManager.checkEventOver(eventArr)){
					result=false;
				}
			}else if(condition[i][0]==Condition_Phase){
				byte[]phaseArr=new byte[condition[i].length-1];
				//short转byte需逐个复制
				for(int k=1;k<condition[i].length;k++){
					phaseArr[k-1]=(byte)condition[i][k];
				}
				if(!EventManager.checkPhaseOver(phaseArr)){
					result=false;
				}
			}else if(condition[i][0]==Condition_Password){
				if(condition[i][1]>=10000||condition[i][2]>=10000){
					System.out.println("单项密码过长！");
				}
				// The two parts are joined as decimal text: {5,12,345} gives "12345". A part of
				// 10000 or more is only reported, not rejected.
				enterPassword=condition[i][1]+""+condition[i][2];
				System.out.println("密码：" + enterPassword);
				inputPassword=new StringBuffer();
			}else if(condition[i][0]==Condition_Item){
					if(Item.getItemCount(condition[i][1])<condition[i][2]){
						result=false;
					}else if(condition[i][3]==1){//需了要消耗道具
						removeItem=Tools.addToShortArr(removeItem,condition[i][1]);//动态加长(或添加），此过程可以优化
						removeItem=Tools.addToShortArr(removeItem,condition[i][2]);//动态加长(或添加），此过程可以优化
					}
			}
		}
		if(result){
			// removeItem holds id and count pairs; stopping at length-1 and stepping by two reads
			// both halves of each pair.
			for(int i=0;(removeItem!=null)&&(i<removeItem.length-1);i+=2){//移除道具//i+=2执行两次以上
				Item.removeItem(removeItem[i],removeItem[i+1]);
			}
		}
		return result;
	}
	
	/**
	 * Affects only the first instance in the current scene with this number, and only if it is a
	 * walk-in type. State 1 starts opening, 0 starts closing, and other values are ignored.
	 */
	public static void changeMechState(int mechNum,int state){
		int i=0;
		while((Game.mechArr!=null)&&(i<Game.mechArr.length)){
			if(Game.mechArr[i].number==mechNum){
				if(Game.mechArr[i].openType==Mech.OpenType_Enter){//对对应编号的机关进行改变
					if(state==1){
						Game.mechArr[i].setAct(Ani_CloseToOpen);
					}else if(state==0){
						Game.mechArr[i].setAct(Ani_OpenToClose);
					}
				}
				break;
			}
			i++;
		}
	}
	
	/**根据sceneNum把场景中应该有的机关添加到其中
	 * @param sceneNum 场景所在junmap中的索引
	 */
	public static void addMechArrBySceneNum(short sceneNum){
		short index=0;
		while((Mech_Num!=null)&&(index<Mech_Num.length)){
			if(Mech_SceneNum[index]==sceneNum){//根据Mech紧跟的一些属性把Mech加入对应的图层
				if(checkCondition(Mech_VisibleCond[index])){//需要机关在场景加载时就可以判断开启条件
					// Maps the row's animation type number to the type table row, which supplies
					// both the file and the layer.
					byte typeIndex=(byte)GameData.getIndexByByte(AniType_Num, Mech_AniNum[index]);
					Animate ani=MyTools.loadAni(null, "/mech/"+AniType_File[typeIndex], MyTools.Pool_Scene, true);
					Mech mech=new Mech(ani);
					mech.setPosition(Mech_Pos[index][0], Mech_Pos[index][1]);
					mech.number=Mech_Num[index];
					mech.mechIndex=index;
					mech.autoOpen=Mech_AutoOpen[index]==1;
					mech.openType=Mech_OpenType[index];
					mech.activateCond=Mech_ActivateCond[index];
					mech.openCond=Mech_OpenCond[index];
					mech.canRepeatChange=Mech_RepeatChange[index]==1;
					if(Tools.intArrContain(Data.mechAlready,mech.number)){
						mech.alreadyChange=true;
					}
					mech.noActivateNote=Mech_NoActivateNote[index];
					mech.failNote=Mech_OpenFailNote[index];
					mech.successNote=Mech_OpenSuccessNote[index];
					mech.setAct(Data.mechState[index]);
					ani.setFrame(ani.getFrameLength()-1);//进入场景的机关直接进入打开或关闭状态
					addMechToArr(mech, AniType_Layer[typeIndex]);
				}
			}
			index++;
		}
	}
	
	/**
	 * The array grows by one copy per mechanism, keeping table order, which is also the order
	 * operation runs in. Layer values other than 0 and 1 put the mechanism only in mechArr.
	 */
	private static void addMechToArr(Mech mech,byte layer){
		if(Game.mechArr==null){
			Game.mechArr=new Mech[1];
			Game.mechArr[0]=mech;
		}else{
			Mech[] temp=new Mech[Game.mechArr.length+1];
			System.arraycopy(Game.mechArr, 0, temp, 0, Game.mechArr.length);
			temp[temp.length-1]=mech;
			Game.mechArr=temp;
		}
		if(layer==Layer_Floor){
			Game.spriteLayer.addFloorSprite(mech);
		}else if(layer==Layer_Sprite){
			Game.spriteLayer.addSprite(mech);
		}
	}
	
	/**
	 * Runs once, guarded by Mech_Num. Each mech row has 14 tab-separated columns; "0" in a
	 * condition or note column leaves that entry null. Data.mechState starts from the initial
	 * state column.
	 */
	public static void readMechData(){
		if(Mech_Num==null){
			String fileText=Tools.readUTFFile("/bin/mech.txt");
			String[][] mechLib=Tools.getStrLineArrEx2(fileText,"mech:","mechEnd",null,"\t");
			if(mechLib!=null){
				Mech_ActivateCond=new short[mechLib.length][][];
				Mech_OpenCond=new short[mechLib.length][][];
				Mech_VisibleCond=new short[mechLib.length][][];
				Mech_NoActivateNote=new String[mechLib.length];
				Mech_OpenFailNote=new String[mechLib.length];
				Mech_OpenSuccessNote=new String[mechLib.length];
				for(short i=0;i<mechLib.length;i++){
					Mech_SceneNum=Tools.addToShortArr(Mech_SceneNum,Tools.str2short(mechLib[i][0]));
					Mech_Num=Tools.addToShortArr(Mech_Num,Tools.str2short(mechLib[i][1]));
					Mech_AniNum=Tools.addToByteArr(Mech_AniNum,Tools.str2byte(mechLib[i][2]));
					Mech_Pos=Tools.addToShortArr2(Mech_Pos,Tools.splitStrToShortArr(mechLib[i][3],","));
					if(!mechLib[i][4].equals("0")){
						// Rows are split by "|" and fields by ",", so "1,7,2,1|2,3,1" becomes two
						// condition rows.
						Mech_ActivateCond[i]=Tools.splitStrToShortArr2(mechLib[i][4],"|",",");
					}
					if(!mechLib[i][5].equals("0")){
						Mech_OpenCond[i]=Tools.splitStrToShortArr2(mechLib[i][5],"|",",");
					}
					if(!mechLib[i][6].equals("0")){
						Mech_VisibleCond[i]=Tools.splitStrToShortArr2(mechLib[i][6],"|",",");
					}
					Mech_State=Tools.addToByteArr(Mech_State,Tools.str2byte(mechLib[i][7]));
					Mech_AutoOpen=Tools.addToByteArr(Mech_AutoOpen,Tools.str2byte(mechLib[i][8]));
					Mech_OpenType=Tools.addToByteArr(Mech_OpenType,Tools.str2byte(mechLib[i][9]));
					Mech_RepeatChange=Tools.addToByteArr(Mech_RepeatChange,Tools.str2byte(mechLib[i][10]));
					if(!mechLib[i][11].equals("0")){
						Mech_NoActivateNote[i]=mechLib[i][11];
					}
					if(!mechLib[i][12].equals("0")){
						Mech_OpenFailNote[i]=mechLib[i][12];
					}
					if(!mechLib[i][13].equals("0")){
						Mech_OpenSuccessNote[i]=mechLib[i][13];
					}
				}
			}
			String[][] typeLib=Tools.getStrLineArrEx2(fileText,"type:","typeEnd",null,"\t");
			for(int i=0;(typeLib!=null)&&(i<typeLib.length);i++){
				AniType_Num=Tools.addToByteArr(AniType_Num,Tools.str2byte(typeLib[i][0]));
				AniType_File=Tools.addToStrArr(AniType_File,typeLib[i][1]);
				AniType_Layer=Tools.addToByteArr(AniType_Layer,Tools.str2byte(typeLib[i][2]));
			}
			Data.mechState=MyTools.cloneByteArr(Mech_State);
		}
	}

	/**
	 * Drops only the scene's instances. The tables, Data.mechState and Data.mechAlready remain, so
	 * states carry over between scenes and readMechData does not reload.
	 */
	public static void clear() {
		Game.mechArr=null;
	}
}
