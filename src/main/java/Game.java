/*
 * Runs the game's main loop and routes input between the scene, the event manager, the menu
 * screens and a set of full-screen modes. Each frame, run() checks the outer state (loading,
 * fade-in, playing) and then the inner gameState to choose which parts advance and which paint.
 * Key and touch input take a similar route: the touch overlay handles it first, then chat, prompts
 * and checkActionByEvent may block it before exeKey acts for the current mode. Static fields hold
 * scripted-battle, countdown and team data that other parts of the game read through
 * SceneCanvas.self.game. Call loadStart, loadData and loadEnd in that order before gameplay
 * begins.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//游戏主流程,控制场景,背包,人物状态UI,地图UI等的调用
public class Game implements LoadUser, CommonBackListener, MyTouchListener{
//游戏状态
	public byte state;
	/**
	 * Zero is the default value of state, so until loadStart runs, run paints only the flash and
	 * the touch overlay.
	 */
	public static final byte STATE_NONE = 0;
	public static final byte STATE_LOADING = 1;
	public static final byte STATE_FADEOUT = 2;
	public static final byte STATE_GAMEING = 3;

	/**
	 * Exists only between loadStart and loadEnd; loadEnd sets it back to null.
	 */
	public Loading loading;
	public Scene scene = new Scene(this);// 场景,包括地图,和地图中的对象,也处理对象之间的事件
	/**
	 * Not created here; run and the key handlers dereference it, so it must be set before state
	 * reaches STATE_FADEOUT.
	 */
	public EventManager eventManager;
	/**
	 * Painted over the scene during STATE_FADEOUT; checkFadeEnd decides when play starts.
	 */
	public Fade fade = new Fade();

//游戏内部的状态
	public static final byte GAME_WALK = 0;
	public static final byte GAME_UI = 1;
	public static final byte GAME_BLACKSCENE = 2;
	public static final byte GAME_INPUTPASSWORD = 3;
	public static final byte GAME_DIED = 4;
	public static final byte GAME_CHAPTER = 6;
	public static final byte GAME_ENATKFAIL = 7;
	public static final byte GAME_DRIVE = 8;
	public static final byte GAME_AIMMODEL = 9;//一级寻线瞄准模式
	/**
	 * Only read once state is STATE_GAMEING; it picks which mode runs, paints and gets keys.
	 */
	public byte gameState;
	public UI gameUI;

	/**
	 * touchType starts at zero, which matches neither value, so the first setTouch call always
	 * builds the overlay.
	 */
	public static final byte TOUCH_GAME=1;
	public static final byte TOUCH_DRIVE=2;
	public static final int maxRunTimeSpace = 399;//游戏一帧的最大逻辑间隔时间，多余的会不做处理
	/**
	 * Set by openGameUI and restored by commonCall, so closing a screen returns to the mode that
	 * opened it, e.g. GAME_WALK.
	 */
	public byte uiRememberState;// UI返回原来的状态
	public static Mech[] mechArr;//机关
	public static Mechine[] mechineArr;//机器
	public static Box[] boxArr;
	
	/**
	 * Static so that getSprite and deleteRole can find sprites without a Game instance;
	 * clearGameData sets it to null.
	 */
	public static  SpriteLayer spriteLayer;//人物,存放所有不是地图对象的层
	
//触摸屏对象
	public byte touchType;
	/**
	 * Receives every pointer event before the game does; buttons that it hits come back through
	 * the MyTouchListener methods.
	 */
	private MyTouch myTouch;
	private MyTouchDir dirPan;
	private Image touchdirFrame, touchUpShow, touchLeftShow,touchRightShow;
	private MyTouchImageButton fireBut, findBut, leftBut, rightBut;
	private Image touchFire_a, touchFire_b, touchFind_a, touchFind_b;
	private Image touchLeftHidden, touchRightHidden;
	
//脚本控制的CD
	public static boolean inCD;
	/**
	 * Start time in milliseconds and length in seconds of the scripted countdown drawn by drawCD.
	 */
	private static long startCD;
	private static short CDlong;
//脚本内容
	public static boolean inScriptBattle;//脚本战斗
	/**
	 * Read only by other classes; clearScriptBattleData resets it to zero.
	 */
	public static byte scriptBattleType;//战斗判胜的类型
	public static Enemy scriptBattleEnemy;//脚本战斗
	/**
	 * A percentage of maxHp; protectScriptBattleHp will not let damage take the enemy below it.
	 */
	public static byte scriptBattleResidueHp;//脚本战斗中敌人保留的血量百分比

	public static boolean inScriptUI;//场景脚本划分UI的开关变量

	public static boolean inMustLoseBattle;//必败任务
	/**
	 * Countdown length in seconds; zero disables the timer drawn by drawMustLoseBattleTime.
	 */
	public static byte mustLoseBattleTime;//CD
	public static long mustLoseBattleStartTime;//开始必败的时间毫秒数
	/**
	 * Event id that drawMustLoseBattleTime marks as finished when the timer runs out.
	 */
	public static short mustLoseBattleEvent;//必败的剧情事件
	
