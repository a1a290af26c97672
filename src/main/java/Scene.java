/*
 * Runs and draws one game scene: map, role, face and scene-link tables are read once into static
 * parallel arrays, and each scene change rebuilds the sprites, map, camera window, collision list
 * and event script. The path is changeScene storing the target and calling game.loadStart, then
 * exeChangeScene clearing the old scene, calling initScene and initFocus, loading the events and
 * merging the blocks. Each tick, run() scrolls the camera toward its focus (the player, a fixed
 * point or a sprite), updates the game systems and tests the link blocks. paint() then draws the
 * map, sprites, overlays and screen UI in up to five stages. Much state is static, and the static
 * helpers reach the live instance through SceneCanvas.self.game.scene.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**游戏场景处理
*
*/
public class Scene {

	//焦点对象类型：0为坐标点；1为精灵
	public final static byte ControlFocus_Pos = 0;
	public final static byte ControlFocus_Sprite = 1;
	//
	private final static short CHANGEWEAPON_SHOWTIME = 1000;
	//雷达精灵显示/隐藏时长
	private final static short radarShowTime = 500;
	/**
	 * drawRadar flips showRadar each time radarWaitTime has elapsed, using radarShowTime after
	 * turning the dots on and radarHideTime after turning them off, so the sprite dots blink 500
	 * ms on and 200 ms off.
	 */
	private final static short radarHideTime = 200;
	/**
	 * 地图配置表：
	 * num	name	backColor	mapfile		spriteName	music	uiMapNum
	 */
	public static short[] Map_Num;
	/**
	 * Map_Name through Map_UIMapNum share the row index of Map_Num;
	 * GameData.getIndexByShort(Map_Num, n) turns a scene number into the index that every other
	 * Map_ array uses.
	 */
	public static String[] Map_Name;
	public static int[] Map_BgColor;
	public static String[] Map_File;
	public static String[] Map_SpriteName;
	public static byte[] Map_BgMusic;
	//
	public static byte[] Map_UIMapNum;
	/**
	 * UI地图配置表：
	 * num	name	pos	event	driveData	flyData	note
	 */
	public static byte[] UIMap_Num;
	/**
	 * UIMap_ arrays are parallel per uimap row; UIMap_Event is filled by row index and stays null
	 * for rows whose event column is "0".
	 */
	public static String[] UIMap_Name;
	public static short[][] UIMap_Pos;
	public static short[][] UIMap_Event;
	/**
	 * 司机模式下的目的地数值
	 */
	public static short[][] UIMap_DriveData;
	/**
	 * 飞行任务传送的数值
	 */
	public static short[][] UIMap_FlyData;
	public static String[] UIMap_Note;
	/**
	 * 角色配置表
	 * num	name	file changeNum	isRole
	 */
	public static short[] Role_Num;
	/**
	 * Role_ arrays are parallel per row of the role: section of /data/role.txt, and
	 * Face_RoleNum/Face_File per row of the face: section.
	 */
	public static String[] Role_Name;
	public static String[] Role_File;
	public static byte[] Role_ChangeNum;
	public static byte[] Role_IsRole;
	public static short[] Face_RoleNum;
	public static String[] Face_File;
	/**
	 * 换场景数据
	 * 	0	1		2		3	4
	 * 	场景号	触发点	焦点类型(可选)	x(精灵号)	y（可选）
	 */
	public static short[] changeSceneData;
	/**
	 * Set while the player stands in a link block during a script battle, so the warning is shown
	 * only once; checkSceneChange clears it after the player leaves every link block.
	 */
	private boolean inSceneChange;
	/**
	 * When true, refreshScene advances the script once the camera window reaches its target, then
	 * clears it.
	 */
	private static boolean needNextEvent;
	/**
	 * Pixel offsets added to the scene translate and clip in paint and paintDied; sceneShake sets
	 * them.
	 */
	private byte shakeRangeX,shakeRangeY;
	private byte shakeStep;
	/**
	 * Offset magnitudes for a one-shot shake; sceneShake consumes one entry every third
	 * threadStep.
	 */
	private byte[] shakeRangeRecode;
	private byte shakeDir;
	private boolean inShake;
	private boolean inScriptShake;//脚本震动
	/**
	 * 换场景碰撞配置：有换场景数据的场景号及各场景的碰撞块
	 */
	private static short[] SC_HavaConNum;
	/**
	 * Indexed like SC_HavaConNum; each entry lists the link rectangles of that scene as rows of x,
	 * y, w, h, and row i is area number i+1 in SC_Connect.
	 */
	private static short[][][] SC_BlockArea;
	/**
	 * SC_Connect
	 *sNum	aNum	tSnum	tSPos
	 */
	private static short[][] SC_Connect;
	/**
	 * Pos[]:
	 * 0	1	2
	 * x	y	方向
	 */
	private static short[][][] SC_Pos;
	//
	private short[] sceneBlock;
	public static short[] expBlock;
	public Map map;
	/**
	 * curSceneNum is the scene number; curSceneIndex is its position in the Map_ arrays, used by
	 * getSceneName and getSceneUIMapNum.
	 */
	private short curSceneNum;
	private short curSceneIndex;
	/**
	 * Link rectangles of the current scene, taken from SC_BlockArea in exeChangeScene.
	 */
	private short[][] curSceneChangeBlock;
	//
	private short offSenceX,offSenceY;
	/**
	 * Map size in pixels; offSenceX/offSenceY centre the map on screen when it is smaller than the
	 * screen.
	 */
	public short groundWidth,groundHeight;
	/**
	 * outBlock (map block layer 4) is always filled black; topBlock (layer 5) is filled except
	 * where it overlaps the player's body.
	 */
	private short[] outBlock;
	private short[] topBlock;
	//控制焦点
	private static byte controlFocusType;
	/**
	 * Camera focus when inControlFocus is true: a fixed point for ControlFocus_Pos or the sprite's
	 * position for ControlFocus_Sprite.
	 */
	private static short controlFocusX;
	private static short controlFocusY;
	private static MySprite controlFocusSprite;
	private static boolean inControlFocus;
	//窗口
	private short windowX,windowY,windowW,windowH;
	//
	private byte[] rs_colorIndex;
	/**
	 * Radar dot snapshot, parallel arrays rebuilt each time showRadar turns on; the dots do not
	 * move while shown.
	 */
	private short[] rs_posX,rs_posY;
	private static final int[] RS_COLOR = new int[]{
		//我方、敌人红色、npc
		0x0a86df, 0xff0000, 0xf7bb69
	};
	/**
	 * Camera scroll step in pixels per tick; when 0, refreshScene sets it to the player's speed.
	 */
	private static short freeScrollSpeed;
	private static Image wpLeftImg;
	private static Image wpRightImg;
	private static Image wpRightMirrorImg;
	private static Image weaShowIconImg;
	private static Image weaHiddenIconImg;
	private static Image infiniteNumImg;
	private static Image reloadingImg;
	private static Image menuIconImg;
	private static Image barBgImg;//人物信息ui：人物条
	private static Image barHpImg;//人物信息ui：生命条
	private static Image barHpBgImg;//人物信息栏：生命条底
	private static Image barPhyImg;//人物信息ui：体力条
	private static Image but1Img;//小地图按钮
	private static Image but3Img;//搜索按钮
	private static Image but7Img;//快捷栏按钮
	private static Image but9Img;
	/**
	 * While GameData.firstBuffer is true, paint draws only the stage equal to bufferStep, cycling
	 * 0 to 4.
	 */
	private byte bufferStep;
	private byte radarSize;
	short radarWidth,radarHeight;
	/**
	 * Map pixels per radar pixel, computed in initRadar; map coordinates are divided by it to
	 * place radar dots and blocks.
	 */
	short mapSizePercent;
	private long radarStartTime;
	private boolean showRadar;
	private short radarWaitTime;
	private byte barBgX,barBgY;
	private short sceneNameX,sceneNameY;
	private short findButX,findButY;
	private short wpRightX,wpRightY;
	private short wpLeftX,wpLeftY;
	private short weaIconX,weaIconY;
	private short bulNumX,bulNumY;
	private short bulX,bulY;
	private short but9x;
	private short shortCutBgX,shortCutBgY;
	private short shortCutIconX,shortCutIconY;
	private short shortCutCountX,shortCutCountY;
	private boolean drawBul;
	private short enAtkTimeX,enAtkTimeY;
	/**
	 * Trailing HP value behind the real HP, used to draw the shrinking background of the life bar.
	 */
	private int lastHpValue;
	private static long promptStartTime;
	private static byte promptStep;
	/**
	 * Key sequence the script waits for; promptStep is the index of the next expected key.
	 */
	private static int[] promptKey;
	private static boolean inPromptKey;
	private static Animate promptKeyAni;
	/**
	 * Script animations with their remaining loop counts in scriptAniAmountArr, kept at the same
	 * indices.
	 */
	private static Animate[] scriptAniArr;
	private static byte[] scriptAniAmountArr;
	private static Animate[] emAniArr;
	private static Animate[] beatkEffectAni;
	/**
	 * Item messages with a per-entry countdown that starts at 10 (itemBgPaintAm) and a colour
	 * type, all kept at the same indices.
	 */
	private String[] itemPrompt;
	private byte[] itemBgPaintAm;
	private byte[] itemType;
	private short itemPromptY;
	private short itemPromptH;
	private int flashFrameColor;
	private boolean showFlashFrame;
	//聊天缓存
	public Npc chatSprite;
	//die state
	private Animate diedWordAni;
	private MyTools.SelectPan diedSp;
	private byte diedStep;
	//
	private Game game;
	//
	private short curBulIndex = -1;
	private Image curBulImg;
	//
	private boolean inChangeWeapon;
	private byte changeTran;
	private byte changeHiddenCount;
	private byte changeLightIndex;
	private byte changeStep;
	private long changeStartShowTime;
	private boolean inChangeShow;

	/**
	 * initScreen reads the sizes of the static UI images, so readGameRes must have loaded them
	 * before a Scene is built.
	 */
	public Scene(Game game) {
		this.game = game;
		initScreen();
	}

	/**读取地图、角色及换场景配置
	 *
	 */
	public static void readSceneData(){
		// Loads the tables only once: Map_Num being non-null means done. The addTo* helpers
		// append, so a second pass would duplicate every row.
		if(Map_Num==null){
			String all = Tools.readUTFFile("/data/scene.txt");
			String[][] map = Tools.getStrLineArrEx2(all, "data:", "dataEnd", null, "\t");
			String[][] uimap = Tools.getStrLineArrEx2(all, "uimap:", "uimapEnd", null, "\t");
			for(int i = 0;map!=null&&i<map.length;i++){
				// Each data: row has seven tab-separated columns: number, name, background colour,
				// map file, sprite name, music number, UI map number.
				Map_Num = Tools.addToShortArr(Map_Num, Tools.str2short(map[i][0]));
				Map_Name = Tools.addToStrArr(Map_Name, map[i][1]);
				Map_BgColor = Tools.addToIntArr(Map_BgColor, Tools.str2int(map[i][2]));
				Map_File = Tools.addToStrArr(Map_File, map[i][3]);
				Map_SpriteName = Tools.addToStrArr(Map_SpriteName, map[i][4]);
				Map_BgMusic = Tools.addToByteArr(Map_BgMusic, Tools.str2byte(map[i][5]));
				Map_UIMapNum = Tools.addToByteArr(Map_UIMapNum, Tools.str2byte(map[i][6]));
			}
			// UIMap_Event is sized first and assigned by index instead of appended, so rows
			// without events stay null while indices still line up with UIMap_Num.
			UIMap_Event = new short[uimap.length][];
			for(int i = 0;uimap!=null&&i<uimap.length;i++){
				UIMap_Num = Tools.addToByteArr(UIMap_Num, Tools.str2int(uimap[i][0]));
				UIMap_Name = Tools.addToStrArr(UIMap_Name, uimap[i][1]);
				UIMap_Pos = Tools.addToShortArr2(UIMap_Pos, Tools.splitStrToShortArr(uimap[i][2], ","));
				if(uimap[i][3]!=null&&!uimap[i][3].equals("0"))
					UIMap_Event[i] = Tools.splitStrToShortArr(uimap[i][3], ",");
				UIMap_DriveData = Tools.addToShortArr2(UIMap_DriveData, Tools.splitStrToShortArr(uimap[i][4], ","));
				UIMap_FlyData = Tools.addToShortArr2(UIMap_FlyData, Tools.splitStrToShortArr(uimap[i][5], ","));
				UIMap_Note = Tools.addToStrArr(UIMap_Note, uimap[i][6]);
			}
			//
			String roleText = Tools.readUTFFile("/data/role.txt");
			String[][] roles = Tools.getStrLineArrEx2(roleText, "role:", "roleEnd", null, "\t");
			String[][] faces = Tools.getStrLineArrEx2(roleText, "face:", "faceEnd", null, "\t");
			for(int i = 0;roles!=null&&i<roles.length;i++){
				Role_Num = Tools.addToShortArr(Role_Num, Tools.str2short(roles[i][0]));
				Role_Name = Tools.addToStrArr(Role_Name, roles[i][1]);
				Role_File = Tools.addToStrArr(Role_File, roles[i][2]);
				Role_ChangeNum = Tools.addToByteArr(Role_ChangeNum, Tools.str2byte(roles[i][3]));
				Role_IsRole = Tools.addToByteArr(Role_IsRole, Tools.str2byte(roles[i][4]));
			}
			for(int i = 0;faces!=null&&i<faces.length;i++){
				Face_RoleNum = Tools.addToShortArr(Face_RoleNum, Tools.str2short(faces[i][0]));
				Face_File = Tools.addToStrArr(Face_File, faces[i][1]);
			}
			//
			String sceneChange = Tools.readUTFFile("/bin/sceneChange.txt");
			// SceneNum lists the scenes that have link data. For each scene n, sections
			// "S<n>A:".."S<n>AEnd" give its link blocks and "S<n>P:".."S<n>PEnd" its entry
			// positions; for scene 12 that is "S12A:" and "S12P:".
			SC_HavaConNum = Tools.getShortArrProperty(sceneChange, "SceneNum");
			SC_Connect = Tools.getShortLineArrEx2(sceneChange, "Connect:", "ConnectEnd", "=");
			SC_BlockArea = new short[SC_HavaConNum.length][][];
			SC_Pos = new short[SC_HavaConNum.length][][];
			//
			for(short i = 0;i<SC_HavaConNum.length;i++){
				SC_BlockArea[i] = Tools.getShortLineArrEx2(sceneChange, "S"+SC_HavaConNum[i]+"A:", "S"+SC_HavaConNum[i]+"AEnd", "=");
				SC_Pos[i] = Tools.getShortLineArrEx2(sceneChange, "S"+SC_HavaConNum[i]+"P:", "S"+SC_HavaConNum[i]+"PEnd", "=");
			}
		}
	}

