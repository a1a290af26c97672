/*
 * Loads mechine definitions once from a tab-separated data file into parallel static arrays, then
 * builds instances for a scene and drives their animation and AI each tick. readMechineData must
 * run before addMechineBySceneNum, which reads those arrays by row index and seeds each instance's
 * hp from Data.mechineHp, the same table beAtk writes damage back to. In the AI, a mechine stands
 * until its target comes within view range and the wait has passed. It then plays its attack
 * animation, spawning bullets through Ammo on frames that carry an attack block, and returns to
 * standing on the last frame.
 */
import javax.microedition.lcdui.Graphics;

public class Mechine extends MyLayer {
	/**
	 * Parallel arrays, one entry per data row, all indexed by the same row index.
	 */
	public static short[]			Mechine_Num;
	public static short[]			Mechine_SceneNum;
	public static String[]			Mechine_Av;
	public static short[][]			Mechine_Pos;
	/**
	 * Null for a row whose condition column is "0"; otherwise each inner array starts with a kind
	 * code, 1 for an event list or 2 for a mech id followed by a required state.
	 */
	public static short[][][]		Mechine_AICondition;
	public static short[] 			Mechine_Hp;
	public static short[]			Mechine_Atk;
	public static short[]			Mechine_Def;
	public static short[]			Mechine_Range;
	public static short[]			Mechine_AISpace;
	public static short[] 			Mechine_BulletNum;
	public static short[] 			Mechine_GunShot;
	
	public final static byte		Act_Arms_Stand = 0;		//站立
	public final static byte		Act_Arms_Atk = 1;		//攻击
	public final static byte		Act_Died = 2;		//死亡
	
	/**
	 * Starts at 0, so the first attack is not delayed.
	 */
	private long					startAIWaitTime;//AI等待开始的时间
	private byte					curAct;//当前动作
	/**
	 * Row index, used to write hp back to Data.mechineHp.
	 */
	private short					index;//在机关数据数组中的下标
	private short					viewRange;//视野范围
	private short					atkAngle;//瞄准敌人的角度
	private short					aiSpace;//AI动作之间的间隔
	private short					ammoNum;
	private short					gunShot;
	private short[][]				aiCondition;//AI开始条件
	
	public byte						st;//当前是敌是我
	private short					atk;//攻击力
	private short					def;//防御力
	public short 				hp;//机关血量
	public short					maxHp;//最大血量
	public MySprite					aimSprite;
	
	
	public Mechine(Animate ani){
		type = 1;
		layerType = 13;
		this.ani = ani;
		id = Data.getMaxID();
		st = MySprite.ST_ENEMY;
		aimSprite = Data.player;
	}
	
	
    private void run() {
    	// The animation steps only on even ticks, so at half the thread rate.
    	if(SceneCanvas.self.threadStep % 2 == 0)
    		ani.nextFrame(curAct != Act_Died);
    	mechineAI();
    }
    
	@Override
	public void paint(Graphics g){
		if(ani != null)
			ani.paint(g);
	}
	
	public boolean checkRelive() {
		return curAct != Act_Died;
	}
	