//瞄准镜转场动画
	private static boolean inFlash;
	
	/**
	 * Touch images and buttons are built here, so SceneCanvas.self must already exist with its
	 * width and height.
	 */
	public Game() {
		this.initTouch();
	}

	/**
	 * When set during play, the next frame blacks the screen and shows the menu.
	 */
	public boolean exit;
	/**
	 * Called once per frame. Each mode decides whether the scene and the event manager advance;
	 * e.g. GAME_CHAPTER and GAME_DRIVE hand the whole frame to their own code.
	 */
	public void run(Graphics g) {
		MyTools.showClipsByDebug();
		if (state == STATE_LOADING) {
			loading.paint(g);
		} else if (state == STATE_FADEOUT) {
			scene.run();
			scene.paint(g);
			fade.paint(g);
			if (fade.checkFadeEnd()) {
				state = STATE_GAMEING;
				gameState = GAME_WALK;
			}
		} else if (state == STATE_GAMEING) {
			if (gameState == GAME_WALK) {	
				// Logic runs before paint, so each frame shows the state after this frame's update
				// and input.
				scene.run();
				eventManager.run();
				Data.player.input();
				scene.paint(g);
			} else if (gameState == GAME_UI) {
				
				// The scene is neither run nor painted while a menu is open, so the world stops;
				// events keep running so scripts can still act.
				gameUI.paint(g);
				eventManager.run();
			} else if (gameState == GAME_DIED) {
				scene.run();
				eventManager.run();
				scene.paintDied(g);
			} else if (gameState == GAME_BLACKSCENE) {
				// 执行一次场景
				if(BlackScreen.inBlackState()){
					scene.run();
					eventManager.run();
				}
				scene.paint(g);
				BlackScreen.paintBlack(g);
			} else if (gameState == GAME_INPUTPASSWORD) {
				scene.run();
				eventManager.run();
				scene.paint(g);
				Mech.drawInputPassword(g);
			} else if (gameState == GAME_CHAPTER) {
				Chapter.paintCha(g);
			} else if (gameState == GAME_ENATKFAIL) {
				scene.run();
				eventManager.run();
				scene.paint(g);
				EnAtk.paintfail(g);
			} else if (gameState == GAME_DRIVE) {
				Drive.runDrive(g);
			} else if (gameState == GAME_AIMMODEL) {
				AimModel.getIns().paint(g);
			}
			// Chat is drawn last, over any mode, so dialogue stays visible during other screens.
			if (Chat.inChat()) {
				Chat.paintChat(g);
			}
			
			// Only checked while playing, so exit has no effect during loading or fade-in.
			this.checkExit(g);
		}
		// Runs in every state, so the white flash and the touch controls stay on top of everything
		// else.
		drawFlash(g);
		this.myTouch.paint(g);
	}
//退出游戏
	private void checkExit(Graphics g) {
		// showMenu is called from inside the paint pass once the frame has been blacked out.
		if(exit) {
			g.setColor(0);
			g.fillRect(0,0, SceneCanvas.self.width, SceneCanvas.self.height);
			SceneCanvas.self.showMenu();
		}
	}