	/**场景运行
	 *
	 */
	public void run(){
		// The camera moves first, then enemies, NPCs and other systems update, then the player;
		// checkSceneChange and the NPC chat check run after the player has moved in this tick.
		refreshScene();
		Enemy.runData();
		Npc.runData();
		//
		GG.runCreateGGVc();
		GG.checkGetGG();
		Mech.checkSceneMech(Game.spriteLayer.sprites);
		Mechine.runMechine();
		//
		playSceneAni();
		Data.player.run();
		Task.updataAllTaskIcon();
		Box.runBox();
		checkSceneChange();
		Npc.checkNpcChat(Data.player.getOperArea());
		sceneShake();
		EnAtk.runData();
	}

	/**
	 * 绘制场景
	 * @param g
	 */
	public void paint(Graphics g){
		//背景画笔区域
		MyTools.setClip(g, offSenceX+shakeRangeX, offSenceY+shakeRangeY, SceneCanvas.self.width-(offSenceX+shakeRangeX)*2, SceneCanvas.self.height-(offSenceY+shakeRangeY)*2);
		// Scene drawing runs in a clip that excludes the centring border and is shifted by the
		// shake offsets; the draw calls subtract windowX/windowY to turn map coordinates into this
		// space.
		g.translate(offSenceX+shakeRangeX, offSenceY+shakeRangeY);
		// Stage 0 draws back map layers, craters and sprites. The two BulletCase calls pass
		// opposite flags around the sprite layer, so depending on whether the player faces
		// direction 3, 5 or 7, that group of casings lands behind or in front of the sprites.
		if(checkStep(0)){
			if(map!=null)
				map.paintBackLayers(g, 0, 0);
			//
			Burst.drawCraterVc(g, windowX, windowY);
			BulletCase.drawVc(g, windowX, windowY, !(Data.player.currentDirect==3||Data.player.currentDirect==5||Data.player.currentDirect==7));
			if(Game.spriteLayer!=null)
				Game.spriteLayer.paint(g, 0, 0);
			BulletCase.drawVc(g, windowX, windowY, Data.player.currentDirect==3||Data.player.currentDirect==5||Data.player.currentDirect==7);
			Burst.drawBurstVc(g, windowX, windowY);
		}
		//前背景画笔区域
		if(checkStep(1)){
			if(map!=null)
				map.paintFrontLayers(g, 0, 0);
			Task.drawAllTaskIcon(g, windowX, windowY);
			drawScriptAni(g, windowX, windowY);//非动作脚本动画
			if(Game.spriteLayer!=null)
				Game.spriteLayer.paintFrontLayer(g, 0, 0);
			if(Game.spriteLayer!=null)
				Game.spriteLayer.paintFlyLayer(g, 0, 0);
		}
		//其他地图、人物
		if(checkStep(2)){
			drawSceneFillBlock(g, windowX, windowY);
			GG.drawGetGG(g, windowX, windowY);
			darwEmotion(g, windowX, windowY);
			Box.drawBoxPrompt(g, windowX, windowY);
			Npc.drawChatPrompt(g, windowX, windowY);
		}
		//key prompt
		if(checkStep(3)){
			MyPlayer.drawKeyPrompt(g, windowX, windowY);
			drawScriptKeyPrompt(g, windowX, windowY);
			drawExpBlock(g, windowX, windowY);
		}
		//屏幕ui
		g.translate(-offSenceX-shakeRangeX, -offSenceY-shakeRangeY);
		MyTools.recoverClip(g);
		if(checkStep(4)){
			//
			drawDebug(g);
			//
			drawScreenContent(g);
			Game.drawMustLoseBattleTime(g);
			Game.drawCD(g);
			//绘制飘血
			drawBeatkSceneBlood(g);
			//绘制movie动画
			Movie.paintMovie(g);
		}
		// Advances the buffering stage after drawing, so the next frame draws the next stage.
		updataStep();
	}

	private boolean checkStep(int s){
		// True for every stage once firstBuffer is false; while it is true only the stage equal to
		// bufferStep passes, e.g. bufferStep 2 lets only the overlay stage draw this frame.
		return (!GameData.firstBuffer||(GameData.firstBuffer&&(s==bufferStep)));
	}

	private void updataStep(){
		if(GameData.firstBuffer){
			// Cycles 0, 1, 2, 3, 4, 0.
			bufferStep = (byte) ((bufferStep+1)>4?0:bufferStep+1);
		}
	}

	/**初始化按键提示动画
	 * @param aniPath
	 * @param x
	 * @param y
	 * @param key
	 */
	public static void initKeyPrompt(String aniPath,int x,int y,int[] key){
		// Starts a key prompt: promptKey(int) then consumes the key sequence and clears all of
		// this when it completes.
		promptKeyAni = MyTools.loadAni(null, aniPath, MyTools.Pool_None, true);
		promptKeyAni.setPosition(x, y);
		promptKey = key;
		inPromptKey = true;
	}

	private static void drawScriptKeyPrompt(Graphics g,int windowX,int windowY){
		if(promptKeyAni!=null){
			g.translate(-windowX, -windowY);
			promptKeyAni.paint(g);
			promptKeyAni.nextFrame(true);
			g.translate(windowX, windowY);
			// promptStartTime is set by each correct key; if the next correct key does not follow
			// within 399 ms, the sequence restarts from its first key. With keys {A, B}, pressing
			// A and waiting 400 ms means A must be pressed again.
			if(promptStartTime>0){
				if((System.currentTimeMillis()-promptStartTime)>=399){
					promptStartTime = 0;
					promptStep = 0;
				}
			}
		}
	}

	/**
	 * Returns true while a prompt is still pending. A wrong key does not reset progress; only the
	 * timeout in drawScriptKeyPrompt does.
	 */
	public static boolean promptKey(int keyCode){
		if(inPromptKey){
			if(keyCode==promptKey[promptStep]){
				promptStartTime = System.currentTimeMillis();
				promptStep++;
			}
			// After the last key, clears the prompt and advances the script with nextScript(0, 0).
			if(promptStep>(promptKey.length-1)){
				inPromptKey = false;
				promptKeyAni = null;
				promptKey = null;
				promptStartTime = 0;
				promptStep = 0;
				SceneCanvas.self.game.eventManager.nextScript(0, 0);
			}
		}
		return inPromptKey;
	}

	private void initScreen(){
		String config = GameData.getUiPosConfig("scene");
		//
		drawBul = Tools.getByteProperty(config, "drawBul")==1;
		//
		wpRightX = (short) (SceneCanvas.self.width-1);
		wpRightY = (short) (SceneCanvas.self.height-1);
		wpLeftX = (short) (SceneCanvas.self.width-wpRightImg.getWidth()-1);
		wpLeftY = (short) (SceneCanvas.self.height-1);
		bulNumX = (short) (wpRightX-5);
		bulNumY = (short) (wpRightY-5);
		weaIconX = (short) (wpRightX-3);
		// weaShowIconImg is a vertical strip of 11 equal icons, so height/11 is one icon;
		// drawClipImg picks the cell by the weapon's imgIndex.
		weaIconY = (short) (wpRightY-wpLeftImg.getHeight()-weaShowIconImg.getHeight()/11/2);
		// Leaves room left of the ammo numbers for eight NumWhiteW-wide digits plus 2 px before
		// the bullet icons start.
		bulX = (short) (bulNumX-MyTools.NumWhiteW*8-2);
		bulY = (short) (wpLeftY-3);
		// The action button sits left of the weapon panel when bullet icons are drawn, otherwise
		// at the screen's horizontal centre.
		but9x = (drawBul&&wpLeftImg!=null)?(short) (wpLeftX-wpLeftImg.getWidth()-but9Img.getWidth()/2-20):(short) (SceneCanvas.self.width/2);
		shortCutBgX = Tools.getShortProperty(config, "shortCutBgX");
		shortCutBgY = Tools.getShortProperty(config, "shortCutBgY");
		shortCutIconX = Tools.getShortProperty(config, "shortCutIconX");
		shortCutIconY = Tools.getShortProperty(config, "shortCutIconY");
		shortCutCountX = Tools.getShortProperty(config, "shortCutCountX");
		shortCutCountY = Tools.getShortProperty(config, "shortCutCountY");
		//
		radarSize = (byte) Math.min(UI.w(80), UI.h(80));
		//
		barBgX = 0;
		barBgY = 0;
		sceneNameX = (short) (barBgX+2);
		sceneNameY = (short) (barBgY+barBgImg.getHeight()+2);
		enAtkTimeX = sceneNameX;
		enAtkTimeY = (short) (sceneNameY+Tools.FONT_ROW_SPACE+2);
		findButX = 0;
		findButY = (short) (enAtkTimeY+Tools.FONT_ROW_SPACE+5);
		//
		itemPromptH = (short) (Tools.FONT_ROW_SPACE*4);
		// The item message area is four text rows tall and ends 5 px above the menu icon.
		itemPromptY = (short) (SceneCanvas.self.height-menuIconImg.getHeight()-5-itemPromptH);
	}

	private void drawScreenContent(Graphics g){
		drawRadar(g);
		drawSys(g);
		drawShortCut(g);
		drawWeaponInfo(g);
		drawItemPrompt(g);
		drawFindBut(g);
		drawFlashFrame(g);
		drawRoleInfo(g);
	}

	/**
	 * Shows the coloured border for one frame only: drawFlashFrame clears the flag after drawing,
	 * so it must be called every frame to keep it on.
	 */
	public void showFlashFrame(int color){
		flashFrameColor = color;
		showFlashFrame = true;
	}

