/*
 * Shows the status screen: a health bar with an animated heartbeat strip, a second bar for player
 * data[3] against data[2], team money, and a five-entry image menu. The constructor loads the
 * images and reads layout values from the "state" UI position config; paint draws the main view
 * until an entry is chosen, after which painting and keys go to the child UI until its commonCall
 * brings this screen back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UIState extends UI implements CommonBackListener {
	private final byte state_main = 0;
	private final byte state_item = 1;

	private static final byte ITEM_COUNT = 5;

	private byte state;
	private UI ui;

	private byte chooseIndex;

	private Image menuShowImg;

	private Image menuHiddenImg;

	private Image hpWordImg;

	private Image phyWordImg;

	private Image moneyWordImg;

	private Image faceImg;

	/**
	 * Current scroll offset of the heartbeat strip, reset to 0 once the strip has moved fully past
	 * the bar.
	 */
	private int heartOffW;

	/**
	 * Pixels the heartbeat strip advances per paint, set once in the constructor from the health
	 * ratio.
	 */
	private byte heartJumpSpeed;

	private Image heartJumpBar;

	private Image heartJumpBg;

	private int infoBgX;
	private int infoBgY;
	private int infoBgW;
	private int infoBgH;
	private int faceX;
	private int faceY;

	private int proX;
	private int proY;
	private int modeX;
	private int modeW;
	private int valueX;
	private int proLength;

	private int hpWordY;
	private int phyWordY;
	private int moneyY;

	private int menuX;
	private int menuY;
	private int menuSp;

	public UIState() {
		String config = GameData.getUiPosConfig("state");

		menuShowImg = MyTools.loadImage(null, "/sys/ui_menu_s.png", MyTools.Pool_Ui, true);
		menuHiddenImg = MyTools.loadImage(null, "/sys/ui_menu_h.png", MyTools.Pool_Ui, true);
		hpWordImg = MyTools.loadImage(null, "/sys/ui_hpword.png", MyTools.Pool_Ui, true);
		phyWordImg = MyTools.loadImage(null, "/sys/ui_phyword.png", MyTools.Pool_Ui, true);
		moneyWordImg = MyTools.loadImage(null, "/sys/ui_moneyword.png", MyTools.Pool_Ui, true);
		faceImg = MyTools.loadImage(null, "/sys/ui_face.png", MyTools.Pool_Ui, true);

		String path;
		// Health is data[1] against data[0]: with data[0] at 90, data[1] of 30 picks the third
		// image at speed 3, 50 the second and 70 the first. The choice is made only here, so it
		// does not change while the screen is open.
		if (Data.player.data[1] <= Data.player.data[0] / 3) {
			path = "/sys/ui_heartav3.png";
			heartJumpSpeed = 3;
		} else if (Data.player.data[1] <= Data.player.data[0] * 2 / 3) {
			path = "/sys/ui_heartav2.png";
			heartJumpSpeed = 2;
		} else {
			path = "/sys/ui_heartav1.png";
			heartJumpSpeed = 2;
		}
		heartJumpBar = MyTools.loadImage(null, path, MyTools.Pool_Ui, true);
		heartJumpBg = MyTools.loadImage(null, "/sys/ui_heartavbg.png", MyTools.Pool_Ui, true);

		infoBgX = getBgSpW() + 2;
		infoBgY = getTitleH() + 2;
		infoBgW = Tools.getIntProperty(config, "infoBgW");
		infoBgH = Tools.getIntProperty(config, "infoBgH");
		faceX = infoBgX + infoBgW / 2;
		faceY = infoBgY + 2;

		// Centres the heartbeat background in the info panel; its width is also the length used
		// for both bars.
		proX = infoBgX + (infoBgW - heartJumpBg.getWidth()) / 2;
		proY = Tools.getIntProperty(config, "proY");
		modeX = infoBgX + 5;
		modeW = infoBgW - 10;
		valueX = modeX + modeW;
		proLength = heartJumpBg.getWidth();

		hpWordY = proY;
		phyWordY = proY + hpWordImg.getHeight() + heartJumpBg.getHeight() + 18;
		moneyY = phyWordY + phyWordImg.getHeight() + 18;

		menuX = Tools.getIntProperty(config, "menuX");
		menuY = Tools.getIntProperty(config, "menuY");
		int menuH = Tools.getIntProperty(config, "menuH");
		// The menu image holds all five entries stacked; the height left after it is split into
		// four gaps between five rows, so menuH 200 and an image 150 high give rows of 30 and gaps
		// of 12.
		menuSp = (menuH - menuShowImg.getHeight()) / 4;
	}

	@Override

	public void paint(Graphics g) {

		if (state == state_main) {
			drawBg(g);
			drawTitle(g, TITLE_STATE);
			drawProperty(g);
			drawMenu(g);
			drawBottom(g, OR_OkClose);
		} else if (state == state_item) {
			ui.paint(g);
		}
	}

	@Override
	public void keyPressed(int key) {
		if (state == state_main) {
			if (key == Canvas.UP || key == Canvas.DOWN) {

				// Keeps the selection within 0 to ITEM_COUNT - 1.
				chooseIndex = (byte) MyTools.itemAction(chooseIndex, 0, ITEM_COUNT - 1, key, false);

			} else if (key == Canvas.FIRE || key == Key.LEFT_SOFT) {

				if (chooseIndex == 0) {
					// Without equipment the equip screen is not opened and the state stays on the
					// main view.
					if (Data.teamEquip == null) {
						Message.showShortMsg("背包中没有武器");
						return;
					} else {

						ui = new UIEquip();
					}
				} else if (chooseIndex == 1) {
					ui = new UIItem();
				} else if (chooseIndex == 2) {
					ui = new UITask();
				} else if (chooseIndex == 3) {

					ui = new UISys();
				} else if (chooseIndex == 4) {
					ui = new UISms();
				}
				// Each index from 0 to 4 assigns ui above, so the listener is set on a fresh
				// child.
				ui.setListener(this);
				state = state_item;
			} else if (key == Key.RIGHT_SOFT) {

				commCallBack();
			}
		} else if (state == state_item) {
			ui.keyPressed(key);
		}
	}

	@Override

	public void commonCall() {
		ui = null;
		state = state_main;
	}

	private void drawProperty(Graphics g) {
		drawRectPan(g, infoBgX, infoBgY, infoBgW, infoBgH, 1185553);

		g.drawImage(faceImg, faceX, faceY, Graphics.TOP | Graphics.HCENTER);

		g.setColor(3487797);
		g.fillRect(modeX, hpWordY, modeW, heartJumpBg.getHeight() + 8 + hpWordImg.getHeight());
		g.setColor(7698294);
		g.fillRect(modeX, hpWordY + hpWordImg.getHeight(), modeW, heartJumpBg.getHeight() + 8);
		g.drawImage(hpWordImg, modeX, hpWordY, Graphics.TOP | Graphics.LEFT);
		drawRoleProBar(g, Data.player.data[1], 16711680, Data.player.data[0],
				4718592, proX, hpWordY + hpWordImg.getHeight() + heartJumpBg.getHeight(), proLength);
		drawValue(g, Data.player.data[1], Data.player.data[0], valueX,
				hpWordY + hpWordImg.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

		g.setColor(0);
		g.fillRect(proX, hpWordY + hpWordImg.getHeight(), proLength, heartJumpBg.getHeight());
		MyTools.setClip(g, proX, hpWordY + hpWordImg.getHeight(), heartJumpBg.getWidth(), heartJumpBg.getHeight());
		// The strip is anchored at its right edge at proX + heartOffW and clipped to the
		// background, so it slides in from the left; it wraps once fully past the end, which with
		// proLength 80 and a 40-wide strip happens at offset 120.
		g.drawImage(heartJumpBar, proX + heartOffW, hpWordY + hpWordImg.getHeight(), Graphics.TOP | Graphics.RIGHT);
		g.drawImage(heartJumpBg, proX, hpWordY + hpWordImg.getHeight(), Graphics.TOP | Graphics.LEFT);
		MyTools.recoverClip(g);
		heartOffW += heartJumpSpeed;
		if (heartOffW >= proLength + heartJumpBar.getWidth()) {
			heartOffW = 0;
		}
		g.setColor(12708607);
		MyTools.drawRect(g, proX, hpWordY + hpWordImg.getHeight(), proLength, heartJumpBg.getHeight());

		g.setColor(3487797);
		g.fillRect(modeX, phyWordY, modeW, phyWordImg.getHeight() + 8);
		g.setColor(7698294);
		g.fillRect(modeX, phyWordY + phyWordImg.getHeight(), modeW, 8);
		g.drawImage(phyWordImg, modeX, phyWordY, Graphics.TOP | Graphics.LEFT);
		drawRoleProBar(g, Data.player.data[3], 6160129, Data.player.data[2],
				4735488, proX, phyWordY + phyWordImg.getHeight(), proLength);
		drawValue(g, Data.player.data[3], Data.player.data[2], valueX,
				phyWordY + phyWordImg.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

		g.setColor(3487797);
		g.fillRect(modeX, moneyY, modeW, MyTools.NumWhiteH + moneyWordImg.getHeight());
		g.drawImage(moneyWordImg, modeX, moneyY, Graphics.TOP | Graphics.LEFT);
		g.setColor(7698294);
		g.fillRect(modeX, moneyY + moneyWordImg.getHeight(), modeW, 13);
		drawMoney(g, Data.teamMoney, valueX, moneyY + moneyWordImg.getHeight() + 13, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawMenu(Graphics g) {
		g.setColor(16777215);
		for (int i = 0; i < ITEM_COUNT; i++) {
			int x = menuX;
			// Each row steps one fifth of the image height plus the gap, and drawClipImg takes
			// frame i from the shown or hidden image depending on whether i is selected.
			int y = menuY + (menuShowImg.getHeight() / ITEM_COUNT + menuSp) * i;
			Tools.drawClipImg(g, chooseImg(menuShowImg, menuHiddenImg, i == chooseIndex), menuShowImg.getWidth(),
					menuShowImg.getHeight() / ITEM_COUNT, i, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