//响应按键
	public void keyPressed(int gameAction) {
		// Keys go first to an open chat, then to any prompt in Scene; exeKey runs only if neither
		// takes the key and checkActionByEvent allows play.
		if (state == Game.STATE_GAMEING) {
			if (Chat.inChat()) {
				Chat.keyChat(gameAction);
			} else {
				if(!Scene.promptKey(gameAction)){
					if(checkActionByEvent()) {
						exeKey(gameAction);
					}
				}
			}
		}
	}

	/**
	 * Carries out a key for the current mode. In GAME_WALK it handles menus, box moves, rolling,
	 * weapon change, radar, interaction, quick items and reloading; other modes pass the key to
	 * their own handler.
	 */
	public void exeKey(int gameAction){
		if (gameState == GAME_WALK) {
			if (gameAction == Key.LEFT_SOFT) {//快捷菜单
				if (Data.openSysUI) {
					openGameUI(UI.UI_STATE);
				}
			}else if (gameAction == Canvas.FIRE) {
				// Fire only pushes or swaps a box while one is moving. The touch fire button
				// sends this code.
				if (Box.checkBoxInMove()) {
					Box.checkBoxMoveAndChange(Data.player);
				} 
			}
			else if (gameAction == Canvas.DOWN
					|| gameAction == Canvas.UP
					|| gameAction == Canvas.LEFT
					|| gameAction == Canvas.RIGHT) {
				// Direction keys start a roll only when no box is moving, so a push cannot be
				// mixed with movement.
				if (!Box.checkBoxInMove()) {
				Data.player.checkRoll(gameAction);
				}
			} else if (gameAction == Key.RIGHT_SOFT) {//换枪
				if (Data.openWeaponUI) {
					scene.changeWeapon();
				}
			} else if (gameAction == Canvas.KEY_NUM1) {
				if (Data.openMapUI) {
					Data.allowShowRadar = !Data.allowShowRadar;
				}
			} else if (gameAction == Canvas.KEY_NUM3) {
				if (Data.openFindUI) {
					// Interaction order: enter a mechanism first, then move or swap a box, then
					// start a manual event, and only then talk to the nearby sprite.
					if (Mech.checkEnterMech(new MyLayer[]{Data.player})) {
						Data.player.setState(MySprite.STATE_STAND);
					} else if(!Box.checkBoxMoveAndChange(Data.player)) {
						// A manual event cannot start while a scripted battle, must-lose battle or
						// countdown is running.
						if (eventManager.inManualEvent && !Game.inScriptBattle && !Game.inMustLoseBattle && !Game.inCD) {
							eventManager.startEvent(eventManager.manualEvent);
							Data.player.setState(MySprite.STATE_STAND);
						} else if (scene.chatSprite != null) {
							scene.doChat();
						}
					}
				}
			} else if (gameAction == Canvas.KEY_NUM7) {
				if (Data.openShortCutUI) {
					// Uses the shortcut item only if at least one is held; otherwise a prompt is
					// shown instead.
					if(Item.getItemCount(Data.player.getShortcutItemNum())>0){
						String msg = Item.useItem(Data.player.getShortcutItemNum(), false);
						scene.addItemPrompt(msg, 1);
					}else {
						scene.addItemPrompt("没有药物可使用", 1);
					}
				}
			} else if (gameAction == Canvas.KEY_NUM9) {
				if (Data.openWeaponUI) {
					Data.player.startAddBul();
				}
			}
		} else if (gameState == GAME_UI) {
			gameUI.keyPressed(gameAction);
		} else if (gameState == GAME_INPUTPASSWORD) {
			Mech.keyInputPassword(gameAction);
		} else if (gameState == GAME_DIED) {
			this.scene.diedKey(gameAction);
		} else if (gameState == GAME_BLACKSCENE) {
			BlackScreen.keyBlack(gameAction);
		} else if (gameState == GAME_ENATKFAIL) {
			EnAtk.keyFail(gameAction);
		} else if (gameState == GAME_DRIVE) {
			Drive.keyDrive(gameAction);
		} else if (gameState == GAME_AIMMODEL) {
			AimModel.getIns().keyPressed(gameAction);
		}
	}
	
	/**
	 * Callback from the closing UI: it restores the saved mode and drops the UI, and it also
	 * clears inScriptUI for screens opened by script.
	 */
	public void commonCall() {
		gameState = uiRememberState;
		gameUI = null;
		UI.clear();
		inScriptUI = false;
	}
	
//响应按下事件
	public void pointerPressed(int x, int y) {
		// When the touch overlay takes the press, the game never sees it.
		if(this.myTouch.pointerPressed(x, y)){
			return;
		}
		
	// The same gates as keyPressed: chat first, then checkActionByEvent, then the current mode.
	if (state == Game.STATE_GAMEING) {
		if (Chat.inChat()) {
			Chat.pointerChat(x,y);
		} else {
			if(checkActionByEvent()) {
			if (gameState == GAME_WALK) {
				scene.screenPointerPressed(x, y);
			} else if (gameState == GAME_INPUTPASSWORD) {//输入密码
				Mech.pressed(x, y);
			} else if (gameState == GAME_BLACKSCENE) {
				BlackScreen.pointBlack(x, y);
			} else if (gameState == GAME_UI) {
				gameUI.pointerPressed(x, y);
			}
			}
		}
	}
	}
//响应移动事件
	public void pointerDragged(int x, int y) {
		// Drags reach the game only while a menu screen is open.
		if(this.myTouch.pointerDragged(x, y)){
			return;
		}
		if (state == Game.STATE_GAMEING) {
			if (gameState == Game.GAME_UI) {
				gameUI.pointerDragged(x, y);
			} 
		}
	}
//响应释放事件
	public void pointerReleased(int x, int y) {
		if(this.myTouch.pointerReleased(x, y)){
			return;
		}		
		// Releases are passed on only in password mode; Mech.released pairs with Mech.pressed.
		if (gameState == Game.GAME_INPUTPASSWORD) {//输入密码
			Mech.released(x, y);
		}
	}
	
	
