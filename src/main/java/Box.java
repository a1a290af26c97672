/*
 * Manages the scene's treasure boxes, which can be opened, blown up or pushed. readBoxData loads
 * static per-box and per-type tables from a text file once. addBoxArrBySceneNum then builds the
 * visible boxes of a scene into Game.boxArr and the sprite layer, restoring saved positions and
 * the opened state. Each tick runBox advances the animations; hits reach operation, which starts
 * opening, and operationEnd records the box as opened once the animation finishes. Pushing uses
 * shared static state: checkBoxMoveAndChange attaches the role to a box, moveBox shifts it, and
 * clearBoxMoveData saves its position and detaches the role.
 */
import javax.microedition.lcdui.Graphics;

public class Box extends MyLayer {
	//箱子动画Act
	public static final byte Ani_Close = 0, Ani_Opening = 1, Ani_Open = 2;
	//碰撞块层
	public static final byte Block_BeAtk = 2;	//不阻挡物体
	public static final byte Block_Atk = 3;	//攻击
	public static final byte Block_Move = 1;	//阻挡人物、敌人
	public static final byte Block_BeMove = 4;	//移动碰撞块
	//操作方式
	public static final byte Op_Move = 1, Op_Explode = Op_Move + 1, Op_Fracture = Op_Explode + 1;
	//条件 1-阶段 2-事件
	private static final byte Condition_Phase = 1, Condition_Event = 2;
	/**
	 * True while the role is pushing a box; moveBoxIndex then indexes that box in Game.boxArr, and
	 * is -1 otherwise.
	 */
	public static boolean inMove = false;
	public static short moveBoxIndex = -1;
	/**
	 * Pixels moved per push step, used by both move and checkBoxMoveBlock.
	 */
	public static byte moveSpeed = 1;
	/**
	 * The side of the box the role stands on, using the codes from move: 0 is +y, 1 is -y, 2 is -x
	 * and 3 is +x.
	 */
	public static byte roleDirByBox;
	/**
	 * The two directions along the push axis, {2,3} or {0,1}, and null when not pushing.
	 */
	public static byte[] canMoveDirArr;
	private static Animate proArrow;
	private static Animate proButton3;
	
	private short number;				//编号
	public byte[] opType;				//可执行的动作类型
	private boolean moveToFloor;		//打开时移动到地面图层
	private short explodeAtk;			//爆炸的攻击力
	private short burnAtk;				//持续爆炸燃烧的攻击力
	private boolean exploded;			//是否已爆炸
	
	
	/**
	 * Only addBoxArrBySceneNum builds boxes; each one gets a fresh id from Data.getMaxID.
	 */
	private Box(Animate ani) {
		type = 1;
		layerType = 12;
		this.ani = ani;
		id = Data.getMaxID();
	}
	
	/**
	 * Animations advance only on every third thread step. An opening box plays once without
	 * looping, while closed and open boxes loop.
	 */
	private void run() {
		if(SceneCanvas.self.threadStep % 3 == 0) {
			if(ani.getActID() == Ani_Opening) {
				ani.nextFrame(false);
				// An exploding box deals damage on every advancing tick whose current frame
				// carries an attack block, not just once.
				if(Tools.intArrContain(opType, Op_Explode)) {
					short[] atkBlock = getBlock(Block_Atk);
					if(atkBlock != null) {
						short atk;
						// The first damaging tick shakes the screen and uses explodeAtk, and later
						// ticks use burnAtk. Knockback is atk/10, so an atk of 50 gives 5.
						if(!exploded) {
							Scene.startShake((byte)6, new byte[]{3, -3, 2, -2, 1, -1, 1, -1});
							atk = explodeAtk;
							exploded = true;
						} else {
							atk = burnAtk;
						}
						//攻击敌人
						int i;
						for(i = 0; i < Enemy.enemyVc.size(); i++) {
							Enemy e = (Enemy)Enemy.enemyVc.elementAt(i);
							if(MyTools.checkBlocks(e.getBlock(MySprite.Block_Beatk), atkBlock)) {
								e.beAtk(atk, xPosition, yPosition, atk/10, 1, null);
							}
						}
						//攻击人物
						if(MyTools.checkBlocks(Data.player.getBlock(MySprite.Block_Beatk), atkBlock)) {
							Data.player.beAtk(atk, xPosition, yPosition, atk/10, 2, null);
						}
						//箱子之间攻击
						for(i = 0; Game.boxArr!=null && i < Game.boxArr.length; i++) {
							if(Game.boxArr[i].number != number) {
								checkBoxBeatk(Game.boxArr[i], atkBlock);
							}
						}
						//机关攻击
						for(i = 0; Game.mechineArr!=null && i < Game.mechineArr.length; i++) {
							if(Tools.checkBoxInter(Game.mechineArr[i].getBlock(2), atkBlock)) {
								Game.mechineArr[i].beAtk(atk);
							}
						}
					}
				}
				// On the last frame operationEnd switches the act to Ani_Open, so this branch
				// stops running.
				if(ani.getFrame() >= ani.getFrameLength()-1) {
					operationEnd();
				}
			} else {
				ani.nextFrame(true);
			}
		}
	}
	
