/*
 * Runs one wave-based enemy attack in the current scene. startEnAtk builds the single static model
 * from the GameData row for its number, and runData, called each frame, counts down between waves.
 * When a countdown ends, the model hands itself to ThreadPool, whose exe call creates the wave's
 * enemies into enVc, and the next frames move them into Enemy's list. A type 2 attack fails when a
 * living enemy reaches targetRect, after which paintfail and keyFail drive the failure menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** 进攻模式 */
public class EnAtk implements ThreadTask {
	private static EnAtk model;

	private Vector enVc = new Vector();

	private short[] targetRect;
	private byte targetType;

	private short[] enNumArr;
	private byte times;
	private byte[] addAmount;
	private short[] addPos;
	private byte[] spaceTime;

	private byte surplusTimes;
	private long startTime;
	private byte curUseSpTime;
	private boolean showTime;
	private boolean enatkRun;

	/**
	 * Set by the frame loop when the task is queued and cleared by the pool thread in exe, hence
	 * volatile.
	 */
	private volatile boolean inLoadEnemy;

	/**
	 * Static, so one lock guards enVc between the pool thread and the frame loop.
	 */
	private static byte[] lock = new byte[0];

	private byte failStep;
	private MyTools.SelectPan diedSp;

	private EnAtk(byte num) {
		short index = GameData.getIndexByByte(GameData.EnAtk_Num, num);
		targetType = GameData.EnAtk_TargetType[index];
		targetRect = GameData.EnAtk_TargetRect[index];

		enNumArr = GameData.EnAtk_EnNum[index];
		times = GameData.EnAtk_Times[index];
		addAmount = GameData.EnAtk_Amount[index];
		addPos = GameData.EnAtk_Pos[index];
		spaceTime = GameData.EnAtk_SpaceTime[index];

		surplusTimes = times;
		startTime = System.currentTimeMillis();
		curUseSpTime = spaceTime[0];
		showTime = true;
		enatkRun = true;
	}