//-------load------------------
	public void loadStart() {
		// Loading gets this object as its LoadUser, so it calls loadData, loadBuffer and loadEnd
		// back on it.
		loading = new Loading(this, Loading.Type_Game);
		loading.start();
		state = Game.STATE_LOADING;
	}
//长的初始化
	public void loadData() {
		// The scene change gets the Loading instance, which can then track its progress.
		scene.exeChangeScene(loading);
	}
//在第一次载入时,利用空闲时间把场景画出来
	public void loadBuffer(Graphics g) {
		// Runs and paints the scene only on the first load, when GameData.firstBuffer is set.
		if (GameData.firstBuffer) {
				scene.run();
				scene.paint(g);
		}
	}
//整个加载结束
	public void loadEnd() {
		// Starts the fade over the newly loaded scene; run switches to STATE_GAMEING and GAME_WALK
		// when the fade ends.
		fade.setFadeIn();
		state = Game.STATE_FADEOUT;
		loading = null;
	}
//---------------------------
//输入密码时,屏蔽方向按键
	public void intoInputPassword() {
		// Clears any held key and switches to number keys, so a direction held on entry does not
		// carry into password mode.
		SceneCanvas.self.pressedKey = null;
		SceneCanvas.useNumKey = true;
		gameState = GAME_INPUTPASSWORD;		
	}
	
	public void leaveInputPassword() {
		SceneCanvas.useNumKey = false;
		gameState = GAME_WALK;		
	}
	
	/**
	 * Maps a UI id to a new screen; an unknown id opens nothing. The remould screen opens only if
	 * Data.teamEquip is set, otherwise a short message is shown.
	 */
	public void openGameUI(byte index) {
		if (index == UI.UI_EQUIP) {
			openGameUI(new UIEquip());
		} 
		else if (index == UI.UI_ITEM) {
			openGameUI(new UIItem());
		} 
		else if (index == UI.UI_TASK) {
			openGameUI(new UITask());
		}
		else if (index == UI.UI_SYS) {
			openGameUI(new UISys());
		}
		else if (index == UI.UI_SMS) {
			openGameUI(new UISms());
		}
		else if (index == UI.UI_STATE) {
			openGameUI(new UIState());
		}
		else if (index == UI.UI_REMOULD) {
			if (Data.teamEquip != null) {
				openGameUI(new UIRemould());
			} else{
				Message.showShortMsg("背包中没有可以改造的武器！");
			}
		}
		else if (index == UI.UI_CHALLENGE) {
			openGameUI(new UIChallenge());
		}
	}
	
	/**
	 * uiRememberState must be saved before gameState becomes GAME_UI; otherwise commonCall would
	 * return to the UI mode.
	 */
	public void openGameUI(UI gameUI) {
		this.gameUI = gameUI;
		this.gameUI.setListener(this);
		this.uiRememberState = gameState ;
		gameState = GAME_UI;
	}
	