	public void paint(Graphics g) {
		if(ani != null) {
			ani.paint(g);
		}
	}
	
	public void paintBlock(Graphics g) {
		if(ani != null) {
			ani.paintBlock(g);
		}
	}

	/**
	 * Attack blocks follow the current frame so the blast area can change as it animates; every
	 * other kind is taken from frame 0 of the current act.
	 */
	public short[] getBlock(int type) {
		return type==Block_Atk ? ani.getBlockByActFrame(ani.getActID(), ani.getFrame(), type) : ani.getBlockByActFrame(ani.getActID(), 0, type);
	}
	
	public short[] getMaxSize() {
		return ani.getMaxSize();
	}
	
	//操作箱子
	private void operation() {
		if(Tools.intArrContain(opType, Op_Move)) {
			
		}
		// Only a closed box opens, so a hit on one opening or open restarts nothing.
		if(ani.getActID() == Ani_Close && (Tools.intArrContain(opType, Op_Fracture) || Tools.intArrContain(opType, Op_Explode))) {
			setAct(Ani_Opening);
			createItem(number);				//生成物品
		}
	}
	
	/**
	 * Finishes opening: sets the open act, optionally moves the box to the floor layer, and adds
	 * its number to Data.openedBoxNumArr so a reload starts it open.
	 */
	private void operationEnd() {
		if(Tools.intArrContain(opType, Op_Move)) {
			
		}
		if(Tools.intArrContain(opType, Op_Fracture) || Tools.intArrContain(opType, Op_Explode)) {
			setAct(Ani_Open);
			if(moveToFloor) {
				Game.spriteLayer.moveGroundToFloorLayer(this);
			}
			Data.openedBoxNumArr = Tools.addToShortArr(Data.openedBoxNumArr, number);
		}
	}
	
	//根据箱子Num生成掉落物
	private void createItem(short num) {
		short index = GameData.getIndexByShort(Box_Num, num);
		for(int i = 0; Box_Item[index]!=null && i < Box_Item[index].length; i++) {
			GG.addGGToGroundVector(Box_Item[index][i], xPosition, yPosition, true);
		}
	}
	
	private void setAct(byte act) {
		ani.setAct(act);
		ani.setFrame(0);
	}
	
	/**
	 * Keeps the layer's short coordinates and the animation position in step.
	 */
	public void setPosition(int x, int y) {
		xPosition = (short)x;
		yPosition = (short)y;
		ani.setPosition(x, y);
	}
	
	//移动
	private void move(byte dir) {
		int moveX = 0, moveY = 0;
		currentDirect = dir;
		if(currentDirect == 2) {
			moveX = -moveSpeed;
		} else if(currentDirect == 3) {
			moveX = moveSpeed;
		} else if(currentDirect == 1) {
			moveY = -moveSpeed;
		} else if(currentDirect == 0) {
			moveY = moveSpeed;
		}
		MySprite.movePosAutoToBlock(this, moveX, moveY);
	}
	
	public boolean checkBoxState(byte state) {
		return ani.getActID() == state;
	}
	
