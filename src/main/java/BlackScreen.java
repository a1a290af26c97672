/*
 * A single full-screen black transition that script events use to show captions, fading text or a
 * story picture with scrolling text. intoBlack builds the instance, which saves the game state,
 * switches to GAME_BLACKSCENE and starts a fade-out. paint then drives three stages: fade-out, a
 * black stage whose content depends on showType, and fade-in. The fade-in restores the saved
 * state, advances the script and drops the instance. The static methods pass paint, key and touch
 * input to the instance when one exists, and let scripts end it or change its text. Several steps
 * call eventManager.nextScript(0, 7) so that the waiting script can continue.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BlackScreen {
	private String[] showStr;
	/**
	 * Used only by Type_Timeing; set when the fade-out ends.
	 */
	private long startTime;// 显示文字计时
	/**
	 * At zero or below, a Type_Timeing screen never leaves the black stage by itself and needs
	 * exitBlack.
	 */
	private int blackTime;// 显示文字后的停顿时间

	private byte showType;
	public static final byte Type_UnTime = 1;// 等待脚本执行
	public static final byte Type_Effect = 2;// 渐变演出
	public static final byte Type_Feature = 4;// 设定剧情动画

	private boolean changeEnd;
	/**
	 * Index into effectColorArr, kept between 0 and 11 by the paint loop.
	 */
	private byte effectColorStep;// 字体渐变等级
	private final byte State_FadeOut = 0;
	private final byte State_Black = 1;
	private final byte State_FadeIn = 2;
	private byte state;// 转场动画阶段（淡出、显示、淡入）
	private byte lastState;// 进入前的游戏状态，结束时恢复

	private Fade fade;// 淡入淡出转场动画
	private Image showImg;// 剧情图
	private ScrollText showSt;// 剧情文字

	private static BlackScreen bs;// 单例
	private boolean skip;// 是否可以跳过效果演出
	/**
	 * Passed to eventManager.skipStep when RIGHT_SOFT is pressed during an Effect screen.
	 */
	private int skipStep;// 跳过到第几步

	private byte imgY;// 图片y起始坐标
	public static final byte Type_Timeing = 3;// 显示字幕后停顿一段时间再进行下一步
	private boolean inChange;// 效果演出字体渐变过程中
	private long effectStartTime;
	private int effectWaitTime;
	/**
	 * Twelve grey levels from black to white; the Effect text moves one level only on paints where
	 * threadStep is even.
	 */
	private final int[] effectColorArr = { 0x000000, 0x101010, 0x242424, 0x3C3C3C, 0x565656, 0x727272, 0x8F8F8F,
			0xABABAB, 0xC5C5C5, 0xDDDDDD, 0xF0F0F0, 0xffffff };

	private BlackScreen(byte selectType, String inStr, int inSkipStep, int inBlackTime, String inBackImg) {
		showType = selectType;
		if (showType == Type_UnTime) {
			setStr(inStr);
		} else if (showType == Type_Effect) {
			setStr(inStr);
			skip = inSkipStep > 0;
			skipStep = inSkipStep;// 跳过开关
		} else if (showType == Type_Timeing) {
			setStr(inStr);
			blackTime = inBlackTime;
		} else if (showType == Type_Feature) {
			// 提前设定剧情图
			imgY = (byte) UI.h(35);
			showImg = MyTools.loadImage(null, inBackImg, MyTools.Pool_None, true);
			// With no picture, the text box starts at imgY, 15 px in, width-30 wide. With a
			// picture, it moves 10 px below it, width-10 wide, with its height clamped to at least
			// one row.
			int x = 15;
			int y = imgY;
			int width = SceneCanvas.self.width - 30;
			int height = SceneCanvas.self.height - y - Tools.FONT_ROW_SPACE - 3;
			if (showImg != null) {
				x = 5;
				width = SceneCanvas.self.width - 10;
				y = imgY + showImg.getHeight() + 10;
				height = SceneCanvas.self.height - y - Tools.FONT_ROW_SPACE - 3;
				if (height < Tools.FONT_ROW_SPACE) {
					height = Tools.FONT_ROW_SPACE;
				}
			}
			showSt = new ScrollText(ScrollText.Type_ScrGF, x, y, width, height, 0);
			showSt.addDoubleString(inStr, "|", Graphics.LEFT | Graphics.TOP, 0xCCCCCC, 0x131A23);
		}
		fade = new Fade();

		// Must be saved before gameState is set to GAME_BLACKSCENE so the fade-in can restore it.
		lastState = SceneCanvas.self.game.gameState;// 保存状态
		SceneCanvas.self.game.gameState = Game.GAME_BLACKSCENE;// 改变状态
		fade.setFadeOut();// 从淡出开始
		state = State_FadeOut;
	}

	public void paint(Graphics g) {
		if (state == State_FadeOut) {
			fade.paint(g);
			// When the fade-out finishes, UnTime advances the script at once, Effect starts
			// brightening and Timeing starts its timer; Feature only moves on to the black stage.
			if (fade.checkFadeEnd()) {
				if (showType == Type_UnTime) {
					// 切换到黑屏显示
					SceneCanvas.self.game.eventManager.nextScript(0, 7);
				} else if (showType == Type_Effect) {
					inChange = true;
				} else if (showType == Type_Timeing) {
					startTime = System.currentTimeMillis();
				}
				state = State_Black;
			}
		} else if (state == State_Black) {
			g.setColor(0x000000);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			// 进入显示
			if (showType == Type_UnTime) {
				// 黑色背景仅显示文字
				drawStr(g, 0xffffff);
			} else if (showType == Type_Effect) {
				drawStr(g, effectColorArr[effectColorStep]);

				// Brightens while inChange is true and darkens after it is false; reaching black
				// advances the script.
				if (SceneCanvas.self.threadStep % 2 == 0) {
					if (inChange) {
						if (effectColorStep >= effectColorArr.length - 1) {
							if (!changeEnd) {
								// 渐变第一阶段结束(字变白)，按字数决定停留时间
								int len = 0;
								for (int i = 0; i < showStr.length; i++) {
									len += showStr[i].length();
								}
								effectStartTime = System.currentTimeMillis();
								// The hold grows with text length: 40 characters give 40/15=2, so
								// 2500+2*500 = 3500 ms.
								effectWaitTime = 2500 + (len / 15) * 500;
								changeEnd = true;
							}
						} else {
							effectColorStep++;
						}
					} else {
						if (effectColorStep <= 0) {
							// 渐变演出结束
							SceneCanvas.self.game.eventManager.nextScript(0, 7);
						} else {
							effectColorStep--;
						}
					}
				}
				// Once the hold has passed, clearing inChange makes later paints step the text
				// back toward black.
				if (changeEnd && System.currentTimeMillis() - effectStartTime >= effectWaitTime) {
					inChange = false;
					changeEnd = false;
					effectWaitTime = 0;
					effectStartTime = 0;
				}
				if (skip) {
					// 右下角出现：“跳过”
					g.setColor(0xffffff);
					g.drawString("跳过", SceneCanvas.self.width - 2, SceneCanvas.self.height - 2, Graphics.BOTTOM
							| Graphics.RIGHT);
				}
			} else if (showType == Type_Timeing) {
				drawStr(g, 0xffffff);
				if (blackTime > 0 && System.currentTimeMillis() - startTime >= blackTime) {
					fade.setFadeIn();
					state = State_FadeIn;
				}
			} else if (showType == Type_Feature) {
				if (showImg != null) {
					g.drawImage(showImg, SceneCanvas.self.width / 2, imgY, Graphics.TOP | Graphics.HCENTER);
				}
				showSt.paint(g);
				// The prompt appears only when the text has scrolled to the end, which is also
				// when keyPressed accepts input to start the fade-in.
				if (showSt.isBottom()) {
					g.setColor(0x2e84f7);
					g.drawString("按任意键继续...", SceneCanvas.self.width / 2, SceneCanvas.self.height - 2, Graphics.BOTTOM
							| Graphics.HCENTER);
				}
			}
		} else if (state == State_FadeIn) {
			fade.paint(g);
			if (fade.checkFadeEnd()) {
				// The game state is restored before the script advances, so the script resumes in
				// the state it left.
				SceneCanvas.self.game.gameState = lastState;
				SceneCanvas.self.game.eventManager.nextScript(0, 7);
				clear();
			}
		}
	}

	/**
	 * UnTime and Timeing screens ignore keys. In Feature, the state check stops a second press
	 * from restarting a fade-in already running.
	 */
	private void keyPressed(int keyCode) {
		if (showType == Type_Effect) {
			if (keyCode == Key.RIGHT_SOFT && skip) {
				// 跳过演出
				SceneCanvas.self.game.eventManager.skipStep(skipStep);
			}
		} else if (showType == Type_Feature) {
			if (showSt.isBottom()) {
				if (state != State_FadeIn) {
					fade.setFadeIn();
					state = State_FadeIn;
				}
			}
		}
	}

	private void drawStr(Graphics g, int color) {
		if (showStr != null) {
			g.setColor(color);
			// A single line is centred with its bottom at mid-height. More lines are left-aligned
			// two font widths in and centred as a block: height 320, 3 lines, row space 20 gives
			// bottoms at 130, 150 and 170.
			if (showStr.length <= 1) {
				g.drawString(showStr[0], SceneCanvas.self.width / 2, SceneCanvas.self.height / 2, Graphics.BOTTOM
						| Graphics.HCENTER);
			} else {
				for (int i = 0; showStr != null && i < showStr.length; i++) {
					g.drawString(showStr[i], Tools.FONT_W * 2, (SceneCanvas.self.height - showStr.length
							* Tools.FONT_ROW_SPACE)
							/ 2 + Tools.FONT_ROW_SPACE * i, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
		}
	}

	private void setStr(String inStr) {
		// The width minus four font widths matches the two-font-width margin used by drawStr on
		// each side.
		showStr = Tools.splitStr(inStr, "|", SceneCanvas.self.width - Tools.FONT_W * 4);
	}

	// 控制方法
	public static void intoBlack(byte selectType, String inStr, int skipStep, int blackTime, String backImg) {
		bs = new BlackScreen(selectType, inStr, skipStep, blackTime, backImg);
	}

	/**
	 * Jumps straight to the fade-in from any stage; the game state comes back only when that fade
	 * ends.
	 */
	public static void exitBlack() {
		if (bs != null) {
			bs.fade.setFadeIn();
			bs.state = bs.State_FadeIn;
		} else {
			System.out.println("结束黑屏失败，不在黑屏状态！");
		}
	}

	public static void setBlackStr(String inStr) {
		if (bs != null) {
			// For Effect, this restarts brightening from the current grey level rather than from
			// black.
			bs.setStr(inStr);
			if (bs.showType == Type_UnTime) {
				// 切换到黑屏显示
				SceneCanvas.self.game.eventManager.nextScript(0, 7);
			} else if (bs.showType == Type_Effect) {
				bs.inChange = true;
			}
		} else {
			System.out.println("更改黑屏信息失败，不在黑屏状态！");
		}

	}

	public static void paintBlack(Graphics g) {
		if (bs != null) {
			bs.paint(g);
		}
	}

	public static void keyBlack(int keyCode) {
		if (bs != null) {
			bs.keyPressed(keyCode);
		}
	}

	public static void pointBlack(int x, int y) {
		if (bs != null) {
			// Touch is passed as FIRE, which is not RIGHT_SOFT unless Key defines it so; it
			// does end a feature screen that is at the bottom.
			bs.keyPressed(Canvas.FIRE);
		}
	}

	public static boolean inBlack() {
		return bs != null;
	}

	/**
	 * True only during the black stage, not during either fade.
	 */
	public static boolean inBlackState() {
		// 黑屏，在等待状态
		return bs.state == bs.State_Black;
	}

	/**
	 * Only drops the instance; gameState is restored solely by a completed fade-in.
	 */
	public static void clear() {
		bs = null;
	}

}