//-------------------------------------------------------------------------------------------------------------
//返回 true 表示当前允许玩家操作
	public static boolean checkActionByEvent() {
		// Input is blocked while a message or chat is showing. It is also blocked during an
		// auto-play event, unless a scripted battle, must-lose battle, countdown, black screen,
		// script UI or aim mode is active, which hands control back to the player.
		if ((SceneCanvas.self.game.eventManager.inEventAutoPlay && !inScriptBattle && !inMustLoseBattle && !inCD && !BlackScreen.inBlack() && !Game.inScriptUI && !AimModel.checkIn())|| (Message.inMsg() || Chat.inChat()) ) {
			return false;
		} else {
			return true;
		}
	}
	//当场景主状态时
	public static boolean checkActionByGameState() {
		// True only while playing in plain walking mode; menus and other modes return false.
		if (SceneCanvas.self.game.state == Game.STATE_GAMEING && SceneCanvas.self.game.gameState == Game.GAME_WALK) {
			return  true;
		} else {
			return false;
		}
	}
	//------------------------
	public static void startCD(int time) {
		// time is in seconds and is stored as a short, so values above 32767 wrap.
		CDlong = (short) time;
		startCD = System.currentTimeMillis();
		inCD = true;
	}
	
	public static void drawCD(Graphics g) {
		if (inCD ) {
			// Shows whole seconds left, e.g. CDlong 10 and 3500 ms elapsed give 10 - 3 = 7.
			MyTools.drawShadowStr(g, CDlong-(System.currentTimeMillis() - startCD)/1000 +"秒后离开场景", SceneCanvas.self.width/2, SceneCanvas.self.height/2, 0xffffff, 0xC01F1F, Graphics.BOTTOM|Graphics.HCENTER);
			// The countdown ends on the first frame past CDlong seconds, e.g. after 10000 ms. It
			// advances the script, then resets the fields so it fires once.
			if (System.currentTimeMillis() - startCD > CDlong * 1000) {
				SceneCanvas.self.game.eventManager.nextScript(0,5);
				startCD = 0;
				CDlong = 0;
				inCD = false;
			}
		}
	}
	//------------------------
	public static void drawMustLoseBattleTime(Graphics g) {
		// Drawn only while a must-lose timer is set; the box sits in the top-right corner, sized
		// for five digit cells plus padding.
		if (mustLoseBattleTime > 0) {
			long curTime  = System.currentTimeMillis();
			int drawW = MyTools.NumEleW2 *5 + 10;
			int drawH = MyTools.NumEleH2 + 10;
			int centerX = SceneCanvas.self.width - drawW/2 - 5;
			int centerY = drawH/2 + 5;
			int drawX = centerX - drawW/2;
			int drawY = centerY - drawH/2;
			// ms is hundredths of a second left in the current second and s is whole seconds left.
			// E.g. 10 s with 2300 ms elapsed gives ms = (1000-300)/10 = 70 and s = 10-2-1 = 7,
			// shown as 7 and 70.
			int ms = (int) (1000-(curTime - mustLoseBattleStartTime)%1000)/10;
			int s = (int) (mustLoseBattleTime - (curTime - mustLoseBattleStartTime)/1000 - (ms>0 ? 1:2));
			if (s >= 0){
				g.setColor(0x811515);
				g.fillRect(drawX, drawY, drawW, drawH);
				g.setColor(0xDA0205);
				MyTools.drawRect(g, drawX, drawY, drawW, drawH);
				g.setColor(0xFEB6B7);
				MyTools.drawRect(g, drawX+1, drawY+1, drawW-2, drawH-2);
				
				// Draws digit image 10 between the seconds on the left and the hundredths on the
				// right.
				MyTools.drawNumImgByIndex(g, MyTools.NumEle2, 10, centerX, centerY, Graphics.HCENTER|Graphics.VCENTER);
				MyTools.drawNumberImage(g, MyTools.NumEle2, s,centerX-MyTools.NumEleW2/2 ,centerY, Graphics.VCENTER|Graphics.RIGHT);
				MyTools.drawNumberImage(g, MyTools.NumEle2, ms, centerX+MyTools.NumEleW2/2, centerY, Graphics.VCENTER|Graphics.LEFT);
			}
			

			// When the time is up, the event is marked finished and the script moves on.
			if (curTime - mustLoseBattleStartTime >= mustLoseBattleTime*1000) {
				EventManager.addFinishedEvent(mustLoseBattleEvent);
				SceneCanvas.self.game.eventManager.nextScript(0,0);
			}
		}
	}
	//-----------------------------
	public static int protectScriptBattleHp(Enemy me, int loseHp) {
		// Limits damage only to the scripted battle's enemy; all other enemies take the full
		// loseHp.
		if (inScriptBattle && scriptBattleEnemy != null && me.equals(scriptBattleEnemy)) {
			// Damage left before the floor, e.g. maxHp 200 and 25% give a floor of 50; at hp 80 a
			// hit of 45 is cut to 30.
			int curHp = me.hp - me.maxHp * scriptBattleResidueHp/100;
			if (loseHp > curHp) {
				loseHp = curHp;
			}
		}
		return loseHp;
	}
//剧情战斗通用清理
	public static  void clearScriptBattleData() {
		// Resets every scripted-battle field so the next battle starts from zero.
		inScriptBattle = false;
		scriptBattleType = 0;
		scriptBattleEnemy = null;
		scriptBattleResidueHp = 0;
	}
	
	public static  void clearMustLoseBattleData() {
		// Does nothing unless a must-lose battle is active; when one is, the player is revived and
		// the flag cleared even if no timer was set.
		if (inMustLoseBattle) {
			if (mustLoseBattleTime > 0) {
			mustLoseBattleTime = 0;
			mustLoseBattleStartTime = 0;
			mustLoseBattleEvent  = 0;
			}
			Data.player.relive();
			inMustLoseBattle = false;
		}
	}
	
//游戏通用清理
	public static  void clearStaticData() {
		// Resets the scripted battle, must-lose battle, countdown, script UI flag and black screen
		// together.
		clearScriptBattleData();
		clearMustLoseBattleData();
		inCD = false;
		startCD = 0;
		CDlong = 0;
		inScriptUI = false;
		BlackScreen.clear();
	}