	//地面高度
	public short getSpriteTop() {
		short[] blocks = ani.getCurrentSize(0, 0);
		return (short) (yPosition + blocks[1] - 5);
	}
	
	public static void runBox() {
		for(int i = 0; Game.boxArr!=null&&i < Game.boxArr.length; i++) {
			Game.boxArr[i].run();
		}
	}
	
	/**
	 * Ends the push automatically if the pushed box has left Ani_Close, for example because it was
	 * hit and began opening.
	 */
	public static boolean checkBoxInMove() {
		if(inMove && Game.boxArr[moveBoxIndex].ani.getActID() != Ani_Close)
			clearBoxMoveData(Data.player);
		return inMove;
	}
	
	public static void moveBox(byte dir) {
		if(inMove && moveBoxIndex >= 0) {
			Game.boxArr[moveBoxIndex].move(dir);
		}
	}
	
	/**
	 * Tests whether boxLayer's move block, shifted one step in dir, collides with the scene,
	 * passing spriteLayer as the single-element layer array.
	 */
	public static boolean checkBoxMoveBlock(byte dir, MyLayer boxLayer, MyLayer spriteLayer) {
		int moveX = 0, moveY = 0;
		if(dir == 2) {
			moveX = -moveSpeed;
		} else if(dir == 3) {
			moveX = moveSpeed;
		} else if(dir == 1) {
			moveY = -moveSpeed;
		} else if(dir == 0) {
			moveY = moveSpeed;
		}
		return MySprite.checkSceneBlock(boxLayer, new MyLayer[]{spriteLayer}, boxLayer.getBlock(Block_Move), moveX, moveY);
	}
	
	public static void readGameRes() {
		proArrow = MyTools.loadAni(null, "/battle/pro_arrow.av", MyTools.Pool_Game, true); 
		proButton3 = MyTools.loadAni(null, "/battle/pro_button_3.av", MyTools.Pool_Game, true);
	}
	
	/**
	 * Draws in world coordinates by translating by the window offset and undoing it at the end.
	 * While pushing, it shows an arrow on the pushed box; otherwise it shows a button prompt on
	 * the first pushable box the role stands in.
	 */
	public static void drawBoxPrompt(Graphics g, int windowX, int windowY) {
		if(Game.checkActionByEvent()) {
			short showPromptIndex = -1;
			if(inMove) {
				showPromptIndex = moveBoxIndex;
			} else {
				for(int i = 0; Game.boxArr!=null && i < Game.boxArr.length; i++) {
					if(Game.boxArr[i]==null)
						continue;
					if(Tools.intArrContain(Game.boxArr[i].opType, Box.Op_Move)) {
						// The role's position is tested as a zero-size block against the box's
						// push area.
						if(moveBoxIndex == i || MyTools.checkBlocks(new short[]{Data.player.xPosition, Data.player.yPosition, 0, 0}, Game.boxArr[i].getBlock(Block_BeMove))) {
							showPromptIndex = (short) i;
							break;
						}
					}
				}
			}
			if(showPromptIndex >= 0) {
				g.translate(-windowX, -windowY);
				Box b = Game.boxArr[showPromptIndex];
				if(Box.inMove) {
					proArrow.setPosition(b.xPosition, b.getBlock(Box.Block_Move)[1]-5);
				} else {
					proButton3.setPosition(b.xPosition, b.getBlock(Box.Block_Move)[1]+b.getBlock(Box.Block_Move)[3]-b.ani.getCurrentSize()[3]-5);
				}
				// Act 1 is used for a horizontal push axis and act 0 for a vertical one; when
				// canMoveDirArr is null the arrow keeps its act.
				if(Tools.intArrContain(Box.canMoveDirArr, 2)) {
					proArrow.setAct(1);
				} else if(Tools.intArrContain(Box.canMoveDirArr, 0)) {
					proArrow.setAct(0);
				}
				if(Box.inMove) {
					proArrow.paint(g);
				} else {
					proButton3.paint(g);
				}
				// Prompt animations advance only while a prompt is drawn, and only every third
				// step.
				if(SceneCanvas.self.threadStep % 3 == 0) {
					proArrow.nextFrame(true);
					proButton3.nextFrame(true);
				}
				g.translate(windowX, windowY);
			}
		}
	}
	
