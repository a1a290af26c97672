/*
 * Base class for animated characters that run on a fixed step loop: each step bodyData advances
 * the animation, ends one-shot states, updates the hit effect and drives any scripted auto-move,
 * while paintBody draws the result. Movement goes from move(angle) to move(dir, w, h), which
 * checks the move-box sweep against other layers, buildings, the map and the ground bounds through
 * the static checkSceneBlock chain, and falls back to moveToBlock and slide when the full step is
 * blocked. Subclasses supply the state machine (setState, setAct), act-id decoding and the tactics
 * hooks that decide which obstacles count. Animation steps are gated by
 * SceneCanvas.self.threadStep modulo a per-state interval, and updNextFrameResult must run on
 * state changes so the phase matches.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MySprite extends MyLayer {

	/*
	 * states
	 */
	public static final byte STATE_STAND = 0;
	public static final byte STATE_WALK = 1;
	public static final byte STATE_ROLL = 2;
	public static final byte STATE_ARMS_STAND = 3;
	public static final byte STATE_ARMS_ATK = 4;
	public static final byte STATE_BEATK = 5;
	public static final byte STATE_PUSH_STAND = 6;
	public static final byte STATE_PUSH = 7;
	public static final byte STATE_PULL_STAND = 8;
	public static final byte STATE_PULL = 9;
	public static final byte STATE_DIED = 10;
	public static final byte STATE_FAKE_DIED = 11;
	public static final byte STATE_OTHER = 12;
	/*
	 * Direction
	 */
	public static final byte DIR_LEFT_DOWN = 4;
	public static final byte DIR_LEFT_UP = 6;
	public static final byte DIR_RIGHT_DOWN = 7;
	public static final byte DIR_RIGHT_UP = 5;

	public static final byte AutoMove_None = 0;
	public static final byte AutoMove_AddToTeam = 1;
	public static final byte AutoMove_removeFromTeam = 2;
	public static final byte Block_Move = 1;
	public static final byte Block_Beatk = 2;
	public static final byte Block_Atk = 3;
	public static final byte Block_BulCase = 4;
	/**
	 * Side tags compared in checkMeleeAtk (equal tags never hit each other) and in move to decide
	 * who may slide.
	 */
	public static byte ST_PLAYER = 1;
	public static byte ST_ENEMY = 2;
	public static byte ST_NPC = 3;
	public static final byte TACTICS_BLOCK = -1;
	public static final byte TACTICS_NONE = 0;
	public static final byte TACTICS_SKIP = 1;

	public short changeActId;
	public byte st;
	public byte speed;
	public short[] size;
	private boolean isEvent;
	public boolean inPlayAct;

	/*
	 * 移动状态
	 */
	private byte moveState = -1;
	public byte actState;
	public short otherActId;
	private byte lastDir;
	private byte lastState;
	private byte playActDir;
	private byte playActState;
	private int playAmount;

	/**
	 * Target used by getAimPos, getPosByAim and the getAngleToAim overloads; getPosByAim and both
	 * getAngleToAim overloads read it without a null check.
	 */
	public MyLayer aimSprite;

	private short autoMoveX;
	private short autoMoveY;
	private byte fMoveDir;
	private boolean inAutoMove;
	private byte doType;
	private boolean changeToStend;
	private byte roleSrcSpeed;
	private Animate effectAni;
	private short effectHitoffY;
	public boolean playerEffectAni;

	/**
	 * Phase of threadStep on which this sprite advances frames, set by updNextFrameResult when the
	 * state changes.
	 */
	private byte nextFrameResult;
	private byte nextFrameLastUpdState;
	/**
	 * Set by checkRecoverToArmsStand so that a finished hit reaction returns to the armed stand
	 * instead of the plain stand; cleared once used.
	 */
	private boolean recoverToAtkStand;

	/**
	 * type and layerType 1 mark the layer as a sprite; checkSceneBlock relies on layerType 1 to
	 * cast a layer to MySprite. If ani is null, speed, state and position are left unset and only
	 * a message is printed.
	 */
	public void initSprite(byte st, Animate ani, int speed, int x, int y, int state, int direction) {
		this.type = 1;
		this.layerType = 1;
		this.st = st;
		this.ani = ani;

		if (ani != null) {
			this.speed = (byte) speed;
			currentDirect = (byte) direction;
			setState((byte) state);
			// size comes from the animation's largest frame box, with width and height taken from
			// its third and fourth entries.
			size = ani.getMaxSize();
			width = size[2];
			height = size[3];
			setPosition(x, y);
		} else {
			System.out.println("人物动画加载失败！");
		}
	}

	/**
	 * 获取直立时脚底顶部相对y坐标
	 * 
	 * @return
	 */
	public short getSpriteStandTop() {
		// Uses act 0, frame 0 regardless of the current act, then lifts the top edge 5 pixels; for
		// a body box at y=120 this returns 115.
		return (short) (getBodyBlock(0, 0)[1] - 5);
	}

	public short[] getBodyBlock() {
		return getBodyBlock(ani.getActID(), ani.getFrame());
	}

	/**
	 * The animation box is relative, so the sprite position is added to its x and y to give a
	 * scene rectangle.
	 */
	public short[] getBodyBlock(int act, int frame) {
		short[] rolePos = ani.getCurrentSize(act, frame);
		rolePos[0] += xPosition;
		rolePos[1] += yPosition;
		return rolePos;
	}

	/**
	 * 获取沿当前朝向偏移后的操作区域
	 * 
	 * @return
	 */
	public short[] getOperArea() {
		short[] block = getBlock(Block_Move);
		if (currentDirect == 0) {
			block[1] += speed;
		} else if (currentDirect == 1) {
			block[1] -= speed;
		} else if (currentDirect == 2) {
			block[0] -= speed * 2;
		} else if (currentDirect == 3) {
			block[0] += speed * 2;
		}
		return block;
	}

	/**
	 * Grows the move box by 15 on every side, so {10,10,20,20} becomes {-5,-5,50,50}.
	 */
	public short[] getAllDirOperArea() {
		short[] block = getBlock(Block_Move);
		byte margin = 15;
		block[0] -= margin;
		block[1] -= margin;
		block[2] += margin * 2;
		block[3] += margin * 2;
		return block;
	}

	/**
	 * 获取操作单位的最大可操作区域，如果动画区域和阻挡区域都空则认为无法操作
	 * 
	 * @return
	 */
	public short[] getMaxArea() {
		short[] maxArea;
		short[] bodyBlock = ani.getCurrentSize();
		short[] moveBlock = getBlock(Block_Move);
		maxArea = new short[4];
		maxArea[0] = xPosition;
		maxArea[1] = yPosition;
		if (bodyBlock == null && moveBlock == null) {
			System.out.println("操作对象的操作区域为空");
		} else if (moveBlock != null) {
			maxArea = moveBlock;
		} else if (bodyBlock != null) {
			maxArea = bodyBlock;
			bodyBlock[0] += xPosition;
			bodyBlock[1] += yPosition;
		} else if (bodyBlock[2] * bodyBlock[3] >= moveBlock[2] * moveBlock[3]) {
			maxArea = bodyBlock;
			bodyBlock[0] += xPosition;
			bodyBlock[1] += yPosition;
		} else {
			maxArea = moveBlock;
		}
		return maxArea;
	}

	/**
	 * 根据x,y坐标来设置人物容器或动画位置
	 * 
	 * @param x
	 *                x坐标
	 * @param y
	 *                y坐标
	 * 
	 * 
	 */
	@Override
	public void setPosition(int x, int y) {
		this.xPosition = (short) x;
		this.yPosition = (short) y;
		ani.setPosition(x, y);
	}

	// 检测是否能移动、进入场景等
	public boolean checkAction() {
		return Game.checkActionByEvent() && Game.checkActionByGameState() && checkActionBySpriteState();
	}

	public boolean checkActionBySpriteState() {
		// Only idle, walking, armed-stand and push/pull states accept new input; attacking,
		// rolling, being hit and dying do not.
		return actState == MySprite.STATE_WALK || actState == MySprite.STATE_STAND || actState == MySprite.STATE_ARMS_STAND || actState == STATE_PUSH || actState == STATE_PULL
				|| actState == STATE_PUSH_STAND || actState == STATE_PULL_STAND;
	}

	/**
	 * Runs once per step. Frame changes happen only on steps that pass checkThreadStep, but
	 * effectData and autoMoveToPos run on every step.
	 */
	public void bodyData() {
		if (ani != null) {
			if (checkThreadStep()) {
				if (inPlayAct) {
					goPlayAct();
				} else {
					boolean stopKnifeAtk = false;
					// For a player swinging a knife on one of the two marked frames, the swing
					// continues only while the knife reports inContinue; otherwise the attack is
					// cut short here.
					if (st == ST_PLAYER && actState == STATE_ARMS_ATK && Data.player.getAtkWeaponType() == Weapon.Weapon_Knife
							&& (ani.getFrame() == MyPlayer.KNIFE_ONE || ani.getFrame() == MyPlayer.KNIFE_TWO)) {// 判断取消断刀攻击后的摇摆状态
						Knife knife = (Knife) Data.player.getAtkWeapon();
						if (knife.inContinue) {
							knife.playSound();
						} else {
							stopKnifeAtk = true;
						}
					}
					// Attack, hit and roll play once: on the last frame (or a cut-short knife
					// swing) the state returns to a stand, otherwise the next frame is shown
					// without wrapping.
					if (actState == STATE_ARMS_ATK || actState == STATE_BEATK || actState == STATE_ROLL) {
						if (ani.getFrame() >= ani.getFrameLength() - 1 || stopKnifeAtk) {
							if (actState == STATE_ARMS_ATK) {
								setState(STATE_ARMS_STAND);
							} else if (actState == STATE_BEATK) {
								if (recoverToAtkStand) {
									setState(STATE_ARMS_STAND);
									recoverToAtkStand = false;
								} else {
									setState(STATE_STAND);
								}
							} else if (actState == STATE_ROLL) {
								setState(STATE_STAND);
							}
						} else {
							ani.nextFrame(false);
						}
					} else if (actState != STATE_PUSH_STAND && actState != STATE_PULL_STAND) {
						if (actState == STATE_DIED) {
							ani.nextFrame(false);
						} else {
							ani.nextFrame(true);
						}
					}
				}
			}
			effectData();
			autoMoveToPos();
		}
	}

	public void paintBody(Graphics g) {
		if (ani != null) {
			ani.paint(g);
		}
		drawEffect(g);
	}

	@Override
	public void paintBlock(Graphics g) {
		if(ani!=null){
			ani.paintBlock(g);
		}
	}

	/**
	 * setState is called again with the same state because the animation act depends on both state
	 * and direction.
	 */
	public void changeDirect(int dir) {
		currentDirect = (byte) dir;
		setState(actState);// 换方向后动画信息变化，重新设置动画
	}

	public void setMoveState(byte state) {
		this.moveState = state;
	}

	public void move(byte dir) {
		move(MyTools.getAngleFromTable(dir));
	}

	/**
	 * Converts the angle to per-axis offsets at the current speed, then picks the facing direction
	 * for that angle from the table.
	 */
	public void move(int angle) {
		long[] s = MyTools.getSpeedFromAngle(angle, speed);
		int w = MyMath.toInt(s[0]);
		int h = MyMath.toInt(s[1]);
		move(MyTools.getDirFromTable(angle, true), w, h);
	}

	public void move(byte dir, int w, int h) {
		move(dir, w, h, true);
	}

	/**
	 * The pending moveState, if any, takes effect here and is used only once; otherwise the sprite
	 * switches to walking. During auto-move or with checkScene false the step is applied with no
	 * collision check.
	 */
	public void move(byte newDir, int w, int h, boolean checkScene) {
		currentDirect = newDir;
		if (moveState >= 0) {
			setState(moveState);
			moveState = -1;
		} else {
			setState(STATE_WALK);
		}
		if (!inAutoMove && checkScene) {
			short[] block = getBlock(Block_Move);
			// If the full step is blocked, moveToBlock moves as far as possible; players (unless a
			// box is being moved) and enemies then try slide to get around a corner.
			if (checkSceneBlock(this, block, w, h)) {
				moveToBlock(this, w, h);
				boolean tac = false;
				if (st == ST_PLAYER) {
					if (!Box.checkBoxInMove()) {// 在非箱子情况下可以滑行
						tac = true;
					}
				} else if (st == ST_ENEMY) {// 怪物可以滑行
					tac = true;
				}
				if (tac) {
					slide(block);
				}
			} else {
				// Path when the sweep is clear; movePosition checks the sweep again before moving.
				movePosition(this, w, h, true);
			}
		} else {
			movePosition(this, w, h, false);
		}
	}

	/**
	 * 人物碰到场景阻挡时的滑行效果
	 * 
	 * @param block
	 *                碰撞区域
	 */
	private void slide(short[] block) {
		for (int n = 0; n < 15; n++) {
			// Directions 0 and 1 step along y, so the sideways shift is in x; directions 2 and 3
			// step along x and shift in y.
			if (currentDirect == 0 || currentDirect == 1) {
				if (!checkSceneBlock(this, new short[] { (short) (block[0] - n), block[1], block[2], block[3], }, 0, currentDirect == 1 ? -speed : speed)) {
					movePosition(this, n < speed ? -n : -speed, 0, true);
					break;
				} else if (!checkSceneBlock(this, new short[] { (short) (block[0] + n), block[1], block[2], block[3], }, 0, currentDirect == 1 ? -speed : speed)) {
					if (n >= speed) {
						n = speed;
					}
					movePosition(this, n, 0, true);
					break;
				}
			} else if (currentDirect == 2 || currentDirect == 3) {
				if (!checkSceneBlock(this, new short[] { block[0], (short) (block[1] - n), block[2], block[3], }, currentDirect == 2 ? -speed : speed, 0)) {
					movePosition(this, 0, n < speed ? -n : -speed, true);
					break;
				} else if (!checkSceneBlock(this, new short[] { block[0], (short) (block[1] + n), block[2], block[3], }, currentDirect == 2 ? -speed : speed, 0)) {
					if (n >= speed) {
						n = speed;
					}
					movePosition(this, 0, n, true);
					break;
				}
			}
		}
	}

	public void setFrame(int frame) {
		ani.setFrame(frame);
	}

	/**
	 * Move and hit boxes always come from frame 0 of the current act, so they stay the same across
	 * frames; attack and bullet-case boxes follow the current frame. Any other index returns null.
	 */
	@Override
	public short[] getBlock(int blockIndex) {
		short[] block = null;
		if (blockIndex == Block_Move) {// 移动块为一个复合块
			block = getBlock(ani.getActID(), 0, blockIndex);
		} else if (blockIndex == Block_Beatk) {
			block = getBlock(ani.getActID(), 0, blockIndex);
		} else if (blockIndex == Block_Atk) {
			block = getBlock(ani.getActID(), ani.getFrame(), blockIndex);
		} else if (blockIndex == Block_BulCase) {
			block = getBlock(ani.getActID(), ani.getFrame(), blockIndex);
		}
		return block;
	}

	public short[] getBlock(int statID, int frameID, int blockIndex) {
		if (ani != null) {
			return ani.getBlockByActFrame(statID, frameID, blockIndex);
		}
		return null;
	}

	@Override
	public short[] getMaxSize() {
		return size;
	}

	public abstract void run();

	public abstract void setAct(int stat);

	public abstract void setState(byte stat);

	public abstract byte getAct(int stat);

	public abstract byte getDirByActId(int actId);

	public abstract byte getStateByActId(int actId);

	/**
	 * 禁止移动时判断是否需要阻塞（阻塞则需要考虑滑行效果） 滑行根据TACTICS_BLOCK来判断
	 * 
	 * @param checkLayer
	 *                被判断对象
	 * @param block
	 *                当前精灵移动块
	 * @return
	 */
	public abstract int checkTacticsBySprite(MyLayer checkLayer, short[] block);

	public abstract boolean checkTacticsByBuild();

	public abstract boolean checkTacticsByMap();

	@Override
	public abstract void paint(Graphics g);

	public abstract void beAtk(int atk, int atkX, int atkY, int backDis, int effectNum, short[] effectBlock);

	/**
	 * Walking advances every step; all other states every second step, on the phase stored in
	 * nextFrameResult.
	 */
	public boolean checkThreadStep() {
		return (SceneCanvas.self.threadStep % getNextFrameSpaceByState(actState) == nextFrameResult);
	}

	public byte getNextFrameSpaceByState(byte state) {
		byte space = 2;
		if (state == STATE_WALK) {
			space = 1;
		}
		return space;
	}

	/**
	 * Recomputed only when the state differs from the last one seen. For example, entering a stand
	 * state at threadStep 7 gives 7 % 2 = 1, so frames advance on odd steps.
	 */
	public void updNextFrameResult(byte state) {
		if (state != nextFrameLastUpdState) {
			nextFrameResult = (byte) (SceneCanvas.self.threadStep % getNextFrameSpaceByState(state));
			nextFrameLastUpdState = state;
		}
	}

	public void checkMeleeAtk(int atk, int backDis) {
		checkMeleeAtk(getBlock(Block_Atk), atk, backDis);
	}

	/**
	 * Uses the same step gate as animation, so a hit is tested only on steps where the frame
	 * changes. Sprites on the same side are skipped; layerType 12 layers are passed to
	 * Box.checkBoxBeatk.
	 */
	public void checkMeleeAtk(short[] atkBlock, int atk, int backDis) {
		if (checkThreadStep() && atkBlock != null) {
			MyLayer[] layers = Game.spriteLayer.sprites;
			for (int k = 0; k < layers.length; k++) {
				if (layers[k] != null && layers[k].visible) {
					if (layers[k].layerType == 1) {/* 攻击到角色 */
						MySprite sprite = (MySprite) layers[k];
						// 攻击的时候目标同队不攻击
						if (sprite.st != st && MyTools.checkBlocks(sprite.getBlock(Block_Beatk), atkBlock)) {
							sprite.beAtk(atk, xPosition, yPosition, backDis, 1, null);
						}
					} else if (layers[k].layerType == 12) {/* 攻击到箱子 */
						Box.checkBoxBeatk((Box) layers[k],atkBlock);
					}
				}
			}
		}
	}

	/**
	 * Returns the centre of the target's hit box; the result is null when there is no target.
	 */
	public short[] getAimPos() {
		short[] aimPos = null;
		if (aimSprite != null) {
			short[] block = aimSprite.getBlock(Block_Beatk);
			if (block == null) {
				block = aimSprite.getBlock(Block_Move);
				System.out.println("目标无被击碰撞框!!");
			} else {
				aimPos = new short[] { (short) (block[0] + block[2] / 2), (short) (block[1] + block[3] / 2) };
			}
		}
		return aimPos;
	}

	/**
	 * 对自动移动动画的说明doType: 0:不做处理; 1:添加到队伍; 2:移除队伍;
	 * 
	 * @param autoMoveDir
	 * @param autoMoveDis
	 * @param doType
	 * @param changeToStend
	 */
	public void setAutoMove(int autoMoveDir, int autoMoveDis, byte doType, int changeToStend) {
		int fMoveDir;
		int autoMoveX;
		int autoMoveY;
		fMoveDir = 5;
		autoMoveX = xPosition;
		autoMoveY = yPosition;
		if (autoMoveDir == 2) {
			fMoveDir = MySprite.DIR_LEFT_DOWN;
			autoMoveX -= autoMoveDis;
		} else if (autoMoveDir == 3) {
			fMoveDir = MySprite.DIR_LEFT_DOWN;
			autoMoveX += autoMoveDis;
		} else if (autoMoveDir == 0) {
			autoMoveY += autoMoveDis;
		} else if (autoMoveDir == 1) {
			autoMoveY -= autoMoveDis;
		}
		setAutoMove(fMoveDir, autoMoveX, autoMoveY, -1, doType, changeToStend);
	}

	/**
	 * 自动移动到某地
	 * 
	 * @param fMoveDir
	 *                斜对角计算方式
	 * @param autoMoveX
	 * @param autoMoveY
	 * @param stopDir
	 *                人物停止后面向
	 * @param doType
	 *                0:不做处理; 1:添加到队伍; 2:移除队伍;
	 * @param changeToStend
	 */
	public void setAutoMove(int fMoveDir, int autoMoveX, int autoMoveY, int stopDir, byte doType, int changeToStend) {
		this.fMoveDir = (byte) fMoveDir;
		this.autoMoveX = (short) autoMoveX;
		this.autoMoveY = (short) autoMoveY;
		this.stopDir = (byte) stopDir;
		this.doType = doType;
		if (doType == AutoMove_removeFromTeam) {
			autoMoveSpriteAR(AutoMove_removeFromTeam);
		}
		this.changeToStend = changeToStend == 1;
		inAutoMove = true;
		roleSrcSpeed = speed;// 记录原移动速度，以便自动移动停止时恢复
	}

	private byte stopDir;

	/**
	 * Each step moves toward the target on one axis at a time. While at least speed away it calls
	 * move with a direction; once closer it moves the exact remainder without a collision check.
	 * From x=100 to 110 at speed 4, steps are taken until the gap drops below 4, and then the rest
	 * is covered in one move.
	 */
	private void autoMoveToPos() {
		if (inAutoMove) {
			// On arrival the stop facing, team join, stand state and saved speed are applied
			// before the event manager is told to continue its script.
			if (xPosition == autoMoveX && yPosition == autoMoveY) {
				inAutoMove = false;
				if (stopDir >= 0) {
					changeDirect(stopDir);
				}
				if (doType == AutoMove_AddToTeam) {
					autoMoveSpriteAR(AutoMove_AddToTeam);
				}
				if (changeToStend) {
					setState(STATE_STAND);
				}
				speed = roleSrcSpeed;
				SceneCanvas.self.game.eventManager.nextScript(2, 73);
			} else if (xPosition != autoMoveX && (yPosition == autoMoveY || fMoveDir == DIR_LEFT_DOWN)) {
				if (xPosition - autoMoveX <= -speed) {
					move((byte) 3);
				} else if (xPosition - autoMoveX >= speed) {
					setState(STATE_WALK);
					move((byte) 2);
				} else {
					movePosition(this,autoMoveX - xPosition, 0, false);
				}
			} else if (yPosition != autoMoveY) {
				if (yPosition - autoMoveY <= -speed) {
					setState(STATE_WALK);
					move((byte) 0);
				} else if (yPosition - autoMoveY >= speed) {
					setState(STATE_WALK);
					move((byte) 1);
				} else {
					movePosition(this,0, autoMoveY - yPosition, false);
				}
			}
		}
	}

	/**
	 * Returns a point dis pixels from the aim's position against this sprite's facing, for example
	 * aim y minus dis when facing direction 0.
	 */
	public int[] getPosByAim(int dis) {
		int dx = 0;
		int dy = 0;
		if (currentDirect == 0) {
			dy -= dis;
		} else if (currentDirect == 1) {
			dy += dis;
		} else if (currentDirect == 2) {
			dx += dis;
		} else if (currentDirect == 3) {
			dx -= dis;
		}
		int x = aimSprite.xPosition + dx;
		int y = aimSprite.yPosition + dy;
		return new int[] { x, y };
	}

	/**
	 * NPCs that join the team are taken out of the NPC list and hidden; NPCs that leave are listed
	 * and shown again.
	 */
	private void autoMoveSpriteAR(byte autoMoveType) {
		if (autoMoveType == AutoMove_AddToTeam) {
			Game.addSpriteToTeam(id);
			if (st == ST_NPC) {
				Npc.removeNpcFromArr((Npc) this);
				visible = false;
			}
		} else if (autoMoveType == AutoMove_removeFromTeam) {
			if (st == ST_NPC) {
				Npc.addNpcToArr((Npc) this);
				visible = true;
			}
			Game.removeSpriteFromTeam(id);
		}
	}

	/**
	 * 按角度击退指定距离，遇到阻挡时自动纠正
	 * 
	 * @param backDis
	 *                击退距离
	 * @param angle
	 *                击退角度
	 */
	public void backMove(int backDis, int angle) {
		// The angle and distance are turned into x/y offsets; if the full offset is blocked, the
		// knock-back stops at the last clear position instead.
		long[] s = MyTools.getSpeedFromAngle(angle, backDis);
		movePosAutoToBlock(this, MyMath.toInt(s[0]), MyMath.toInt(s[1]));
	}

	/**
	 * 获取攻击的反向角度
	 * 
	 * @param srcX
	 *                来源x
	 * @param srcY
	 *                来源y
	 * @return
	 */
	public int getBackAngle(int srcX, int srcY) {
		int srcAngle;
		short[] beatBlock = getBlock(Block_Beatk);
		if (beatBlock != null) {
			srcAngle = Tools.getAngleByLine(srcX, srcY, beatBlock[0] + beatBlock[2] / 2, beatBlock[1] + beatBlock[3]);
		} else {
			srcAngle = Tools.getAngleByLine(srcX, srcY, xPosition, yPosition);
			System.out.println("getBackAngle 被攻击碰撞框为空");
		}
		return srcAngle;
	}

	/**
	 * 根据攻击对方的方式来获取playerEffectAni
	 * 
	 * @param effectType
	 * @param srcAngle
	 * @param beAtkBlock
	 */
	public void setEffectAni(int effectType, int srcAngle, short[] beAtkBlock) {
		short effectID = GameData.getIndexByByte(GameData.BeAtkEffect_Num, effectType);
		if (effectID >= 0) {
			if (beAtkBlock != null) {
				short[] bodyBlock = getBodyBlock();
				if (beAtkBlock[1] + beAtkBlock[3] / 2 >= bodyBlock[1] + 10 && beAtkBlock[1] + beAtkBlock[3] / 2 <= bodyBlock[1] + bodyBlock[3] / 2 - 10) {
					effectHitoffY = (short) (beAtkBlock[1] + beAtkBlock[3] / 2 - (bodyBlock[1] + bodyBlock[3] / 2));
				}
			}
			effectAni = MyTools.loadAni(null, "/battle/" + GameData.BeAtkEffect_File[effectID], MyTools.Pool_Game, false);
			byte effectDir = MyTools.getDirFromTable(srcAngle, true);
			// The effect act is chosen from the attack angle, the same way the direction table
			// turns an angle into a facing.
			effectAni.setAct(effectDir);
			effectAni.setFrame(0);
			playerEffectAni = true;
		}
	}

	private void effectData() {
		if (playerEffectAni) {
			short[] bodyBlock = getBodyBlock();
			// Placed at the sprite's x and the body's vertical middle plus the stored offset. It
			// plays once and is then switched off and rewound.
			effectAni.setPosition(xPosition, bodyBlock[1] + bodyBlock[3] / 2 + effectHitoffY);
			if (effectAni.getFrame() >= effectAni.getFrameLength() - 1) {
				playerEffectAni = false;
				effectAni.setFrame(0);
			} else {
				effectAni.nextFrame(false);
			}
		}
	}

	private void drawEffect(Graphics g) {
		if (playerEffectAni) {
			effectAni.paint(g);
		}
	}

	/**
	 * Saves the current direction and state so goPlayAct can restore them after the act has played
	 * playAmount times.
	 */
	public void setPlayAct(int actId, int playAmount, int changeActId, boolean isEvent) {
		lastDir = currentDirect;
		lastState = actState;
		playActDir = getDirByActId(actId);
		playActState = getStateByActId(actId);
		this.playAmount = playAmount;
		this.changeActId = (short) changeActId;
		changeDirect(playActDir);
		setState(playActState);
		this.isEvent = isEvent;
		inPlayAct = true;
	}

	/**
	 * 播放某个动画
	 *
	 */
	private void goPlayAct() {
		// The count drops each time the last frame is reached while looping. At zero the old
		// direction and state are restored, then changeActById switches to changeActId. A negative
		// count matches neither branch.
		if (playAmount > 0) {
			ani.nextFrame(true);
			if (ani.getFrame() >= ani.getFrameLength() - 1) {
				playAmount--;
			}
		} else if (playAmount == 0) {
			changeDirect(lastDir);
			setState(lastState);
			inPlayAct = false;
			changeActById(changeActId);
			if (isEvent) {
				SceneCanvas.self.game.eventManager.nextScript(2, 73);
				isEvent = false;
			}
		}
	}

	public void changeActById(int actId) {
		// Indexes beyond the animation's act count are rejected with only a message.
		if (actId <= ani.getActLength() - 1) {
			setState(getStateByActId(actId));
			changeDirect(getDirByActId(actId));
		} else {
			System.out.println("换动作超出动画动作长度！");
		}
	}

	public int getAngleToAim() {
		short[] beAtkBlock = getBlock(Block_Beatk);
		short[] aimBlock = aimSprite.getBlock(Block_Beatk);
		return getAngleToAim(beAtkBlock, aimBlock);
	}

	/**
	 * 获取自己到目标的角度
	 * 
	 * @param beAtkBlock
	 *                本身的被攻击框
	 * @param aimBlock
	 *                目标的被攻击框
	 * @return
	 */
	public int getAngleToAim(short[] beAtkBlock, short[] aimBlock) {
		int srcAngle = MyTools.getAngleFromTable(currentDirect);
		int srcX = xPosition;
		int srcY = yPosition;
		int aimX = aimSprite.xPosition;
		int aimY = aimSprite.yPosition;
		if (beAtkBlock != null && aimBlock != null) {
			srcX = beAtkBlock[0] + beAtkBlock[2] / 2;
			srcY = beAtkBlock[1] + beAtkBlock[3] / 2;
			aimX = aimBlock[0] + aimBlock[2] / 2;
			aimY = aimBlock[1] + aimBlock[3] / 2;
		}
		srcAngle = Tools.getAngleByLine(srcX, srcY, aimX, aimY);
		return srcAngle;
	}

	/**
	 * Only an armed sprite (standing or attacking) is marked to return to the armed stand after
	 * its hit reaction.
	 */
	public void checkRecoverToArmsStand() {
		if (actState == STATE_ARMS_STAND || actState == STATE_ARMS_ATK) {
			recoverToAtkStand = true;
		}
	}

	/********************************** 地形判断算法 **********************************/

	/**
	 * 精灵在地图中移动的阻挡规律判断 用于逐步移动，产生向四周滑行的效果
	 * 
	 * @param layer
	 * @param speedX
	 *                移动的x距离
	 * @param speedY
	 *                移动的y距离
	 */
	public static void moveToBlock(MyLayer layer, int speedX, int speedY) {
		// Tries the full y offset first, then shrinks it one pixel at a time toward zero and moves
		// by the first size that is clear. Only if none is, the x axis is handled the same way,
		// each time carrying the full other offset. If no size is clear, the layer does not move.
		short[] block = layer.getBlock(MySprite.Block_Move);
		if (speedY < 0) {
			for (int k = 0; k > speedY; k--) {
				if (!checkSceneBlock(layer, block, speedX, speedY - k)) {
					movePosition(layer, speedX, speedY - k, true);
					return;
				}
			}
		} else if (speedY > 0) {
			for (int k = 0; k < speedY; k++) {
				if (!checkSceneBlock(layer, block, speedX, speedY - k)) {
					movePosition(layer, speedX, speedY - k, true);
					return;
				}
			}
		}
		if (speedX < 0) {
			for (int k = 0; k > speedX; k--) {
				if (!checkSceneBlock(layer, block, speedX - k, speedY)) {
					movePosition(layer, speedX - k, speedY, true);
					break;
				}
			}
		} else if (speedX > 0) {
			for (int k = 0; k < speedX; k++) {
				if (!checkSceneBlock(layer, block, speedX - k, speedY)) {
					movePosition(layer, speedX - k, speedY, true);
					break;
				}
			}
		}
	}

	/**
	 * 实际移动的属性值设置
	 * 
	 * @param layer
	 *                被移动的对象
	 * @param offX
	 *                移动的x距离
	 * @param offY
	 *                移动的y距离
	 * @param checkScene
	 *                是否需要判断地形阻挡
	 */
	public static void movePosition(MyLayer layer, int offX, int offY, boolean checkScene) {
		if (!checkScene || !checkSceneBlock(layer, layer.getBlock(MySprite.Block_Move), offX, offY)) {
			layer.xPosition += offX;
			layer.yPosition += offY;
			layer.ani.setPosition(layer.xPosition, layer.yPosition);
		}
	}

	/**
	 * 移动时自动纠正可移动的阻挡块位置
	 * 
	 * @param layer
	 *                被移动对象
	 * @param offX
	 *                移动的x距离
	 * @param offY
	 *                移动的y距离
	 */
	public static void movePosAutoToBlock(MyLayer layer, int offX, int offY) {
		// A zero offset does nothing; otherwise a blocked offset is shortened by moveToBlock
		// instead of being dropped.
		if (offX != 0 || offY != 0) {
			if (checkSceneBlock(layer, layer.getBlock(Block_Move), offX, offY)) {
				moveToBlock(layer, offX, offY);
			} else {
				movePosition(layer, offX, offY, true);
			}
		}
	}

	/**
	 * 获取移动后的阻挡区域，可以使用MyTools.checkBlocks判断移动后的碰撞
	 * return 生成的移动时用的块
	 * 
	 * @param block
	 *                当前移动块
	 * @param speedX
	 *                移动的x距离
	 * @param speedY
	 *                移动的y距离
	 */
	public static short[] getMoveBlock(short[] block, int speedX, int speedY) {
		short[] resultBlock = null;
		if (block != null) {
			if (speedX != 0) {// X轴有投影，加入y方向的阻挡块
				short[] tempBlock = new short[4];
				tempBlock[2] = (short) Math.abs(speedX);
				tempBlock[3] = block[3];
				if (speedX > 0) {
					tempBlock[0] = (short) (block[0] + block[2]);
				} else {
					tempBlock[0] = (short) (block[0] + speedX);
				}
				// The x strip is shifted by speedY and the y strip by speedX, so a diagonal move
				// covers the corner it cuts through.
				tempBlock[1] = (short) (block[1] + speedY);
				for (int k = 0; k < tempBlock.length; k++) {
					resultBlock = Tools.addToShortArr(resultBlock, tempBlock[k]);
				}
			}
			if (speedY != 0) {// Y轴有投影，加入x方向的阻挡块
				short[] tempBlock = new short[4];
				tempBlock[2] = block[2];
				tempBlock[3] = (short) Math.abs(speedY);
				if (speedY > 0) {
					tempBlock[1] = (short) (block[1] + block[3]);
				} else {
					tempBlock[1] = (short) (block[1] + speedY);
				}
				tempBlock[0] = (short) (block[0] + speedX);
				for (int k = 0; k < tempBlock.length; k++) {
					resultBlock = Tools.addToShortArr(resultBlock, tempBlock[k]);
				}
			}
		} else {
			System.out.println("生成移动检测碰撞框失败，传入的移动碰撞框为空");
		}
		return resultBlock;
	}

	/**
	 * 对象移动时根据传入的对象移动距离判断阻挡
	 * 
	 * @param layer
	 *                移动对象
	 * @param block
	 *                移动对象的阻挡块
	 * @param speedX
	 *                移动的x距离
	 * @param speedY
	 *                移动的y距离
	 * @return
	 */
	public static boolean checkSceneBlock(MyLayer layer, short[] block, int speedX, int speedY) {
		return checkSceneBlock(layer, null, block, speedX, speedY);
	}

	/**
	 * 检查精灵下一个位置是否可以移动
	 * 
	 * @param layer
	 *                移动对象
	 * @param exceptLayers
	 *                不参与判断的对象
	 * @param block
	 *                阻挡块
	 * @param speedX
	 *                移动的x距离
	 * @param speedY
	 *                移动的y距离
	 * @return
	 */
	public static boolean checkSceneBlock(MyLayer layer, MyLayer[] exceptLayers, short[] block, int speedX, int speedY) {
		boolean isBlock = false;
		// A null block is never treated as blocked.
		if (block != null) {
			isBlock = checkSceneBlock(layer, exceptLayers, getMoveBlock(block, speedX, speedY));
		}
		return isBlock;
	}

	/**
	 * 检测碰撞区域是否被其他对象、建筑、地图或场景边界阻挡
	 * 
	 * @param layer
	 *                检测对象
	 * @param exceptLayers
	 *                不参与判断的对象
	 * @param checkBlock
	 *                检测的碰撞区域
	 * @return
	 */
	public static boolean checkSceneBlock(MyLayer layer, MyLayer[] exceptLayers, short[] checkBlock) {

		if (SceneCanvas.self.game != null && Game.spriteLayer != null) {
			MyLayer tempLayer;
			int tacticsRes;
			for (int k = 0; Game.spriteLayer.sprites != null && k < Game.spriteLayer.sprites.length; k++) {
				tempLayer = Game.spriteLayer.sprites[k];
				// The mover itself (matched by id), layerType 8 layers and excepted layers are
				// left out.
				if (tempLayer != null && tempLayer.visible && tempLayer.id != layer.id && tempLayer.layerType != 8 && !checkInSpriteArr(exceptLayers, tempLayer)) {// 只判断显示对象处理
					if (layer.layerType == 1) {
						MySprite tempSprite = (MySprite) layer;
						tacticsRes = tempSprite.checkTacticsBySprite(tempLayer, checkBlock);
						if (tacticsRes == MySprite.TACTICS_BLOCK) {
							return true;
						} else if (tacticsRes == MySprite.TACTICS_SKIP) {
							continue;
						}
					}
					if (MyTools.checkBlocks(checkBlock, tempLayer.getBlock(Block_Move))) {
						return true;
					}
				}
			}
			// 检测建筑阻挡
			if ((layer.layerType != 1 || ((MySprite) layer).checkTacticsByBuild()) && Game.spriteLayer.checkBuildingBlock(checkBlock, Block_Move)) {
				return true;
			}
			// 检测地图阻挡
			if ((layer.layerType != 1 || ((MySprite) layer).checkTacticsByMap()) && SceneCanvas.self.game.scene.map != null) {
				
				if (SceneCanvas.self.game.scene.map.checkBlock(checkBlock, Block_Move)) {
					return true;
				}
				// Each packed rectangle must stay inside 0..groundWidth by 0..groundHeight; any
				// edge outside counts as blocked.
				for (int k = 0; checkBlock != null && k < checkBlock.length - 3; k += 4) {
					if (checkBlock[k] < 0 || checkBlock[k + 1] < 0 || checkBlock[k] + checkBlock[k + 2] > SceneCanvas.self.game.scene.groundWidth || checkBlock[k + 1] + checkBlock[k + 3] > SceneCanvas.self.game.scene.groundHeight) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Matches by id rather than by reference; a null array contains nothing.
	 */
	public static boolean checkInSpriteArr(MyLayer[] orgSprite, MyLayer checkSprite) {
		boolean isIn = false;
		for (short k = 0; orgSprite != null && k < orgSprite.length; k++) {
			if (checkSprite.id == orgSprite[k].id) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}
}