	private void drawFlashFrame(Graphics g){
		if(showFlashFrame){
			g.setColor(flashFrameColor);
			// Three nested one-pixel rectangles form a 3 px frame around the screen.
			MyTools.drawRect(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			MyTools.drawRect(g, 1, 1, SceneCanvas.self.width-2, SceneCanvas.self.height-2);
			MyTools.drawRect(g, 2, 2, SceneCanvas.self.width-4, SceneCanvas.self.height-4);
			showFlashFrame = false;
		}
	}

	private void drawSys(Graphics g){
		if(Data.openSysUI){
			g.drawImage(menuIconImg, 0, SceneCanvas.self.height, Graphics.BOTTOM|Graphics.LEFT);
		}
	}

	/**
	 * New messages are appended at the end, so the newest is last and is drawn at the bottom of
	 * the area.
	 */
	public void addItemPrompt(String msg,int type){
		if(msg!=null){
			itemPrompt = Tools.addToStrArr(itemPrompt, msg);
			itemBgPaintAm = Tools.addToByteArr(itemBgPaintAm, 10);
			itemType = Tools.addToByteArr(itemType, type);
		} else
			System.out.println("物品提示加入失败： "+msg);
	}

	private void drawItemPrompt(Graphics g){
		if(itemPrompt!=null){
			for(short i = 0;itemPrompt!=null&&i<itemPrompt.length;){
				// The newest entry (last index) gets offset 0 and sits on the bottom row; each
				// older entry is one row higher.
				short offY_i = (short) (Tools.FONT_ROW_SPACE*(itemPrompt.length-1-i));
				// Draws at most the last four entries (i >= length-4) and only those whose row
				// fits in itemPromptH. With six entries, indices 2 to 5 are drawn.
				boolean draw_i = ((itemPromptH-Tools.FONT_ROW_SPACE-offY_i)>=0&&i>=(itemPrompt.length-1-3));
				if(draw_i){
					//只画最新几条且不超出显示窗口的信息
					if(Config.alphaFill){
						// The translucent background is stacked itemBgPaintAm[i] times, so it
						// grows fainter as the countdown falls.
						for(int t=0;t<itemBgPaintAm[i];t++)
							MyTools.fillAlphaRect(g, barBgX,
									itemPromptY+itemPromptH-Tools.FONT_ROW_SPACE-offY_i,
									Tools.myFont.stringWidth(itemPrompt[i])+4,
									Tools.FONT_ROW_SPACE,
									0x1b2327, 20);
					}
					// Text is shown only while the countdown is at least 2, so for the last two
					// countdown steps only the fading background remains.
					if(itemBgPaintAm[i]>=2){
						//显示背景闪亮后再画文字
						if(Config.alphaFill){
							if(itemType[i]==0){
								g.setColor(0x98b8c8);
							}
							else if(itemType[i]==1){
								g.setColor(0xc89898);
							}
						} else {
							if(itemType[i]==0){
								g.setColor(0x93cbe5);
							}
							else if(itemType[i]==1){
								g.setColor(0xe88888);
							}
						}
						g.drawString(itemPrompt[i], barBgX+2, itemPromptY+itemPromptH-offY_i, Graphics.BOTTOM|Graphics.LEFT);
					}
				}
				boolean kept = true;
				// Every fifth threadStep the countdown drops by one; at 0 the entry is removed and
				// i is not advanced, because the next entry has moved into slot i. From 10 this
				// takes eleven such ticks, about 55 threadSteps.
				if(SceneCanvas.self.threadStep%5==0){
					if(itemBgPaintAm[i]>0){
						itemBgPaintAm[i]--;
					} else {
						itemPrompt = Tools.removeOneFromStrArr(itemPrompt, i);
						itemBgPaintAm = Tools.removeOneFromByteArr(itemBgPaintAm, i);
						itemType = Tools.removeOneFromByteArr(itemType, i);
						kept = false;
					}
				}
				if(kept)
					i++;
			}
		}
	}

	private void drawRoleInfo(Graphics g){
		if(Data.openRoleInfoUI){
			g.drawImage(barBgImg, barBgX, barBgY, Graphics.TOP|Graphics.LEFT);
			//生命条渐退
			short hpX = (short) (barBgX+4);
			short hpY = (short) (barBgY+8);
			// lastHpValue jumps up at once when HP rises and, when HP falls, drops by one every
			// third threadStep; a fall from 100 to 70 takes 30 steps, about 90 threadSteps.
			if(Data.player.data[MyPlayer.Data_CurHp]>lastHpValue){
				lastHpValue = Data.player.data[MyPlayer.Data_CurHp];
			} else {
				if(Data.player.data[MyPlayer.Data_CurHp]<lastHpValue){
					if(SceneCanvas.self.threadStep%3==0){
						lastHpValue--;
					}
				}
			}
			// Clip width is value * image width / max HP, e.g. 50 of 100 HP with a 60 px image
			// gives 30 px; max HP must be non-zero.
			MyTools.setClip(g, hpX, hpY, lastHpValue*barHpBgImg.getWidth()/Data.player.data[MyPlayer.Data_MaxHp], barHpBgImg.getHeight());
			g.drawImage(barHpBgImg, hpX, hpY, Graphics.TOP|Graphics.LEFT);
			MyTools.recoverClip(g);
			//
			MyTools.setClip(g, hpX, hpY, Data.player.data[MyPlayer.Data_CurHp]*barHpImg.getWidth()/Data.player.data[MyPlayer.Data_MaxHp], barHpImg.getHeight());
			// At or below half HP the life bar is skipped one frame in four, which makes it blink.
			if(Data.player.data[MyPlayer.Data_CurHp]<=Data.player.data[MyPlayer.Data_MaxHp]/2){
				if(SceneCanvas.self.threadStep%4!=0)
					g.drawImage(barHpImg, hpX, hpY, Graphics.TOP|Graphics.LEFT);
			} else {
				g.drawImage(barHpImg, hpX, hpY, Graphics.TOP|Graphics.LEFT);
			}
			MyTools.recoverClip(g);
			//
			short phyX = hpX;
			short phyY = (short) (hpY+7);
			MyTools.setClip(g, phyX, phyY, Data.player.data[MyPlayer.Data_CurPhysical]*barPhyImg.getWidth()/Data.player.data[MyPlayer.Data_MaxPhysical], barPhyImg.getHeight());
			// The physical bar blinks the same way while infinite physical strength is active.
			if(Data.player.isInInfPhy()){
				if(SceneCanvas.self.threadStep%4!=0)
					g.drawImage(barPhyImg, phyX, phyY, Graphics.TOP|Graphics.LEFT);
			} else {
				g.drawImage(barPhyImg, phyX, phyY, Graphics.TOP|Graphics.LEFT);
			}
			MyTools.recoverClip(g);
			//
			UI.drawValue(g, Data.player.data[MyPlayer.Data_CurHp], Data.player.data[MyPlayer.Data_MaxHp], hpX+2, hpY+2, Graphics.BOTTOM|Graphics.LEFT);
			// In the EXIST mode the challenge score is shown in place of the scene name.
			if(Data.checkCurModel(Data.MODELTYPE_EXIST)){
				MyTools.drawShadowStr(g, "挑战积分："+UploadData.getScore(), sceneNameX, sceneNameY, 0xfafafa, 0x0c1c24, Graphics.TOP|Graphics.LEFT);
			} else
				MyTools.drawShadowStr(g, getSceneName(), sceneNameX, sceneNameY, 0xfafafa, 0x0c1c24, Graphics.TOP|Graphics.LEFT);
			//
			EnAtk.paintEnAtk(g, enAtkTimeX, enAtkTimeY);
		}
	}

	private void drawWeaponInfo(Graphics g){
		if(Data.openWeaponUI&&Data.player.getUseEquipWeapon()!=null){
			Weapon weap = Data.player.getUseEquipWeapon();
			// weaponType 1 shows the infinite-ammo image; any other type is cast to Gun, so every
			// other weapon type must be a Gun.
			if(weap.weaponType==1){
				g.drawImage(wpRightMirrorImg, wpLeftX, wpLeftY, Graphics.BOTTOM|Graphics.RIGHT);
				g.drawImage(wpRightImg, wpRightX, wpRightY, Graphics.BOTTOM|Graphics.RIGHT);
				g.drawImage(infiniteNumImg, bulNumX, bulNumY, Graphics.BOTTOM|Graphics.RIGHT);
			} else {
				Gun gun = (Gun) weap;
				if(Gun.infiniteBul()){
					g.drawImage(wpRightMirrorImg, wpLeftX, wpLeftY, Graphics.BOTTOM|Graphics.RIGHT);
					g.drawImage(wpRightImg, wpRightX, wpRightY, Graphics.BOTTOM|Graphics.RIGHT);
					g.drawImage(infiniteNumImg, bulNumX, bulNumY, Graphics.BOTTOM|Graphics.RIGHT);
				} else {
					short bulLeft = gun.getBulAm();
					short bulNumAm = Item.getItemCount(gun.getAmmoNum());
					short bulNumX_i = bulNumX;
					// Numbers are laid out right to left: the ammo stock ends at bulNumX, the
					// glyph at digit index 10 sits left of its digits, then the loaded count. A
					// stock of 120 with NumWhiteW 7 gives bulLineX = bulNumX - 21.
					short bulLineX = (short) (bulNumX_i-Tools.getNumberLength(bulNumAm)*MyTools.NumWhiteW);
					short bulLeftX = (short) (bulLineX-MyTools.NumWhiteW);
					//
					g.drawImage(wpRightImg, wpRightX, wpRightY, Graphics.BOTTOM|Graphics.RIGHT);
					if(drawBul)
						g.drawImage(wpLeftImg, wpLeftX, wpLeftY, Graphics.BOTTOM|Graphics.RIGHT);
					else
						g.drawImage(wpRightMirrorImg, wpLeftX, wpLeftY, Graphics.BOTTOM|Graphics.RIGHT);
					if(gun.inAddBul())
						g.drawImage(reloadingImg, bulNumX_i, bulNumY, Graphics.BOTTOM|Graphics.RIGHT);
					else {
						MyTools.drawNumberImage(g, MyTools.NumWhite, bulNumAm, bulNumX_i, bulNumY, Graphics.BOTTOM|Graphics.RIGHT);
						MyTools.drawNumImgByIndex(g, MyTools.NumWhite, 10, bulLineX, bulNumY, Graphics.BOTTOM|Graphics.RIGHT);
						MyTools.drawNumberImage(g, MyTools.NumWhite, bulLeft, bulLeftX, bulNumY, Graphics.BOTTOM|Graphics.RIGHT);
						if(drawBul){
							// The bullet image is cached per ammo index and reloaded only when the
							// gun's ammo type changes.
							short bulIndex = GameData.getIndexByShort(GameData.Ammo_Num, gun.getAmmoNum());
							if(curBulIndex!=bulIndex){
								curBulIndex = bulIndex;
								curBulImg = MyTools.loadImage(null, "/sys/"+GameData.Ammo_ImgFile[bulIndex], MyTools.Pool_Game, true);
							}
							if(curBulImg!=null){
								short shootAm = GameData.Ammo_ImgShowAm[bulIndex];
								// Draws one icon per loaded round, capped at Ammo_ImgShowAm,
								// stepping left by the image width.
								short showAm = (short) Math.min(bulLeft, shootAm);
								for(int imgIndex=0;imgIndex<showAm;imgIndex++)
									g.drawImage(curBulImg, bulX-curBulImg.getWidth()*imgIndex, bulY, Graphics.BOTTOM|Graphics.RIGHT);
							}
						}
					}
					g.drawImage(but9Img, but9x, SceneCanvas.self.height, Graphics.BOTTOM|Graphics.HCENTER);
				}
			}
			//画武器图标
			if(!(inChangeShow||inChangeWeapon))
				Tools.drawClipImg(g, weaShowIconImg, weaShowIconImg.getWidth(), weaShowIconImg.getHeight()/11,weap.imgIndex, weaIconX, weaIconY, Graphics.TOP|Graphics.RIGHT);
			else
				drawChangeWeapon(g);
		}
	}

	/**
	 * Starts a switch only when none is running and at least two weapons are equipped; otherwise
	 * it just prints a message.
	 */
	public void changeWeapon(){
		if(!inChangeWeapon){
			if(Data.player.getUseEquipWeapon()!=null){
				Weapon[] all = Weapon.getAllEquipWeapon(Weapon.getPlayerWeaponIndex());
				if(all!=null&&all.length>=2){
					inChangeWeapon = true;
					inChangeShow = true;
					//
					changeStartShowTime = System.currentTimeMillis();
					changeHiddenCount = 0;
				} else System.out.println("没有其他可用武器");
			} else System.out.println("当前使用武器为空");
		}
	}

	private void drawChangeWeapon(Graphics g){
		Weapon[] all = Weapon.getAllEquipWeapon(Weapon.getPlayerWeaponIndex());
		int iconY = weaIconY;
		int iconH = weaShowIconImg.getHeight()/11;
		g.translate(0, changeTran);
		// Icons are stacked upward from weaIconY; visible icons shrink as changeHiddenCount grows,
		// and the icon at changeLightIndex gets the highlighted image on top.
		for(int i=0;i<(all.length-changeHiddenCount);i++){
			Tools.drawClipImg(g, weaHiddenIconImg, weaShowIconImg.getWidth(), weaShowIconImg.getHeight()/11,all[i].imgIndex, weaIconX, iconY-iconH*i, Graphics.TOP|Graphics.RIGHT);
			if(i==changeLightIndex)
				Tools.drawClipImg(g, weaShowIconImg, weaShowIconImg.getWidth(), weaShowIconImg.getHeight()/11,all[i].imgIndex, weaIconX, iconY-iconH*i, Graphics.TOP|Graphics.RIGHT);
		}
		g.translate(0, -changeTran);
		//
		if(inChangeWeapon){
			// Every other threadStep advances the slide: offsets change by -1, +11, +7 and -1 px,
			// reaching +16; the fifth step resets offset, step and highlight and equips the second
			// entry of the list as worn and attack weapon.
			if(SceneCanvas.self.threadStep%2==0){
				if(changeStep==0){
					changeTran--;
					changeStep++;
				} else {
					if(changeStep==1){
						changeLightIndex = 1;
						changeTran = (byte) (changeTran+11);
						changeStep++;
					} else {
						if(changeStep==2){
							changeTran = (byte) (changeTran+7);
							changeStep++;
						} else {
							if(changeStep==3){
								changeTran--;
								changeStep++;
							} else {
								if(changeStep==4){
									inChangeWeapon = false;
									changeTran = 0;
									changeStep = 0;
									changeLightIndex = 0;
									//
									Data.player.putOnWeapon(all[1]);
									Data.player.setAtkWeapon(all[1]);
									//
								}
							}
						}
					}
				}
			}
		}
		// Once CHANGEWEAPON_SHOWTIME (1000 ms) has passed, one icon is hidden every other
		// threadStep; when one or none remain visible, inChangeShow is cleared and drawWeaponInfo
		// returns to the single icon.
		if((System.currentTimeMillis()-changeStartShowTime)>=CHANGEWEAPON_SHOWTIME){
			if(SceneCanvas.self.threadStep%2==0){
				if(((all.length-changeHiddenCount)>0)){
					changeHiddenCount++;
					if((all.length-changeHiddenCount)<=1){
						inChangeShow = false;
					}
				} else {
					changeStartShowTime = 0;
					changeHiddenCount = 0;
				}
			}
		}
	}

	private void drawShortCut(Graphics g){
		if(Data.openShortCutUI){
			g.drawImage(but7Img, shortCutBgX, shortCutBgY, Graphics.BOTTOM|Graphics.RIGHT);
			if(Data.player.getShortcutItemNum()>0){
				// The icon is greyed by drawImgIcon's last argument when the stock of the shortcut
				// item is zero.
				short index = GameData.getIndexByShort(GameData.Item_Num, Data.player.getShortcutItemNum());
				UI.drawImgIcon(g, GameData.Item_ImgIcon[index], shortCutIconX, shortCutIconY, Graphics.BOTTOM|Graphics.RIGHT,Item.getItemCount(Data.player.getShortcutItemNum())>0);
				MyTools.drawNumberImage(g, MyTools.NumWhite, Item.getItemCount(Data.player.getShortcutItemNum()), shortCutCountX, shortCutCountY, Graphics.BOTTOM|Graphics.RIGHT);
			}
		}
	}

	private void drawFindBut(Graphics g){
		if(Data.openFindUI&&but3Img!=null){
			g.drawImage(but3Img, findButX, findButY, Graphics.TOP|Graphics.LEFT);
		}
	}

	/**
	 * Turns a touch into a key press by testing rectangles {x, y, w, h} in order: radar, find
	 * button, shortcut, action button, weapon panel; the first hit wins, and most areas are
	 * widened by 30 px margins.
	 */
	public void screenPointerPressed(int x,int y){
		short[] radar = new short[]{(short)(SceneCanvas.self.width-radarSize),0,radarSize,radarSize};
		if(MyTools.checkPointBlocks(x, y, radar))
			game.keyPressed(Canvas.KEY_NUM1);
		else {
			// The find area reaches 30 px above, 30 px below and 30 px right of the button image.
			short[] findBut = new short[]{findButX,(short) (findButY-30),(short) (but3Img.getWidth()+30),(short) (but3Img.getHeight()+60)};
			if(MyTools.checkPointBlocks(x, y, findBut))
				game.keyPressed(Canvas.KEY_NUM3);
			else {
				// but7Img is drawn bottom-right anchored, so its area lies left of and above the
				// anchor, with 30 extra px on the left.
				short[] shortCutBut = new short[]{(short) (shortCutBgX-but7Img.getWidth()-30),(short) (shortCutBgY-but7Img.getHeight()),(short) (but7Img.getWidth()+30),(short) (but7Img.getHeight())};
				if(MyTools.checkPointBlocks(x, y, shortCutBut))
					game.keyPressed(Canvas.KEY_NUM7);
				else {
					short[] actBut = new short[]{(short) (but9x-but9Img.getWidth()/2),(short) (SceneCanvas.self.height-but9Img.getHeight()-30),(short) (but9Img.getWidth()),(short) (but9Img.getHeight()+30)};
					if(MyTools.checkPointBlocks(x, y, actBut))
						game.keyPressed(Canvas.KEY_NUM9);
					else {
						short[] wpActBut = new short[]{(short) (wpLeftX-wpLeftImg.getWidth()),(short) (wpLeftY-wpLeftImg.getHeight()),(short) (SceneCanvas.self.width-(wpLeftX-wpLeftImg.getWidth())),(short) (wpLeftImg.getHeight())};
						if(MyTools.checkPointBlocks(x, y, wpActBut))
							game.keyPressed(Key.RIGHT_SOFT);
					}
				}
			}
		}

	}

	/**
	 * Map coordinates are converted by subtracting the window; outBlock rectangles are always
	 * filled black, topBlock rectangles only where they do not overlap the player's body.
	 */
	private void drawSceneFillBlock(Graphics g,int windowX,int windowY){
		g.translate(-windowX, -windowY);
		g.setColor(0);
		for(int i=0;outBlock!=null&&i<outBlock.length;){
			g.fillRect(outBlock[i], outBlock[i+1], outBlock[i+2], outBlock[i+3]);
			i+=4;
		}
		//角色：碰撞块横向范围取被攻击块
		short[] body = Data.player.getBodyBlock();
		short[] roleBlock = Data.player.getBlock(MySprite.Block_Beatk);
		if(body!=null&&roleBlock!=null){
			body[0] = roleBlock[0];
			body[2] = roleBlock[2];
		}
		//
		for(int i=0;topBlock!=null&&i<topBlock.length;){
			if(!Tools.checkBoxInter(body, new short[]{topBlock[i], topBlock[i+1], topBlock[i+2], topBlock[i+3]}))
				g.fillRect(topBlock[i], topBlock[i+1], topBlock[i+2], topBlock[i+3]);
			i+=4;
		}
		g.translate(windowX, windowY);
	}

	/**
	 * Death screen: black background with only the player drawn at its scene position, using the
	 * same offset and window translation as paint, then the death animation or menu.
	 */
	public void paintDied(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		//
		g.translate(offSenceX+shakeRangeX, offSenceY+shakeRangeY);
		g.translate(-windowX, -windowY);
		Data.player.paint(g);
		g.translate(windowX, windowY);
		g.translate(-offSenceX-shakeRangeX, -offSenceY-shakeRangeY);
		//
		drawDiedAni(g);
	}

	/**
	 * Drops to 10 fps for the death animation; drawDiedAni restores the default rate when the
	 * animation ends.
	 */
	public void intoDiedState(){
		SceneCanvas.self.setFps(10);
		SceneCanvas.self.game.gameState = Game.GAME_DIED;
	}

	public void drawDiedAni(Graphics g){
		// Step 0 waits for the player's animation to reach its last frame, then loads the death
		// word animation and builds the menu; step 1 plays the word animation every other tick;
		// step 2 shows the menu or, in a must-lose battle, advances the script.
		if(diedStep==0){
			if(Data.player.ani.getFrame()>=(Data.player.ani.getFrameLength()-1)){
				SceneCanvas.self.setFps(SceneCanvas.DefaultFps);
				diedWordAni = MyTools.loadAni(diedWordAni, "/battle/died.av", MyTools.Pool_None, true);
				diedWordAni.setPosition(SceneCanvas.self.width/2, SceneCanvas.self.height/3);
				String[] menu;
				if(Data.checkCurModel(Data.MODELTYPE_EXIST)){
					menu = new String[]{"原地复活","上传积分","重新开始","回主菜单"};
				} else {
					menu = new String[]{"原地复活","读取存档","回主菜单"};
				}
				// Without useSms the first item is removed from the menu.
				if(!GameData.useSms){
					//单机版删原地复活项
					menu = Tools.removeOneFromStrArr(menu, 0);
				}
				diedSp = new MyTools.SelectPan(menu);
				diedStep++;
			}
		} else {
			if(diedStep==1||diedStep==2){
				if(!Game.inMustLoseBattle)
					diedWordAni.paint(g);
				if(diedStep==1){
					if(SceneCanvas.self.threadStep%2==0)
						diedWordAni.nextFrame(false);
					if(diedWordAni.getFrame()>=(diedWordAni.getFrameLength()-1)){
						diedStep++;
					}
				} else {
					//若为强制死亡，则不启用游戏默认死亡到UI处理，交由剧情处理
					if(Game.inMustLoseBattle)
						SceneCanvas.self.game.eventManager.nextScript(0, 0);
					else
						diedSp.paint(g);
				}
			}
		}
	}

	/**
	 * Acts only at step 2 outside must-lose battles. LEFT_SOFT, FIRE or KEY_NUM3 act on the
	 * selected label, so these strings must match the menu built in drawDiedAni; UP and DOWN move
	 * the selection.
	 */
	public void diedKey(int gameAction){
		if(diedStep==2&&!Game.inMustLoseBattle){
			if(gameAction==Key.LEFT_SOFT||gameAction==Canvas.FIRE||gameAction==Canvas.KEY_NUM3){
				if(diedSp.getSelect().equals("原地复活")){
					// Model 0 and model 2 open different SMS purchase screens; other models do
					// nothing for this item.
					if(Data.checkCurModel(0)){
						game.openGameUI(new UISms(UISms.Buy_SMRelive));
					} else if(Data.checkCurModel(2)){
						//订购激活
						game.openGameUI(new UISms(UISms.Buy_EMRelive));
					}
				} else {
					if(diedSp.getSelect().equals("读取存档")){
						game.openGameUI(new UIRecord(UIRecord.OPERTYPE_LOAD));
					} else {
						if(diedSp.getSelect().equals("回主菜单")){
							SceneCanvas.self.showMenu();
						} else {
							if(diedSp.getSelect().equals("上传积分")){
								Message.showOperateMsg("上传积分成功将结束当前挑战，确定上传吗？", (byte) 5);
							} else {
								if(diedSp.getSelect().equals("重新开始")){
									SceneCanvas.self.newGame();
								}
							}
						}
					}
				}
			} else {
				if(gameAction==Canvas.UP||gameAction==Canvas.DOWN)
					diedSp.action(gameAction, false);
			}
		}
	}

	/**
	 * Resets only when diedWordAni exists, that is after the death flow has passed step 0.
	 */
	private void clearDiedStateData(){
		if(diedWordAni!=null){
			diedWordAni = null;
			diedSp = null;
			diedStep = 0;
		}
	}

	public void drawDebug(Graphics g){
		if(Config.debug){
			// Draws block layers, link blocks, event and sprite blocks in map space, then the
			// scene number at screen centre, only when Config.debug is set.
			g.translate(offSenceX, offSenceY);
			g.translate(-windowX, -windowY);
			if(map!=null)
				map.paintBlock(g);
			g.setColor(0x7df674);
			for(int i=0;curSceneChangeBlock!=null&&i<curSceneChangeBlock.length;i++)
				g.drawRect(curSceneChangeBlock[i][0], curSceneChangeBlock[i][1], curSceneChangeBlock[i][2], curSceneChangeBlock[i][3]);
			//
			game.eventManager.debugPaint(g);
			//
			Game.spriteLayer.paintBlock(g);
			g.translate(windowX, windowY);
			g.translate(-offSenceX, -offSenceY);
			//
			g.setColor(0x00ff00);
			g.drawString("场景："+curSceneNum, SceneCanvas.self.width/2, SceneCanvas.self.height/2, Graphics.TOP|Graphics.HCENTER);
		}
	}

	/**
	 * Rounds each map side up to a multiple of radarSize, takes the larger as the scale base, then
	 * shrinks the radar by the padding. radarSize 80 and map 1000x500: 1040 and 560, scale 13,
	 * radarWidth 80-40/13 = 77, radarHeight 80-540/13 = 39.
	 */
	private void initRadar(){
		byte rw = (byte) (groundWidth%radarSize);
		byte rh = (byte) (groundHeight%radarSize);
		short roundWidth = (short) (((groundWidth/radarSize)*radarSize)+(rw>0?radarSize:0));
		short roundHeight = (short) (((groundHeight/radarSize)*radarSize)+(rh>0?radarSize:0));
		short roundMax = (short) Math.max(roundWidth, roundHeight);
		mapSizePercent = (short) (roundMax/radarSize);
		radarWidth = (short) (radarSize-((roundMax-groundWidth)/mapSizePercent));
		radarHeight = (short) (radarSize-((roundMax-groundHeight)/mapSizePercent));
	}

	private void drawRadar(Graphics g){
		if(Data.openMapUI){
			if(Data.allowShowRadar){
				short radarx = (short) (SceneCanvas.self.width-radarWidth-3);
				short radary = 3;
				//hide/show
				if((System.currentTimeMillis()-radarStartTime)>=radarWaitTime){
					showRadar = !showRadar;
					if(showRadar){
						rs_colorIndex = null;
						rs_posX = null;
						rs_posY = null;
						// Players get colour 0, enemies and Mechine objects whose checkRelive is
						// true colour 1, and role NPCs colour 2; non-role NPCs and other layers
						// are skipped. Positions are map coordinates divided by mapSizePercent
						// plus the radar origin.
						for(int i=0;i<Game.spriteLayer.sprites.length;i++){
							MyLayer prop = Game.spriteLayer.sprites[i];
							if(prop!=null){
								int color_index = -1;
								if(prop.layerType==1){
									MySprite role = (MySprite)prop;
									if(role.st==MySprite.ST_NPC&&!((Npc)role).isRole())
										continue;
									if(role.st==MySprite.ST_PLAYER)
										color_index = 0;
									else if(role.st==MySprite.ST_ENEMY)
										color_index = 1;
									else if(role.st==MySprite.ST_NPC)
										color_index = 2;
								} else if(prop.layerType==13){
									Mechine mech = (Mechine) prop;
									if(mech.checkRelive())
										color_index = 1;
								}
								if(color_index>=0){
									rs_colorIndex = Tools.addToByteArr(rs_colorIndex, color_index);
									rs_posX = Tools.addToShortArr(rs_posX, prop.xPosition/mapSizePercent+radarx);
									rs_posY = Tools.addToShortArr(rs_posY, prop.yPosition/mapSizePercent+radary);
								}
							}

						}
						radarWaitTime = radarShowTime;
					} else {
						radarWaitTime = radarHideTime;
					}
					radarStartTime = System.currentTimeMillis();
				}
				//map base area
				MyTools.fillAlphaRect(g, radarx, radary, radarWidth, radarHeight, 0xd4d4d4, 60);
				// Walls from map block layer 1 are drawn grey and link blocks green over the
				// translucent base.
				drawRadarRect(g, map.getBlockArr(1), radarx, radary, 0x5e5e5e);
				for(int i=0;curSceneChangeBlock!=null&&i<curSceneChangeBlock.length;i++)
					drawRadarRect(g, curSceneChangeBlock[i], radarx, radary, 0x1fe047);
				//sprites
				if(showRadar)
					for(int i=0;rs_posX!=null&&rs_posY!=null&&i<rs_posX.length;i++)
						if(Tools.checkBoxInter(radarx,radary,radarSize,radarSize,rs_posX[i],rs_posY[i],0,0))
							drawRadarSprite(g, RS_COLOR[rs_colorIndex[i]], rs_posX[i], rs_posY[i]);
				//边框
				g.setColor(0xfff5d3);
				// Three one-pixel rectangles in alternating colours frame the radar.
				MyTools.drawRect(g, radarx-3, 0, radarWidth+6, radarHeight+6);
				g.setColor(0xd3cebb);
				MyTools.drawRect(g, radarx-2, 1, radarWidth+4, radarHeight+4);
				g.setColor(0xfff5d3);
				MyTools.drawRect(g, radarx-1, 2, radarWidth+2, radarHeight+2);
				// The map button sits below the radar when it is shown, and at the top-right
				// corner when it is not.
				g.drawImage(but1Img, SceneCanvas.self.width, radary+radarHeight+2, Graphics.TOP|Graphics.RIGHT);
			} else {
				g.drawImage(but1Img, SceneCanvas.self.width, 0, Graphics.TOP|Graphics.RIGHT);
			}
		}
	}

	/**
	 * Scales each x, y, w, h group; a side of 1 or more radar pixels is widened by one and a side
	 * of 0 becomes 1, so every block shows. With scale 13, width 30 gives 3 and width 10 gives 1.
	 */
	private void drawRadarRect(Graphics g,short[] blocks,int radarx,int radary,int useColor){
		if(blocks!=null){
			g.setColor(useColor);
			// Stops when fewer than four values remain, so a trailing partial group is ignored.
			for(short i=0;i<blocks.length-3;){
				short tempx = (short) (blocks[i]/mapSizePercent+radarx);
				short tempy = (short) (blocks[i+1]/mapSizePercent+radary);
				short tempwidth = (short) (((blocks[i+2]/mapSizePercent)>0?1:0)+blocks[i+2]/mapSizePercent);
				short tempheight = (short) (((blocks[i+3]/mapSizePercent)>0?1:0)+blocks[i+3]/mapSizePercent);
				if(tempwidth==0)
					tempwidth++;
				if(tempheight==0)
					tempheight++;
				g.fillRect(tempx,tempy,tempwidth,tempheight);
				i+=4;
			}
		}
	}

	private void drawRadarSprite(Graphics g,int useColor,int tempx,int tempy){
		g.setColor(useColor);
		g.fillRect(tempx-1,tempy-1,3,3);
	}

	/**场景动画运行，每3帧切换
	 *
	 */
	private void playSceneAni(){
		if(SceneCanvas.self.threadStep%3==0){
			Game.spriteLayer.playAnimate();
		}
	}

	/**
	 * Runs only in STATE_GAMEING. Link block i is area i+1; the matching SC_Connect row (current
	 * scene, area) gives the target scene in column 2 and entry point in column 3.
	 */
	private void checkSceneChange(){
		if(game.state==Game.STATE_GAMEING){
			boolean haveBlock = false;
			for(int i=0;curSceneChangeBlock!=null&&i<curSceneChangeBlock.length;i++){
				if(Tools.checkBoxInter(Data.player.getBlock(MySprite.Block_Move), curSceneChangeBlock[i])){
					// While the warning flag is set, standing in any link block only keeps it set,
					// so the message is not repeated every tick.
					if(inSceneChange){
						haveBlock = true;
						break;
					}
					int areaNum = i+1;
					for(int k=0;k<SC_Connect.length;k++){
						if((SC_Connect[k][0])==curSceneNum&&SC_Connect[k][1]==areaNum){
							// During event auto-play no scene change happens; in a script battle
							// the player is stopped and warned instead.
							if(SceneCanvas.self.game.eventManager.inEventAutoPlay){
								if(Game.inScriptBattle){
									Data.player.setState(MySprite.STATE_STAND);
									Message.showInfoMsg("先消灭场景里的全部敌人！");
									inSceneChange = true;
									haveBlock = true;
								}
								break;
							} else {
								changeScene(new short[]{SC_Connect[k][2],SC_Connect[k][3]});
								break;
							}
						}
					}
				}
			}
			if(inSceneChange&&!haveBlock)
				inSceneChange = false;
		}
	}

	/**换场景执行
	 * 		0	1		2		3	4
	 * 		场景号	触发点	焦点类型(可选)
	 *			x(精灵编号)
	 *			y
	 * @param sceneData
	 * 1000为无效场景或无效触发点。
	 */
	public void changeScene(short[] sceneData){
		// 1000 in either field marks an invalid scene or entry point; valid data is stored and
		// loading started, and the actual switch happens later in exeChangeScene.
		if(sceneData!=null&&sceneData[0]!=1000&&sceneData[1]!=1000){
			changeSceneData = sceneData;
			game.loadStart();
		} else {
			if(sceneData==null)
				System.out.println("换场景数据为空");
			else if(sceneData[0]!=1000||sceneData[1]!=1000)
				System.out.println("无效换场景碰撞框 错误码："+sceneData[0]);
		}
	}

	/**执行换场景具体操作
	 *
	 */
	public void exeChangeScene(Loading l){
		//读取换场景数据
		l.setPercent(20);
		// Null data, as on a new game, falls back to the default start of the current mode; the
		// EXIST mode also resets its upload data.
		if(changeSceneData==null){
			if(Data.checkCurModel(Data.MODELTYPE_STORY)){
				changeSceneData = GameData.storyDefault;
			} else {
				if(Data.checkCurModel(Data.MODELTYPE_EXIST)){
					changeSceneData = GameData.existDefault;
					//
					UploadData.initData();
				} else {
					if(Data.checkCurModel(Data.MODELTYPE_DRIVE)){
						changeSceneData = GameData.driveDefault;
					}
				}
			}
		}
		//重置场景数据
		clearSceneData();
		// Runs the garbage collector and waits 200 ms after clearing the old scene, before the new
		// one is loaded.
		try {
			System.gc();
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		//初始化新场景数据
		initScene(l);
		l.setPercent(90);
		//start event
		game.eventManager = new EventManager();
		// The download scene's events come from NetCenter and pass through MyTools.declassified
		// before parsing; if the file is missing the menu is shown and the method returns before
		// the scene number, link blocks and collision list are updated.
		if(changeSceneData[0]==GameData.downloadSceneNum){
			String download = NetCenter.loadDownloadFile();
			if(download==null){
				//
				Message.showInfoMsg(GameData.pirateStr);
				SceneCanvas.self.showMenu();
				return;
			} else {
				//先解密再用
				download = MyTools.declassified(download);
				game.eventManager.readEventByData(download);
			}
		} else
			game.eventManager.readEventByFile("/bin/s"+changeSceneData[0]+"e.txt");
		//
		l.setPercent(95);
		curSceneNum = changeSceneData[0];
		curSceneIndex = GameData.getIndexByShort(Map_Num, curSceneNum);
		//重置场景换场景碰撞块
		if(SC_HavaConNum!=null){
			short nextChangeIndex = GameData.getIndexByShort(SC_HavaConNum, changeSceneData[0]);
			curSceneChangeBlock = SC_BlockArea[nextChangeIndex];
		}
		//
		SceneCanvas.self.pressedKey = null;
		//
		initSceneBlock();
		// First load only: five 2-second sleeps move the percent from 96 to 100; clearing
		// firstBuffer then ends staged painting in paint().
		if(GameData.firstBuffer){
			l.setBuffer();
			for(int i=1;i<=5;i++){
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				l.setPercent(95+i);
			}
			GameData.firstBuffer = false;
		} else
			l.setPercent(100);
	}

	/**初始化场景精灵，角色
	 *
	 */
	private void initScene(Loading l){
		// Looks up the scene in Map_ and SC_ tables; the entry point number is 1-based, so entry 1
		// reads SC_Pos[changeIndex][0].
		l.setPercent(60);
		short sceneIndex = GameData.getIndexByShort(Map_Num, changeSceneData[0]);
		short changeIndex = GameData.getIndexByShort(SC_HavaConNum, changeSceneData[0]);
		short posIndex = (short) (changeSceneData[1]-1);
		//
		l.setPercent(65);
		//start add role
		short xPos = SC_Pos[changeIndex][posIndex][0];
		short yPos = SC_Pos[changeIndex][posIndex][1];
		short dir = SC_Pos[changeIndex][posIndex][2];
		// A loaded game keeps its saved position and direction once; the flag is cleared so later
		// scene changes use entry points.
		if(Data.player.isLoadGamePos){
			//=true表明该场景是读档获得，故初始位置及方向则依之前状态为准
			Data.player.isLoadGamePos = false;
		} else {
			Data.player.setPosition(xPos, yPos);
			// Only the low two bits of the stored direction are used (dir % 4).
			Data.player.changeDirect(dir%4);
			//
			Data.player.setState(MySprite.STATE_STAND);
		}
		//
		Game.spriteLayer.addSprite(Data.player);
		//镜像动作对照表
		int[] mirrorAct1 = new int[110];
		mirrorAct1[1] = 1;
		mirrorAct1[2] = 4;
		mirrorAct1[3] = 5;
		mirrorAct1[4] = 8;
		mirrorAct1[5] = 9;
		mirrorAct1[6] = 12;
		mirrorAct1[7] = 13;
		mirrorAct1[8] = 16;
		mirrorAct1[9] = 17;
		mirrorAct1[10] = 20;
		mirrorAct1[11] = 21;
		mirrorAct1[12] = 24;
		mirrorAct1[13] = 25;
		mirrorAct1[14] = 28;
		mirrorAct1[15] = 29;
		mirrorAct1[16] = 36;
		mirrorAct1[17] = 37;
		mirrorAct1[18] = 44;
		mirrorAct1[19] = 45;
		mirrorAct1[20] = 48;
		mirrorAct1[21] = 49;
		mirrorAct1[22] = 50;
		mirrorAct1[23] = 51;
		mirrorAct1[24] = 52;
		mirrorAct1[25] = 53;
		mirrorAct1[26] = 56;
		mirrorAct1[27] = 57;
		mirrorAct1[28] = 58;
		mirrorAct1[29] = 59;
		mirrorAct1[30] = 60;
		mirrorAct1[31] = 61;
		mirrorAct1[32] = 64;
		mirrorAct1[33] = 65;
		mirrorAct1[34] = 66;
		mirrorAct1[35] = 67;
		mirrorAct1[36] = 68;
		mirrorAct1[37] = 69;
		mirrorAct1[38] = 72;
		mirrorAct1[39] = 73;
		mirrorAct1[40] = 74;
		mirrorAct1[41] = 75;
		mirrorAct1[42] = 76;
		mirrorAct1[43] = 77;
		mirrorAct1[44] = 80;
		mirrorAct1[45] = 81;
		mirrorAct1[46] = 82;
		mirrorAct1[47] = 83;
		mirrorAct1[48] = 84;
		mirrorAct1[49] = 85;
		mirrorAct1[50] = 88;
		mirrorAct1[51] = 89;
		mirrorAct1[52] = 90;
		mirrorAct1[53] = 91;
		mirrorAct1[54] = 92;
		mirrorAct1[55] = 93;
		mirrorAct1[56] = 96;
		mirrorAct1[57] = 97;
		mirrorAct1[58] = 98;
		mirrorAct1[59] = 99;
		mirrorAct1[60] = 100;
		mirrorAct1[61] = 101;
		mirrorAct1[62] = 104;
		mirrorAct1[63] = 105;
		mirrorAct1[64] = 106;
		mirrorAct1[65] = 107;
		mirrorAct1[66] = 108;
		mirrorAct1[67] = 109;
		mirrorAct1[68] = 112;
		mirrorAct1[69] = 113;
		mirrorAct1[70] = 114;
		mirrorAct1[71] = 115;
		mirrorAct1[72] = 116;
		mirrorAct1[73] = 117;
		mirrorAct1[74] = 120;
		mirrorAct1[75] = 121;
		mirrorAct1[76] = 122;
		mirrorAct1[77] = 123;
		mirrorAct1[78] = 124;
		mirrorAct1[79] = 125;
		mirrorAct1[80] = 132;
		mirrorAct1[81] = 133;
		mirrorAct1[82] = 140;
		mirrorAct1[83] = 141;
		mirrorAct1[84] = 148;
		mirrorAct1[85] = 149;
		mirrorAct1[86] = 156;
		mirrorAct1[87] = 157;
		mirrorAct1[88] = 160;
		mirrorAct1[89] = 161;
		mirrorAct1[90] = 162;
		mirrorAct1[91] = 163;
		mirrorAct1[92] = 164;
		mirrorAct1[93] = 165;
		mirrorAct1[94] = 168;
		mirrorAct1[95] = 169;
		mirrorAct1[96] = 170;
		mirrorAct1[97] = 171;
		mirrorAct1[98] = 172;
		mirrorAct1[99] = 173;
		mirrorAct1[100] = 176;
		mirrorAct1[101] = 177;
		mirrorAct1[102] = 178;
		mirrorAct1[103] = 179;
		mirrorAct1[104] = 180;
		mirrorAct1[105] = 181;
		mirrorAct1[106] = 184;
		mirrorAct1[107] = 185;
		mirrorAct1[108] = 186;
		mirrorAct1[109] = 187;
		int[] mirrorAct2 = new int[110];
		mirrorAct2[0] = 1;
		mirrorAct2[2] = 5;
		mirrorAct2[3] = 4;
		mirrorAct2[4] = 9;
		mirrorAct2[5] = 8;
		mirrorAct2[6] = 13;
		mirrorAct2[7] = 12;
		mirrorAct2[8] = 17;
		mirrorAct2[9] = 16;
		mirrorAct2[10] = 21;
		mirrorAct2[11] = 20;
		mirrorAct2[12] = 25;
		mirrorAct2[13] = 24;
		mirrorAct2[14] = 29;
		mirrorAct2[15] = 28;
		mirrorAct2[16] = 37;
		mirrorAct2[17] = 36;
		mirrorAct2[18] = 45;
		mirrorAct2[19] = 44;
		mirrorAct2[20] = 50;
		mirrorAct2[21] = 51;
		mirrorAct2[22] = 48;
		mirrorAct2[23] = 49;
		mirrorAct2[24] = 53;
		mirrorAct2[25] = 52;
		mirrorAct2[26] = 58;
		mirrorAct2[27] = 59;
		mirrorAct2[28] = 56;
		mirrorAct2[29] = 57;
		mirrorAct2[30] = 61;
		mirrorAct2[31] = 60;
		mirrorAct2[32] = 66;
		mirrorAct2[33] = 67;
		mirrorAct2[34] = 64;
		mirrorAct2[35] = 65;
		mirrorAct2[36] = 69;
		mirrorAct2[37] = 68;
		mirrorAct2[38] = 74;
		mirrorAct2[39] = 75;
		mirrorAct2[40] = 72;
		mirrorAct2[41] = 73;
		mirrorAct2[42] = 77;
		mirrorAct2[43] = 76;
		mirrorAct2[44] = 82;
		mirrorAct2[45] = 83;
		mirrorAct2[46] = 80;
		mirrorAct2[47] = 81;
		mirrorAct2[48] = 85;
		mirrorAct2[49] = 84;
		mirrorAct2[50] = 90;
		mirrorAct2[51] = 91;
		mirrorAct2[52] = 88;
		mirrorAct2[53] = 89;
		mirrorAct2[54] = 93;
		mirrorAct2[55] = 92;
		mirrorAct2[56] = 98;
		mirrorAct2[57] = 99;
		mirrorAct2[58] = 96;
		mirrorAct2[59] = 97;
		mirrorAct2[60] = 101;
		mirrorAct2[61] = 100;
		mirrorAct2[62] = 106;
		mirrorAct2[63] = 107;
		mirrorAct2[64] = 104;
		mirrorAct2[65] = 105;
		mirrorAct2[66] = 109;
		mirrorAct2[67] = 108;
		mirrorAct2[68] = 114;
		mirrorAct2[69] = 115;
		mirrorAct2[70] = 112;
		mirrorAct2[71] = 113;
		mirrorAct2[72] = 117;
		mirrorAct2[73] = 116;
		mirrorAct2[74] = 122;
		mirrorAct2[75] = 123;
		mirrorAct2[76] = 120;
		mirrorAct2[77] = 121;
		mirrorAct2[78] = 125;
		mirrorAct2[79] = 124;
		mirrorAct2[80] = 133;
		mirrorAct2[81] = 132;
		mirrorAct2[82] = 141;
		mirrorAct2[83] = 140;
		mirrorAct2[84] = 149;
		mirrorAct2[85] = 148;
		mirrorAct2[86] = 157;
		mirrorAct2[87] = 156;
		mirrorAct2[88] = 162;
		mirrorAct2[89] = 163;
		mirrorAct2[90] = 160;
		mirrorAct2[91] = 161;
		mirrorAct2[92] = 165;
		mirrorAct2[93] = 164;
		mirrorAct2[94] = 170;
		mirrorAct2[95] = 171;
		mirrorAct2[96] = 168;
		mirrorAct2[97] = 169;
		mirrorAct2[98] = 173;
		mirrorAct2[99] = 172;
		mirrorAct2[100] = 178;
		mirrorAct2[101] = 179;
		mirrorAct2[102] = 176;
		mirrorAct2[103] = 177;
		mirrorAct2[104] = 181;
		mirrorAct2[105] = 180;
		mirrorAct2[106] = 186;
		mirrorAct2[107] = 187;
		mirrorAct2[108] = 184;
		mirrorAct2[109] = 185;
		SpriteLayer.setMirrorAct(mirrorAct1, mirrorAct2);
		//队员移动到队长身后同步
		Game.spriteLayer.setTeamRoles(new MyLayer[]{Data.player});
		l.setPercent(75);
		//
		Enemy.addEnemyBySceneNum(changeSceneData[0]);
		Task.addTaskBySceneNum(changeSceneData[0]);
		Box.addBoxArrBySceneNum(changeSceneData[0]);
		Mech.addMechArrBySceneNum(changeSceneData[0]);
		Mechine.addMechineBySceneNum(changeSceneData[0]);
		Npc.readSceneRoleFile(changeSceneData[0]);
		//
		readSceneBuilding();
		//
		l.setPercent(80);
		//start map
		map = new Map();
		map.readFile("/map/"+Map_File[sceneIndex]);
		map.loadImages("pics", MyTools.Pool_Scene);
		// Must follow map loading, since it reads the map size and sets windowX/windowY used by
		// the sprite layer's view just below.
		initFocus();
		//遮挡块
		outBlock = map.getBlockArr(4);
		topBlock = map.getBlockArr(5);
		//
		Game.spriteLayer.setViewWindow(windowX, windowY, windowW, windowH);
		l.setPercent(85);
		// A negative music index means no matching track, so music stops.
		short musicIndex = GameData.getIndexByByte(GameData.Music_Num, Map_BgMusic[sceneIndex]);
		if(musicIndex>=0)
			SceneCanvas.playMusicByFile(GameData.Music_File[musicIndex]);
		else {
			SceneCanvas.stopMusic();
		}
		// Needs groundWidth/groundHeight, which initFocus has just set.
		initRadar();
	}

	/**
	 * Unlike refreshScene's gradual scroll, this snaps the window straight to the focus. A 240 px
	 * screen on a 200 px map gives offSenceX 20 and windowW 200.
	 */
	private void initFocus(){
		groundWidth = map.getMapWidth();
		groundHeight = map.getMapHeight();
		offSenceX = 0;
		if(groundWidth<SceneCanvas.self.width)
			offSenceX = (short)((SceneCanvas.self.width-groundWidth)/2);
		offSenceY = 0;
		if(groundHeight<SceneCanvas.self.height)
			offSenceY = (short)((SceneCanvas.self.height-groundHeight)/2);
		// Focus fields exist only when changeSceneData has more than two entries; save and load
		// keep two, so a loaded game starts focused on the player.
		if(changeSceneData.length>2){
			if(changeSceneData[2]==ControlFocus_Pos){
				setControlFocusByPos(changeSceneData[3], changeSceneData[4],Data.player.speed, false);
			} else {
				if(changeSceneData[2]==ControlFocus_Sprite){
					MySprite s = Game.getSprite(changeSceneData[3]);
					if(s!=null)
						setControlFocusBySprite(s,Data.player.speed, false);
					else
						System.out.println("焦点对象不存在，人物编号："+changeSceneData[3]);
				}
			}
		}
		// set window
		short focusX = 0;
		short focusY = 0;
		if(inControlFocus){
			if(controlFocusType==ControlFocus_Pos){
				focusX = controlFocusX;
				focusY = controlFocusY;
			} else {
				if(controlFocusType==ControlFocus_Sprite){
					focusX = controlFocusSprite.xPosition;
					focusY = controlFocusSprite.yPosition;
				}
			}
		} else {
			focusX = Data.player.xPosition;
			focusY = Data.player.yPosition;
		}
		windowX = (short)(focusX-SceneCanvas.self.width/2);
		windowY = (short)(focusY-SceneCanvas.self.height/2);
		windowW = SceneCanvas.self.width<=groundWidth?SceneCanvas.self.width:groundWidth;
		windowH = SceneCanvas.self.height<=groundHeight?SceneCanvas.self.height:groundHeight;
		// Clamps the window to [0, ground size - screen size], or 0 when the map is smaller than
		// the screen.
		if(windowX<0){
			windowX = 0;
		} else {
			if(windowX>(groundWidth-SceneCanvas.self.width)){
				windowX = (short)(groundWidth-SceneCanvas.self.width);
				if(windowX<0)
					windowX = 0;
			}
		}
		if(windowY<0){
			windowY = 0;
		} else {
			if(windowY>(groundHeight-SceneCanvas.self.height)){
				windowY = (short)(groundHeight-SceneCanvas.self.height);
				if(windowY<0)
					windowY = 0;
			}
		}
		map.setViewWindow(windowX, windowY, windowW, windowH);
	}

	private void readSceneBuilding(){
		short sceneIndex = GameData.getIndexByShort(Map_Num, changeSceneData[0]);
		// An empty sprite name means the scene has no building file.
		if(!"".equals(Map_SpriteName[sceneIndex])){
			Game.spriteLayer.setCurrentPhase(Data.phase);
			Game.spriteLayer.setFinishedEvent(Data.finishedEvents);
			Game.spriteLayer.getBuildingFromDatFile("/building/"+Map_SpriteName[sceneIndex]+".dat", "/sprite/", "/sprite/pics");
		}
	}

	/**
	 * Moves the map and sprite views directly without clamping and without changing
	 * windowX/windowY, so the next refreshScene moves the views back toward the stored window.
	 */
	public void setFocus(int x,int y){
		int toWindowX = x-SceneCanvas.self.width/2;
		int toWindowY = y-SceneCanvas.self.height/2;
		//
		if(map!=null)
			map.setViewWindow(toWindowX, toWindowY, windowW, windowH);
		//
		if(Game.spriteLayer!=null)
			Game.spriteLayer.setViewWindow(toWindowX, toWindowY, windowW, windowH);
	}

	/**
	 * The target window is the focus centred and clamped. Each tick the window moves toward it by
	 * freeScrollSpeed per axis, without overshooting: windowX 100, target 130, speed 8 gives 108,
	 * 116, 124, 130.
	 */
	private void refreshScene(){
		if(freeScrollSpeed==0)
			freeScrollSpeed = Data.player.speed;
		//
		short focusX = 0;
		short focusY = 0;
		if(inControlFocus){
			if(controlFocusType==ControlFocus_Pos){
				focusX = controlFocusX;
				focusY = controlFocusY;
			} else {
				if(controlFocusType==ControlFocus_Sprite){
					focusX = controlFocusSprite.xPosition;
					focusY = controlFocusSprite.yPosition;
				}
			}
		} else {
			focusX = Data.player.xPosition;
			focusY = Data.player.yPosition;
		}
		short toWindowX = (short)(focusX-(SceneCanvas.self.width/2));
		short toWindowY = (short)(focusY-(SceneCanvas.self.height/2));
		if(toWindowX<0){
			toWindowX = 0;
		} else {
			if(toWindowX>(groundWidth-SceneCanvas.self.width)){
				toWindowX = (short)(groundWidth-SceneCanvas.self.width);
				if(toWindowX<0)
					toWindowX = 0;
			}
		}
		if(toWindowY<0){
			toWindowY = 0;
		} else {
			if(toWindowY>(groundHeight-SceneCanvas.self.height)){
				toWindowY = (short)(groundHeight-SceneCanvas.self.height);
				if(toWindowY<0)
					toWindowY = 0;
			}
		}
		//
		if(windowX<toWindowX&&windowX<(groundWidth-SceneCanvas.self.width)){
			windowX+=freeScrollSpeed;
			if(windowX>toWindowX)
				windowX = toWindowX;
		} else {
			if(windowX>toWindowX&&windowX>0){
				windowX-=freeScrollSpeed;
				if(windowX<toWindowX)
					windowX = toWindowX;
			}
		}
		if(windowY<toWindowY&&windowY<(groundHeight-SceneCanvas.self.height)){
			windowY+=freeScrollSpeed;
			if(windowY>toWindowY)
				windowY = toWindowY;
		} else {
			if(windowY>toWindowY&&windowY>0){
				windowY-=freeScrollSpeed;
				if(windowY<toWindowY)
					windowY = toWindowY;
			}
		}
		//
		windowW = SceneCanvas.self.width<=groundWidth?SceneCanvas.self.width:groundWidth;
		windowH = SceneCanvas.self.height<=groundHeight?SceneCanvas.self.height:groundHeight;
		//
		if(map!=null)
			map.setViewWindow(windowX, windowY, windowW, windowH);
		//
		if(Game.spriteLayer!=null)
			Game.spriteLayer.setViewWindow(windowX, windowY, windowW, windowH);
		//
		if(needNextEvent&&windowX==toWindowX&&windowY==toWindowY){
			SceneCanvas.self.game.eventManager.nextScript(0, 1);
			needNextEvent = false;
		}
	}

	/**
	 * Same target computation as refreshScene without moving; true when the window already sits on
	 * the target.
	 */
	public boolean focusAtTarget(){
		short focusX = 0;
		short focusY = 0;
		if(inControlFocus){
			if(controlFocusType==ControlFocus_Pos){
				focusX = controlFocusX;
				focusY = controlFocusY;
			} else {
				if(controlFocusType==ControlFocus_Sprite){
					focusX = controlFocusSprite.xPosition;
					focusY = controlFocusSprite.yPosition;
				}
			}
		} else {
			focusX = Data.player.xPosition;
			focusY = Data.player.yPosition;
		}
		short toWindowX = (short)(focusX-(SceneCanvas.self.width/2));
		short toWindowY = (short)(focusY-(SceneCanvas.self.height/2));
		if(toWindowX<0){
			toWindowX = 0;
		} else {
			if(toWindowX>(groundWidth-SceneCanvas.self.width)){
				toWindowX = (short)(groundWidth-SceneCanvas.self.width);
				if(toWindowX<0)
					toWindowX = 0;
			}
		}
		if(toWindowY<0){
			toWindowY = 0;
		} else {
			if(toWindowY>(groundHeight-SceneCanvas.self.height)){
				toWindowY = (short)(groundHeight-SceneCanvas.self.height);
				if(toWindowY<0)
					toWindowY = 0;
			}
		}
		//
		if(windowX==toWindowX&&windowY==toWindowY){
			return true;
		} else
			return false;
	}

	public static void drawExpBlock(Graphics g,int windowX,int windowY){
		if(expBlock!=null){
			g.translate(-windowX, -windowY);
			// Draws white outlines in map space for each full x, y, w, h group; expBlock is not
			// assigned in this class.
			for(int i=0;i<expBlock.length-3;){
				g.setColor(0xffffff);
				g.drawRect(expBlock[i], expBlock[i+1], expBlock[i+2], expBlock[i+3]);
				i+=4;
			}
			g.translate(windowX, windowY);
		}
	}

	/**
	 * Every third threadStep applies the next magnitude: direction 0 is +Y, 1 -Y, 2 -X, 3 +X, 4
	 * -X+Y, 5 +X-Y, 6 -X-Y, 7 +X+Y. Single-axis directions leave the other offset as it was; after
	 * the last entry both are zeroed.
	 */
	private void sceneShake(){
		if(SceneCanvas.self.threadStep%3==0){
			if(inShake){
				if(shakeDir==0){
					shakeRangeY = shakeRangeRecode[shakeStep];
				} else {
					if(shakeDir==1){
						shakeRangeY = (byte) -shakeRangeRecode[shakeStep];
					} else {
						if(shakeDir==2){
							shakeRangeX = (byte) -shakeRangeRecode[shakeStep];
						}
						else {
							if(shakeDir==3){
								shakeRangeX = shakeRangeRecode[shakeStep];
							} else {
								if(shakeDir==4){
									shakeRangeX = (byte) -shakeRangeRecode[shakeStep];
									shakeRangeY = (byte) (shakeRangeRecode[shakeStep]);
								} else {
									if(shakeDir==5){
										shakeRangeX = (byte) (shakeRangeRecode[shakeStep]);
										shakeRangeY = (byte) -shakeRangeRecode[shakeStep];
									} else {
										if(shakeDir==6){
											shakeRangeX = (byte) -shakeRangeRecode[shakeStep];
											shakeRangeY = (byte) -shakeRangeRecode[shakeStep];
										} else {
											if(shakeDir==7){
												shakeRangeX = (byte) (shakeRangeRecode[shakeStep]);
												shakeRangeY = (byte) (shakeRangeRecode[shakeStep]);
											}
										}
									}
								}
							}
						}
					}
				}
				shakeStep++;
				if(shakeStep>=shakeRangeRecode.length){
					shakeStep = 0;
					shakeRangeX = 0;
					shakeRangeY = 0;
					shakeRangeRecode = null;
					inShake = false;
				}
			}
			// Script shake toggles the Y offset between 0 and 4 every third threadStep; any other
			// value is left unchanged.
			if(inScriptShake){
				if(shakeRangeY==4){
					shakeRangeY = 0;
				} else {
					if(shakeRangeY==0){
						shakeRangeY = 4;
					}
				}
			}
		}
	}

	/**
	 * Reads /bin/s<scene>c.txt for the chatting sprite's role section. The first group whose phase
	 * list contains Data.phase wins; otherwise the first group with no phase or phase {0} is used.
	 * The chosen script starts as an event tied to chatSprite.
	 */
	public void doChat(){
		String all = Tools.readUTFFile("/bin/s"+curSceneNum+"c.txt");
		if(all!=null){
			String role = Tools.getSubString(all, "role"+chatSprite.id+":", "role"+chatSprite.id+"End");
			byte amount = Tools.getByteProperty(role, "amount");
			String[][] ineffectChat = null;
			for(int i=0;i<amount;i++){
				String group = Tools.getSubString(role, "group"+(i+1)+":", "group"+(i+1)+"End");
				byte[] phase = Tools.getByteArrProperty(group, "phase");
				if(phase==null||(phase!=null&&phase.length==1&&phase[0]==0)){
					ineffectChat = Tools.getStrLineArrEx2(group, "script:", "scriptEnd", null);
					break;
				}
			}
			boolean find = false;
			String[][] effectChat = null;
			for(int i=0;i<amount;i++){
				String group = Tools.getSubString(role, "group"+(i+1)+":", "group"+(i+1)+"End");
				byte[] phase = Tools.getByteArrProperty(group, "phase");
				if(Tools.intArrContain(phase, Data.phase)){
					effectChat = Tools.getStrLineArrEx2(group, "script:", "scriptEnd", null);
					find = true;
					break;
				}
			}
			if(!find&&ineffectChat!=null){
				effectChat = ineffectChat;
				find = true;
			}
			if(find&&effectChat!=null){
				Event e = new Event();
				e.script = effectChat;
				e.chatSprite = chatSprite;
				SceneCanvas.self.game.eventManager.startEvent(e);
			}
		}
	}

	/**
	 * curSceneIndex is set in exeChangeScene, so this needs a completed scene load.
	 */
	public String getSceneName(){
		return Map_Name[curSceneIndex];
	}

	public byte getSceneUIMapNum(){
		return Map_UIMapNum[curSceneIndex];
	}

	/**
	 * 初始化地图碰撞块
	 */
	private void initSceneBlock(){
		short[] mapBlock = map.getBlockArr(1);
		short[] addBlock = Game.spriteLayer.getAreaBlock(getSceneArea(), 1);
		sceneBlock = new short[(mapBlock!=null?mapBlock.length:0)+(addBlock!=null?addBlock.length:0)];
		int mapBlockLength;
		if(mapBlock!=null){
			mapBlockLength = mapBlock.length;
			System.arraycopy(mapBlock, 0, sceneBlock, 0, mapBlock.length);
		} else
			mapBlockLength = 0;
		if(addBlock!=null)
			System.arraycopy(addBlock, 0, sceneBlock, mapBlockLength, addBlock.length);
	}

	/**
	 * Copies the static scene blocks, then appends the move blocks of boxes (type 12), mechs (type
	 * 5) and NPC sprites (type 1), so the list reflects their current positions.
	 */
	public short[] getAllBarrierBlock(){
		short[] allBlock = new short[sceneBlock.length];
		System.arraycopy(sceneBlock, 0, allBlock, 0, sceneBlock.length);
		for(short i=0;i<Game.spriteLayer.sprites.length;i++){
			MyLayer ml = Game.spriteLayer.sprites[i];
			short[] block = null;
			if(ml.layerType==12){
				block = ml.getBlock(Box.Block_Move);
			} else {
				if(ml.layerType==5){
					block = ml.getBlock(Mech.Block_Move);
				} else {
					if(ml.layerType==1){
						MySprite role = (MySprite)ml;
						if(role.st==MySprite.ST_NPC)
							//npc
							block = role.getBlock(MySprite.Block_Move);
					}
				}
			}
			for(short n=0;block!=null&&n<block.length;n++)
				allBlock = Tools.addToShortArr(allBlock, block[n]);
		}
		return allBlock;
	}

	public short[] getSceneArea(){
		return new short[]{0,0,map.getMapWidth(),map.getMapHeight()};
	}

	/**
	 * Moves to the next row of Map_Num at entry point 1, wrapping from the last row to the first.
	 */
	public void changeToNextScene(){
		short next = (short) (curSceneIndex+1);
		if(next>(Map_Num.length-1))
			next = 0;
		changeScene(new short[]{Map_Num[next],1});
	}

	public short getCurSceneNum(){
		return curSceneNum;
	}

	/**
	 * The given speed becomes the camera scroll step; with nextEvent the script advances when the
	 * camera arrives.
	 */
	public static void setControlFocusByPos(int x,int y,int speed,boolean nextEvent){
		controlFocusType = ControlFocus_Pos;
		controlFocusX = (short)x;
		controlFocusY = (short)y;
		inControlFocus = true;
		needNextEvent = nextEvent;
		freeScrollSpeed = (short)speed;
	}

	public static void setControlFocusBySprite(MySprite s,int speed,boolean nextEvent){
		controlFocusType = ControlFocus_Sprite;
		controlFocusSprite = s;
		inControlFocus = true;
		needNextEvent = nextEvent;
		freeScrollSpeed = (short)speed;
	}

	/**
	 * Does nothing without a player; otherwise drops the focus, stands the player and restores the
	 * scroll step to the player's speed.
	 */
	public static void clearControlFocusRes(boolean nextEvent){
		if(Data.player!=null){
			inControlFocus = false;
			controlFocusX = 0;
			controlFocusY = 0;
			controlFocusSprite = null;
			controlFocusType = -1;
			needNextEvent = nextEvent;
			Data.player.setState(MySprite.STATE_STAND);
			freeScrollSpeed = Data.player.speed;
		}
	}

	public static short[] getWindowPos(){
		return new short[]{SceneCanvas.self.game.scene.windowX,SceneCanvas.self.game.scene.windowY};
	}

	/**
	 * Screen x = centring offset + map x - window x, without shake; offSenceX 0, windowX 300 and x
	 * 420 give 120.
	 */
	public static short mapPosToScreenPosX(int x){
		return (short) (SceneCanvas.self.game.scene.offSenceX+x-SceneCanvas.self.game.scene.windowX);
	}

	public static short mapPosToScreenPosY(int y){
		return (short) (SceneCanvas.self.game.scene.offSenceY+y-SceneCanvas.self.game.scene.windowY);
	}

	public static String getRoleName(short id){
		String name = null;
		// Names in Data.cnId take priority over the Role_ table.
		if(Tools.intArrContain(Data.cnId, id)){
			for(int i=0;i<Data.cnId.length;i++)
				if(Data.cnId[i]==id){
					name = Data.cnName[i];
					break;
				}
		} else {
			short index = GameData.getIndexByShort(Role_Num, id);
			name = Role_Name[index];
		}
		return name;
	}

	/**
	 * Each animation advances every other threadStep; at its last frame the loop count drops and
	 * the frame rewinds, and at zero it is removed and the script advances with nextScript(2, 3).
	 */
	private static void drawScriptAni(Graphics g,int windowX,int windowY){
		g.translate(-windowX, -windowY);
		for(int i=0;scriptAniArr!=null&&i<scriptAniArr.length;i++){
			if(scriptAniArr[i]!=null){
				scriptAniArr[i].paint(g);
				if(SceneCanvas.self.threadStep%2==0){
					scriptAniArr[i].nextFrame(false);
					if(scriptAniArr[i].getFrame()>=(scriptAniArr[i].getFrameLength()-1)){
						scriptAniAmountArr[i]--;
						scriptAniArr[i].setFrame(0);
						if(scriptAniAmountArr[i]<=0){
							scriptAniArr = MyTools.removeOneFromAniArr(scriptAniArr, i);
							scriptAniAmountArr = Tools.removeOneFromByteArr(scriptAniAmountArr, i);
							SceneCanvas.self.game.eventManager.nextScript(2, 3);
						}
					}
				}
			}
		}
		g.translate(windowX, windowY);
	}

	/**
	 * hmirror 1 mirrors the animation horizontally; amount is the number of full passes before
	 * removal.
	 */
	public static void addScriptAni(String avPath,int x,int y, byte hmirror,byte amount){
		Animate a = MyTools.loadAni(null, avPath, MyTools.Pool_None, true);
		a.setPosition(x, y);
		if(hmirror==1)
			a.hMirror = true;
		scriptAniAmountArr = Tools.addToByteArr(scriptAniAmountArr, amount);
		scriptAniArr = MyTools.addToAniArr(scriptAniArr, a);
	}

	public static void addEmotion(MySprite obj,int emIndex){
		short index = GameData.getIndexByByte(GameData.Em_Num, emIndex);
		// Placed once at the sprite's x and standing top; it does not follow the sprite
		// afterwards.
		Animate a = MyTools.loadAni(null, "/emotion/"+GameData.Em_File[index], MyTools.Pool_Game, true);
		a.setPosition(obj.xPosition, obj.getSpriteStandTop());
		emAniArr = MyTools.addToAniArr(emAniArr, a);
	}

	public static void darwEmotion(Graphics g,int windowX,int windowY){
		g.translate(-windowX, -windowY);
		byte[] finished = null;
		int i = 0;
		//
		for(i=0;emAniArr!=null&&i<emAniArr.length;i++){
			emAniArr[i].paint(g);
			if(SceneCanvas.self.threadStep%2==0){
				emAniArr[i].nextFrame(false);
			}
			// Finished emotions are removed after the loop, last index first, so a removal does not
			// shift the indices still to remove. Each removal advances the script once.
			if(emAniArr[i].getFrame()>=(emAniArr[i].getFrameLength()-1)){
				finished = Tools.addToByteArr(finished, i);
			}
		}
		g.translate(windowX, windowY);
		for(i=finished==null?-1:finished.length-1;i>=0;i--){
			emAniArr = MyTools.removeOneFromAniArr(emAniArr, finished[i]);
			SceneCanvas.self.game.eventManager.nextScript(2, 73);
		}
	}

	/**
	 * Clears explosions, revives the player, resets the death UI and returns to walking.
	 */
	public static void playerRelive(){
		Burst.clearBurst();
		Data.player.relive();
		SceneCanvas.self.game.scene.clearDiedStateData();
		SceneCanvas.self.game.gameState = Game.GAME_WALK;
	}

	public static void addBeatkSceneBlood(){
		// Adds getRandInt(1, 3) splashes, each with a random action and screen position.
		byte amount = (byte) MyTools.getRandInt(1, 3);
		for(int i=0;i<amount;i++){
			Animate a = MyTools.loadAni(null, "/battle/scrBlood.av", MyTools.Pool_Game, true);
			a.setAct(MyTools.getRandInt(0, a.getActLength()-1));
			a.setFrame(0);
			a.setPosition(MyTools.getRandInt(0, SceneCanvas.self.width), MyTools.getRandInt(0, SceneCanvas.self.height));
			beatkEffectAni = MyTools.addToAniArr(beatkEffectAni, a);
		}
	}

	public static void drawBeatkSceneBlood(Graphics g){
		// Drawn in screen coordinates with frames advancing every fifth threadStep; a finished
		// splash is removed without advancing i, since the next one moves into its slot.
		for(int i=0;beatkEffectAni!=null&&i<beatkEffectAni.length;){
			beatkEffectAni[i].paint(g);
			if(beatkEffectAni[i].getFrame()>=(beatkEffectAni[i].getFrameLength()-1)){
				beatkEffectAni = MyTools.removeOneFromAniArr(beatkEffectAni, i);
			} else {
				if(SceneCanvas.self.threadStep%5==0){
					beatkEffectAni[i].nextFrame(false);
				}
				i++;
			}
		}
	}

	public static void startShake(byte dir,byte[] ranges){
		// Restarts any running one-shot shake from its first step with the new direction and
		// magnitudes.
		Scene sc = SceneCanvas.self.game.scene;
		sc.shakeDir = dir;
		sc.shakeRangeRecode = ranges;
		sc.shakeStep = 0;
		sc.inShake = true;
	}

	public static void startScriptShake(){
		SceneCanvas.self.game.scene.inScriptShake = true;
	}

	public static void stopScriptShake(){
		Scene sc = SceneCanvas.self.game.scene;
		sc.inScriptShake = false;
		sc.shakeRangeX = sc.shakeRangeY = 0;
	}

	//
	public static void save(DataOutputStream dos) throws IOException{
		// Only the scene number and entry point are saved; focus fields are dropped.
		for(int i = 0;i<2;i++)
			Data.writeShort(dos, changeSceneData[i], "changeSceneData");
	}

	public static void load(DataInputStream dis) throws IOException{
		// Rebuilds a two-entry array, which exeChangeScene then uses as the scene to load.
		changeSceneData = new short[2];
		for(int i = 0;i<2;i++)
			changeSceneData[i] = Data.readShort(dis, "changeSceneData");
	}

	//
	public static void clear(){
		// Also nulls changeSceneData, so the next load uses the mode's default start.
		clearControlFocusRes(false);
		clearSceneData();
		changeSceneData = null;
		//
		UploadData.clearData();
	}

	//
	public static void readGameRes(){
		// Must run before any Scene is built, since initScreen reads these image sizes.
		wpLeftImg = MyTools.loadImage(null, "/sys/ui_wp_left.png", MyTools.Pool_Game, true);
		wpRightImg = MyTools.loadImage(null, "/sys/ui_wp_right.png", MyTools.Pool_Game, true);
		wpRightMirrorImg = MyTools.loadImage(null, "/sys/ui_wp_right_m.png", MyTools.Pool_Game, true);
		weaShowIconImg = MyTools.loadImage(null, "/sys/ui_wea_icon_s.png", MyTools.Pool_Game, true);
		weaHiddenIconImg = MyTools.loadImage(null, "/sys/ui_wea_icon_h.png", MyTools.Pool_Game, true);
		infiniteNumImg = MyTools.loadImage(null, "/sys/ui_infnum.png", MyTools.Pool_Game, true);
		reloadingImg = MyTools.loadImage(null, "/sys/ui_reloading.png", MyTools.Pool_Game, true);
		menuIconImg = MyTools.loadImage(null, "/sys/ui_menuicon.png", MyTools.Pool_Game, true);
		barBgImg = MyTools.loadImage(null, "/sys/ui_barbg.png", MyTools.Pool_Game, true);
		barHpImg = MyTools.loadImage(null, "/sys/ui_barhp.png", MyTools.Pool_Game, true);
		barHpBgImg = MyTools.loadImage(null, "/sys/ui_barhpbg.png", MyTools.Pool_Game, true);
		barPhyImg = MyTools.loadImage(null, "/sys/ui_barphy.png", MyTools.Pool_Game, true);
		but1Img = MyTools.loadImage(null, "/sys/ui_but1.png", MyTools.Pool_Game, true);
		but3Img = MyTools.loadImage(null, "/sys/ui_but3.png", MyTools.Pool_Game, true);
		but7Img = MyTools.loadImage(null, "/sys/ui_but7.png", MyTools.Pool_Game, true);
		but9Img = MyTools.loadImage(null, "/sys/ui_but9.png", MyTools.Pool_Game, true);
		MyTools.loadAni(null, "/battle/scrBlood.av", MyTools.Pool_Game, true);
	}

	/**清空除主角外的角色，武器等数据
	 *
	 */
	private static void clearSceneData(){
		// Resets every per-scene system and the scene image pool and creates a fresh sprite layer;
		// the player is kept and added again by initScene. It reaches the instance through
		// SceneCanvas.self.game.scene, so a scene must already exist.
		Burst.clearBurst();
		Burst.clearCrater();
		GG.clear();
		BulletCase.clear();
		Box.clear();
		Enemy.clear();
		Mech.clear();
		Mechine.clear();
		Npc.clear();
		Task.clear();
		Ammo.clear();
		EnAtk.endEnAtk();
		UIChallenge.clearData();
		beatkEffectAni = null;
		MyTools.clearPool(MyTools.Pool_Scene);
		//
		Game.spriteLayer = new SpriteLayer();
		//
		Game.clearStaticData();
		//
		SceneCanvas.self.game.scene.clearDiedStateData();
		//
		clearControlFocusRes(false);
		//
		Box.clearBoxMoveData(Data.player);
	}
}