	private void mechineAI(){
		//目标死亡或者AI条件不满足 则机关不开始AI
		if((aimSprite.actState == MySprite.STATE_DIED) || !checkCondition())
			return;
		
		//站立状态下 判断攻击目标在不在范围内
		if(curAct == Act_Arms_Stand){
			short dis = (short) Tools.getDistance(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition);
			if(dis <= viewRange){
				int angle = Tools.getAngleByLine(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition);
				// changeDirect reapplies the current action, so the animation switches to the act
				// id for the new direction.
				changeDirect(MyTools.getDirByAngle(angle));
				//设置敌人的角度
				atkAngle = (short) getAngleToAim();
				
				// With aiSpace 1500 and an attack that ended at 10000 ms, the next attack can
				// start at 11500 ms at the earliest, if the target is still in range.
				if(System.currentTimeMillis()-startAIWaitTime >= aiSpace)
					setAct(Act_Arms_Atk);
			}
		}
		//攻击状态下判断在特殊攻击帧时 产生子弹
		else if(curAct == Act_Arms_Atk){
			// An attack block exists only on the firing frames; bullets are spawned on the even
			// tick that stepped onto such a frame, so each firing frame fires once.
			short atkBlock[] = getBlock(3);
			if(atkBlock != null && SceneCanvas.self.threadStep % 2 == 0){
				short firePos[] =  Ammo.getFirePos(currentDirect,atkBlock);
				Ammo.addAmmoToArr(ammoNum,atk,st,10,gunShot,firePos[0],firePos[1],atkAngle,this,aimSprite);
			}
			//动画结束
			if(ani.getFrame() >= ani.getFrameLength()-1){
				setAct(Act_Arms_Stand);
				startAIWaitTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * All conditions must hold, and every entry is checked even after one fails.
	 */
	private boolean checkCondition(){
		boolean result = true;
		for(int i=0; aiCondition!=null && i<aiCondition.length; i++){
			if(aiCondition[i][0] == 1){
				// For kind 1, the rest of the row is the event list passed to EventManager.
				short[] eventArr = new short[aiCondition[i].length-1];
				System.arraycopy(aiCondition[i],1,eventArr,0,aiCondition[i].length-1);
				if(!EventManager.checkEventOver(eventArr))
					result = false;
			}
			else if(aiCondition[i][0] == 2){
				// For kind 2, the row is {2, mechId, state}; an unknown id is only logged and does
				// not fail the check.
				short index = GameData.getIndexByShort(Mech.Mech_Num, aiCondition[i][1]);
				if(index >= 0){
					if(Data.mechState[index] != aiCondition[i][2])
						result = false;
				}
				else{
					System.out.println("机关条件中指定的机关不存在！");
				}
			}
		}
		
		return result;
	}
	
	public void beAtk(int atk){
		// With atk 30 and def 12, hp drops by 18; if atk is not above def, nothing changes.
		short loseHp = (short)(atk - def);
		if(Debug.Cheat_Kill)
			loseHp = hp;
		if(loseHp > 0){
			hp -= loseHp;
			if(hp <= 0){
				hp = 0;
				setAct(Act_Died);
			}
			// Stored per row so that an instance rebuilt later starts with this hp.
			Data.mechineHp[index] = hp;
		}
	}

	private void changeDirect(byte dir){
		currentDirect = dir;
		setAct(curAct);
	}
	
	private void setAct(int act){
		if(ani != null){
			// Each action has 8 direction slots, so attacking (1) in direction 3 gives act id 11.
			// Frame and curAct change only when the id differs, so repeating the same act keeps
			// the current frame.
			int actId = act * 8 + currentDirect;
			if(ani.getActID() != actId){
				ani.setAct(actId);
				ani.setFrame(0);
				curAct = (byte) act;
			}
		}
	}
	
	public int getAct(){
		int act = 0;
		if(ani != null){
			// The action is derived from the animation id, not from curAct.
			act = ani.getActID()/8;
		}
		return act;
	}
	
	public short getSpriteTop(){
		short size[] = ani.getCurrentSize(0,0);
		return (short)(yPosition + size[1] -5);
	}
	
	@Override
	public void paintBlock(Graphics g){
		ani.paintBlock(g);
	}
	
	/**
	 * Aims from the centre of the attack block to the centre of the target's be-attacked block,
	 * each falling back to the sprite position when its block is null. A block {10,20,8,6} has
	 * centre (14,23).
	 */
	private int getAngleToAim(){
		//取得机关的攻击区域和目标的受击区域 l0 t1 w2 h3
		short[] actBlock = getAckBlock();
		short[] beatkBlock = aimSprite.getBlock(MySprite.Block_Beatk);
		
		int x1 , y1 , x2 , y2;
		if(actBlock != null){
			x1 = actBlock[0] + actBlock[2]/2;
			y1 = actBlock[1] + actBlock[3]/2;
		}else{
			x1 = xPosition;
			y1 = yPosition;
		}
		if(beatkBlock != null){
			x2 = beatkBlock[0] + beatkBlock[2]/2;
			y2 = beatkBlock[1] + beatkBlock[3]/2;
		}else{
			x2 = aimSprite.xPosition;
			y2 = aimSprite.yPosition; 
		}

		return Tools.getAngleByLine(x1, y1, x2, y2);
	}
	
	@Override
	public short[] getBlock(int type){
		// Types 1 and 2 read frame 0 of the current act, type 3 reads the current frame, and any
		// other type gives null.
		short[] result = null;
		if(type == 1){
			result = ani.getBlockByActFrame(ani.getActID(), 0, type);
		}
		else if(type == 2){
			result = ani.getBlockByActFrame(ani.getActID(), 0, type);
		}
		else if(type == 3){
			result = ani.getBlockByActFrame(ani.getActID(), ani.getFrame(), type);
		}
		return result;
	}
	
//  获得攻击区域
	private short[] getAckBlock(){
		short[] block = null;
		// The attack act id for the current direction, matching what setAct builds for
		// Act_Arms_Atk; the result is the first frame's block found, or null.
		int atkActId = currentDirect+8;
		for(int i=0; i<ani.getFrameLength(atkActId); i++){
			block = ani.getBlockByActFrame(atkActId, i, 3);
			if(block != null)
				break;
		}
		return block;
	}
	
	@Override
	public short[] getMaxSize(){
		return ani.getMaxSize(); 
	}
	
	
//	---------------------------------------------------------------------------静态管理方法-----------------------------------------------------------------------------------
	/** 刷新机关动画与AI */
	public static void runMechine() {
		for (int i = 0; Game.mechineArr != null && i < Game.mechineArr.length; i++) {
			Game.mechineArr[i].run();
		}
	}
	
	/** 根据场景编号添加机关  */
	public static void addMechineBySceneNum(int sceneNum){
		// Every row with a matching scene number is appended as a new instance, so a second call
		// for the same scene adds a second copy.
		for(int i=0; i<Mechine_Num.length; i++){
			if(Mechine_SceneNum[i] == sceneNum){
				Animate ani;
				Mechine mechine;
				
//				创建动画
				ani = MyTools.loadAni(null, "/mechine/" + Mechine_Av[i], MyTools.Pool_Scene,false);
//				创建Sprite
				mechine = new Mechine(ani);
				mechine.index = (short)i;
//				设置机关位置
				short[] pos = Mechine_Pos[i];
				ani.setPosition(pos[0], pos[1]);
				mechine.setPosition(pos[0], pos[1]);
//				设置血量
				mechine.maxHp = Mechine_Hp[i];
				// Current hp comes from Data.mechineHp rather than Mechine_Hp, so damage from
				// earlier carries over; a mechine at 0 hp starts in its dying act.
				mechine.hp = Data.mechineHp[i];
//				设置攻防
				mechine.atk = Mechine_Atk[i];
				mechine.def = Mechine_Def[i];
//				设置视野半径
				mechine.viewRange = Mechine_Range[i];
//				设置AI间隔
				mechine.aiSpace = Mechine_AISpace[i];
//				设置AI条件
				mechine.aiCondition = Mechine_AICondition[i];	
//				设置子弹数量
				mechine.ammoNum = Mechine_BulletNum[i];
//				设置子弹散点数
				mechine.gunShot = Mechine_GunShot[i];
//				设置机关状态
				if (mechine.hp > 0)
					mechine.setAct(Mechine.Act_Arms_Stand);
				else
					mechine.setAct(Mechine.Act_Died);
//				添加到数组中
				addMechineToArr(mechine);
			}
		}
	}
	
	/** 自动申请空间 添加机关 */
	private static void addMechineToArr(Mechine m){
		if(Game.mechineArr == null){
			Game.mechineArr = new Mechine[1];
			Game.mechineArr[0] = m;
		}
		else{
			// The array grows by one per add, copying the old entries.
			Mechine tempArr[] = new Mechine[Game.mechineArr.length+1];
			System.arraycopy(Game.mechineArr, 0, tempArr, 0, Game.mechineArr.length);
			tempArr[tempArr.length-1] = m;
			Game.mechineArr = tempArr;
		}
		Game.spriteLayer.addSprite(m);
	}
	
	/** 读取机关数据 */
	public static void readMechineData(){
		// The data is loaded only once, guarded by Mechine_Num.
		if(Mechine_Num == null){
			String path = "/data/mechine.txt";
	        String mechineData = Tools.readUTFFile(path);
	        String[][] mechineLib = Tools.getStrLineArrEx2(mechineData, "mechine:", "mechineEnd", null, "\t");
			if(mechineLib != null){
				// Sized up front because rows without conditions leave null slots; the other
				// arrays grow by appending.
				Mechine_AICondition = new short[mechineLib.length][][];
				for(int i=0; i<mechineLib.length; i++){
					Mechine_SceneNum = Tools.addToShortArr(Mechine_SceneNum, Tools.str2int(mechineLib[i][0]));
					Mechine_Num = Tools.addToShortArr(Mechine_Num, Tools.str2int(mechineLib[i][1]));
					Mechine_Av = Tools.addToStrArr(Mechine_Av, mechineLib[i][2]);
					Mechine_Pos = Tools.addToShortArr2(Mechine_Pos, Tools.splitStrToShortArr(mechineLib[i][3], ","));
					Mechine_Hp = Tools.addToShortArr(Mechine_Hp, Tools.str2int(mechineLib[i][4]));
					Mechine_Atk = Tools.addToShortArr(Mechine_Atk, Tools.str2int(mechineLib[i][5]));
					Mechine_Def = Tools.addToShortArr(Mechine_Def, Tools.str2int(mechineLib[i][6]));
					Mechine_Range = Tools.addToShortArr(Mechine_Range, Tools.str2int(mechineLib[i][7]));
					Mechine_AISpace = Tools.addToShortArr(Mechine_AISpace, Tools.str2int(mechineLib[i][8]));
					if(!mechineLib[i][9].equals("0"))
						Mechine_AICondition[i] = Tools.splitStrToShortArr2(mechineLib[i][9], "|", ",");
					Mechine_BulletNum = Tools.addToShortArr(Mechine_BulletNum, Tools.str2int(mechineLib[i][10]));
					Mechine_GunShot = Tools.addToShortArr(Mechine_GunShot, Tools.str2int(mechineLib[i][11]));
				}
				
				// Current hp starts as a copy of the max hp values read from the file.
				Data.mechineHp = MyTools.cloneShortArr(Mechine_Hp); 
			}
		}
	}

	public static void clear() {
		// Drops only the instance array; static data, Data.mechineHp and Game.spriteLayer are not
		// touched here.
		Game.mechineArr = null;
		
	}
}