//按id查找人物精灵
	public static MySprite getSprite(int id) {
		// Returns the first layer with layerType 1 and the given id, or null if spriteLayer or its
		// array is missing or no layer matches.
		for (int i = 0; spriteLayer != null && spriteLayer.sprites != null && i < spriteLayer.sprites.length; i++) {
			MyLayer layer = spriteLayer.sprites[i];
			if (layer != null && layer.layerType == 1 && layer.id == id) {
				return (MySprite) layer;
			}
		}
		return null;
	}
	
	public static void deleteRole(short id) {
		MySprite sprite = getSprite(id);
		if (sprite != null) {
			// The id is recorded once, even if deleteRole runs more than once for it.
			if (!Tools.intArrContain(Data.deleteRoleIdArr, id)) {
				Data.deleteRoleIdArr = Tools.addToShortArr(Data.deleteRoleIdArr, id);
			}
			Npc.removeNpcFromArr((Npc)sprite);
			// Re-sorts the layers, then clears deleted entries, after the NPC is removed.
			spriteLayer.sortSprite(spriteLayer.sprites);
			spriteLayer.clearDeleted();
		} 
		// The script advances whether or not the sprite was found, so a missing id never stops the
		// event.
		SceneCanvas.self.game.eventManager.nextScript(0,9);
	}
	
	public static void recoverRole(int id) {
		// Removes the id from the deleted list so the role can appear again, then advances the
		// script.
		Data.deleteRoleIdArr = Tools.removeNumberFromShortArr(Data.deleteRoleIdArr, id);
		SceneCanvas.self.game.eventManager.nextScript(0,10);
	}
//将sprite加为队伍中的人物
	public static void addSpriteToTeam(int id) {
		MySprite sprite = getSprite(id);
		addSpriteToTeam(sprite);
	}
	
	public static void addSpriteToTeam(MySprite sprite) {
		if (sprite != null) {
			// The team array grows by one on each add and keeps its order; the same sprite can be
			// added twice.
			if (Data.teamRole == null) {
				Data.teamRole = new MySprite[1];
				Data.teamRole[0] = sprite;
			} else {
				MySprite[] arr = new MySprite[Data.teamRole.length + 1];
				System.arraycopy(Data.teamRole, 0, arr, 0, Data.teamRole.length);
				arr[arr.length - 1] = sprite;
				Data.teamRole = arr;
			}
			paintTeamInfo();
		} else {
			System.out.println("添加到队伍中的人物不存在！");
		}
	}
	
	public static void removeSpriteFromTeam(int id) {
		boolean check = true;
		if (Data.teamRole != null) {
			int index = -1;
			for (int i = 0; i < Data.teamRole.length; i++) {
				// Only the first member with a matching id is removed.
				if (id == Data.teamRole[i].id) {index = i; break;}
			}
			if (index >= 0) {
				if (Data.teamRole.length != 1) {
				// Shifts later members left over the removed one, then copies all but the last
				// slot, e.g. [A,B,C] minus B becomes [A,C,C] and then [A,C].
				for (int i = index; i < Data.teamRole.length-1; i++) {
					Data.teamRole[i] = Data.teamRole[i+1];
					}
				MySprite[] arr = new MySprite[Data.teamRole.length - 1];
				System.arraycopy(Data.teamRole, 0, arr, 0, arr.length);
				Data.teamRole = arr;
				} else {
					Data.teamRole = null;
				}
				paintTeamInfo();
				check = false;
			}
		}
		if (check) {
			System.out.println("要移除的人物不存在！");
		}
	}
	
	public static void paintTeamInfo() {
		// Prints the team size, and a warning for each null slot, to standard output.
		System.out.println("当前队伍人数："+(Data.teamRole!=null?Data.teamRole.length:0));
		for (int i = 0; Data.teamRole!=null && i < Data.teamRole.length; i++) {
			if (Data.teamRole[i] == null) {
				System.out.println("数据异常，队伍中有空人物");
			}
		}
	}
	