	//检查箱子是否可以移动并改变人物状态
	public static boolean checkBoxMoveAndChange(MySprite role) {
		boolean inBox = false;
		
		if(Box.inMove) {
			//结束箱子移动
			Box.clearBoxMoveData(role);
			inBox = true;
		} else {
			
			for(short i = 0; Game.boxArr != null && i < Game.boxArr.length; i++) {
				if(Game.boxArr[i]==null)
					continue;
				if(Tools.intArrContain(Game.boxArr[i].opType, Box.Op_Move)) {
					short[] roleBlock = new short[]{role.xPosition, role.yPosition, 0, 0};
					if(MyTools.checkBlocks(roleBlock, Game.boxArr[i].getBlock(Box.Block_BeMove))) {
						Box.inMove = true;
						Box.moveBoxIndex = i;
						short[] roleMoveBlock = role.getBlock(MySprite.Block_Move);
						short[] boxMoveBlock = Game.boxArr[i].getBlock(Box.Block_Move);
						// Blocks are {x, y, w, h}; the side is the first axis on which the role's
						// move block lies fully outside the box's. For example, role x=10, w=8
						// ends at 18 <= box x=20, which gives side 2.
						if(roleMoveBlock[0]+roleMoveBlock[2] <= boxMoveBlock[0]) {
							Box.roleDirByBox = 2;
						} else if(roleMoveBlock[0] >= boxMoveBlock[0]+boxMoveBlock[2]) {
							Box.roleDirByBox = 3;
						} else if(roleMoveBlock[1]+roleMoveBlock[3] <= boxMoveBlock[1]) {
							Box.roleDirByBox = 1;
						} else if(roleMoveBlock[1] >= boxMoveBlock[1]+boxMoveBlock[3]) {
							Box.roleDirByBox = 0;
						}
						if(Box.roleDirByBox == 2 || Box.roleDirByBox == 3) {
							Box.canMoveDirArr = new byte[]{2, 3};
							if(Box.roleDirByBox == 2) {
								// Snaps the role flush against the box and aligns it on the other
								// axis; in the example above the role moves dx=2, with y set to
								// the box y plus 6.
								MySprite.movePosAutoToBlock(role, boxMoveBlock[0]-(roleMoveBlock[0]+roleMoveBlock[2]), Game.boxArr[i].yPosition-role.yPosition+6);
							} else {
								MySprite.movePosAutoToBlock(role, boxMoveBlock[0]+boxMoveBlock[2]-roleMoveBlock[0], Game.boxArr[i].yPosition-role.yPosition+6);
							}
						} else if(Box.roleDirByBox == 0 || Box.roleDirByBox == 1) {
							Box.canMoveDirArr = new byte[]{0, 1};
							if(Box.roleDirByBox == 0) {
								MySprite.movePosAutoToBlock(role, Game.boxArr[i].xPosition-role.xPosition, boxMoveBlock[1]+boxMoveBlock[3]-roleMoveBlock[1]);
							} else {
								MySprite.movePosAutoToBlock(role, Game.boxArr[i].xPosition-role.xPosition, boxMoveBlock[1]-(roleMoveBlock[1]+roleMoveBlock[3]));
							}
						}
						// The role faces the other direction of the pair, which points toward the
						// box: side 2 faces 3.
						role.changeDirect(Box.canMoveDirArr[0]==Box.roleDirByBox?Box.canMoveDirArr[1]:Box.canMoveDirArr[0]);
						role.setState(MySprite.STATE_PUSH_STAND);
						inBox = true;
						break;
					}
				}
			}
		}
		return inBox;
	}
	
	/**
	 * The position is saved before the state is reset, because that step needs moveBoxIndex.
	 * Nothing happens for a null role.
	 */
	public static void clearBoxMoveData(MySprite role) {
		if(inMove && role != null) {
			updataBoxMoveData(Game.boxArr[moveBoxIndex]);
			Box.inMove = false;
			Box.moveBoxIndex = -1;
			Box.roleDirByBox = -1;
			Box.canMoveDirArr = null;
			role.setState(MySprite.STATE_STAND);
		}
	}
	
