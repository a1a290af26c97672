/*
 * A flying projectile that keeps a fixed-point position in view coordinates and a short world
 * position, and moves each frame by a velocity taken from its angle. The constructor loads the
 * head and tail animations, fills the trail with the launch point and calls updateActByAngle to
 * get the first velocity. run moves the bullet, shifts the trail and, for a tracing bullet, turns
 * it toward aimLayer. checkRemove tests hit boxes against sprites, buildings, map, range and
 * target death, and each detected hit queues a Burst. createBullet builds a single bullet, or a
 * spread of bullets when the data number has skill 4.
 */
import javax.microedition.lcdui.Graphics;

public class Bullet extends Ammo {
	/** 可操控子弹角度变化的角度步长 */
    private final byte angleStep = 30;	
    /** 跟踪子弹再次更新角度延时 */
    private byte traceDelay = 3;
	/**
	 * 子弹头的动画
	 */
	private Animate headAni;  
	/**
	 * 子弹尾部动画
	 */
	private Animate tailAni;  
	
	/**
	 * 子弹开始的位置（本地坐标系）x
	 */
	private short startViewX;
	/**
	 * 子弹开始的位置（本地坐标系）y
	 */
	private short startViewY;
	/**
	 * 子弹位置（本地坐标系）*FP
	 */
	private long longViewX;
	/**
	 * 子弹位置（本地坐标系）*FP
	 */
	private long longViewY;
	/**
	 * 子弹位置（本地坐标系）x
	 */
	private short viewX;
	/**
	 * 子弹位置（本地坐标系）y
	 */
	private short viewY;
	
	/**
	 * 子弹飞行角度[0-360]
	 */
	private short angle;
	
	/**
	 * 子弹每次移动偏量x
	 */
	private long speedX;
	/**
	 * 子弹每次移动偏量y
	 */
	private long speedY;
	
	/**
	 * 发射者携带子弹层的block 
	 */
	private short[] layerBlock;
	
	/**
	 * 需要发射的子弹射程
	 */
	private short gunShot;
	
	/**
	 * 降龙木追踪目标
	 */
	private MyLayer aimLayer;
	