//清除游戏数据
	public static void clearGameData() {
		// Does nothing if there is no current game, so calling it again is harmless.
		if (SceneCanvas.self.game != null) {
			Scene.clear();
			UI.clear();
			Data.clear();
			Debug.clear();
			MyTools.clear();
			Drive.endDrive();
			AimModel.end();
			
			Game.spriteLayer = null;
			// Dropping SceneCanvas.self.game makes the next session build a new Game; static state
			// was cleared just before.
			SceneCanvas.self.game = null;
		} 
	}
	
	//-------------------------------------瞄准转场动画---------
	public static void startFlash() {
		// The flash lasts one frame: drawFlash fills the screen white once and then clears the
		// flag.
		inFlash = true;
	}
	
	private static void drawFlash(Graphics g) {
		if (inFlash) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			inFlash = false;
		}
	}
	
	//-----------------初始化触摸屏---------------
	private void initTouch() {
		//图片，方向正中间坐标，宽度半径，按键半径
		 touchdirFrame = MyTools.loadImage(null, "/touch/point_dir_1.png", MyTools.Pool_None, true);
		 touchUpShow = MyTools.loadImage(null, "/touch/point_dir_2_a.png", MyTools.Pool_None, true);
		 touchLeftShow =  MyTools.loadImage(null, "/touch/point_dir_2_b.png", MyTools.Pool_None, true);
		 
		 touchFire_a = MyTools.loadImage(null, "/touch/point_5_a.png", MyTools.Pool_None, true);
		 touchFire_b = MyTools.loadImage(null, "/touch/point_5_b.png", MyTools.Pool_None, true);
		 touchFind_a =  MyTools.loadImage(null, "/touch/point_3_a.png", MyTools.Pool_None, true);
		 touchFind_b =  MyTools.loadImage(null, "/touch/point_3_b.png", MyTools.Pool_None, true);
		 touchLeftHidden =  MyTools.loadImage(null, "/touch/point_dir_3_a.png", MyTools.Pool_None, true);
		 touchRightHidden =  MyTools.loadImage(null, "/touch/point_dir_3_b.png", MyTools.Pool_None, true);
		 touchRightShow =  MyTools.loadImage(null, "/touch/point_dir_2_d.png", MyTools.Pool_None, true);
		 
		 // The pad sits in the bottom-left corner, 100 px above the bottom edge. E.g. a 120 px
		 // frame gives a centre x of 60+20 = 80 and a radius of 60+10 = 70.
		 short touchDirX = (short) (touchdirFrame.getWidth()/2 + 20);
		 short touchDirY = (short) (SceneCanvas.self.height - 100);
		 short touchDirR = (short) (touchdirFrame.getWidth()/2 + 10);
		 // Fire sits left of the find button and a little lower; find sits at the right edge.
		 short touchFireX = (short) (SceneCanvas.self.width - touchFire_b.getWidth()*3/2 - 10);
		 short touchFireY = (short) (SceneCanvas.self.height - 100 + touchFire_b.getWidth()*3/4);
		 short touchFindX =(short) ( SceneCanvas.self.width - touchFind_b.getWidth()/2 - 10);
		 short touchFindY = (short) (SceneCanvas.self.height - 100);
		 short touchButtonR = (short) (touchFire_a.getWidth()/2 + 5);
		 //初始化
		 this.myTouch = new MyTouch();
		 this.myTouch.setMyTouchListener(this);
		 // The pad draws its frame, then a highlight over whichever direction button myTouch
		 // reports as touched.
		 this.dirPan = new MyTouchDir(touchDirX, touchDirY, touchDirR) {		
			 public void paint(Graphics g) {
				 g.drawImage(touchdirFrame, centerX, centerY, Graphics.HCENTER|Graphics.VCENTER);
				 
				 if (Game.this.myTouch.getTouch() != null) {
				 	if (Game.this.myTouch.getTouch().equals(dirPan.getDownButton())) {
				 		MyTools.drawRegion(g, Game.this.touchUpShow, Sprite.TRANS_ROT180, centerX, centerY, Graphics.TOP|Graphics.HCENTER);
				 	} else if (Game.this.myTouch.getTouch().equals(dirPan.getUpButton())) {
				 		g.drawImage(Game.this.touchUpShow, centerX, centerY, Graphics.BOTTOM|Graphics.HCENTER);
				 	} else if (Game.this.myTouch.getTouch().equals(dirPan.getLeftButton())) {
				 		g.drawImage(Game.this.touchLeftShow, centerX, centerY, Graphics.VCENTER|Graphics.RIGHT);
				 	} else if (Game.this.myTouch.getTouch().equals(dirPan.getRightButton())) {
				 		MyTools.drawRegion(g, Game.this.touchLeftShow, Sprite.TRANS_MIRROR, centerX, centerY, Graphics.VCENTER|Graphics.LEFT);
				 	}
				 }
			 }
		 };
		 this.fireBut = new MyTouchImageButton(touchFireX, touchFireY, touchButtonR, touchFire_a, touchFire_b);
		 this.findBut =new MyTouchImageButton(touchFindX, touchFindY, touchButtonR, touchFind_a, touchFind_b);
		 // These side buttons are used only in drive mode. They are vertically centred on the left
		 // and right edges, and their two size values are 100 and 70.
		 this.leftBut = new MyTouchImageButton(touchLeftHidden.getWidth()/2+10, SceneCanvas.self.height/2, 100, 70, touchLeftHidden, touchLeftShow);
		 this.rightBut = new MyTouchImageButton(SceneCanvas.self.width - (touchLeftHidden.getWidth()/2+10), SceneCanvas.self.height/2, 100, 70, touchRightHidden, touchRightShow);
		 setTouch(TOUCH_GAME);
	}
	
	public void setTouch(byte type) {
		// Rebuilding is skipped when the type is unchanged. Otherwise the pad and buttons are
		// cleared first, so switching to drive mode leaves only the two side buttons.
		if (this.touchType != type) {
			this.touchType = type;
			this.myTouch.setDir(null);
			this.myTouch.clearButton();
			if (type == TOUCH_GAME) {
				 this.myTouch.setDir(this.dirPan);
				 this.myTouch.addButton(fireBut);
				 this.myTouch.addButton(findBut);
			} else if (type == TOUCH_DRIVE) {
				this.myTouch.addButton(leftBut);
				this.myTouch.addButton(rightBut);
			}
		}
	}
	//-----------------------------------
	public void myTouchPressed(MyTouchButton button) {
		// Turns touch buttons into key events, so touch input goes through the same path as
		// hardware keys. The pad and the drive buttons both map to LEFT and RIGHT, and find maps
		// to KEY_NUM3.
		if (button.equals(this.dirPan.getLeftButton()) || button.equals(this.leftBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.LEFT);
		} else if (button.equals(this.dirPan.getRightButton()) || button.equals(this.rightBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.RIGHT);
		} else if (button.equals(this.dirPan.getUpButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.UP);
		} else if (button.equals(this.dirPan.getDownButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.DOWN);
		} else if (button.equals(this.fireBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.FIRE);
		} else if (button.equals(this.findBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.KEY_NUM3);
		}
	}
	
	public void myTouchReleased(MyTouchButton button) {
		// Releases use the same mapping as presses, so each touch press gets a matching release.
		if (button.equals(this.dirPan.getLeftButton()) || button.equals(this.leftBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.LEFT);
		} else if (button.equals(this.dirPan.getRightButton()) || button.equals(this.rightBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.RIGHT);
		} else if (button.equals(this.dirPan.getUpButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.UP);
		} else if (button.equals(this.dirPan.getDownButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.DOWN);
		} else if (button.equals(this.fireBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.FIRE);
		} else if (button.equals(this.findBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.KEY_NUM3);
		}
	}
	
	public void myTouchDraggedPressed(MyTouchButton button) {
		// Dragging onto a button presses its key, like tapping it.
		if (button.equals(this.dirPan.getLeftButton()) || button.equals(this.leftBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.LEFT);
		} else if (button.equals(this.dirPan.getRightButton()) || button.equals(this.rightBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.RIGHT);
		} else if (button.equals(this.dirPan.getUpButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.UP);
		} else if (button.equals(this.dirPan.getDownButton())) {
			SceneCanvas.self.keyPressedEx(Canvas.DOWN);
		} else if (button.equals(this.fireBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.FIRE);
		} else if (button.equals(this.findBut)) {
			SceneCanvas.self.keyPressedEx(Canvas.KEY_NUM3);
		}
	}
	
	public void myTouchDraggedReleased(MyTouchButton button) {
		// Dragging off a button releases its key, so a key is not left held.
		if (button.equals(this.dirPan.getLeftButton()) || button.equals(this.leftBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.LEFT);
		} else if (button.equals(this.dirPan.getRightButton()) || button.equals(this.rightBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.RIGHT);
		} else if (button.equals(this.dirPan.getUpButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.UP);
		} else if (button.equals(this.dirPan.getDownButton())) {
			SceneCanvas.self.keyReleasedEx(Canvas.DOWN);
		} else if (button.equals(this.fireBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.FIRE);
		} else if (button.equals(this.findBut)) {
			SceneCanvas.self.keyReleasedEx(Canvas.KEY_NUM3);
		}
	}
	
	
