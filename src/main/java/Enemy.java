/*
 * Runs the game's hostile sprites: each Enemy is built from the GameData tables for its number,
 * scaled by game mode, and kept in the static enemyVc list that runData ticks once per frame. Each
 * tick, run refreshes body data and then enemyAi, which either runs commonAi (find the player,
 * attack in range, follow a DFS path or wander) and then specialAiFlipFlop to maybe start a
 * scripted move, or steps that move in specialAi until it clears runSpecialAi. The action codes
 * map to animation ids through setAct, getAct and getDirByActId. Hits arrive through beAtk, and
 * death through arrangeDiedData, which drops items and moves the sprite to the floor layer so
 * diedAi can remove it later. clear must create enemyVc before any enemy is added or ticked.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Enemy extends MySprite{

	
	//敌人动作
	private final static byte Stand = 0;
	/**
	 * Action codes up to Died have four animation ids each (code*4+direction, ids 0-19). The two
	 * attack codes have eight each, from id 20 on.
	 */
	private final static byte Walk = 1;
	private final static byte FakeDied = 2;
	private final static byte Beatk = 3;
	private final static byte Died = 4;
	private final static byte Attack_Stand = 5;
	private final static byte Attack_Atk = 6;
	
	/**
	 * Shared list of all enemies in the scene, dead ones included until they are removed; it is
	 * null until clear runs.
	 */
	public static Vector enemyVc;
	public short number; //编号
	public int hp, maxHp; //生命
	private short viewScope; //视觉范围
	private short hearingScope; //听觉范围
	private short beAtkScope; //受攻击时能发现攻击者的范围
	public short atk; //攻击力
	private short def; //防御力
	private short atkType; //攻击距离类型
	private short aiSpace; //AI时间间隔
	private byte rigidity; //僵直参数
	private byte specialAiNum; //特殊AI类型
	private byte harmHPPer; //规定时间内掉血的百分比
	private byte remTime;	//计算掉血的时间【harmHPPer的时间参数】
	private boolean removeCrisis; //被杀害后是否能从地图上消失 
	private byte backDis; //被命中后的的击退距离 
	private boolean canDFS; //防堵塞
	
	private boolean beAtkState; //受击状态（进入该状态将提升该敌人视觉感知范围）

	/**
	 * Reference time for aiSpace waits: the ranged attack interval and the idle wander delay both
	 * count from it.
	 */
	private long startThinkTime; //思考时间
	
	/**
	 * Non-null only while a puncture animation is shown at the target; it also widens the size
	 * getMaxSize reports.
	 */
	private SpecialAiPaintContent specialAiPaintContent; //特殊ai的需要画的内容
	
	/** 死亡后到被移除前的停留时间 */
	private final static short DiedStopTime = 2000;
	/** 死亡开始时间 */
	private long startDiedTime;
	/** 掉血开始时间 */
	private long startHarmTime;
	/** 已减掉多少血 */
	private int alreadHarmHp;

	/**
	 * Step counter for the running special move, starting at 0; each branch puts it back to 0 when
	 * the move ends.
	 */
	private byte specialAiStep;
	
	/**
	 * When true, enemyAi skips commonAi and only advances specialAi, so normal chasing and
	 * attacking pause for the whole move.
	 */
	private boolean runSpecialAi;

	/**
	 * Rectangle as x, y, w, h; commonAi walks toward its centre when no target is found.
	 */
	private short[] targetRect; //目标追击的坐标
	
	//锁定角度
	private int changeAngle;
	/**
	 * Angle in degrees that every ammo fired by checkRangeAtk and the officer volley uses; it is
	 * set once at the start of each attack.
	 */
	private int rangeAtkAngle;
	
	//特殊ai专用变量 *****************************************************************************
	private final byte hunterAiNum = 1;
	private final byte officerAiNum = 2;
	private final byte kdf1AiNum = 3;
	private final byte kdf2AiNum = 4;
	private final byte kdf3AiNum = 5;
	
	//主要用于hunter
	private byte hunterEnergy; //特殊ai蓄力
	private int disToAim; //与目标的距离
	/**
	 * Per-tick x/y step from getSpeedFromAngle, converted with MyMath.toInt before moving; set
	 * when the leap starts and cleared when it ends.
	 */
	private long[] hunterFlySpeed; //硬直迁跃的速度
	
	//主要用于军官
	private long officerStartWailMineTime; //放雷前的等待开始时间
	private boolean officerAllowMine; //放雷许可
	
	//主要用于kdf1
	private byte kdf1SprintEnergy;
	private byte kdf1SpecialAiType;
	private byte kdf1SprintWaitFrame;
	private Animate kdf1PunctureAni;

	//主要用于kdf2
	private byte kdf2SprintEnergy;
	private byte kdf2SpecialAiType;
	private byte kdf2SprintWaitFrame;
	private long kdf2FireStartWaitTime; //开火等待时间
	private long kdf2FiredRestStartWaitTime; //开火后休息等待时间
	
	//主要用于kdf3
	private Animate kdf3PunctureAni;
	private byte kdf3SpecialAiType;
	private long kdf3PunctureStartWaitTime; //贯扎等待时间
	private long kdf3FireStartWaitTime; //飞弹开火等待时间
	private long kdf3FiredRestStartWaitTime; //开火后休息等待时间
	
	//防止卡地形***********************************************************************************
	private long dfsStartWaitTime; //防卡住，重新计算路径间隔
	private short dfsStep; //防卡住，当前移动到路径的第几个点
	private short[][] dfsResult; //防卡住，路径点信息
	
	/**
	 * The variant picks one random costume entry for this enemy type; a positive entry loads the
	 * animation with that costume swap applied. All stats come from the row found by matching num
	 * in Enemy_Num.
	 */
	public Enemy(int num, int x, int y, int dir, int slot) {
		short index = GameData.getIndexByShort(GameData.Enemy_Num, num);
		id = Data.getMaxID();
		number = (short)num;
		
		byte variant = (byte)MyTools.getRandInt(0, GameData.Enemy_ChangNum[index].length-1);
		name = GameData.Enemy_Name[index];
		maxHp = GameData.Enemy_Hp[index];
		viewScope = GameData.Enemy_View[index];
		hearingScope = GameData.Enemy_Hearing[index];
		// The range in which a hit enemy can still spot its attacker is twice its sight range.
		beAtkScope = (short)(viewScope*2);
		atk = GameData.Enemy_Atk[index];
		def = GameData.Enemy_Def[index];
		atkType = GameData.Enemy_AtkType[index];
		aiSpace = GameData.Enemy_aiSpace[index];
		
		// Rigidity is capped at 10 because beAtk knocks back by (10 - rigidity) tenths of backDis;
		// a cap of 10 stops it from going negative.
		rigidity = (GameData.Enemy_Rigidity[index]>10? 10:GameData.Enemy_Rigidity[index]);
		specialAiNum = GameData.Enemy_SpecialAiNum[index];
		harmHPPer = GameData.Enemy_HarmHPPer[index];
		remTime = GameData.Enemy_RemTime[index];
		removeCrisis = (GameData.Enmey_RemoveCrisis[index] == 1);
		backDis = GameData.Enemy_BeatBackDis[index];
		canDFS = (GameData.Enemy_CanDFS[index] == 1);
		
		// Story mode scales hp and attack by difficulty percentages, e.g. hp 500 at 120% gives
		// 600. Exist mode raises only hp, by the extra percent from UploadData, e.g. 30 gives
		// 500*130/100 = 650.
		if(Data.checkCurModel(Data.MODELTYPE_STORY)){
			short diff_index = GameData.getIndexByByte(GameData.Diff_Num, Data.storyDifficuityNumber);
			maxHp = maxHp*GameData.Diff_HPPer[diff_index]/100;
			atk = (short)(atk*GameData.Diff_AtkPer[diff_index]/100);
		}else if(Data.checkCurModel(Data.MODELTYPE_EXIST)){
			maxHp = maxHp*(UploadData.getExistAddHpPercent()+100)/100;
		}
		
		hp = maxHp;
		
		Animate ani = new Animate();
		if(GameData.Enemy_ChangNum[index][variant] > 0){//若需要换装则加载而后换装
			short changeIndex = GameData.getIndexByByte(GameData.Change_Num, GameData.Enemy_ChangNum[index][variant]);
			ani.readFile("/enemy/"+GameData.Enemy_Av[index], "pics", GameData.Change_BeChange[changeIndex], GameData.Change_ToChange[changeIndex], slot);
		}else{//不需要换装，则直接加载
			ani = MyTools.loadAni(null, "/enemy/"+GameData.Enemy_Av[index], slot, true);
		}
		initSprite(ST_ENEMY, ani, GameData.Enemy_Speed[index], x, y, STATE_STAND, dir);
		// Every enemy targets the player from creation on.
		aimSprite = Data.player;
	}

	@Override
	public void run() {
		bodyData();
		enemyAi();
	}

	@Override
	public void paint(Graphics g) {
		paintBody(g);
		drawDebug(g);
		
		// Special-move content is painted after the body, so the puncture animation appears on top
		// of the enemy.
		paintSpecialAiContent(g);
	}

	private void drawDebug(Graphics g){
		if(Config.debug){
			g.setColor(0xffffff);
			g.drawString("血量："+hp, xPosition, getSpriteStandTop(), Graphics.HCENTER|Graphics.BOTTOM);
		}
	}
	
	@Override
	public void setAct(int act) {
		if(ani != null){
			int actId = 0;
			if(act<=Died){
				if(currentDirect > 3){
					currentDirect -= 4;
				}
				actId = act*4+currentDirect;
			}else{
				actId += 20;
				actId = (act-5)*8+currentDirect+20;
			}
			
			if(ani.getFrameLength(actId) <= 0){
				currentDirect -= 4;
				actId -= 4;
			}
			if(ani.getActID() != actId){
				ani.setAct(actId);
				ani.setFrame(0);
			}
		}
	}

	@Override
	public byte getAct(int actId) {
		int act;
		if(actId/4 <= 5){
			act = actId/4;
		}else{
			actId -= 20;
			act = (actId)/8 + 5;
		}
		return (byte)act;
	}
	
	@Override
	public void setState(byte sta) {
		// A sprite with no hp left can only be put into STATE_DIED; any other state change is
		// ignored, so a killed enemy cannot be revived into standing by late AI calls.
		if(hp > 0 || sta == STATE_DIED){
			actState = sta;
			//actState为精灵状态值，setAct的参数为本类的动作编号
			if(actState == STATE_STAND){
				setAct(Stand);
			}else if(actState == STATE_WALK){
				setAct(Walk);
			}else if(actState == STATE_FAKE_DIED){
				setAct(FakeDied);
			}else if(actState == STATE_ARMS_STAND){
				setAct(Attack_Stand);
			}else if(actState == STATE_ARMS_ATK){
				setAct(Attack_Atk);
			}else if(actState == STATE_BEATK){
				setAct(Beatk);
			}else if(actState == STATE_DIED){
				setAct(Died);
			}else if(actState == STATE_OTHER){
				ani.setAct(otherActId); ani.setFrame(0);
			}
			updNextFrameResult(actState);
		}
	}
	/**
	 * 根据动作id获取对应动作状态。
	 * @param actId
	 * @return 动作状态id
	 */
	@Override
	public byte getStateByActId(int actId){
		byte actType = getAct(actId);
		byte result;
		if(actType == Walk){
			result = STATE_WALK;
		}else if(actType == FakeDied){
			result = STATE_FAKE_DIED;
		}else if(actType == Stand){
			result = STATE_STAND;
		}else if(actType == Beatk){
			result = STATE_BEATK;
		}else if(actType == Died){
			result = STATE_DIED;
		}else if(actType == Attack_Stand){
			result = STATE_ARMS_STAND;
		}else if(actType == Attack_Atk){
			result = STATE_ARMS_ATK;
		}else{
			result = STATE_OTHER;
			otherActId = (short)actId;
		}
		return result;
	}
	/**
	 * 根据动作id获取对应动作方向。
	 * @param actId
	 * @return 方向
	 */
	@Override
	public byte getDirByActId(int actId){
		int dir = currentDirect;
		if(getStateByActId(actId) != STATE_OTHER){
			if(actId/4 <= Died){
				dir = actId%4;
			}else{
				// Subtracting 12 instead of 20 gives the same remainder mod 8, e.g. id 33 gives
				// 21%8 = 5, the facing used to build it. STATE_OTHER ids keep the current
				// direction.
				dir = (actId-12)%8;
			}
		}
		return (byte)dir;
	}
	
	@Override
	public short[] getMaxSize() {
		// While special content is shown, the reported box runs from minus the ground width/height
		// with twice that size, so it spans -W to +W on each axis instead of the body's own size.
		return (specialAiPaintContent) != null ? new short[]{(short)-SceneCanvas.self.game.scene.groundWidth, (short)-SceneCanvas.self.game.scene.groundHeight, (short)(SceneCanvas.self.game.scene.groundWidth*2), (short)(SceneCanvas.self.game.scene.groundHeight*2)} : super.getMaxSize();
	}
	
	private void enemyAi(){
		// Enemies only act while both the event and the game-state checks allow it; otherwise they
		// are forced to stand. checkThreadStep further limits how often a decision tick happens.
		if(!Debug.Cheat_CloseEnemyAi){
			if(actState != STATE_DIED){
				if(Game.checkActionByEvent() && Game.checkActionByGameState()){//在允许怪物行动的状态下
					if(checkThreadStep()){
						if(!runSpecialAi){
							commonAi();
							specialAiFlipFlop();
						}else{
							specialAi();
						}
					}
				}else{
					setState(STATE_STAND);
				}
			}else{
				diedAi();
			}
		}
	}
	
	private void specialAiFlipFlop(){
		if(specialAiNum == hunterAiNum){
			// The hunter charges only while the player stays 90-110 away, gaining one point per
			// tick; at 100 it stores a leap speed of (distance-10)/6. For example, at distance 100
			// that is 15 per move step.
			if(disToAim >= 90 && disToAim <= 110){
				if(hunterEnergy >= 100){
					disToAim = Tools.getDistance(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition);
					changeAngle = getAngleToAim();
					hunterFlySpeed = MyTools.getSpeedFromAngle(changeAngle, (disToAim-10)/6);
					runSpecialAi = true;
					hunterEnergy = 0;
				}else{
					hunterEnergy++;
				}
			}
		}else if(specialAiNum == officerAiNum){
			// The officer first waits 5000 ms with mines off. After that, the volley fires on the
			// first tick the player is within 160; the wait then starts again.
			if(!officerAllowMine){
				if(officerStartWailMineTime <= 0){
					officerStartWailMineTime = System.currentTimeMillis();
				}
				if(System.currentTimeMillis()-officerStartWailMineTime >= 5000){//5000毫秒后开始放雷
					officerAllowMine = true;
					officerStartWailMineTime = 0;
				}
			}else{
				if(disToAim <= 160){
					runSpecialAi = true;
					officerAllowMine = false;
				}
			}
		}else if(specialAiNum == kdf1AiNum){//kdf Type 1
			// kdf1 charges a sprint while the player is 100-200 away. Beyond 200 it starts the
			// puncture move at once, even with energy partly charged; the energy is kept.
			if(disToAim >= 100 && disToAim <= 200){
				if(kdf1SprintEnergy >= 100){
					kdf1SpecialAiType = 1;
					runSpecialAi = true;
					kdf1SprintEnergy = 0;
				}else{
					kdf1SprintEnergy++;
				}
			}
			if(!runSpecialAi){
				if(disToAim > 200){
					kdf1PunctureAni = MyTools.loadAni(kdf1PunctureAni, "/enemy/kdf_puncture.av", MyTools.Pool_Scene, true);
					kdf1PunctureAni.setAct(0);
					kdf1PunctureAni.setFrame(0);
					kdf1SpecialAiType = 2;
					runSpecialAi = true;
				}
			}
		}else if(specialAiNum == kdf2AiNum){//kdf Type 2
			// The fire timer starts on the first tick and fires every 15000 ms after that. A
			// sprint can only start on ticks when firing did not.
			if(kdf2FireStartWaitTime == 0){
				kdf2FireStartWaitTime = System.currentTimeMillis();
			}else{
				if((System.currentTimeMillis()-kdf2FireStartWaitTime) >= 15000){
					kdf2SpecialAiType = 2;
					runSpecialAi = true;
					kdf2FireStartWaitTime = 0;
				}
			}
			if(!runSpecialAi){
				if(disToAim >= 100 && disToAim <= 200){
					if(kdf2SprintEnergy >= 100){
						kdf2SpecialAiType = 1;
						runSpecialAi = true;
						kdf2SprintEnergy = 0;
					}else{
						kdf2SprintEnergy++;
					}
				}
			}
		}else if(specialAiNum == kdf3AiNum){//kdf Type 3
			// The missile timer has priority over the puncture timer; the puncture repeats every
			// aiSpace ms while no missile is due.
			if(kdf3FireStartWaitTime == 0){
				kdf3FireStartWaitTime = System.currentTimeMillis();
			}else{
				if((System.currentTimeMillis()-kdf3FireStartWaitTime) >= 15000){
					kdf3SpecialAiType = 2;
					runSpecialAi = true;
					kdf3FireStartWaitTime = 0;
				}
			}
			if(!runSpecialAi){
				if(kdf3PunctureStartWaitTime == 0){
					kdf3PunctureStartWaitTime = System.currentTimeMillis();
				}else{
					if((System.currentTimeMillis()-kdf3PunctureStartWaitTime) >= aiSpace){
						kdf3SpecialAiType = 1;
						kdf3PunctureAni = MyTools.loadAni(kdf3PunctureAni, "/enemy/kdf_puncture.av", MyTools.Pool_Scene, true);
						kdf3PunctureAni.setAct(0);
						kdf3PunctureAni.setFrame(0);
						runSpecialAi = true;
						kdf3PunctureStartWaitTime = 0;
					}
				}
			}
		}
		//一般情况下 无论判断了什么重启ai 都需要重新计算路径
		if(runSpecialAi){
			if(canDFS){
				dfsStep = 0;
				dfsResult = null;
				dfsStartWaitTime = 0;
			}
		}
	}
	
	private void specialAi(){
		if(specialAiNum == hunterAiNum){//hunter
			// The hunter turns to the player, plays wind-up action 36+direction, then moves by
			// hunterFlySpeed on each tick whose frame is 8-12. It checks melee hits with atk+10 on
			// every tick of that action. Step 2 waits until the sprite is back in STATE_STAND.
			if(specialAiStep == 0){
				changeAngle = getAngleToAim();
				changeDirect(MyTools.getDirFromTable(changeAngle, true));
				setPlayAct(currentDirect+36, 1, currentDirect, false);
				specialAiStep++;
			}else if(specialAiStep == 1){
				if(ani.getFrame() >= 8 && ani.getFrame() <= 12){
					movePosAutoToBlock(this, MyMath.toInt(hunterFlySpeed[0]), MyMath.toInt(hunterFlySpeed[1]));
				}
				checkMeleeAtk(atk+10,backDis);
				if(ani.getFrame() >= ani.getFrameLength()-1){
					specialAiStep++;
				}
			}else if(specialAiStep == 2){
				if(actState == STATE_STAND){
					specialAiStep = 0;
					hunterFlySpeed = null;
					runSpecialAi = false;
				}
			}
		}else if(specialAiNum == officerAiNum){// 军官 Type 1
			if(specialAiStep == 0){
				changeAngle = getAngleToAim();
				changeDirect(MyTools.getDirFromTable(changeAngle, true));
				setPlayAct(currentDirect+36, 1, currentDirect, false);
				// The angle is aimed using the attack boxes of every frame of the action just set,
				// so it is fixed for the whole volley.
				rangeAtkAngle = countRangeAtkAngle(getAtkBlock(ani.getActID()));
				specialAiStep++;
			}else if(specialAiStep == 1){
				short[] atkBlock = getBlock(Block_Atk);
				if(atkBlock != null){
					// On every tick whose frame has an attack box, five shots fire in a fan at the
					// base angle, ±25 and ±45 degrees, each with ammo type 52 and range 160.
					short[] firePos = Ammo.getFirePos(currentDirect, atkBlock);
					Ammo.addAmmoToArr(52, atk, ST_ENEMY, backDis, 160, firePos[0], firePos[1], rangeAtkAngle, this, aimSprite);
					Ammo.addAmmoToArr(52, atk, ST_ENEMY, backDis, 160, firePos[0], firePos[1], rangeAtkAngle-45, this, aimSprite);
					Ammo.addAmmoToArr(52, atk, ST_ENEMY, backDis, 160, firePos[0], firePos[1], rangeAtkAngle+45, this, aimSprite);
					Ammo.addAmmoToArr(52, atk, ST_ENEMY, backDis, 160, firePos[0], firePos[1], rangeAtkAngle-25, this, aimSprite);
					Ammo.addAmmoToArr(52, atk, ST_ENEMY, backDis, 160, firePos[0], firePos[1], rangeAtkAngle+25, this, aimSprite);
				}
				if(ani.getFrame() >= ani.getFrameLength()-1){
					specialAiStep++;
				}
			}else if(specialAiStep == 2){
				if(actState == STATE_STAND){
					specialAiStep = 0;
					runSpecialAi = false;
				}
			}
		}else if(specialAiNum == kdf1AiNum){//KDF1
			if(kdf1SpecialAiType == 1){
				if(specialAiStep == 0){
					changeAngle = getAngleToAim();
					changeDirect(MyTools.getDirFromTable(changeAngle, true));
					setPlayAct(currentDirect+36, 1, currentDirect, false);
					specialAiStep++;
				}else if(specialAiStep == 1){
					// Teleport strike: when the wind-up ends it jumps to 10 short of the player,
					// stays hidden for three ticks, then reappears with action 8+direction and
					// checks melee with atk+10.
					if(ani.getFrame() >= ani.getFrameLength()-1){
						disToAim = Tools.getDistance(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition);
						changeAngle = getAngleToAim();
						long[] moveDis = MyTools.getSpeedFromAngle(changeAngle, disToAim-10);
						movePosAutoToBlock(this, MyMath.toInt(moveDis[0]), MyMath.toInt(moveDis[1]));
						ani.visible = false;
						specialAiStep++;
					}
				}else if(specialAiStep == 2){
					kdf1SprintWaitFrame++;
					if(kdf1SprintWaitFrame >= 3){
						kdf1SprintWaitFrame = 0;
						specialAiStep++;
					}
				}else if(specialAiStep == 3){
					ani.visible = true;
					setPlayAct(currentDirect+8, 1, currentDirect, false);
					specialAiStep++;
				}else if(specialAiStep == 4){
					checkMeleeAtk(atk+10,backDis);
					if(ani.getFrame() >= ani.getFrameLength()-1){
						specialAiStep++;
					}
				}else if(specialAiStep == 5){
					if(actState == STATE_STAND){
						kdf1SpecialAiType = 0;
						specialAiStep = 0;
						runSpecialAi = false;
					}
				}
			}else if(kdf1SpecialAiType == 2){
				if(specialAiStep == 0){
					// Puncture: after action 40 ends, the animation is put at the player's
					// position at that moment. It then hurts through its own box 3, advancing one
					// frame per tick until its last frame, when action 42 plays.
					setPlayAct(40, 1, 41, false);
					specialAiStep++;
				}else if(specialAiStep == 1){
					if(ani.getFrame() >= ani.getFrameLength()-1){
						kdf1PunctureAni.setPosition(aimSprite.xPosition, aimSprite.yPosition);
						specialAiPaintContent = new SpecialAiPaintContent(){

							@Override
							public void paint(Graphics g) {
								kdf1PunctureAni.paint(g);
							}
							
						};
						specialAiStep++;
					}
				}else if(specialAiStep == 2){
					checkMeleeAtk(kdf1PunctureAni.getBlock(3),atk, backDis);
					kdf1PunctureAni.nextFrame(false);
					if(kdf1PunctureAni.getFrame() >= kdf1PunctureAni.getFrameLength()-1){
						specialAiPaintContent = null;
						setPlayAct(42, 1, currentDirect, false);
						specialAiStep++;
					}
				}else if(specialAiStep == 3){
					if(actState == STATE_STAND){
						kdf1SpecialAiType = 0;
						specialAiStep = 0;
						runSpecialAi = false;
					}
				}
			}
		}else if(specialAiNum == kdf2AiNum){
			// Same teleport strike as kdf1. While it runs, SpecialAiCheckInvincible makes kdf2
			// ignore damage.
			if(kdf2SpecialAiType == 1){
				if(specialAiStep == 0){
					changeAngle = getAngleToAim();
					changeDirect(MyTools.getDirFromTable(changeAngle, true));
					setPlayAct(currentDirect+36, 1, currentDirect, false);
					specialAiStep++;
				}else if(specialAiStep == 1){
					if(ani.getFrame() >= ani.getFrameLength()-1){
						disToAim = Tools.getDistance(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition);
						changeAngle = getAngleToAim();
						long[] moveDis = MyTools.getSpeedFromAngle(changeAngle, disToAim-10);
						movePosAutoToBlock(this, MyMath.toInt(moveDis[0]), MyMath.toInt(moveDis[1]));
						ani.visible = false;
						specialAiStep++;
					}
				}else if(specialAiStep == 2){
					kdf2SprintWaitFrame++;
					if(kdf2SprintWaitFrame >= 3){
						kdf2SprintWaitFrame = 0;
						specialAiStep++;
					}
				}else if(specialAiStep == 3){
					ani.visible = true;
					setPlayAct(currentDirect+8, 1, currentDirect, false);
					specialAiStep++;
				}else if(specialAiStep == 4){
					checkMeleeAtk(atk+10,backDis);
					if(ani.getFrame() >= ani.getFrameLength()-1){
						specialAiStep++;
					}
				}else if(specialAiStep == 5){
					if(actState == STATE_STAND){
						kdf2SpecialAiType = 0;
						specialAiStep = 0;
						runSpecialAi = false;
					}
				}
			}else if(kdf2SpecialAiType == 2){
				if(specialAiStep == 0){
					changeAngle = getAngleToAim();
					// Fire action is the table direction plus 40. Each tick with an attack box
					// fires ammo 51 with range 300, then it rests 3000 ms before forcing
					// STATE_STAND.
					setPlayAct(MyTools.getDirFromTable(changeAngle, false)+40, 1, MyTools.getDirFromTable(changeAngle, false)+50, false);
					rangeAtkAngle = countRangeAtkAngle(getAtkBlock(ani.getActID()));
					specialAiStep++;
				}else if(specialAiStep == 1){
					checkRangeAtk(51, 300);
					if(ani.getFrame() >= ani.getFrameLength()-1){
						kdf2FiredRestStartWaitTime = System.currentTimeMillis();
						specialAiStep++;
					}
				}else if(specialAiStep == 2){
					if((System.currentTimeMillis()-kdf2FiredRestStartWaitTime) >= 3000){
						setState(STATE_STAND);
						kdf2FiredRestStartWaitTime = 0;
						kdf2SpecialAiType = 0;
						specialAiStep = 0;
						runSpecialAi = false;
					}
				}
			}
		}else if(specialAiNum == kdf3AiNum){
			if(kdf3SpecialAiType == 1){//释放扎针
				if(specialAiStep == 0){
					// The puncture is placed at once at the player's current position, without
					// waiting for the cast action to end.
					setPlayAct(currentDirect+24, 1, currentDirect, false);
					kdf3PunctureAni.setPosition(aimSprite.xPosition, aimSprite.yPosition);
					specialAiPaintContent = new SpecialAiPaintContent(){

						@Override
						public void paint(Graphics g) {
							kdf3PunctureAni.paint(g);
						}
						
					};
					specialAiStep++;
				}else if(specialAiStep == 1){
					checkMeleeAtk(kdf3PunctureAni.getBlock(3),atk, backDis);
					kdf3PunctureAni.nextFrame(false);
					if(kdf3PunctureAni.getFrame() >= kdf3PunctureAni.getFrameLength()-1){
						specialAiPaintContent = null;
						specialAiStep++;
					}
				}else if(specialAiStep == 2){
					if(actState == STATE_STAND){
						kdf3SpecialAiType = 0;
						specialAiStep = 0;
						runSpecialAi = false;
					}
				}
			}else if(kdf3SpecialAiType == 2){//释放飞弹
				if(specialAiStep == 0){
					changeAngle = getAngleToAim();
					setPlayAct(MyTools.getDirFromTable(changeAngle, false), 1, MyTools.getDirFromTable(changeAngle, false), false);
					// The missile angle is fixed at 90 degrees instead of aimed at the player.
					rangeAtkAngle = 90;
					specialAiStep++;
				}else if(specialAiStep == 1){
					checkRangeAtk(51, 300);
					if(ani.getFrame() >= ani.getFrameLength()-1){
						kdf3FiredRestStartWaitTime = System.currentTimeMillis();
						specialAiStep++;
					}
				}else if(specialAiStep == 2){
					if((System.currentTimeMillis()-kdf3FiredRestStartWaitTime) >= 3000){
						setState(STATE_STAND);
						kdf3FiredRestStartWaitTime = 0;
						kdf3SpecialAiType = 0;
						specialAiStep = 0;
						runSpecialAi = false;
					}
				}
			}
		}
	}
	
	private boolean SpecialAiCheckInvincible(){
		// kdf2 is invincible whenever it is not firing, both idle (type 0) and during its sprint
		// (type 1), so it can only be damaged during its fire-and-rest move. Every other type is
		// never invincible here.
		boolean result = false;
		if(specialAiNum == kdf2AiNum){
			if(kdf2SpecialAiType != 2){
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}
	
	private void paintSpecialAiContent(Graphics g){
		if(specialAiPaintContent != null){
			specialAiPaintContent.paint(g);
		}
	}
	
	private void diedAi(){
		// A dead body stays on the map unless removeCrisis is set or the mode is Exist. When
		// removal applies, it waits for the last death frame and then 2000 ms from startDiedTime.
		if(ani != null){
			if(removeCrisis || Data.checkCurModel(Data.MODELTYPE_EXIST)){
				if(ani.getFrame() >= ani.getFrameLength()-1){
					if(System.currentTimeMillis() - startDiedTime >= DiedStopTime){
						removeEnemyFromArr(this);
					}
				}
			}
		}
	}
	
	private void commonAi(){
		// No new decision is made mid-attack, while faking death or in a custom action; those
		// states are finished by the checks after this block.
		if(actState != STATE_ARMS_ATK && actState != STATE_FAKE_DIED && actState != STATE_OTHER){
			if(findAim()){//找到目标
				if(checkAllowAtkStand()){ //如果当前处于能攻击的范围，则停下来攻击
					if(checkActionBySpriteState()){//该精灵动作允许攻击或者被击
						boolean allowAtk = false;
						// Type 0 attacks only when the current animation reaches its last frame,
						// so attacks never cut a running action. Types -1 and -2 attack at once.
						// Any other type is ranged and waits aiSpace ms since the last attack.
						if(atkType == 0){ //若在接触目标的情况下，只要能构成攻击的情况即攻击
							if(ani.getFrame() >= ani.getFrameLength()-1){
								allowAtk = true;
							}
						}else if(atkType == -1){
							allowAtk = true;
						}else if(atkType == -2){
							allowAtk = true;
						}else{ //远程攻击
							changeAngle = getAngleToAim();
							changeDirect(MyTools.getDirByAngle(changeAngle));
							if((System.currentTimeMillis() - startThinkTime) >= aiSpace){
								rangeAtkAngle = countRangeAtkAngle(getAtkBlock(currentDirect+28));
								allowAtk = true;
							}
						}
						if(allowAtk){
							setState(STATE_ARMS_ATK);
						}
					}
				}else{//向目标处移动
					if(canDFS){
						// The path is searched from this position to the player on a 16 grid,
						// using this sprite's move box against all barrier boxes in the scene
						// area.
						if((System.currentTimeMillis()-dfsStartWaitTime) >= aiSpace){
							dfsStep = 0;
							dfsResult = DFS.exe(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition, 16, ani.getBlock(ani.getActID(), 0, Block_Move, 0, 0), SceneCanvas.self.game.scene.getAllBarrierBlock(), SceneCanvas.self.game.scene.getSceneArea(), true, 100);
							dfsStartWaitTime = System.currentTimeMillis();
						}
					}
					if(dfsResult != null){
						changeAngle = getAngleToAim(new short[]{xPosition, yPosition, 1, 1}, new short[]{dfsResult[dfsStep][0], dfsResult[dfsStep][1], 1, 1});
						short[] moveBlock = ani.getBlock(ani.getActID(), 0, Block_Move, 0, 0);
						// The move is clamped per axis to what is left to the waypoint, so it
						// cannot overshoot. For example, speed (3,-4) with (2,-10) left moves
						// (2,-4). The next waypoint is taken only on exact arrival, and if the
						// waypoint's box is blocked nothing moves this tick.
						if(checkSceneBlock(this, null, new short[]{(short)(dfsResult[dfsStep][0]+moveBlock[0]), (short)(dfsResult[dfsStep][1]+moveBlock[1]), moveBlock[2], moveBlock[3]}) == false){
							int move_w, move_h;
							long[] angleSpeed = MyTools.getSpeedFromAngle(changeAngle, speed);
							int spe_w = MyMath.toInt(angleSpeed[0]);
							int spe_h = MyMath.toInt(angleSpeed[1]);
							int dfs_w = dfsResult[dfsStep][0]-xPosition;
							int dfs_h = dfsResult[dfsStep][1]-yPosition;
							if(Math.abs(spe_w) < Math.abs(dfs_w)){
								move_w = spe_w;
							}else{
								move_w = dfs_w;
							}
							if(Math.abs(spe_h) < Math.abs(dfs_h)){
								move_h = spe_h;
							}else{
								move_h = dfs_h;
							}
							move(MyTools.getDirFromTable(changeAngle, false), move_w, move_h, false);
							if(xPosition == dfsResult[dfsStep][0] && yPosition == dfsResult[dfsStep][1]){
								dfsStep++;
							}
							if(dfsStep > dfsResult.length-1){
								dfsResult = null;
							}
						}
					}else{
						// With no path, or when DFS is off, it walks straight at the player.
						changeAngle = getAngleToAim(null, null);
						move(changeAngle);							
					}
				}
			}else if(targetRect != null){//按照新的位置移动
				changeAngle = Tools.getAngleByLine(xPosition, yPosition, targetRect[0]+targetRect[2]/2, targetRect[1]+targetRect[3]/2);
				move(changeAngle);
			}else{
				if(actState == STATE_STAND){
					boolean allowWalk = false;
					// Idle wandering: with aiSpace 0 or less it waits for the stand animation to
					// end; otherwise it waits aiSpace*4 ms. For example, 500 gives 2000 ms. It
					// then walks in a random direction until the walk animation ends.
					if(aiSpace <= 0){
						if(ani.getFrame() >= ani.getFrameLength()-1){
							allowWalk = true;
						}
					}else{
						if((System.currentTimeMillis() - startThinkTime) >= aiSpace*4){
							allowWalk = true;
						}
					}
					if(allowWalk){
						changeDirect(MyTools.getRandInt(0, 3));
						setState(STATE_WALK);
					}
				}else if(actState == STATE_WALK){
					if(ani.getFrame() >= ani.getFrameLength()-1){
						setState(STATE_STAND);
						resetAIThinkTime();
					}else{
						move(currentDirect);
					}
				}else{//只要不是站立、行走两种状态，都站立
					setState(STATE_STAND);
				}
			}
		}
		// A ranged enemy's aiSpace wait counts from the last frame of each attack, because the
		// think time is reset on that frame.
		if(actState == STATE_ARMS_ATK){
			checkAtk();
			if(ani.getFrame() >= ani.getFrameLength()-1){
				resetAIThinkTime();
			}
		}else if(actState == STATE_FAKE_DIED){
			if(ani.getFrame() >= ani.getFrameLength()-1){
				setState(STATE_STAND);
			}
		}
	}
	
	private void resetAIThinkTime(){
		startThinkTime = System.currentTimeMillis();
	}
	
	private boolean findAim(){
		boolean findPlayer = false;//目标已死亡时不寻找
		// Only a living target of layer type 1 can be found; otherwise disToAim is not updated
		// this tick.
		if(aimSprite.layerType == 1 && ((MySprite)aimSprite).actState != STATE_DIED){
			disToAim = Tools.getDistance(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition);
			// Hearing works in any direction, sight only inside the facing quarter. After a hit,
			// the range grows to beAtkScope; once the player is outside every range, that grown
			// range ends until the next hit.
			if(disToAim <= hearingScope){ //如果当前进入听觉范围
				findPlayer = true;
			}else {
				if(disToAim <= viewScope && checkAngle(aimSprite)){ //如果当前进入视觉范围
					findPlayer = true;
				}else{
					if(beAtkState && (disToAim < beAtkScope)){ //如果曾经被攻击过，则在更大的范围内都能发现攻击者
						findPlayer = true;
					}else{
						beAtkState = false;
					}
				}
			}
		}
		return findPlayer;
	}
	
	/**
	 * 检查视觉范围
	 * @param aim
	 * @return true or false
	 */
	private boolean checkAngle(MyLayer aim){
		int angle = Tools.getAngleByLine(xPosition, yPosition, aim.xPosition, aim.yPosition);
		boolean result = false;
		if(currentDirect == 0) {
			if(angle >= 45 && angle < 135) {
				result = true;
			}
		} else if(currentDirect == 1) {
			if(angle >= 225 && angle < 315) {
				result = true;
			}
		} else if(currentDirect == 2) {
			if(angle >= 135 && angle < 225) {
				result = true;
			}
		} else if(currentDirect == 3) {
			if(angle < 45 || (angle >= 315 && angle < 359) || angle == 0) {
				result = true;
			}
		} 
		return result;
	}
	
	/**
	 * The test uses the attack boxes of the Attack_Atk action facing the player. Types 0 and -1
	 * need them to overlap the player's hit box, and type -2 the player's move box. Ranged types
	 * only need the distance within the EnRange range. A true result also turns the enemy to face
	 * the player.
	 */
	private boolean checkAllowAtkStand(){
		boolean result = false;
		int checkDir = MyTools.getDirFromTable(getAngleToAim(null, null), false);
		short[] block = getAtkBlock(checkDir+28);
		if(block != null){
			if(atkType == 0){ //若在接触目标的情况下，只要能构成攻击的情况即攻击
				if(MyTools.checkBlocks(block, aimSprite.getBlock(Block_Beatk))){
					result = true;
				}
			}else if(atkType == -1){
				if(MyTools.checkBlocks(block, aimSprite.getBlock(Block_Beatk))){
					result = true;
				}
			}else if(atkType == -2){
				if(MyTools.checkBlocks(block, aimSprite.getBlock(Block_Move))){
					result = true;
				}
			}else{ //远程攻击，只要目标在攻击范围内即会进入攻击状态
				short typeIndex = GameData.getIndexByByte(GameData.EnRange_Num, atkType);
				if(disToAim <= GameData.EnRange_Range[typeIndex]){
					result = true;
				}
			}
		}
		if(result){//如果需要攻击
			changeDirect(checkDir);//立刻变成朝玩家方向
		}
		return result;
	}
	
	/**
	 * 计算远程攻击角度
	 * @param atkBlock
	 */
	private int countRangeAtkAngle(short[] atkBlock){
		int angle = 0;
		if(atkBlock != null){
			short[] firePos = Ammo.getFirePos(currentDirect, atkBlock);
			int aimX = aimSprite.xPosition;
			// The default aim point is half the target's current height above its position; the
			// centre of the hit box is used instead when the target has one.
			int aimY = aimSprite.yPosition-aimSprite.ani.getCurrentSize()[3]/2;
			short[] beatkBlock = aimSprite.getBlock(Block_Beatk);
			if(beatkBlock != null){
				aimX = beatkBlock[0]+beatkBlock[2]/2;
				aimY = beatkBlock[1]+beatkBlock[3]/2;
			}
			angle = Tools.getAngleByLine(firePos[0], firePos[1], aimX, aimY);
		}else{
			System.out.println("Enemy 计算远程攻击角度失败，攻击框为空");
		}
		return angle;
	}
	
	/**
	 * All attack boxes of every frame of the action are joined into one flat array; null means the
	 * action has none.
	 */
	private short[] getAtkBlock(int atkActId){
		short[] atkBlock = null;
		for(int i=0;i<ani.getFrameLength(atkActId);i++){
			short[] block = getBlock(atkActId, i, Block_Atk);
			if(block != null){
				for(int k=0;k<block.length;k++){
					atkBlock = Tools.addToShortArr(atkBlock, block[k]);
				}
			}
		}
		return atkBlock;
	}
	
	private void checkAtk(){
		if(actState == STATE_ARMS_ATK){
			if(atkType == 0){
				checkMeleeAtk(atk,backDis);
			}else if(atkType == -1){
				checkMeleeAtk(atk,backDis);
				if(ani.getFrame() >= ani.getFrameLength()-1){
					arrangeDiedData();
				}
			}else if(atkType == -2){
				checkMeleeAtk(atk,backDis);
				if(ani.getFrame() >= ani.getFrameLength()-1){
					arrangeDiedData();
				}
			}else{
				short typeIndex = GameData.getIndexByByte(GameData.EnRange_Num, atkType);
				checkRangeAtk(GameData.EnRange_BulNum[typeIndex], GameData.EnRange_Range[typeIndex]);
			}
		}
	}
	
	/**
	 * Fires one shot on each tick whose current frame has an attack box, so the number of shots
	 * follows the animation.
	 */
	private void checkRangeAtk(int ammoNumber, int gunShot){
		short[] atkBlock = getBlock(Block_Atk);
		if(atkBlock != null){
			short[] firePos = Ammo.getFirePos(currentDirect, atkBlock);
			Ammo.addAmmoToArr(ammoNumber, atk, ST_ENEMY, backDis, gunShot, firePos[0], firePos[1], rangeAtkAngle, this, aimSprite);
		}
	}
	
	@Override
	public void beAtk(int atk, int atkX, int atkY, int backDis, int effectNum, short[] effectBlock) {
		// Hits on dead or hidden enemies, hits of zero or less, and hits while invincible are
		// ignored. Damage is attack minus defence, capped at the hp left.
		if(actState != STATE_DIED && visible == true && atk > 0){
			if(!SpecialAiCheckInvincible()){
				int loseHp = atk-def;
				if(Debug.Cheat_Kill){
					loseHp = hp;
				}
				if(loseHp > 0){
					loseHp = Game.protectScriptBattleHp(this, loseHp);
					if(loseHp > hp){
						loseHp = hp;
					}
					hp -= loseHp;
					int angle = getBackAngle(atkX, atkY);
					if(hp <= 0){//如果死亡则做死亡后的后台处理
						arrangeDiedData(); 
					}else{//如果未死亡则做减血、被击退、增加视觉范围处理
						boolean needBeAtkAct = true;
						// With harmHPPer set, damage adds up inside a window of remTime seconds,
						// and the hit reaction plays only when the total reaches that percent of
						// maxHp. For example, with maxHp 200 and 10%, a hit of 8 (4%) does not
						// stagger, but a following 15 brings the total to 23 (11%), which staggers
						// and resets the count.
						if(harmHPPer > 0){
							if(startHarmTime == 0){
								startHarmTime = System.currentTimeMillis();
							}else{
								if((System.currentTimeMillis() - startHarmTime) >= remTime*1000){
									startHarmTime = System.currentTimeMillis();
									alreadHarmHp = 0;
								}
							}
							alreadHarmHp += loseHp;
							if((alreadHarmHp*100/maxHp) >= harmHPPer){
								startHarmTime = 0;
								alreadHarmHp = 0;
							}else{
								needBeAtkAct = false;
							}
						}
						// With a knife equipped, a getRandInt(0, 100) roll below 50 also skips the
						// reaction.
						if(Data.player.getAtkWeaponType() == Weapon.Weapon_Knife){	
							if(MyTools.getRandInt(0, 100) < 50){
								needBeAtkAct = false;
							}
						}
						if(needBeAtkAct){
							checkRecoverToArmsStand();
							setState(STATE_BEATK);
							resetAIThinkTime();
							if(speed != 0){
								// Knockback shrinks as rigidity grows. For example, rigidity 4 and
								// backDis 20 give (10-4)*20/10 = 12; rigidity 10 gives none.
								backMove((10 - rigidity) * backDis / 10, angle);
							}
						}
						// Every surviving hit grows the attacker search range, even when no
						// reaction plays.
						beAtkState = true;
					}
					setEffectAni(effectNum, angle, effectBlock);
				}
			}
		}
	}
	
	private void arrangeDiedData(){
		// hp must be 0 before setState, which otherwise refuses STATE_DIED; startDiedTime starts
		// the removal delay checked by diedAi.
		hp = 0;//防止怪物血量为负数
		createGroundGoods();
		setState(STATE_DIED);
		// After this the sprite lives on the floor layer, which is why removeEnemyFromArr checks
		// both layers.
		Game.spriteLayer.moveGroundToFloorLayer(this);
		startDiedTime = System.currentTimeMillis();
		Task.updateTaskArrKillEnemy(number); //检查任务条件
		if(Data.checkCurModel(Data.MODELTYPE_EXIST)){
			UploadData.addExistKillData(number);
		}
	}
	
	private void createGroundGoods(){
		short goodsIndex = GameData.getIndexByShort(GameData.Enemy_Num, number);
		// Each drop entry is rolled on its own against its percent in Enemy_Odds. The entry is
		// cloned so the drop does not share the table's array.
		for(int i=0; GameData.Enemy_Item[goodsIndex]!=null && i<GameData.Enemy_Item[goodsIndex].length; i++){
			int rdm = MyTools.getRandInt(0, 100);
			if(rdm < GameData.Enemy_Odds[goodsIndex][i]){
				short[] itemInfo = MyTools.cloneShortArr(GameData.Enemy_Item[goodsIndex][i]);
				// For enemies with no special move, when the player holds a knife, entries whose
				// first value is 2 and whose item has type 3 are not dropped.
				if(specialAiNum == 0){//如果该敌人没有特殊AI
					if(Data.player.getAtkWeaponType() == Weapon.Weapon_Knife){
						if(itemInfo[0] == 2){
							short itemIndex = GameData.getIndexByShort(GameData.Item_Num, itemInfo[1]);
							if(GameData.Item_Type[itemIndex] == 3){
								continue;
							}
						}
					}
				}
				GG.addGGToGroundVector(itemInfo, xPosition, yPosition, true);
			}
		}
	}
	
	@Override
	public int checkTacticsBySprite(MyLayer layer, short[] block){
		int result = TACTICS_NONE;
		if(layer.layerType == 1){
			MySprite sprite = (MySprite)layer;
			// Only enemy number 22 blocks the player, when its given box overlaps the player's
			// move box. It is also the only number for which the build and map checks below return
			// false.
			if(number == 22){
				if(sprite.st == ST_PLAYER && MyTools.checkBlocks(block, sprite.getBlock(Block_Move))){
					result = TACTICS_BLOCK;
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean checkTacticsByBuild(){
		return (number != 22);
	}

	@Override
	public boolean checkTacticsByMap(){
		return (number != 22);
	}
	
	public short getDef(){
		return def;
	}
	
	public void setHearingScope(int hearingScope){
		this.hearingScope = (short)hearingScope;
	}
	
	public void setTargetRect(short[] targetRect){
		this.targetRect = targetRect;
	}
	
	public boolean checkCanAim(){
		return (!Tools.intArrContain(GameData.noAimEnemyNum, number));
	}
	
	public static void runData() {
		for (int i = 0; i < enemyVc.size(); i++) {
			Enemy enemy = (Enemy) enemyVc.elementAt(i);
			enemy.run();
			// A dead enemy may remove itself; the next one has then moved into its place.
			if (i < enemyVc.size() && enemyVc.elementAt(i) != enemy) {
				i--;
			}
		}
	}
	
	public static boolean checkHaveLiveEnemy(){
		boolean result = false;
		for (int i = 0; i < enemyVc.size(); i++) {
			if(((Enemy)enemyVc.elementAt(i)).actState != STATE_DIED){
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static void addEnemyToArr(Enemy enemy){
		Game.spriteLayer.addSprite(enemy);
		enemyVc.addElement(enemy);
	}
	
	public static void removeEnemyFromArr(Enemy enemy){
		// Dead enemies were moved to the floor layer by arrangeDiedData, so a sprite no longer
		// found by id is taken from there instead.
		if(Game.getSprite(enemy.id) != null){
			Game.spriteLayer.removeSprite(enemy);
		}else{
			Game.spriteLayer.removeFloorSprite(enemy);
		}
		enemyVc.removeElement(enemy);
	}
	
	public static void addEnemyBySceneNum(int sceneNum){
		short Enemy_NA[][], Enemy_Area[];
		byte Enemy_Phase[];
		short Enemy_Event[];
		// Each line between "sceneN:" and "sceneNEnd" is split on tabs. Column 2 holds ID,count
		// pairs, column 4 the spawn rectangle, column 6 the needed phases and column 7 the needed
		// events, where "0" means none.
		String enemyText = Tools.readUTFFile("/bin/enemyarea.txt");
		String[][] areaLib = Tools.getStrLineArrEx2(enemyText, "scene"+sceneNum+":", "scene"+sceneNum+"End", null, "\t");
		for(int i=0; areaLib!=null && i<areaLib.length; i++){
			Enemy_NA = Tools.splitStrToShortArr2(areaLib[i][2], "|", ","); // ID,数量|ID,数量
			Enemy_Area = Tools.splitStrToShortArr(areaLib[i][4], ","); // x,y,w,h
			Enemy_Phase = (!areaLib[i][6].equals("0")) ? Tools.splitStrToByteArr(areaLib[i][6], ",") : null; // 通关该阶段后，开始有该设置
			Enemy_Event = (!areaLib[i][7].equals("0")) ? Tools.splitStrToShortArr(areaLib[i][7], ",") : null; // 需要该事件全部完成，才添加
			for(int k=0; k<Enemy_NA.length; k++){
				// Each enemy gets a random position inside the rectangle and a random direction
				// from 0 to 3; counts of zero or less add nothing.
				if(EventManager.checkPhaseOver(Enemy_Phase) && EventManager.checkEventOver(Enemy_Event)){ //若需要等关卡完成后，出现怪物，并且完成了，则添加怪物
					for(int m=0; Enemy_NA[k][1]>0 && m<Enemy_NA[k][1]; m++){
						short x = (short) MyTools.getRandInt(Enemy_Area[0], Enemy_Area[0] + Enemy_Area[2]);
						short y = (short) MyTools.getRandInt(Enemy_Area[1], Enemy_Area[1] + Enemy_Area[3]);
						Enemy enemy = new Enemy(Enemy_NA[k][0], x, y, MyTools.getRandInt(0, 3), MyTools.Pool_Scene);
						addEnemyToArr(enemy);
					}
				}
			}
		}
	}
	
	public static void clear(){
		// Replaces the list without removing any sprites from the sprite layers.
		enemyVc = new Vector();
	}
	
	/**
	 * Set by the puncture moves to draw their animation from paint.
	 */
	interface SpecialAiPaintContent{
		public void paint(Graphics g);
	}
}