	/**
	 * 英魂之矢携带子弹拖尾，一个数组长度为tailAni.getFrameLength()*2的数组，
	 * 偶数位下标为x坐标，奇数下标为y坐标。
	 */
	private short[] tailPosArr;
	/**
	 * 子弹已经穿破过列表。当一个技能需要穿刺时，对于已经穿刺过的对象不再进行碰撞检测。
	 */
	private short[] alreadPenetrateArr;
	/**
	 * 构造参数，发射方，层，位置，角度
	 * @param number数据表中的编号
	 * @param atk 攻击力
	 * @param st 队
	 * @param backDis 击退距离
	 * @param gunShot 子弹射程
	 * @param x
	 * @param y
	 * @param angle
	 * @param layer
	 * @param aimLayer 降龙木追踪目标层
	 */
	public Bullet(int number, int atk, byte st, int backDis,
			int gunShot, int x, int y, int angle, MyLayer layer, MyLayer aimLayer) {
		super(number, atk, st, backDis);
		if(headFile != null){
			headAni = MyTools.loadAni(null, "/battle/" + headFile, MyTools.Pool_Game, false);
		}
		if(tailFile != null){
			tailAni = MyTools.loadAni(null, "/battle/" + tailFile, MyTools.Pool_Game, false);
		}
		
		startViewX = (short)x;
		startViewY = (short)y;
		xPosition = (short)x;
		// yOffSet is the layer block y minus y, so yPosition ends up equal to the shooter's block
		// y rather than the launch y; e.g. block y 200 and launch y 150 give an offset of 50 and a
		// yPosition of 200.
		int yOffSet = layer.getBlock(1)[1]
		                                                    - y;
		yPosition = (short)(y + yOffSet);
		
		// The view position is kept in fixed point so fractional per-frame velocities add up over
		// frames; viewX and viewY are the integer copies used for drawing and hit boxes.
		longViewX = MyMath.toFP(x);
		longViewY = MyMath.toFP(y);
		viewX = (short)x;
		viewY = (short)y;
		// Adding 360 before the modulo maps small negative angles into 0..359, e.g. -15 becomes
		// 345; spread bullets from createBullet can arrive with such angles.
		this.angle = (short)((angle + 360) % 360);
		layerBlock = layer.getBlock(1);
		// The range gets a random offset from getRandInt(-10, 10), e.g. a gunShot of 200 ends up
		// near 190 to 210.
		this.gunShot = (short)(MyTools.getRandInt(-10, 10) + gunShot);
		
		// Only skill 1 keeps aimLayer, and updateAngleByAim and checkAimDied do nothing while it
		// is null.
		if(checkHaveSkill(skills, (byte) 1)){
			//需要跟踪目标
			this.aimLayer = aimLayer;
			MyTools.getAngleFromTable(layer.currentDirect);
		}
		// One x,y pair per tail frame; every pair starts at the launch point, so the early frames
		// draw the tail on the head instead of at 0,0.
		if(tailAni != null){
			tailPosArr = new short[tailAni.getFrameLength()*2];
			for (int i = 0; i < tailPosArr.length - 1; i+=2) {
				tailPosArr[i] = viewX;
				tailPosArr[i+1] = viewY;
			}
		}
		// Must come after angle is set, because it computes speedX and speedY from it; until this
		// call the velocity is zero.
		updateActByAngle();
	}
	/**
	 * 逻辑
	 */
	@Override
	public void run(){
		// The view position keeps its fraction in longViewX/longViewY, while xPosition/yPosition
		// are stored back as shorts each frame and carry no fraction between frames.
		longViewX += speedX;
		longViewY += speedY;
		xPosition = (short) MyMath.toInt(MyMath.toFP(xPosition) + speedX);
		yPosition = (short) MyMath.toInt(MyMath.toFP(yPosition) + speedY);
		viewX = (short)MyMath.toInt(longViewX);
		viewY = (short)MyMath.toInt(longViewY);
		if(tailAni != null){
			// Copies run from the end toward the front so no pair is overwritten before it is
			// moved; with 3 tail frames, pair 4,5 takes 2,3, then 2,3 takes 0,1, and 0,1 gets the
			// new position.
			for (int i = tailPosArr.length - 2; i >= 2;i-=2) {
				tailPosArr[i] = tailPosArr[i-2];
				tailPosArr[i+1] = tailPosArr[i-1];
			}
			tailPosArr[0] = viewX;
			tailPosArr[1] = viewY;
		}
		
		if(headAni != null){
			headAni.nextFrame(true);
		}
		// Turning happens after the move, so a new angle only affects the next frame's step.
		updateAngleByAim();
	}
	/**
	 * 绘制动画
	 * @param g
	 */
	@Override
	public void paint(Graphics g){
		if(tailAni != null){
			for (int i = 0; i < tailPosArr.length - 1; i+=2) {
				// Tail frame i/2 is drawn at trail pair i/2, so frame 0 sits at the newest
				// position and later frames sit at older ones.
				tailAni.setFrame(i / 2);
				tailAni.paint(g, tailPosArr[i], tailPosArr[i+1]);
			}
		}
		if(headAni != null){
			headAni.paint(g, viewX, viewY);
		}else{
			// Without a head animation a line is drawn from one step ahead back to the current
			// position.
			g.setColor(0xffff00);
			g.drawLine(MyMath.toInt(longViewX + speedX), MyMath.toInt(longViewY + speedY), viewX, viewY);
		}
	}
	/**
	 * 是否要要移除子弹，碰撞检测主要在此处
	 * @param block 数组，可以传null，则不进行碰撞检测
	 */
	@Override
	public boolean checkRemove(short[] block){
		boolean result = false;
		// block is read as groups of four shorts (x, y, w, h); a short trailing group is ignored
		// and null runs no test. The first check that hits ends the loop, so a sprite hit keeps
		// the later checks from queuing more bursts for that box.
		for (int i = 0; block != null && i < block.length - 3; i += 4) {
			short[] hitBlock = {block[i], block[i + 1], block[i + 2], block[i + 3]};
			if(checkSprite(hitBlock)){
				//和精灵碰撞
				result = true;
				break;
			}
			if(checkBuilding(hitBlock)){
				//和建筑碰撞
				result = true;
				break;
			}
			if(checkMap(hitBlock)){
				//和地皮碰撞
				result = true;
				break;
			}
			if(checkOutGunShot()){
				//射程检测
				result = true;
				break;
			}
			if(checkAimDied()){
				//死亡检测
				result = true;
				break;
			}
		}
		
		/*
		 * 当发生碰撞，取消降龙木追踪
		 */
		if(result){
			// Clearing the target stops further turning in updateAngleByAim.
			aimLayer = null;
		}
		return result;
	}
	