//-----------------------------
	static class GameNet implements NetLinstener{
		/**
		 * Network callback: for askType 0 and 2, resultType picks which message to show. For
		 * askType 0, result 0 returns to the menu; for askType 2, result 0 saves the downloaded
		 * data and every other result offers a retry. The message is always logged.
		 */
		public void netCallBack(byte askType, byte resultType, String msg) {
			if (askType == 0) {
				if (resultType == 1) {
					Message.showOperateMsg(msg+"，是否马上登录？", (byte) 3);
				} else if (resultType == 2) {
					Message.showOperateMsg(msg+"，是否现在去完善个人资料？", (byte) 3);
				} else if (resultType == 0) {
					SceneCanvas.self.showMenu();
					Message.showInfoMsg(msg);
				} else {
					Message.showInfoMsg(msg);
				}
			} else if (askType == 2) {
				if (resultType == 0) {
					NetCenter.saveDownloadFile(msg);
					Message.showInfoMsgEvent("恭喜您成功通过验证！请尽情享受游戏的乐趣吧！（丧尸危机2官方论坛：wap.gameforum.example）");
				} else if (resultType == 4) {
					Message.showOperateMsg(msg+"，是否重试？", (byte) 6);
				} else if (resultType == 5) {
					Message.showOperateMsg("拒绝联网，验证失败，重新验证如果无法联网，要重新启动游戏尝试验证，是否重试？", (byte) 6);
				} else {
					Message.showOperateMsg(msg+"是否重试？", (byte) 6);
				}
			}
			Debug.println(msg);
		}
		}

		
		
	
}