	/**
	 * Updates the {number, x, y} record for the box in place, or appends one. getBoxMoveData later
	 * reads it so a reloaded scene keeps the pushed position.
	 */
	public static void updataBoxMoveData(Box box) {
		boolean find = false;
		for(int i = 0; Data.boxMoveData!=null&&i < Data.boxMoveData.length; i++) {
			if(Data.boxMoveData[i][0] == box.number) {
				Data.boxMoveData[i][1] = box.xPosition;
				Data.boxMoveData[i][2] = box.yPosition;
				find = true;
				break;
			}
		}
		if(!find) {
			Data.boxMoveData = Tools.addToShortArr2(Data.boxMoveData, new short[]{box.number, box.xPosition, box.yPosition});
		}
	}
	
	//检查箱子是否被攻击
	public static boolean checkBoxBeatk(Box box, short[] block) {
		boolean beatk = false;
		if(MyTools.checkBlocks(box.getBlock(Block_BeAtk), block)) {
			box.operation();
			beatk = true;
		}
		return beatk;
	}
	
	/**
	 * Returns the stored row itself, {number, x, y}, or null when the box was never pushed.
	 */
	public static short[] getBoxMoveData(short boxNum) {
		short[] moveData = null;
		for(int i = 0; Data.boxMoveData!=null&&i < Data.boxMoveData.length; i++) {
			if(boxNum == Data.boxMoveData[i][0]) {
				moveData = Data.boxMoveData[i];
				break;
			}
		}
		return moveData;
	}
	
	/** static */
	private static short[] Box_SceneNum;	//场景编号
	private static short[] Box_Num;			//箱子编号
	private static byte[] Box_Type;			//箱子类型
	private static short[][] Box_Pos;		//箱子位置
	private static byte[] Box_Visible;		//是否可见
	private static byte[] Box_Dir;			//箱子朝向
	private static short[][][] Box_Item;	//箱子物品
	private static short[][][] Box_VisibleCond;//出现条件
	
	/**
	 * Parallel arrays indexed by the row of the type section, looked up through Type_Num.
	 */
	private static byte[] Type_Num;			//类型编号
	private static String[] Type_File;		//文件名
	private static byte[][] Type_InType;	//可执行操作类型
	private static short[][] Type_Extend;	//可执行操作后的影响
	
	/**
	 * A saved push position overrides the file position. The first Type_Extend value equal to 1
	 * sets moveToFloor, and an optional second value gives explodeAtk.
	 */
	public static void addBoxArrBySceneNum(short sceneNum) {
		for(int i = 0; Box_Num!=null&&i < Box_Num.length; i++) {
			if(Box_SceneNum[i] == sceneNum) {
				if(checkCondition(Box_VisibleCond[i])) {
					byte typeIndex = (byte) GameData.getIndexByByte(Type_Num, Box_Type[i]);
					Animate ani = MyTools.loadAni(null, "/box/"+Type_File[typeIndex], MyTools.Pool_Scene, true);
					Box box = new Box(ani);
					short[] boxMoveData = Box.getBoxMoveData(Box_Num[i]);
					if(boxMoveData != null) {
						box.setPosition(boxMoveData[1], boxMoveData[2]);
					} else {
						box.setPosition(Box_Pos[i][0], Box_Pos[i][1]);
					}
					box.opType = Type_InType[typeIndex];
					box.moveToFloor = Type_Extend[typeIndex][0]==1;
					if(Type_Extend[typeIndex].length >= 2)
						box.explodeAtk = Type_Extend[typeIndex][1];
					if(Tools.intArrContain(Data.openedBoxNumArr, Box_Num[i]))
						box.setAct(Box.Ani_Open);
					else 
						box.setAct(Box.Ani_Close);
					box.number = Box_Num[i];
					
					Box.addBoxToArr(box);
					// Must follow addBoxToArr, which first puts the box on the sprite layer it is
					// moved from.
					if(box.moveToFloor && box.checkBoxState(Box.Ani_Open)) {
						Game.spriteLayer.moveGroundToFloorLayer(box);
					}
				}
			}
		}
	}
	