	private void paint(Graphics g, int x, int y) {
		// 显示下一波的倒计时
		if (showTime) {
			// curUseSpTime is in seconds. Example: 90 s with 5500 ms elapsed leaves 84500 ms,
			// shown as 01:24 after single digits are zero-padded.
			long remainingTime = curUseSpTime * 1000
					- (System.currentTimeMillis() - startTime);
			if (curUseSpTime > 0 && remainingTime > 0) {
				byte mm = (byte) (remainingTime / 1000 / 60);
				byte ss = (byte) (remainingTime / 1000 % 60);
				String mmStr;
				if (Tools.getNumberLength(mm) == 2) {
					mmStr = "" + mm;
				} else {
					mmStr = "0" + mm;
				}
				String showStr = "下一波 " + mmStr
						+ ":"
						+ (Tools.getNumberLength(ss) == 2 ? "" + ss : "0" + ss);
				MyTools.drawShadowStr(g, showStr, x, y, 0xffffff, 0xc0201f,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private void run() {
		if (enatkRun) {
			// 等待时间
			if (showTime) {
				// 判断等待时间是否结束
				if (System.currentTimeMillis() - startTime >= curUseSpTime * 1000) {
					if (surplusTimes > 0) {
						if (!inLoadEnemy) {
							ThreadPool.getInstance().addTask(this);
							inLoadEnemy = true;
							surplusTimes--;
							showTime = false;
						}
					} else {
						endEnAtk();
					}
				}
			} else {
				// The flag is read before the move, so enemies queued before it was cleared are
				// moved in now.
				boolean loaded = !inLoadEnemy;
				runEnatkVc();
				if (loaded && !Enemy.checkHaveLiveEnemy()) {
					// The first countdown uses spaceTime[0]; later ones use spaceTime[1] when it
					// exists.
					if (spaceTime.length >= 2) {
						curUseSpTime = spaceTime[1];
					}
					if (surplusTimes > 0) {
						startTime = System.currentTimeMillis();
					} else {
						startTime = 0;
					}
					showTime = true;
				}
			}
			checkFail();
		}
	}

	private void checkFail() {
		// The first living enemy found inside targetRect stops the model, sets the game's fail
		// state and moves the camera to that enemy.
		if (targetType == 2) {
			Enemy enemy;
			for (int i = 0; i < Enemy.enemyVc.size(); i++) {
				enemy = (Enemy) Enemy.enemyVc.elementAt(i);
				// 判断敌人是否撞到保护物
				if (enemy.actState != MySprite.STATE_DIED) {
					if (MyTools.checkPointBlocks(enemy.xPosition,
							enemy.yPosition, targetRect)) {
						enatkRun = false;
						SceneCanvas.self.game.gameState = Game.GAME_ENATKFAIL;
						Scene.setControlFocusBySprite(enemy,
								Data.player.speed, false);
						break;
					}
				}
			}
		}
	}

	public void failPaint(Graphics g) {
		if (targetType == 2) {
			// failStep advances once per call: 0 waits for the camera and builds the menu, 1 shows
			// the message, 2 draws the menu while no message is open.
			if (failStep == 0) {
				// 镜头是否已对准目标
				if (SceneCanvas.self.game.scene.focusAtTarget()) {
					String[] diedItem = { "读取存档", "回主菜单" }; // 失败后的选择项
					diedSp = new MyTools.SelectPan(diedItem);
					failStep++;
				}
			} else if (failStep == 1) {
				Message.showInfoMsg("任务失败！");
				failStep++;
			} else if (failStep == 2) {
				if (!Message.inMsg()) {
					diedSp.paint(g);
				}
			}
		}
	}

	public void failKey(int gameAction) {
		if (failStep == 2) {
			if (!Message.inMsg()) {
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE
						|| gameAction == Canvas.KEY_NUM3) {
					if (diedSp.getSelect().equals("读取存档")) {
						SceneCanvas.self.game.openGameUI(new UIRecord(UIRecord.OPERTYPE_LOAD));
					} else if (diedSp.getSelect().equals("回主菜单")) {
						SceneCanvas.self.showMenu();
					}
				} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
					diedSp.action(gameAction, false);
				}
			}
		}
	}

	private void runEnatkVc() {
		synchronized (lock) {
			if (enVc.size() > 0) {
				for (int i = 0; i < enVc.size(); i++) {
					Enemy.addEnemyToArr((Enemy) enVc.elementAt(i));
				}
				enVc.removeAllElements();
			}
		}
	}

	private void addEnemyToEnatkVc(Enemy enemy) {
		synchronized (lock) {
			enVc.addElement(enemy);
		}
	}

	@Override
	public void exe() {
		System.out.println("进攻模式：等待时间结束，加入怪物到场景！");
		short addHpPer = 0;
		short addAtkPer = 0;
		if (UIChallenge.curChallengeNum > 0) {
			short index = GameData.getIndexByByte(GameData.Challenge_Num,
					UIChallenge.curChallengeNum);
			if (index >= 0) {
				// Each challenge level adds 20% health and 10% attack, e.g. level 3 turns 500
				// health into 800; the attack bonus is applied only inside the health branch.
				addHpPer = (short) (Data.challengeState[index] * 20);
				addAtkPer = (short) (Data.challengeState[index] * 10);
				System.out.println("挑战模式中，增加怪物血量：" + addHpPer);
			}
		}
		// Each four-value rectangle in addPos gets addAmount[k] enemies of each kind enNumArr[k]
		// at random points inside it, so two rectangles with addAmount {3, 1} give eight enemies.
		for (int i = 0; addPos != null && i < addPos.length - 3; i += 4) {
			for (int k = 0; k < enNumArr.length; k++) {
				for (int n = 0; n < addAmount[k]; n++) {
					int enX = MyTools.getRandInt(addPos[i], addPos[i] + addPos[i + 2]);
					int enY = MyTools.getRandInt(addPos[i + 1], addPos[i + 1]
							+ addPos[i + 3]);
					int dir = MyTools.getRandInt(0, 3);
					Enemy enemy = new Enemy(enNumArr[k], enX, enY, dir, MyTools.Pool_Enatk);
					if (addHpPer > 0) {
						enemy.maxHp += enemy.maxHp * addHpPer / 100;
						enemy.hp = enemy.maxHp;
						enemy.atk += enemy.atk * addAtkPer / 100;
					}
					if (targetType == 1) {
						enemy.setHearingScope(2000);
					} else if (targetType == 2) {
						enemy.setHearingScope(0);
						enemy.setTargetRect(targetRect);
					}

					addEnemyToEnatkVc(enemy);
				}
			}
		}
		// Cleared once every rectangle is done, also when there is none.
		inLoadEnemy = false;

	}

	public static void paintEnAtk(Graphics g, int x, int y) {
		if (model != null) {
			model.paint(g, x, y);
		}
	}

	public static void runData() {
		if (model != null) {
			model.run();
		}
	}

	public static void paintfail(Graphics g) {
		if (model != null) {
			model.failPaint(g);
		}
	}

	public static void keyFail(int gameAction) {
		if (model != null) {
			model.failKey(gameAction);
		}
	}

	public static void startEnAtk(byte num) {
		short index = GameData.getIndexByByte(GameData.EnAtk_Num, num);
		// Starts only if the number exists and belongs to the current scene; otherwise any running
		// model is kept.
		if (index >= 0
				&& GameData.EnAtk_SceneNum[index] == SceneCanvas.self.game.scene
						.getCurSceneNum()) {
			model = new EnAtk(num);
		} else {
			if (index < 0) {
				System.out.println("未找到该编号的进攻模式！ 编号：" + num);
			} else {
				System.out.println("此进攻模式不属于此场景！ 编号：" + num);
			}
		}
	}

	public static void endEnAtk() {
		// Clearing the model turns every static entry point into a no-op until startEnAtk runs
		// again.
		if (model != null) {
			MyTools.clearPool(MyTools.Pool_Enatk);
			model = null;
		}
	}

	public static boolean inEnAtk() {
		return model != null;
	}
}
