/*
 * Runs a vertically scrolling driving mini-game in which the player steers a vehicle past
 * obstacles and pickups spawned above the screen. startDrive creates the single instance and
 * starts a Loading, which calls loadStart, loadData and loadEnd. loadData parses stage, vehicle
 * and sprite tables from the data file into static parallel arrays and then calls init. Each frame
 * runDrive calls run, which dispatches on state; in State_Drive it steps the invincibility timer,
 * input, map scrolling, spawning, sprite collision and painting. Hits change hp, money and speed;
 * zero hp leads through bomb and fail menus, while reaching driveDistance finishes. returnScene
 * must come before endDrive, which nulls the instance and clears the static tables.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Drive implements LoadUser, CommonBackListener {
	
	/**
	 * Tire-track points; each frame every node moves down by vehicleSpeed and is dropped once it
	 * passes the screen bottom.
	 */
	private Vector nodeVec = new Vector();

	/**
	 * Stage table; every Drive_* array holds one entry per stage row, and GameData.getIndexByByte
	 * maps a stage number in Drive_Num to that row index.
	 */
	private static byte[] Drive_Num;
	private static String[] Drive_MapFile;
	private static int[] Drive_Distance;// 行驶距离
	private static short[][] Drive_ChangeScene;
	private static byte[][] Drive_AddNum;
	private static short[][] Drive_AddPos;
	private static short[][] Drive_AddArea;
	private static byte[] Drive_Music;

	/**
	 * Vehicle table, laid out as parallel arrays in the same way as the stage table and looked up
	 * through Vehicle_Num.
	 */
	private static byte[] Vehicle_Num;
	private static String[] Vehicle_Ani;
	private static byte[] Vehicle_MaxSpeed;
	private static byte[] Vehicle_MinSpeed;

	/**
	 * Sprite table as parallel arrays; each Sprite_Function row holds effect entries of the form
	 * {kind, value[, icon number]}.
	 */
	private static byte[] Sprite_Num;
	private static byte[] Sprite_Type;
	private static String[] Sprite_File;
	private static short[] Sprite_SpaceDis;// 添加间隔距离
	private static byte[] Sprite_Odds;
	private static boolean[] Sprite_InAddPos;
	private static byte[] Sprite_ReductSpeed;// 碰撞后减速值
	private static short[][][] Sprite_Function;
	private static byte[] Sprite_BombShake;
	private static byte[] Sprite_Layer;// 图层

	/**
	 * The one live instance; it is null whenever no drive is running, which runDrive, keyDrive and
	 * inDrive test.
	 */
	private static Drive drive;

	/**
	 * Arguments of startDrive kept until loadData reads them; loadEnd resets the two numbers but
	 * leaves eventId as it is.
	 */
	private static int loadDriveNum;
	private static int loadVehicleNum;
	private static int eventId;

	private final byte State_Loading = 0;
	private final byte State_FadeIn = 1;
	private final byte State_Drive = 2;
	private final byte State_Finish = 3;
	private final byte State_Bomb = 4;
	private final byte State_Fail = 5;
	private final byte State_Uisms = 6;
	private final byte State_ReliveMsg = 7;
	private final byte State_Uisys = 8;
	/**
	 * Selects the branch taken in run and in keyPressed.
	 */
	private byte state;

	private Loading loading;
	private Fade fade;
	/**
	 * Money earned during this drive; the same amount is also added to Data.teamMoney, which lets
	 * resetDriveMoney take it back.
	 */
	private short gainMoney;

	/**
	 * Scene data passed to scene.changeScene when the drive is left.
	 */
	private short[] changeSceneData;

	private Map map;
	/**
	 * mapOffX/mapOffY centre a map that is smaller than the screen. windowX/windowY give the map
	 * view origin, and windowY falls as the vehicle advances.
	 */
	private short mapOffX;
	private short mapOffY;
	private short windowX;
	private short windowY;
	private short windowW;
	private short windowH;
	private short mapWidth;
	private short mapHeight;
	/**
	 * Horizontal drawing offset for sprites, tracks and the vehicle; it moves opposite to the
	 * vehicle's own x movement.
	 */
	private short contHorScrollValue;
	private DriveSprite[] spriteArr;
	private byte[] addSpriteNum;
	/**
	 * addSpritePos lists fixed spawn x values in map coordinates; addSpriteArea is a {min, max}
	 * spawn x range.
	 */
	private short[] addSpritePos;
	private short[] addSpriteArea;
	/**
	 * Per spawn slot: the distance needed before the next spawn try, and the distance counted so
	 * far.
	 */
	private short[] addSpriteSpaceDis;// 添加间隔距离
	private short[] saveAddSpriteWaitDis;

	private Animate vehicle;
	private final byte Vact_Stand = 0;
	private final byte Vact_ToRight = 1;
	private final byte Vact_ToLeft = 2;
	private final byte Vact_Bomb = 3;
	private final byte Vact_Died = 4;
	private final byte vehicleMaxHp = 100;
	private byte vehicleHp;
	private byte vehicleSpeed;
	private byte vehicleMaxSpeed;
	private byte vehicleMinSpeed;
	/**
	 * Speed cap used while the vehicle is steering, as opposed to standing straight.
	 */
	private byte vehicleWheelMaxSpeed;
	private boolean inHighSpeed;
	private boolean inInvincible;
	private long startInvTime;
	private final byte vehicleHitDis = 2;

	/**
	 * Distance covered so far, compared against the stage target driveDistance.
	 */
	private int alreadDriveDistance;
	private int driveDistance;

	/**
	 * Set by a hard collision so the next drive frame only repaints, which gives a one-frame
	 * freeze.
	 */
	private boolean screenStopStep;

	private Animate sparkAni;
	private Animate smokeAni;
	private Animate invincibleAni;

	private Image screenImg;
	private Image menuIconImg;
	private Image hpBgBarImg;
	private Image hpBarImg;
	private Image disTopImg;
	private Image disBottomImg;
	private Image disPosImg;
	private Image shiftImg;

	private int barBgX, barBgY, hpBarX, hpBarY;
	private int disX, disCenterBarX, disCenterBarW;
	private int disTopY;
	private int disBottomY;
	private int disDrawY;
	private int disDrawH;
	private int disDrawW;

	/**
	 * Active shake table, the index of the next step in it, and the current offset applied in
	 * paint.
	 */
	private byte[][] curShakeData;
	private byte shakeStep;
	private byte shakeX;
	private byte shakeY;

	/**
	 * Last track node on each side, which becomes the father of the next node so that consecutive
	 * points join into a line.
	 */
	private TracksNode lastLeftNode;
	private TracksNode lastRightNode;

	private UISms uisms;
	private UISys uisys;
	/**
	 * State to return to when the SMS UI closes.
	 */
	private byte uiRememberState;

	private Image moneyIcon;

	private MyTools.SelectPan diedSp;
	private Animate diedWordAni;

	/**
	 * Horizontal speed indexed by the vehicle frame, so the frame acts as the steering angle. With
	 * 15 frames, getVehicleCenterFrameIndex gives 15/2 = 7, which selects the 0 entry.
	 */
	private final byte[] frameXSpeed = { -4, -3, -3, -3, -2, -2, -1, 0, 1, 2,
			2, 3, 3, 3, 4 };

	/**
	 * Shake offsets {x, y}. runShake applies one step every third thread step, so the 8 steps last
	 * about 24 frames.
	 */
	private final byte[][] shakeData = { { 6, -20 }, { -3, 16 }, { 2, -10 },
			{ -1, 7 }, { 0, -4 }, { 0, 2 }, { 0, -1 }, { 0, 1 } };

	/**
	 * Bounce after a collision: the vehicle is pushed down 2 px and is lifted back 4 frames later.
	 */
	private boolean inHit;
	private byte hitWaitFrame;

	/**
	 * Parallel arrays of floating pickup labels: icon animation, amount shown, and how far the
	 * label has risen.
	 */
	private Animate[] dg_ani_arr;
	private short[] dg_count_arr;
	private byte[] dg_offH_arr;

	
	/**
	 * Only startDrive creates instances.
	 */
	private Drive() {
		
	}
	
	/**
	 * Requires both numbers to exist in the tables, which loadData checks first. Copies this
	 * stage's rows into instance fields and gives each spawn slot a random head start. It then
	 * loads the map, sets a view window anchored at the map bottom, loads the vehicle and HUD
	 * images, and lays out the HUD.
	 */
	private void init(int driveNum, int vehicleNum) {
		short driveIndex = GameData.getIndexByByte(Drive_Num, driveNum);
		short vehicleIndex = GameData.getIndexByByte(Vehicle_Num, vehicleNum);

		driveDistance = Drive_Distance[driveIndex];
		changeSceneData = Drive_ChangeScene[driveIndex];
		addSpriteNum = Drive_AddNum[driveIndex];
		addSpritePos = Drive_AddPos[driveIndex];
		addSpriteArea = Drive_AddArea[driveIndex];
		addSpriteSpaceDis = new short[addSpriteNum.length];
		saveAddSpriteWaitDis = new short[addSpriteNum.length];

		// A slot whose sprite number is missing from Sprite_Num keeps zeros, and addSprite skips
		// it as well.
		for (int i = 0; i < addSpriteSpaceDis.length; i++) {
			short spriteIndex = GameData.getIndexByByte(Sprite_Num,
					addSpriteNum[i]);
			if (spriteIndex >= 0) {
				addSpriteSpaceDis[i] = Sprite_SpaceDis[spriteIndex];
				// Starts the counter at a random value between -space/10 and space/10. For a
				// spacing of 200 that is -20..20, so the first spawn needs roughly 180 to 220 of
				// travel.
				saveAddSpriteWaitDis[i] = (short) (MyTools.getRandInt(
						-Sprite_SpaceDis[spriteIndex], Sprite_SpaceDis[spriteIndex]) / 10);
			}
		}

		vehicleMaxSpeed = Vehicle_MaxSpeed[vehicleIndex];
		vehicleMinSpeed = Vehicle_MinSpeed[vehicleIndex];
		// Sets the steering speed cap to element 1 of getSpeedFromAngle(60, maxSpeed), but never
		// below vehicleMinSpeed.
		vehicleWheelMaxSpeed = (byte) Math.max(MyMath
				.toInt(MyTools.getSpeedFromAngle(60, vehicleMaxSpeed)[1]),
				vehicleMinSpeed);
		vehicleHp = vehicleMaxHp;
		loading.setPercent(80);
		map = new Map();
		map.readFile("/map/" + Drive_MapFile[driveIndex]);
		map.loadImages("pics", MyTools.Pool_Drive);
		mapWidth = map.getMapWidth();
		mapHeight = map.getMapHeight();
		// Centres a narrow map. For example, a 240 px screen with a 200 px map gives mapOffX = 20;
		// a wider map gives 0.
		mapOffX = (short) Math.max((SceneCanvas.self.width - mapWidth) / 2, 0);
		mapOffY = (short) Math.max((SceneCanvas.self.height - mapHeight) / 2,
				0);

		// The view starts horizontally centred and at the bottom of the map, because driving
		// scrolls upward by lowering windowY.
		windowX = (short) Math.max((mapWidth - SceneCanvas.self.width) / 2, 0);
		windowY = (short) Math.max((mapHeight - SceneCanvas.self.height), 0);
		windowW = (short) Math.min(SceneCanvas.self.width, mapWidth);
		windowH = (short) Math.min(SceneCanvas.self.height, mapHeight);

		map.setViewWindow(windowX, windowY, windowW, windowH);

		vehicle = MyTools.loadAni(null,
				"/drive/" + Vehicle_Ani[vehicleIndex], MyTools.Pool_Drive, true);
		// Centres the vehicle horizontally and sets y to the screen height minus
		// getCurrentSize()[3], starting on the straight centre frame.
		vehicle.setPosition(SceneCanvas.self.width / 2,
				SceneCanvas.self.height - vehicle.getCurrentSize()[3]);
		vehicle.setAct(Vact_Stand);
		vehicle.setFrame(getVehicleCenterFrameIndex());

		screenImg = MyTools.loadImage(null, "/sys/ui_map_blackhorn.png",
				MyTools.Pool_Drive, false);
		sparkAni = MyTools.loadAni(null, "/drive/dr_spark.av", MyTools.Pool_Drive,
				false);
		smokeAni = MyTools.loadAni(null, "/drive/dr_smoke.av", MyTools.Pool_Drive,
				false);
		menuIconImg = MyTools.loadImage(null, "/sys/ui_menuicon.png",
				MyTools.Pool_Game, true);
		hpBgBarImg = MyTools.loadImage(null, "/sys/dr_hpbgbar.png",
				MyTools.Pool_Drive, false);
		hpBarImg = MyTools
				.loadImage(null, "/sys/ui_barhp.png", MyTools.Pool_Game, false);
		disTopImg = MyTools.loadImage(null, "/sys/dr_dis_top.png",
				MyTools.Pool_Drive, false);
		disBottomImg = MyTools.loadImage(null, "/sys/dr_dis_bottom.png",
				MyTools.Pool_Drive, false);
		disPosImg = MyTools.loadImage(null, "/sys/dr_dis_pos.png", MyTools.Pool_Drive,
				false);
		moneyIcon = MyTools.loadImage(moneyIcon, "/sys/ui_money.png",
				MyTools.Pool_Drive, true);
		shiftImg = MyTools.loadImage(null, "/sys/dr_shift.png", MyTools.Pool_Drive,
				false);

		// HUD layout: the hp bar sits at the top left, and the distance gauge runs from below it
		// down to 3/5 of the height above the menu icon.
		barBgX = 0;
		barBgY = 0;
		hpBarX = barBgX + 30;
		hpBarY = barBgY + 9;
		disX = 3;
		disTopY = barBgY + hpBgBarImg.getHeight() + 5;
		disBottomY = (SceneCanvas.self.height - menuIconImg.getHeight() - 5) * 3 / 5;
		disDrawY = disTopY + disTopImg.getHeight();
		disDrawH = disBottomY - disBottomImg.getHeight() - disDrawY;
		disDrawW = disBottomImg.getWidth();
		disCenterBarW = 3;
		disCenterBarX = disX + disDrawW / 2 - disCenterBarW / 2;

		loading.setPercent(95);

		// A music number of 0 means the stage keeps the current music.
		if (Drive_Music[driveIndex] != 0) {
			short musicIndex = GameData.getIndexByByte(GameData.Music_Num,
					Drive_Music[driveIndex]);
			SceneCanvas.playMusicByFile(GameData.Music_File[musicIndex]);
		}

		if (Data.checkCurModel(Data.MODELTYPE_DRIVE)) {

			UploadData.initData();
		}
	}

	
	/**
	 * Per-frame dispatcher. Touch input is switched to driving controls only in State_Drive.
	 */
	private void run(Graphics g) {
		if (state == State_Drive) {
			SceneCanvas.self.game.setTouch(Game.TOUCH_DRIVE);
		} else {
			SceneCanvas.self.game.setTouch(Game.TOUCH_GAME);
		}
		if (state == State_Loading) {
			loading.paint(g);
		} else if (state == State_FadeIn) {
			refreshMap();
			paint(g);
			fade.paint(g);
			if (fade.checkFadeEnd()) {
				state = State_Drive;
			}
		} else if (state == State_Drive) {
			if (screenStopStep) {
				paint(g);
				screenStopStep = false;
			} else {
				runInv();
				input();
				refreshMap();
				addSprite();
				runSprite();
				paint(g);
			}
			SceneCanvas.self.game.eventManager.executeEvent();
		} else if (state == State_ReliveMsg) {
			paint(g);
			if (!Message.inMsg()) {
				inInvincible = true;
				startInvTime = System.currentTimeMillis();
				state = State_Drive;
			}
		} else if (state == State_Finish) {
			if (spriteArr != null) {
				refreshMap();
				input();
				runSprite();
			} else {
				if (vehicle.yPosition > -vehicle.getCurrentSize()[3]) {
					vehicle.setAct(Vact_Stand);
					vehicle.setFrame(getVehicleCenterFrameIndex());
					vehicleMove(0, -vehicleSpeed);
				} else {
					returnScene();
					endDrive();
				}
			}
			paint(g);
		} else if (state == State_Bomb) {
			paint(g);
			if (vehicle.getActID() == Vact_Bomb) {
				if (vehicle.getFrame() >= vehicle.getFrameLength() - 1) {
					vehicle.setAct(Vact_Died);
					vehicle.setFrame(0);
				}
				vehicle.nextFrame(false);
			} else if (vehicle.getActID() == Vact_Died) {
				vehicle.nextFrame(true);
			}
			if (curShakeData == null) {
				if (vehicle.getActID() == Vact_Died) {
					diedWordAni = MyTools.loadAni(diedWordAni,
							"/battle/died.av", MyTools.Pool_None, true);
					diedWordAni.setPosition(SceneCanvas.self.width / 2,
							SceneCanvas.self.height / 3);
					state = State_Fail;
				}
			}
		} else if (state == State_Fail) {

			g.setColor(0x000000);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

			drawVehicle(g);
			vehicle.nextFrame(true);
			diedWordAni.paint(g);
			if (diedWordAni.getFrame() < diedWordAni.getFrameLength() - 1) {
				diedWordAni.nextFrame(false);
			} else {
				diedSp.paint(g);
			}
		} else if (state == State_Uisms) {
			uisms.paint(g);
		} else if (state == State_Uisys) {
			uisys.paint(g);
		}
	}

	/**
	 * Invincibility lasts 10000 ms from startInvTime. Dropping invincibleAni when it ends matters
	 * because drawVehicle paints that animation whenever inInvincible is set.
	 */
	private void runInv() {
		if (inInvincible) {
			if (System.currentTimeMillis() - startInvTime >= 10000) {
				inInvincible = false;
				startInvTime = 0;
				invincibleAni = null;
			}
		}
	}

	/**
	 * After the last step the offset returns to zero and the table is released, which is the
	 * signal State_Bomb waits for.
	 */
	private void runShake() {
		if (curShakeData == null) {
			return;
		}
		if (SceneCanvas.self.threadStep % 3 != 0) {
			return;
		}
		if (shakeStep <= curShakeData.length - 1) {
			shakeX = curShakeData[shakeStep][0];
			shakeY = curShakeData[shakeStep][1];
			shakeStep++;
		} else {
			shakeX = 0;
			shakeY = 0;
			shakeStep = 0;
			curShakeData = null;
		}
	}

	private void setShake() {
		curShakeData = shakeData;
		shakeStep = 0;
	}

	/**
	 * Picks the straight or steering cap and doubles it in high-speed mode. Speed rises by 1 every
	 * fourth thread step, so 0 to 8 takes about 32 frames, but drops to a lower cap at once.
	 * Distance is counted only outside scripted auto-play.
	 */
	private void refreshMap() {
		byte curVehicleMaxSpeed;
		if (vehicle.getActID() == Vact_Stand) {
			curVehicleMaxSpeed = vehicleMaxSpeed;
		} else {
			curVehicleMaxSpeed = vehicleWheelMaxSpeed;
		}
		if (inHighSpeed) {
			curVehicleMaxSpeed = (byte) (curVehicleMaxSpeed * 2);// 加速
		}
		if (vehicleSpeed < curVehicleMaxSpeed) {
			if (SceneCanvas.self.threadStep % 4 == 0) {
				vehicleSpeed++;
			}
		} else if (vehicleSpeed > curVehicleMaxSpeed) {
			vehicleSpeed = curVehicleMaxSpeed;
		}
		windowY -= vehicleSpeed;
		if (!SceneCanvas.self.game.eventManager.inEventAutoPlay) {
			alreadDriveDistance += vehicleSpeed;
			if (Data.checkCurModel(Data.MODELTYPE_DRIVE)) {

				UploadData.addDriveDis(inHighSpeed, vehicleSpeed);
			}
		}
		// Keeps windowY non-negative by adding half the map height. For example, with mapHeight
		// 800, -3 becomes 397.
		if (windowY < 0) {
			windowY += mapHeight / 2;
		}
		// The scroll offset is subtracted here, so the map shifts the same way the drawn sprites
		// do.
		map.setViewWindow(windowX - contHorScrollValue, windowY, windowW,
				windowH);
	}

	/**
	 * Reads xSpeed from the frame before the key changes it. A key moves the vehicle only if that
	 * speed points the same way as the key. With no key, the frame eases back toward the centre
	 * while moving at the current speed. The scroll offset then cancels the vehicle's x change, so
	 * it stays put on screen until the clamp is reached.
	 */
	private void input() {
		if (!SceneCanvas.self.game.eventManager.inEventAutoPlay) {
			short beforeMoveXPos = vehicle.xPosition;
			byte xSpeed = frameXSpeed[vehicle.getFrame()];
			if (SceneCanvas.self.checkPressedKey(Canvas.LEFT)) {
				vehicle.setAct(Vact_ToLeft);
				vehicle.setFrame(vehicle.getFrame() - 1);
				if (xSpeed < 0) {
					vehicleMove(xSpeed, 0);
				}
			} else if (SceneCanvas.self.checkPressedKey(Canvas.RIGHT)) {
				vehicle.setAct(Vact_ToRight);
				vehicle.setFrame(vehicle.getFrame() + 1);
				if (xSpeed > 0) {
					vehicleMove(xSpeed, 0);
				}
			} else {
				if (vehicle.getActID() != Vact_Stand) {
					if (vehicle.getFrame() < getVehicleCenterFrameIndex()) {
						vehicle.setAct(Vact_ToRight);
						vehicle.setFrame(vehicle.getFrame() + 1);
						vehicleMove(xSpeed, 0);
					} else if (vehicle.getFrame() > getVehicleCenterFrameIndex()) {
						vehicle.setAct(Vact_ToLeft);
						vehicle.setFrame(vehicle.getFrame() - 1);
						vehicleMove(xSpeed, 0);
					} else {
						vehicle.setAct(Vact_Stand);
					}
				}
			}
			checkMapHit();
			contHorScrollValue -= (vehicle.xPosition - beforeMoveXPos);
			// Because windowX is half the spare map width, this keeps the effective view x
			// (windowX - contHorScrollValue) between about 0 and mapWidth - windowW.
			if (contHorScrollValue < -windowX) {//限制水平滚动不超出地图范围
				contHorScrollValue = (short) -windowX;
			} else if (contHorScrollValue > mapWidth
					- (windowX + windowW)) {
				contHorScrollValue = (short) (mapWidth
						- (windowX + windowW));
			}
		}
	}

	private int getVehicleCenterFrameIndex() {
		return vehicle.getFrameLength() / 2;
	}

	/**
	 * For each slot that has reached its spacing, rolls against Sprite_Odds in percent. The new
	 * sprite is kept only if its block-1 box overlaps no existing sprite. Type 1 may add a cluster
	 * of 3 to 5 copies offset 3 to 5 px in each axis, which skip the overlap test. The counter is
	 * re-randomised whether or not anything spawned.
	 */
	private void addSprite() {
		for (int i = 0; i < addSpriteNum.length; i++) {
			short spriteIndex = GameData.getIndexByByte(Sprite_Num,
					addSpriteNum[i]);
			if (spriteIndex >= 0) {
				if (saveAddSpriteWaitDis[i] >= addSpriteSpaceDis[i]) {
					if (MyTools.getRandInt(0, 100) < Sprite_Odds[spriteIndex]) {
						DriveSprite ds = new DriveSprite(spriteIndex);
						boolean noBlock = true;
						for (int k = 0; spriteArr != null
								&& k < spriteArr.length; k++) {
							if (Tools.checkBoxInter(
									getSpriteBlock(ds.ani, 1),
									getSpriteBlock(spriteArr[k].ani,
											1))) {
								noBlock = false;
								break;
							}
						}
						if (noBlock) {
							spriteArr = addToSpriteArr(spriteArr, ds);
							
							if(Sprite_Type[spriteIndex]==1){//类型1的精灵
								//20%概率在附近追加3到5个同类精灵
								
								if (MyTools.getRandInt(0, 100) < 20){
									int count = MyTools.getRandInt(3, 5);
									for(int extra = 0;extra<count;extra++){
										DriveSprite randomDs = new DriveSprite(spriteIndex);
										randomDs.ani.xPosition = (short) (ds.ani.xPosition + (MyTools.getRandInt(0, 1)==1?MyTools.getRandInt(-5,-3) : MyTools.getRandInt(3, 5)));
										randomDs.ani.yPosition = (short) (ds.ani.yPosition + (MyTools.getRandInt(0, 1)==1?MyTools.getRandInt(-5,-3) : MyTools.getRandInt(3, 5)));
										spriteArr = addToSpriteArr(spriteArr, randomDs);
									}
								}
							}
							// Keeps spriteArr ordered by layer, which is the value getSortValue
							// returns.
							spriteArr = (DriveSprite[]) Tools.sort(spriteArr,
									0);
						}
					}
					saveAddSpriteWaitDis[i] = (short) (MyTools.getRandInt(-Sprite_SpaceDis[spriteIndex],
							Sprite_SpaceDis[spriteIndex]) / 10 );
				} else {
					if (!SceneCanvas.self.game.eventManager.inEventAutoPlay) {
						saveAddSpriteWaitDis[i] += vehicleSpeed;
					}
				}
			}
		}
	}

	/**
	 * Spawns a sprite at the vehicle's x for scripted events, without the odds, spacing or overlap
	 * checks.
	 */
	public void addScriptSprite(int num) {
		short spriteIndex = GameData.getIndexByByte(Sprite_Num, num);
		DriveSprite ds = new DriveSprite(spriteIndex);
		ds.ani.setPosition(vehicle.xPosition, ds.ani.yPosition);
		spriteArr = addToSpriteArr(spriteArr, ds);
		spriteArr = (DriveSprite[]) Tools.sort(spriteArr, 0);
	}
	
	/**
	 * Undoes this drive's earnings in the team total.
	 */
	public void resetDriveMoney(){
		Data.teamMoney -= gainMoney;
		gainMoney = 0;
	}

	/**
	 * Every sprite moves down with the scroll, and type 1 also walks 1 px every fourth step in the
	 * direction given by its act (0 down, 1 up, 2 left, 3 right). A sprite is hit at most once,
	 * because canHit clears on the first overlap. Sprites past the bottom are still tested this
	 * frame and then removed without advancing i.
	 */
	private void runSprite() {
		// Ends the bounce: four frames after a hit pushed the vehicle down 2 px, it moves back up
		// 2 px.
		if (inHit) {
			if (hitWaitFrame >= 4) {
				vehicleMove(0, -2);
				hitWaitFrame = 0;
				inHit = false;
			} else {
				hitWaitFrame++;
			}
		}
		for (int i = 0; spriteArr != null && i < spriteArr.length;) {
			DriveSprite sprite = spriteArr[i];
			movePosition(sprite.ani, 0, vehicleSpeed);
			if (SceneCanvas.self.threadStep % 4 == 0) {
				if (sprite.type == 1) {
					byte eSpeed = 1;
					if (sprite.ani.getActID() == 0) {
						movePosition(sprite.ani, 0, eSpeed);
					} else if (sprite.ani.getActID() == 1) {
						movePosition(sprite.ani, 0, -eSpeed);
					} else if (sprite.ani.getActID() == 2) {
						movePosition(sprite.ani, -eSpeed, 0);
					} else if (sprite.ani.getActID() == 3) {
						movePosition(sprite.ani, eSpeed, 0);
					}
				}
			}
			boolean remove;
			if (sprite.ani.yPosition + sprite.ani.getCurrentSize()[1] > SceneCanvas.self.height) {
				remove = true;
			} else {
				remove = false;
			}
			if (sprite.canHit) {
				if (Tools.checkBoxInter(getVehicleBlock(1),
						getSpriteBlock(sprite.ani, 1))) {
					if (sprite.type == 1) {
						sprite.ani.setAct(4);
						sprite.ani.setFrame(0);
					} else if (sprite.type == 2) {
						sprite.ani.setAct(1);
						sprite.ani.setFrame(0);
					} else if (sprite.type == 3) {
						sprite.ani.setAct(1);
						sprite.ani.setFrame(0);
					}
					sprite.canHit = false;
					// Applies each effect entry: kind 1 changes hp, kind 2 adds money, and kind 3
					// adds kill score. For example, {1,-20} costs 20 hp. A third element shows a
					// floating icon with the value.
					for (int f = 0; sprite.function != null
							&& f < sprite.function.length; f++) {
						if (sprite.function[f][0] == 1) {
							vehicleBeHit(sprite.function[f][1]);//改变血量
						} else if (sprite.function[f][0] == 2) {
							gainMoney += sprite.function[f][1];
							Data.teamMoney += sprite.function[f][1];
						} else if (sprite.function[f][0] == 3) {
							
							UploadData.addDriveKillScore(sprite.function[f][1]);
						}
						if (sprite.function[f].length >= 3) {
							addDriveGoods(sprite.function[f][2],
									sprite.function[f][1]);
						}
					}
					// Obstacle types 1 and 3 cut speed by reductSpeed, never below the minimum.
					// The push happens only if no bounce is under way; otherwise the bounce timer
					// restarts.
					if (sprite.type == 1 || sprite.type == 3) {
						vehicleSpeed = (byte) Math.max(vehicleMinSpeed,vehicleSpeed-sprite.reductSpeed);
						if(!inHit){
							vehicleMove(0, 2);
							inHit = true;
						}else{
							hitWaitFrame = 0;
						}
						screenStopStep = true;
					}
					if (sprite.bombShake) {
						setShake();
					}
				}
			}
			if (remove) {
				spriteArr = removeOneFromSpriteArr(spriteArr, i);
				continue;
			}
			i++;
		}
	}

	/**
	 * Positive values heal up to vehicleMaxHp. Damage is ignored under the cheat flag or while
	 * invincible. Otherwise hp drops; at 0 or below, or on any damage in the challenge mode, the
	 * vehicle explodes. For example, hp 10 and change -15 gives -5, so hp becomes 0 and the run
	 * ends.
	 */
	private void vehicleBeHit(int changeHp) {
		if (changeHp > 0) {
			if (vehicleHp + changeHp > vehicleMaxHp) {
				vehicleHp = vehicleMaxHp;
			} else {
				vehicleHp += changeHp;
			}
		} else {
			if (Debug.Cheat_GodDrive) {

			} else {
				if (inInvincible) {

				} else {
					vehicleHp += changeHp;
					if (vehicleHp <= 0 || Data.checkCurModel(Data.MODELTYPE_DRIVE)) {
						vehicleHp = 0;
						String[] diedMenu;
						if(Data.checkCurModel(Data.MODELTYPE_DRIVE)){
							diedMenu = new String[] { "上传积分", "回主菜单" };
						}else{
							diedMenu = new String[] { "原地复活", "读取存档", "回主菜单" };
						}
						// Without SMS support the first menu entry, the paid option, is removed.
						if (!GameData.useSms) {
							diedMenu = Tools.removeOneFromStrArr(diedMenu, 0);
						}
						diedSp = new MyTools.SelectPan(diedMenu);
						Game.startFlash();
						vehicle.setAct(Vact_Bomb);
						vehicle.setFrame(0);
						setShake();
						state = State_Bomb;
					}
				}
			}
		}
	}

	/**
	 * The shake translate wraps everything except the HUD. Sprites in layers 1 to 10 go under the
	 * tracks, 11 to 20 under the vehicle, and 21 to 30 above it, all shifted by the horizontal
	 * scroll. Every translate is undone in reverse so that the HUD draws untranslated.
	 */
	private void paint(Graphics g) {
		runShake();
		g.translate(shakeX, shakeY);
		g.setColor(0x000000);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		g.translate(mapOffX, mapOffY);
		map.paintBackLayers(g, 0, 0);
		g.translate(-mapOffX, -mapOffY);

		g.translate(contHorScrollValue, 0);

		drawSprite(g, 1, 10);
		drawVehicleTracks(g);
		drawSprite(g, 11, 20);
		drawVehicle(g);
		drawSprite(g, 21, 30);
		
		g.translate(-contHorScrollValue, 0);

		g.translate(mapOffX, mapOffY);
		map.paintFrontLayers(g, 0, 0);
		g.translate(-mapOffX, -mapOffY);
		// Draws the edge overlay on the left and a mirrored copy on the right, only when alpha
		// fill is enabled.
		if (Config.alphaFill && screenImg != null) {
			g.drawImage(screenImg, 0, 0, Graphics.TOP | Graphics.LEFT);
			MyTools.drawRegion(g, screenImg, Sprite.TRANS_MIRROR, SceneCanvas.self.width, 0,
					Graphics.TOP | Graphics.RIGHT);
		}
		drawDeBug(g);
		g.translate(-shakeX, -shakeY);
		drawScreenUI(g);
	}

	/**
	 * Besides drawing, this performs the finish check outside the challenge mode by clamping the
	 * distance and switching to State_Finish.
	 */
	private void drawScreenUI(Graphics g) {
		if (Data.checkCurModel(Data.MODELTYPE_DRIVE)) {

		} else {
			if (alreadDriveDistance >= driveDistance) {
				alreadDriveDistance = driveDistance;
				state = State_Finish;
			}
		}
		g.drawImage(hpBgBarImg, barBgX, barBgY, Graphics.TOP | Graphics.LEFT);
		// Clips the bar to a width proportional to hp. For a 60 px bar at hp 50, 60*50/100 = 30 px
		// are shown.
		MyTools.setClip(g, hpBarX, hpBarY, hpBarImg.getWidth() * vehicleHp
				/ vehicleMaxHp, hpBarImg.getHeight());
		g.drawImage(hpBarImg, hpBarX, hpBarY, Graphics.TOP | Graphics.LEFT);
		MyTools.recoverClip(g);
		UI.drawValue(g, vehicleHp, vehicleMaxHp, hpBarX + 2, hpBarY + 2,
				Graphics.BOTTOM | Graphics.LEFT);
		if (Data.checkCurModel(Data.MODELTYPE_DRIVE)) {
			
		} else {
			// The gauge fills from the bottom. For example, disDrawH 200 with 300 of 1200
			// travelled gives a 50 px light, ending 50 px above the gauge bottom.
			int disCenterLightLength = disDrawH * alreadDriveDistance
					/ driveDistance;
			int disCenterLightY = disDrawY + disDrawH - disCenterLightLength;
			g.drawImage(disTopImg, disX, disTopY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(disBottomImg, disX, disBottomY,
					Graphics.BOTTOM | Graphics.LEFT);
			g.setColor(0x4C4232);
			g.fillRect(disX, disDrawY, disDrawW, disDrawH);
			g.setColor(0xFFF5D3);
			g.fillRect(disX, disDrawY, disDrawW - 1, disDrawH);
			g.setColor(0x110E0D);
			g.fillRect(disX, disDrawY, 1, disDrawH);
			g.setColor(0x3E3F41);
			g.fillRect(disCenterBarX, disDrawY, disCenterBarW, disDrawH);
			g.setColor(0x0A86DF);
			g.fillRect(disCenterBarX, disCenterLightY, disCenterBarW,
					disCenterLightLength);
			g.drawImage(disPosImg, disX + disDrawW / 2, disCenterLightY,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		if (Data.checkCurModel(Data.MODELTYPE_DRIVE)) {
			g.setColor(0xffffff);
			// The challenge mode shows distance as alreadDriveDistance/15 instead of the gauge,
			// together with the uploaded score.
			g.drawString("已行驶"+alreadDriveDistance/15+"米", SceneCanvas.self.width - 2, 2,
					Graphics.TOP | Graphics.RIGHT);
			g.drawString("积分："+UploadData.getScore(), SceneCanvas.self.width - 2,2 + Tools.FONT_ROW_SPACE,
					Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawImage(moneyIcon, SceneCanvas.self.width
					- (MyTools.NumWhiteW * 4 + 6), 4, Graphics.TOP | Graphics.RIGHT);
			MyTools.drawNumberImage(g, MyTools.NumWhite, gainMoney,
					SceneCanvas.self.width - (MyTools.NumWhiteW * 4 + 3), 10,
					Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(menuIconImg, 0, SceneCanvas.self.height,
				Graphics.BOTTOM | Graphics.LEFT);
		// The shift image holds two halves side by side; half 0 is shown in high-speed mode.
		Tools.drawClipImg(g, shiftImg, shiftImg.getWidth() / 2,
				shiftImg.getHeight(), inHighSpeed ? 0 : 1,
				SceneCanvas.self.width - 2, SceneCanvas.self.height - 2,
				Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Wall contact is tested only while steering, meaning the frame is off centre. It costs 1 hp
	 * every other thread step and 1 speed per frame, never below the minimum.
	 */
	private void checkMapHit() {
		if (vehicle.getFrame() != getVehicleCenterFrameIndex()) {
			if (MyTools.checkBlocks(get2ScreenMapBlock(),
					getVehicleBlock(2))) {
				if (SceneCanvas.self.threadStep % 2 == 0) {
					vehicleBeHit(-1);
				}
				vehicleSpeed = (byte) Math.max(vehicleMinSpeed,vehicleSpeed-1);
			}
		}
	}

	/**
	 * Sparks are drawn at the first block-2 rectangle that touches a map block. Smoke appears
	 * below 66 hp and switches to act 1 below 33. The invincibility aura and floating pickup
	 * labels are drawn on top.
	 */
	private void drawVehicle(Graphics g) {
		vehicle.paint(g);
		short[] sparkBlock = getVehicleBlock(2);
		for (int i = 0; sparkBlock != null && i < sparkBlock.length - 3; i += 4) {
			short[] checkBlock = new short[] { sparkBlock[i],
					sparkBlock[i + 1], sparkBlock[i + 2], sparkBlock[i + 3] };
			if (MyTools.checkBlocks(get2ScreenMapBlock(), checkBlock)) {
				sparkAni.paint(g, checkBlock[0] + checkBlock[2], checkBlock[1]);
				sparkAni.nextFrame(true);
				break;
			}
		}

		if (vehicleHp < 66 && vehicleHp > 0) {
			short[] smokeBlock = getVehicleBlock(5);
			if (smokeBlock != null) {
				if (vehicleHp < 33) {
					smokeAni.setAct(1);
				} else {
					smokeAni.setAct(0);
				}
				smokeAni.setPosition(smokeBlock[0] + smokeBlock[2],
						smokeBlock[1] + smokeBlock[3]);
				smokeAni.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					smokeAni.nextFrame(true);
				}
			}
		}

		if (inInvincible) {
			invincibleAni.paint(g, vehicle.xPosition, vehicle.yPosition
					+ vehicle.getCurrentSize()[3] / 4);
			invincibleAni.nextFrame(true);
		}
		drawDriveGoodsArr(g);
	}

	/**
	 * Moves and culls the existing nodes, draws them, and only then adds new nodes at the centres
	 * of blocks 3 and 4. Standing straight or a missing block breaks the chain, so separate
	 * steering bursts are not joined.
	 */
	private void drawVehicleTracks(Graphics g) {
		for (int i = 0; i < nodeVec.size(); i++) {
			TracksNode tn = (TracksNode) nodeVec.elementAt(i);
			tn.runNode();
			if (tn.nodeY >= SceneCanvas.self.height) {
				nodeVec.removeElement(tn);
				i--;
			}
		}
		for (int i = 0; i < nodeVec.size(); i++) {
			((TracksNode) nodeVec.elementAt(i)).drawNode(g);
		}

		if (vehicle.getActID() != Vact_Stand) {
			short[] leftTracksBlock = getVehicleBlock(3);
			short[] rightTracksBlock = getVehicleBlock(4);
			if (leftTracksBlock != null) {
				lastLeftNode = new TracksNode(lastLeftNode,
						leftTracksBlock[0] + leftTracksBlock[2] / 2,
						leftTracksBlock[1] + leftTracksBlock[3] / 2);
				nodeVec.addElement(lastLeftNode);
			} else {
				lastLeftNode = null;
			}
			if (rightTracksBlock != null) {
				lastRightNode = new TracksNode(lastRightNode,
						rightTracksBlock[0] + rightTracksBlock[2] / 2,
						rightTracksBlock[1] + rightTracksBlock[3] / 2);
				nodeVec.addElement(lastRightNode);
			} else {
				lastRightNode = null;
			}
		} else {
			lastLeftNode = null;
			lastRightNode = null;
		}
	}

	/**
	 * Draws only sprites in the given layer range, passing canHit as the flag for nextFrame.
	 */
	private void drawSprite(Graphics g, int minLayer, int maxLayer) {
		for (int i = 0; spriteArr != null && i < spriteArr.length; i++) {
			DriveSprite sprite = spriteArr[i];
			if (sprite.layer >= minLayer && sprite.layer <= maxLayer) {
				sprite.ani.paint(g);
				sprite.ani.nextFrame(sprite.canHit);

			}
		}
	}

	/**
	 * Shifts into map coordinates to outline the map blocks, then back to scrolled screen
	 * coordinates for the vehicle and sprite blocks.
	 */
	private void drawDeBug(Graphics g) {
		if (Config.debug) {
			g.translate(contHorScrollValue, 0);
			g.translate(mapOffX, mapOffY);
			g.translate(-windowX, -windowY);
			map.paintBlock(g);
			g.translate(windowX, windowY);
			g.translate(-mapOffX, -mapOffY);

			vehicle.paintBlock(g);
			for (int i = 0; spriteArr != null && i < spriteArr.length; i++) {
				spriteArr[i].ani.paintBlock(g);
			}
			g.translate(-contHorScrollValue, 0);
		}
	}

	/**
	 * A track point in screen coordinates linked to the previous point on the same side. A chain's
	 * first node, whose father is null, draws nothing.
	 */
	class TracksNode {
		private TracksNode father;
		private short nodeX;
		private short nodeY;

		public TracksNode(TracksNode father, int nodeX, int nodeY) {
			this.father = father;
			this.nodeX = (short) nodeX;
			this.nodeY = (short) nodeY;
		}

		public void runNode() {
			nodeY += vehicleSpeed;
		}

		public void drawNode(Graphics g) {
			if (father == null) {
				return;
			}
			g.setColor(0x1C1B1E);
			// Draws five lines offset diagonally from -2 to 2. The offset direction flips with
			// which side the father lies on, so the band keeps a width of about 5 px.
			for (int k = -2; k <= 2; k++) {
				if (nodeX < father.nodeX) {
					g.drawLine(nodeX + k, nodeY + k, father.nodeX + k,
							father.nodeY + k);
				} else {
					g.drawLine(nodeX - k, nodeY + k, father.nodeX - k,
							father.nodeY + k);
				}
			}
		}
	}

	/**
	 * A spawned obstacle or pickup whose fields are copied from its sprite table row at creation.
	 */
	class DriveSprite implements Sortable {
		private Animate ani;
		private byte type;
		private byte reductSpeed;// 碰撞后减速值
		private short[][] function;
		private boolean bombShake;
		private byte layer;// 图层
		private boolean canHit;

		public DriveSprite(int index) {
			ani = MyTools.loadAni(null, "/drive/" + Sprite_File[index],
					MyTools.Pool_Drive, false);
			// Starts above the top edge (y = minus its height). x is either a random entry of
			// addSpritePos or a random value in addSpriteArea, converted from map to screen.
			int posY = -ani.getCurrentSize()[3];
			int posX;
			if (Sprite_InAddPos[index]) {
				posX = xPosConvertMapToScreen(addSpritePos[MyTools
						.getRandInt(0, addSpritePos.length - 1)]);
			} else {
				posX = xPosConvertMapToScreen(MyTools.getRandInt(
						addSpriteArea[0], addSpriteArea[1]));
			}
			ani.setPosition(posX, posY);
			// Type 1 sprites get a random walking direction, act 0 to 3, which runSprite reads.
			if (Sprite_Type[index] == 1) {
				ani.setAct(MyTools.getRandInt(0, 3));
			}
			type = Sprite_Type[index];
			reductSpeed = Sprite_ReductSpeed[index];
			function = Sprite_Function[index];
			bombShake = Sprite_BombShake[index] == 1 ? true : false;
			layer = Sprite_Layer[index];
			canHit = true;
		}

		@Override
		public short getSortValue() {
			return layer;
		}

	}

	/**
	 * Returns a new array one longer with the sprite appended; null input gives a single-element
	 * array.
	 */
	private DriveSprite[] addToSpriteArr(DriveSprite[] spriteArr,
			DriveSprite sprite) {
		DriveSprite[] tmp;
		if (spriteArr == null) {
			tmp = new DriveSprite[] { sprite };
		} else {
			tmp = new DriveSprite[spriteArr.length + 1];
			System.arraycopy(spriteArr, 0, tmp, 0, spriteArr.length);
			tmp[tmp.length - 1] = sprite;
		}
		return tmp;
	}

	/**
	 * Shifts the later elements left inside the given array and returns a copy one shorter.
	 * Removing the last remaining sprite returns null, which every loop treats as empty.
	 */
	private DriveSprite[] removeOneFromSpriteArr(DriveSprite[] spriteArr,
			int index) {
		if (spriteArr == null || spriteArr.length == 1) {
			return null;
		} else {
			for (int i = index; i < spriteArr.length - 1; i++) {
				spriteArr[i] = spriteArr[i + 1];
			}
			DriveSprite[] tmp = new DriveSprite[spriteArr.length - 1];
			System.arraycopy(spriteArr, 0, tmp, 0, spriteArr.length - 1);
			return tmp;
		}
	}

	/**
	 * All keys are ignored during scripted auto-play. While driving, the left soft key opens the
	 * system UI and the right soft key toggles high speed. On the fail screen, confirm keys act on
	 * the selected label and up or down moves the selection.
	 */
	public void keyPressed(int gameAction) {
		if (!SceneCanvas.self.game.eventManager.inEventAutoPlay) {
			if (state == State_Drive) {
				if (gameAction == Key.LEFT_SOFT) {
					uisys = new UISys();
					uisys.setListener(this);
					state = State_Uisys;
				} else if (gameAction == Key.RIGHT_SOFT) {
					inHighSpeed = inHighSpeed ? false : true;
				}
			} else if (state == State_Fail) {
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE
						|| gameAction == Canvas.KEY_NUM3) {
					// The labels compared here are the same strings vehicleBeHit puts in the menu.
					// The purchase type depends on model 0 or 1.
					if (diedSp.getSelect().equals("原地复活")) {
						if (Data.checkCurModel(0)) {
							uisms = new UISms(UISms.Buy_SMRelive);
						} else if (Data.checkCurModel(1)) {
							uisms = new UISms(UISms.Buy_DMRelive);
						}
						uisms.setListener(this);
						uiRememberState = state;
						state = State_Uisms;
					} else if (diedSp.getSelect().equals("读取存档")) {
						SceneCanvas.self.game
								.openGameUI(new UIRecord(UIRecord.OPERTYPE_LOAD));
					} else if (diedSp.getSelect().equals("回主菜单")) {
						SceneCanvas.self.showMenu();
					} else if (diedSp.getSelect().equals("上传积分")) {
						Message.showOperateMsg("上传积分成功将结束当前挑战，确定上传吗？", (byte) 5);
					}
				} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
					diedSp.action(gameAction, false);
				}
			} else if (state == State_Uisms) {
				uisms.keyPressed(gameAction);
			} else if (state == State_Uisys) {
				uisys.keyPressed(gameAction);
			}
		}
	}

	/**
	 * Called when a UI closes. If relive ran while the purchase UI was open, uiRememberState now
	 * holds State_ReliveMsg, so the drive resumes by waiting for the revive message.
	 */
	@Override
	public void commonCall() {
		if (state == State_Uisms) {
			uisms = null;
			state = uiRememberState;
		} else if (state == State_Uisys) {
			uisys = null;
			state = State_Drive;
		}
	}

	/**
	 * Restores full hp and the straight pose, and loads the aura that runInv and drawVehicle use
	 * once invincibility starts.
	 */
	private void relive() {
		vehicleHp = vehicleMaxHp;
		vehicle.setAct(Vact_Stand);
		vehicle.setFrame(getVehicleCenterFrameIndex());
		invincibleAni = MyTools.loadAni(null, "/battle/invincible.av", MyTools.Pool_None,
				false);
		uiRememberState = State_ReliveMsg;
		clearDiedData();
	}

	private void clearDiedData() {
		diedSp = null;
		diedWordAni = null;
	}

	private short[] getVehicleBlock(int type) {
		short[] block = null;
		if (vehicle != null) {
			block = vehicle.getBlock(type);
		}
		return block;
	}

	/**
	 * Always uses frame 0 of the current act, so a sprite's hit box does not change while it
	 * animates.
	 */
	private short[] getSpriteBlock(Animate ani, int type) {
		short[] block = null;
		if (ani != null) {
			block = ani.getBlockByActFrame(ani.getActID(), 0, type);
		}
		return block;
	}

	/**
	 * If the full step would enter a map block, moveToBlock moves as far as the blocks allow;
	 * otherwise the vehicle moves the full step.
	 */
	private void vehicleMove(int moveW, int moveH) {
		short[] block = getVehicleBlock(1);

		if (checkBlock(block, moveW, moveH)) {
			moveToBlock(vehicle, block, moveW, moveH);
		} else {
			movePosition(vehicle, moveW, moveH);
		}
	}

	private boolean checkBlock(short[] block, int moveW, int moveH) {
		boolean result = false;
		short[] moveBlock = MySprite.getMoveBlock(block, moveW, moveH);
		if (MyTools.checkBlocks(get2ScreenMapBlock(), moveBlock)) {
			result = true;
		}
		return result;
	}

	/**
	 * Converts the x and y of each 4-value rectangle in place from map to screen coordinates.
	 */
	private short[] get2ScreenMapBlock() {
		short[] mapBlock = map.getBlockArr(1);
		for (int i = 0; mapBlock != null && i < mapBlock.length - 3; i += 4) {
			mapBlock[i] = (short) xPosConvertMapToScreen(mapBlock[i]);
			mapBlock[i + 1] = (short) yPosConvertMapToScreen(mapBlock[i + 1]);
		}
		return mapBlock;
	}

	/**
	 * Vertical pass first: tries moveH, then one pixel less at a time toward zero, keeping the
	 * full horizontal step, and takes the first free move. For example, moveH -5 tries -5 through
	 * -1, and if all are blocked no vertical move happens. A horizontal pass follows in the same
	 * way, so both passes may each move the animation.
	 */
	private void moveToBlock(Animate ani, short[] block, int moveW, int moveH) {
		int k = 0;
		if (moveH < 0) {
			for (k = 0; k > moveH; k--) {
				if (!checkBlock(block, moveW, moveH - k)) {
					movePosition(ani, moveW, moveH - k);
					break;
				}
			}
		} else if (moveH > 0) {
			for (k = 0; k < moveH; k++) {
				if (!checkBlock(block, moveW, moveH - k)) {
					movePosition(ani, moveW, moveH - k);
					break;
				}
			}
		}
		if (moveW < 0) {
			for (k = 0; k > moveW; k--) {
				if (!checkBlock(block, moveW - k, moveH)) {
					movePosition(ani, moveW - k, moveH);
					break;
				}
			}
		} else if (moveW > 0) {
			for (k = 0; k < moveW; k++) {
				if (!checkBlock(block, moveW - k, moveH)) {
					movePosition(ani, moveW - k, moveH);
					break;
				}
			}
		}
	}

	private void movePosition(Animate ani, int moveW, int moveH) {
		ani.xPosition += moveW;
		ani.yPosition += moveH;
	}

	/**
	 * Map to screen: subtract the view origin and add the centring offset.
	 */
	private int xPosConvertMapToScreen(int mapPosX) {
		return mapPosX - windowX + mapOffX;
	}

	private int yPosConvertMapToScreen(int mapPosY) {
		return mapPosY - windowY + mapOffY;
	}

	/**
	 * First loading callback; puts the game into drive mode before any data is read.
	 */
	@Override
	public void loadStart() {
		loading = new Loading(this, Loading.Type_Game);
		loading.start();
		state = State_Loading;
		SceneCanvas.self.game.gameState = Game.GAME_DRIVE;
	}

	/**
	 * Drops the walking scene before parsing the tables. If either number is missing, it returns
	 * to the scene and ends the drive instead of calling init.
	 */
	@Override
	public void loadData() {
		loading.setPercent(20);
		SceneCanvas.self.game.scene.map = null;
		Scene.clear();
		loading.setPercent(40);
		readFileData();
		loading.setPercent(60);
		short driveIndex = GameData.getIndexByByte(Drive_Num, loadDriveNum);
		short vehicleIndex = GameData.getIndexByByte(Vehicle_Num,
				loadVehicleNum);
		if (driveIndex >= 0 && vehicleIndex >= 0) {
			drive.init(loadDriveNum, loadVehicleNum);
		} else {
			returnScene();
			endDrive();
			System.out.println("驾驶模式编号不存在或座驾不存在，错误码：" + loadDriveNum + " "
					+ loadVehicleNum);
		}
		loading.setPercent(100);
	}

	@Override
	public void loadEnd() {
		fade = new Fade();
		fade.setFadeIn();
		state = State_FadeIn;
		loading = null;
		loadDriveNum = 0;
		loadVehicleNum = 0;
	}

	@Override
	public void loadBuffer(Graphics g) {

	}

	public static Drive getIns() {
		return drive;
	}

	/**
	 * The three arguments are stored statically because loadData reads them later, on the loading
	 * callback.
	 */
	public static void startDrive(int driveNum, int vehicleNum, int eventid) {
		loadDriveNum = driveNum;
		loadVehicleNum = vehicleNum;
		Drive.eventId = eventid;
		drive = new Drive();
		drive.loadStart();
	}

	/**
	 * Reads drive.changeSceneData, so it must run before endDrive nulls the instance.
	 */
	public static void returnScene() {
		SceneCanvas.self.game.scene.changeScene(drive.changeSceneData);
		SceneCanvas.self.game.gameState = Game.GAME_WALK;
	}

	/**
	 * Clears the static tables. This matters because readFileData appends to them, so a second
	 * drive would otherwise see duplicated rows.
	 */
	public static void endDrive() {
		drive = null;
		clearFileData();
		MyTools.clearPool(MyTools.Pool_Drive);
	}

	/**
	 * Reads the tab-separated rows between the section markers. Each row appends one entry to
	 * every array of its section, so index i lines up across those arrays. Sprite function text
	 * "0" leaves that row null, and otherwise "|" separates entries and "," separates values. A
	 * positive eventId starts the matching events from the teach section in a new EventManager.
	 */
	private static void readFileData() {
		String fileText = Tools.readUTFFile("/data/drive.txt");
		String[][] driveLib = Tools.getStrLineArrEx2(fileText, "drive:",
				"driveEnd", null, "\t");
		String[][] vehicleLib = Tools.getStrLineArrEx2(fileText, "vehicle:",
				"vehicleEnd", null, "\t");
		String[][] spriteLib = Tools.getStrLineArrEx2(fileText, "sprite:",
				"spriteEnd", null, "\t");
		for (int i = 0; driveLib != null && i < driveLib.length; i++) {
			Drive_Num = Tools.addToByteArr(Drive_Num,
					Tools.str2short(driveLib[i][0]));
			Drive_MapFile = Tools.addToStrArr(Drive_MapFile, driveLib[i][1]);
			Drive_Distance = Tools.addToIntArr(Drive_Distance,
					Tools.str2int(driveLib[i][2]));
			Drive_ChangeScene = Tools.addToShortArr2(Drive_ChangeScene, Tools
					.splitStrToShortArr(driveLib[i][3], ","));
			Drive_AddNum = Tools.addToByteArr2(Drive_AddNum,
					Tools.splitStrToByteArr(driveLib[i][4], ","));
			Drive_AddPos = Tools.addToShortArr2(Drive_AddPos,
					Tools.splitStrToShortArr(driveLib[i][5], ","));
			Drive_AddArea = Tools.addToShortArr2(Drive_AddArea,
					Tools.splitStrToShortArr(driveLib[i][6], ","));
			Drive_Music = Tools.addToByteArr(Drive_Music,
					Tools.str2int(driveLib[i][7]));
		}
		for (int i = 0; vehicleLib != null && i < vehicleLib.length; i++) {
			Vehicle_Num = Tools.addToByteArr(Vehicle_Num,
					Tools.str2int(vehicleLib[i][0]));
			Vehicle_Ani = Tools.addToStrArr(Vehicle_Ani, vehicleLib[i][1]);
			Vehicle_MaxSpeed = Tools.addToByteArr(Vehicle_MaxSpeed,
					Tools.str2int(vehicleLib[i][2]));
			Vehicle_MinSpeed = Tools.addToByteArr(Vehicle_MinSpeed,
					Tools.str2int(vehicleLib[i][3]));
		}
		Sprite_Function = new short[spriteLib.length][][];
		for (int i = 0; spriteLib != null && i < spriteLib.length; i++) {
			Sprite_Num = Tools.addToByteArr(Sprite_Num,
					Tools.str2int(spriteLib[i][0]));
			Sprite_Type = Tools.addToByteArr(Sprite_Type,
					Tools.str2int(spriteLib[i][1]));
			Sprite_File = Tools.addToStrArr(Sprite_File, spriteLib[i][2]);
			Sprite_SpaceDis = Tools.addToShortArr(Sprite_SpaceDis,
					Tools.str2int(spriteLib[i][3]));
			Sprite_Odds = Tools.addToByteArr(Sprite_Odds,
					Tools.str2int(spriteLib[i][4]));
			Sprite_InAddPos = Tools.addToBooleanArr(Sprite_InAddPos,
					Tools.str2boolean(spriteLib[i][5]));
			Sprite_ReductSpeed = Tools.addToByteArr(Sprite_ReductSpeed,
					Tools.str2int(spriteLib[i][6]));
			if (spriteLib[i][7] != null && !spriteLib[i][7].equals("0")) {
				Sprite_Function[i] = Tools.splitStrToShortArr2(spriteLib[i][7],
						"|", ",");
			}
			Sprite_BombShake = Tools.addToByteArr(Sprite_BombShake,
					Tools.str2int(spriteLib[i][8]));
			Sprite_Layer = Tools.addToByteArr(Sprite_Layer,
					Tools.str2int(spriteLib[i][9]));
		}
		if(eventId > 0){
			String eventData = Tools.getSubString(fileText,
					"teach:", "teachEnd");
			SceneCanvas.self.game.eventManager = new EventManager();
			SceneCanvas.self.game.eventManager.readEventByData(eventData);
			for (int i = 0; i < SceneCanvas.self.game.eventManager.events.length; i++) {
				if (SceneCanvas.self.game.eventManager.events[i].id == eventId) {
					SceneCanvas.self.game.eventManager
							.startEvent(SceneCanvas.self.game.eventManager.events[i]);
				}
			}
		}
		
	}

	private static void clearFileData() {
		Drive_Num = null;
		Drive_MapFile = null;
		Drive_Distance = null;
		Drive_ChangeScene = null;
		Drive_AddNum = null;
		Drive_AddPos = null;
		Drive_AddArea = null;
		Drive_Music = null;

		Vehicle_Num = null;
		Vehicle_Ani = null;
		Vehicle_MaxSpeed = null;
		Vehicle_MinSpeed = null;

		Sprite_Num = null;
		Sprite_Type = null;
		Sprite_File = null;
		Sprite_SpaceDis = null;
		Sprite_Odds = null;
		Sprite_InAddPos = null;
		Sprite_ReductSpeed = null;
		Sprite_Function = null;
		Sprite_BombShake = null;
		Sprite_Layer = null;
	}

	
	/**
	 * runDrive and keyDrive do nothing while no drive is active.
	 */
	public static void runDrive(Graphics g) {
		if (drive != null) {
			drive.run(g);
		}
	}

	public static void keyDrive(int gameAction) {
		if (drive != null) {
			drive.keyPressed(gameAction);
		}
	}

	public static boolean inDrive() {
		return drive != null;
	}

	/**
	 * Requires an active drive, since it dereferences the instance directly.
	 */
	public static void driveRelive() {
		drive.relive();
	}

	/**
	 * Looks up the icon file by icon number and queues a label for it that starts at 0 px offset.
	 */
	private void addDriveGoods(int avIconNum, int count) {
		Animate ani = MyTools.loadAni(null, "/icon/"
				+ GameData.AvIcon_File[GameData.getIndexByByte(
						GameData.AvIcon_Num, avIconNum)], MyTools.Pool_Game, false);
		ani.setAct(0);
		ani.setFrame(0);
		dg_ani_arr = MyTools.addToAniArr(dg_ani_arr, ani);
		dg_count_arr = Tools.addToShortArr(dg_count_arr, count);
		dg_offH_arr = Tools.addToByteArr(dg_offH_arr, 0);
	}

	/**
	 * Each label rises 1 px per frame above the vehicle for 21 frames and is then removed from all
	 * three arrays at the same index, without advancing i.
	 */
	private void drawDriveGoodsArr(Graphics g) {
		for (int i = 0; dg_ani_arr != null && i < dg_ani_arr.length;) {
			if (dg_offH_arr[i] <= 20) {
				short iconSize = dg_ani_arr[i].getMaxSize()[2];
				String str = " +" + dg_count_arr[i];
				short iconX = (short) (vehicle.xPosition - Tools.myFont
						.stringWidth(str) / 2);
				short iconY = (short) (vehicle.yPosition - dg_offH_arr[i]);
				dg_offH_arr[i]++;
				g.setColor(0xffffff);
				g.drawString(str, iconSize / 2 + iconX, iconY - iconSize / 2
						- (Tools.FONT_ROW_SPACE - iconSize) / 2,
						Graphics.TOP | Graphics.LEFT);
				dg_ani_arr[i].setPosition(iconX, iconY);
				dg_ani_arr[i].paint(g);
				dg_ani_arr[i].nextFrame(true);
				i++;
			} else {
				dg_ani_arr = MyTools.removeOneFromAniArr(dg_ani_arr, i);
				dg_count_arr = Tools.removeOneFromShortArr(dg_count_arr, i);
				dg_offH_arr = Tools.removeOneFromByteArr(dg_offH_arr, i);
			}
		}
	}

}