	private boolean checkAimDied(){
		boolean result = false;
		if(aimLayer != null){
			// Layer types 1, 12 and 13 are cast to MySprite, Box and Mechine; the target counts as
			// gone when the sprite has died, the box is open or the machine is in its died act.
			// Any other type never ends the bullet here.
			if(aimLayer.layerType == 1){
				if(((MySprite)aimLayer).actState 
						== MySprite.STATE_DIED){
					result = true;
				}
			}else if(aimLayer.layerType == 12){
				if(((Box)aimLayer).checkBoxState(Box.Ani_Open)){
					result = true;
				}
			}else if(aimLayer.layerType == 13){
				if(((Mechine)aimLayer).getAct() == Mechine.Act_Died){
					result = true;
				}
			}
		}
		return result;
	}
	/**
	 * 检测和spLayer上精灵的碰撞。
	 * @param hitBlock 子弹碰撞块
	 * @return 碰撞返回true
	 */
	private boolean checkSprite(short[] hitBlock){
		MyLayer[] sprites = Game.spriteLayer.sprites;
		boolean result = false;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if(sprites[i] != null && sprites[i].visible){
				if(sprites[i].layerType == 1){
					MySprite target = (MySprite)sprites[i];
					//英魂之矢可穿刺
					if(!checkHaveSkill(skills, (byte) 2)
							|| !Tools.intArrContain(alreadPenetrateArr, target.id)){
						if(target.st != st && Tools.checkBoxInter(target.
								getBlock(MySprite.Block_Beatk), hitBlock)){
							// With a positive burstScope the direct hit deals no damage here; only
							// the burst queued below, which calls ammo.checkAOE, follows.
							if(burstScope <= 0){
								target.beAtk(atk, viewX, viewY, backDis, effectNum, hitBlock);
							}
							/*
							 * 添加爆炸到列表
							 */
							Burst.addBurstToArr(this, hitBlock, false);
							// A penetrating bullet keeps flying and records the target id so later
							// frames skip it; any other bullet stops at the first sprite it hits.
							if(!checkHaveSkill(skills, (byte) 2)){
								result = true;
								break;
							}
							//将敌人添加至穿刺列表
							alreadPenetrateArr = Tools.addToShortArr(alreadPenetrateArr, target.id);
						}
					}
				}else if(sprites[i].layerType == 12){
					if(Box.checkBoxBeatk((Box)sprites[i], hitBlock)){
						/*
						 * 添加爆炸到列表
						 */
						Burst.addBurstToArr(this, hitBlock, false);
						result = true;
						break;
					}
				}else if(sprites[i].layerType == 5){
					if(checkMechByBlock((Mech)sprites[i], hitBlock)){
						/*
						 * 添加爆炸到列表
						 */
						Burst.addBurstToArr(this, hitBlock, false);
						result = true;
						break;
					}
				}else if(sprites[i].layerType == 13){
					Mechine mechine = (Mechine)sprites[i];
					if(Tools.checkBoxInter(mechine.getBlock(2), hitBlock)){
						mechine.beAtk(atk);
						/*
						 * 添加爆炸到列表
						 */
						Burst.addBurstToArr(this, hitBlock, false);
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	/**
	 * 检测和spLayer上建筑的碰撞。
	 * @param hitBlock 子弹碰撞块
	 * @return 碰撞返回true
	 */
	private boolean checkBuilding(short[] hitBlock){
		short[][] builds = Game.spriteLayer.spLayer;
		boolean result = false;
		for (int i = 0; builds != null && i < builds.length; i++) {
			// Each spLayer row holds a building index and a position; block type 6 goes through
			// the direction filter in checkVcenter, and block type 7 is tested with plain
			// MyTools.checkBlocks.
			Building build = Game.spriteLayer.buildings[builds[i][0]];
			if(checkVcenter(hitBlock, build.getBlock(
					builds[i][1], builds[i][2],
					6))){
				/*
				 * 添加爆炸到列表
				 */
				Burst.addBurstToArr(this, hitBlock, false);
				result = true;
			}
			if(MyTools.checkBlocks(hitBlock, build.getBlock(
					builds[i][1], builds[i][2],
					7))){
				/*
				 * 添加爆炸到列表
				 */
				Burst.addBurstToArr(this, hitBlock, false);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 检测和地皮的碰撞
	 * @param hitBlock
	 * @return
	 */
	private boolean checkMap(short[] hitBlock){
		boolean result = false;
		if(SceneCanvas.self.game.scene.map != null){
			if(checkVcenter(hitBlock, SceneCanvas.self.game.scene.map.getBlockArr(
							6))){
				// Angles between 180 and 360 fly up the screen, and those map hits get a burst
				// with a crater.
				if(angle > 180 && angle < 360){
					/*
					 * 当子弹超过180度时，爆炸效果处于地表裂痕状态
					 */
					Burst.addBurstToArr(this, hitBlock, true);
				}else{
					/*
					 * 添加爆炸到列表
					 */
					Burst.addBurstToArr(this, hitBlock, false);
				}
				result = true;
			}
			if(MyTools.checkBlocks(hitBlock, SceneCanvas.self.game.scene.map.getBlockArr(
							7))){
				/*
				 * 添加爆炸到列表
				 */
				Burst.addBurstToArr(this, hitBlock, false);
				result = true;
			}
		}
		return result;
	}
	/**
	 * 是否飞出了射程
	 * @return
	 */
	private boolean checkOutGunShot(){
		boolean result = false;
		// Straight-line distance from the launch point to the current view point is compared with
		// the jittered gunShot; the burst is placed at the bullet's own box and gets a crater.
		if(Tools.getDistance(startViewX, startViewY, viewX, viewY) > gunShot){
			//飞行子弹如果出界需要爆炸
			Burst.addBurstToArr(this, getBlock(1), true);
			result = true;
		}
		return result;
	}
	
	/**
	 * 获取子弹的位置（本地坐标系）
	 */
	@Override
	public short[] getViewPosition(){
		return new short[]{viewX, viewY};
	}
	
	/**
	 * 检测和机械的碰撞
	 */
	private boolean checkMechByBlock(Mech mech, short[] block){
		boolean result = false;
		if(checkVcenter(block, mech.getBlock(
				Mech.Block_HBeatk))){
			result = true;
		}
		if(MyTools.checkBlocks(block, mech.getBlock(
				Mech.Block_WBeatk))){
			result = true;
		}
		return result;
	}
	/**
	 * 获取block。
	 * 只处理type为1的碰撞block，没有子弹头动画block时使用子弹位置周围的小块。
	 * @param type block类型
	 * @return
	 */
	@Override
	public short[] getBlock(int type){
		short[] block = null;
		if(type == 1){
			if(headAni != null){
				// The head is moved to the current view point first so the box of frame 0 in the
				// current act is taken at that point.
				headAni.setPosition(viewX, viewY);
				block = headAni.getBlockByActFrame(headAni.getActID(), 0, type);
			}
			if(block == null){
				// The fallback is a 5x5 box around the bullet point, from viewX-2 to viewX+2.
				block = new short[]{(short)(viewX - 2), (short)(viewY - 2), 5, 5};
			}
		}
		return block;
		
	}
	
	@Override
	public short[] getMaxSize(){
		short[] maxSize;
		if(headAni != null){
			maxSize = headAni.getMaxSize();
		}else{
			maxSize = new short[]{(short)(-2), (short)(-5), 5, 5};
		}
		return maxSize;
	}
	@Override
	public void paintBlock(Graphics g) {
		Debug.deBugRect(g, getBlock(1));
	}
	
	/**
	 * 根据追踪目标更新飞行角度，每次最多转动angleStep度。
	 */
	private void updateAngleByAim(){
		if(aimLayer != null){
			// traceDelay only counts down and is never reset, so after the first 3 frames the
			// angle is corrected every frame.
			if(traceDelay != 0){
				traceDelay--;
			}else{
				// The bullet aims at the center of the target's block 2.
				short[] beAtkBlock = aimLayer.getBlock(2);
				if(beAtkBlock != null){
					int aimAngle = Tools.getAngleByLine(
							viewX,viewY,
							beAtkBlock[0] +
							beAtkBlock[2] / 2,
							beAtkBlock[1] +
							beAtkBlock[3] / 2);
					int off = aimAngle - angle;
					if(off != 0){
						// off is the signed gap to the aim angle; above 180 the shorter turn
						// crosses 0/360, so the direction flips. E.g. angle 350 and aim 10 give
						// off -340, so the angle gains 30 and becomes 380, which is normalized to
						// 20.
						if(Math.abs(off) <= 180){
							if(off > 0){
								//顺时针
								angle += angleStep;
							}else{
								//逆时针
								angle -= angleStep;
							}
						}else{
							if(off > 0){
								//逆时针
								angle -= angleStep;
							}else{
								//顺时针
								angle += angleStep;
							}
						}
						angle = (short)((angle + 360) % 360);
						updateActByAngle();
					}
				}
			}
		}
	}
	
	/**
	 * 根据角度设置基于XY分离的速度和头箭头动画action
	 */
	private void updateActByAngle(){
		if(headAni != null){
			// Adding 8 and dividing the circle into 24 sectors of 15 degrees picks the head act;
			// angle 100 gives 108 and act 7, and angle 355 gives 3 and act 0.
			int useAngle = (angle + 8) % 360;
			if(useAngle < 15){
				headAni.setAct(0);
			}else if(useAngle >= 15 
					&& useAngle < 30){
				headAni.setAct(1);
			}else if(useAngle >= 30
					&& useAngle < 45){
				headAni.setAct(2);
			}else if(useAngle >= 45
					&& useAngle < 60){
				headAni.setAct(3);
			}else if(useAngle >= 60
					&& useAngle < 75){
				headAni.setAct(4);
			}else if(useAngle >= 75
					&& useAngle < 90){
				headAni.setAct(5);
			}else if(useAngle >= 90
					&& useAngle < 105){
				headAni.setAct(6);
			}else if(useAngle >= 105
					&& useAngle < 120){
				headAni.setAct(7);
			}else if(useAngle >= 120
					&& useAngle < 135){
				headAni.setAct(8);
			}else if(useAngle >= 135
					&& useAngle < 150){
				headAni.setAct(9);
			}else if(useAngle >= 150
					&& useAngle < 165){
				headAni.setAct(10);
			}else if(useAngle >= 165
					&& useAngle < 180){
				headAni.setAct(11);
			}else if(useAngle >= 180
					&& useAngle < 195){
				headAni.setAct(12);
			}else if(useAngle >= 195
					&& useAngle < 210){
				headAni.setAct(13);
			}else if(useAngle >= 210
					&& useAngle < 225){
				headAni.setAct(14);
			}else if(useAngle >= 225
					&& useAngle < 240){
				headAni.setAct(15);
			}else if(useAngle >= 240
					&& useAngle < 255){
				headAni.setAct(16);
			}else if(useAngle >= 255
					&& useAngle < 270){
				headAni.setAct(17);
			}else if(useAngle >= 270
					&& useAngle < 285){
				headAni.setAct(18);
			}else if(useAngle >= 285
					&& useAngle < 300){
				headAni.setAct(19);
			}else if(useAngle >= 300
					&& useAngle < 315){
				headAni.setAct(20);
			}else if(useAngle >= 315
					&& useAngle < 330){
				headAni.setAct(21);
			}else if(useAngle >= 330
					&& useAngle < 345){
				headAni.setAct(22);
			}else if(useAngle >= 345
					&& useAngle < 360){
				headAni.setAct(23);
			}
		}
		// The X and Y velocity come from the angle and the speed field; run adds them each frame.
		long[] vectorSpeed = MyTools.getSpeedFromAngle(angle, speed);
		speedX = vectorSpeed[0];
		speedY = vectorSpeed[1];
	}
	
	/**
	 * 用子弹碰撞块和beatkBlock列表中的每个block做碰撞检测。
	 * 根据飞行方向，以及发射者所在层的y与block底边的关系，跳过部分block。
	 * @param atkBlock
	 * @param beatkBlock
	 * @return
	 */
	private boolean checkVcenter(short[] atkBlock, short[] beatkBlock){
		boolean result = false;
		if(beatkBlock != null){
			// Blocks come in groups of four shorts. E.g. a bullet flying down (angle 90) from a
			// layer at y 200 skips a block at y 150 with h 40, because its bottom edge 190 is not
			// below 200.
			for (int i = 0; i < beatkBlock.length - 3; i+=4) {
				boolean skip = false;
				// Skip rule: a block is tested only when the shooter's layer y lies on the side of
				// its bottom edge that the bullet is flying towards; a horizontal bullet tests none.
				if(angle == 0 || angle == 180){
					skip = true;
				}else if(angle > 0 && angle < 180){
					/*
					 * 当子弹向屏幕下飞时，发射者层的y不小于block的底边则不检测
					 */
					if(layerBlock[1] >= beatkBlock[i + 1]
					                                                + beatkBlock[i + 3]){
						skip = true;
					}
				}else if(angle > 180 && angle < 360){
					/*
					 * 当子弹向屏幕上飞时，发射者层的y小于block的底边则不检测
					 */
					if(layerBlock[1] < beatkBlock[i + 1] 
					                                               + beatkBlock[i + 3]){
						skip = true;
					}
				}
				if(!skip 
				   && Tools.checkBoxInter(atkBlock, new short[]{beatkBlock[i], beatkBlock[i+1],
						beatkBlock[i+2],beatkBlock[i+3]})){
					// The first unskipped block that intersects ends the search with true.
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	
	public static Ammo[] createBullet(int number, int atk, byte st, int backDis,
			int gunShot, int x, int y, int angle, MyLayer layer, MyLayer aimLayer){
		Bullet[] ammos;
		// The skill is checked on the data number, before any bullet exists.
		if(checkHaveSkill(number, (byte) 4)){
			//散射：7发子弹，每发间隔5度
			ammos = new Bullet[Weapon.SHOOTGUN_BUL_COUNT];
			byte spaceAngle = 5;
			for (int i = 0; i < Weapon.SHOOTGUN_BUL_COUNT; i++) {
				// With 7 bullets the offsets run from -15 to +15, so angle 90 gives 75, 80 … 105;
				// negative results are normalized in the constructor.
				int thisAngle = angle + (i - 3)*spaceAngle;
				ammos[i] = new Bullet(number, atk, st, backDis, gunShot, x, y, 
						thisAngle, layer, aimLayer);
			}
			return ammos;
		}else{
			ammos = new Bullet[1];
			ammos[0] = new Bullet(number, atk, st, backDis, gunShot, x, y, 
					angle, layer, aimLayer);
		}
		return ammos;
		
	}
	

}