	/**
	 * Every condition must hold, and null means always visible. The first value of a row is its
	 * kind and the rest are its arguments, so {2, 5, 1} checks event {5, 1}. Phase arguments are
	 * narrowed to bytes, and unknown kinds are ignored.
	 */
	private static boolean checkCondition(short[][] condition) {
		boolean satisfy = true;
		for(int i = 0; condition != null && i < condition.length; i++) {
			if(condition[i][0] == Condition_Event) {
				short[] e = new short[condition[i].length-1];
				System.arraycopy(condition[i], 1, e, 0, condition[i].length-1);
				if(!EventManager.checkEventOver(e))
					satisfy = false;
			} else if(condition[i][0] == Condition_Phase) {
				byte[] p = new byte[condition[i].length-1];
				for(int k = 1; k < condition[i].length; k++) p[k-1] = (byte)condition[i][k];
				if(!EventManager.checkPhaseOver(p))
					satisfy = false;
			}
		}
		return satisfy;
	}
	
	/**
	 * Grows the array by one copy per box, so the array order follows the file order.
	 */
	private static void addBoxToArr(Box box) {
		if(Game.boxArr == null) {
			Game.boxArr = new Box[]{box};
		} else {
			Box[] newBoxArr = new Box[Game.boxArr.length+1];
			System.arraycopy(Game.boxArr, 0, newBoxArr, 0, Game.boxArr.length);
			newBoxArr[newBoxArr.length-1] = box;
			Game.boxArr = newBoxArr;
		}
		Game.spriteLayer.addSprite(box);
	}
	
	/**
	 * Drops only the array; the sprite layer and the static push state are left unchanged.
	 */
	public static void clear() {
		Game.boxArr = null;
	}
	
	/**
	 * Loads the data only once, guarded by Box_Num. It reads two tab-separated sections, "box:" to
	 * "end" and "type:" to "typeEnd". A box row holds scene, number, type, "x,y", visibility,
	 * direction, items and conditions; "0" means no items or no conditions.
	 */
	public static void readBoxData() {
		if(Box_Num == null) {
			String s = Tools.readUTFFile("/bin/treasureBox.txt");
			String[][] boxData = Tools.getStrLineArrEx2(s, "box:", "end", null, "\t");
			if(boxData != null) {
				// These two are sized by row count up front, since rows may leave them null, while
				// the other arrays grow by appending.
				Box_Item = new short[boxData.length][][];
				Box_VisibleCond = new short[boxData.length][][];
				for(int i = 0; i < boxData.length; i++) {
					Box_SceneNum = Tools.addToShortArr(Box_SceneNum, Tools.str2short(boxData[i][0]));
					Box_Num = Tools.addToShortArr(Box_Num, Tools.str2short(boxData[i][1]));
					Box_Type = Tools.addToByteArr(Box_Type, Tools.str2byte(boxData[i][2]));
					Box_Pos = Tools.addToShortArr2(Box_Pos, Tools.splitStrToShortArr(boxData[i][3], ","));
					Box_Visible = Tools.addToByteArr(Box_Visible, Tools.str2byte(boxData[i][4]));
					Box_Dir = Tools.addToByteArr(Box_Dir, Tools.str2byte(boxData[i][5]));
					if(!boxData[i][6].equals("0"))
						Box_Item[i] = Tools.splitStrToShortArr2(boxData[i][6], "|", ",");
					if(!boxData[i][7].equals("0"))
						Box_VisibleCond[i] = Tools.splitStrToShortArr2(boxData[i][7], "|", ",");
				}
			}
			String[][] typeData = Tools.getStrLineArrEx2(s, "type:", "typeEnd", null, "\t");
			for(int i = 0; typeData!=null&&i < typeData.length; i++) {
				Type_Num = Tools.addToByteArr(Type_Num, Tools.str2byte(typeData[i][0]));
				Type_File = Tools.addToStrArr(Type_File, typeData[i][1]);
				Type_InType = Tools.addToByteArr2(Type_InType, Tools.splitStrToByteArr(typeData[i][2], ","));
				Type_Extend = Tools.addToShortArr2(Type_Extend, Tools.splitStrToShortArr(typeData[i][3], ","));
			}
		}
	}
}
