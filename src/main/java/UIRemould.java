/*
 * Runs the weapon upgrade screen over Data.teamEquip. Left and right switch weapons. Confirm
 * checks the level cap and the weapon's resource check, then asks for confirmation via Message
 * with OPERATE_Remould. exeRemould consumes the resources and raises the level. Layout comes from
 * the "rem" UI config. After every key and every upgrade, updataNote rebuilds the description, the
 * animation acts and compWeapon, a one-level-higher preview used for stats and bullet locks. The
 * static self exposes the open screen and is cleared when it closes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UIRemould extends UI {
	
	/**
	 * Set by the constructor and reset to null when the screen closes with the right soft key.
	 */
	public static UIRemould self;
	
	private int chooseIndex;
	
	/**
	 * Preview built at the selected weapon's level plus one; null when that weapon is already at
	 * REM_MAX_LV.
	 */
	private Weapon compWeapon;
	
	// 绘图
	// 装备背景
	private Animate weaBgAni;
	// 装备等级
	private Animate weaLvAni;
	// 子弹的锁
	private Animate[] bulLockAni;
	
	// 装备类型
	private Image weaImg;
	private Image arrowWImg;
	private Image equipImg;
	
	// 装备信息
	private int weaBgX;
	private int weaBgY;
	private int weaBgW;
	private int weaBgH;
	private int weaCenterX;
	private int weaCenterY;
	private int weaProX;
	private int weaProY;
	private byte bulIconSize;
	private int bulListW;
	private int bulListH;
	private int bulListX;
	private int bulListY;
	private int proLength;

	// 描述
	private NotePan notePan;
	// 改造按钮
	private MyTools.Option remButton;

	
	public UIRemould(){
		self=this;
		
		// 解析ui配置
		String config=GameData.getUiPosConfig("rem");
		
		// 加载资源
		weaBgAni=MyTools.loadAni(null, "/sys/ui_weabg.av", MyTools.Pool_Ui, true);
		weaBgAni.setAct(2);
		weaLvAni=MyTools.loadAni(null, "/sys/ui_wealv.av", MyTools.Pool_Ui, true);
		
		bulLockAni=new Animate[3];
		for(int i=0; i<bulLockAni.length; i++)
			bulLockAni[i]=MyTools.loadAni(null, "/sys/ui_bullock.av", MyTools.Pool_Ui, true);
		weaImg=MyTools.loadImage(null, "/sys/ui_wea_type_1.png", MyTools.Pool_Ui, true);
		arrowWImg=MyTools.loadImage(null, "/sys/ui_arrow_w.png", MyTools.Pool_Ui, true);
		equipImg=MyTools.loadImage(null, "/sys/ui_e.png", MyTools.Pool_Ui, true);
		
		// 设置绘图参数
		weaBgX=this.getBgSpW()+2;
		weaBgY=getTitleH()+3;
		weaBgW=Tools.getIntProperty(config, "weaBgW");
		weaBgH=Tools.getIntProperty(config, "weaBgH");
		weaCenterX=Tools.getIntProperty(config, "weaCenterX");
		weaCenterY=Tools.getIntProperty(config, "weaCenterY");
		weaProX=Tools.getIntProperty(config, "weaProX");
		weaProY=Tools.getIntProperty(config, "weaProY");
		bulIconSize=Tools.getByteProperty(config, "bulIconSize");
		// The bullet strip has three cells, each an icon with 2 pixels of padding per side; with
		// bulIconSize 20 the strip is 72 wide and 24 high, one cell per lock animation.
		bulListW=(bulIconSize+4)*3;
		bulListH=bulIconSize+4;
		bulListX=weaCenterX-bulListW/2;
		// Puts the strip 5 pixels below the weapon background animation, using entries 1 and 3 of
		// its current frame size.
		bulListY=weaCenterY+weaBgAni.getCurrentSize()[1]+weaBgAni.getCurrentSize()[3]+5;
		proLength=Tools.getIntProperty(config, "proLength");
		
		// 描述
		int noteX=Tools.getIntProperty(config, "noteX");
		int noteY=Tools.getIntProperty(config, "noteY");
		int noteW=Tools.getIntProperty(config, "noteW");
		int noteH=Tools.getIntProperty(config, "noteH");
		notePan=new NotePan(noteX, noteY, noteW, noteH);
		// Must run after notePan and the animations exist, because it writes into all of them;
		// chooseIndex is still 0 here.
		updataNote();
		
		// 改造按钮
		if(Tools.getBooleanProperty(config, "drawRemButton")){
			int remButtonW=Tools.getIntProperty(config, "remButtonW");
			int remButtonH=Tools.getIntProperty(config, "remButtonH");
			int remButtonX=weaBgX+(weaBgW-remButtonW)/2;
			// Centres the button vertically in the gap between the bullet strip and the panel
			// bottom; e.g. strip bottom 150, panel bottom 200 and height 20 give 150 + 15 = 165.
			int remButtonY=bulListY+bulListH+(weaBgY+weaBgH-(bulListY+bulListH)-remButtonH)/2;
			remButton=new MyTools.Option("改造", remButtonX, remButtonY, remButtonW, remButtonH);
		}
	}
	
	public void paint(Graphics g) {
		drawBg(g);
		drawTitle(g, TITLE_REMOULD);
		drawWeaInfo(g);
		notePan.paint(g);
		drawBottom(g, OR_OkClose);
	}
	
	private void drawWeaInfo(Graphics g){
		// 主背景
		drawRectPan(g, weaBgX, weaBgY, weaBgW, weaBgH);
		// 装备
		weaBgAni.paint(g, weaCenterX, weaCenterY);
		weaLvAni.paint(g, weaCenterX, weaCenterY);
		// weaImg is a vertical strip of Weapon.IMAGE_COUNT frames; imgIndex selects one.
		Tools.drawClipImg(g, weaImg, weaImg.getWidth(), weaImg.getHeight()/Weapon.IMAGE_COUNT, Data.teamEquip[chooseIndex].imgIndex, weaCenterX, weaCenterY, Graphics.VCENTER | Graphics.HCENTER);
		// The background animation advances only on even ticks, at half the frame rate.
		if(SceneCanvas.self.threadStep%2==0)
			weaBgAni.nextFrame(true);
		// 装备属性
	
		drawWeaPro(g, Data.teamEquip[chooseIndex], compWeapon, weaProX, weaProY, proLength);
		// 装备选择			
		if(chooseIndex>0)
			Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth()/2, arrowWImg.getHeight(), 0, weaBgX+5+SceneCanvas.self.shock, weaBgY+weaBgH/2, Graphics.VCENTER | Graphics.RIGHT);
		// Each arrow is drawn only when a neighbour exists on that side; subtracting or adding
		// shock makes the arrows jitter.
		if(chooseIndex<Data.teamEquip.length-1)
			Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth()/2, arrowWImg.getHeight(), 1, weaBgX+weaBgW-5-SceneCanvas.self.shock, weaBgY+weaBgH/2, Graphics.VCENTER | Graphics.LEFT);
		// Knives have no bullet strip.
		if (Data.teamEquip[chooseIndex].weaponType != Weapon.Weapon_Knife) {
			// 子弹
			g.setColor(0x636564);
			// Three nested fills, each 1 pixel smaller, draw a two-tone border around the dark
			// strip.
			g.fillRect(bulListX-2, bulListY-2, bulListW+4, bulListH+4);
			g.setColor(0x474948);
			g.fillRect(bulListX-1, bulListY-1, bulListW+2, bulListH+2);
			g.setColor(0x0b0e0a);
			g.fillRect(bulListX, bulListY, bulListW, bulListH);
			short[] bulNumArr = Weapon.getBulNumArr(Data.teamEquip[chooseIndex]);
			short[] curBulNumArr = Weapon.getCurBulNumArr(Data.teamEquip[chooseIndex]);
			for (int i = 0; i < bulNumArr.length; i++) {
				short itemIndex = GameData.getIndexByShort(GameData.Item_Num, bulNumArr[i]);
				byte[] iconData = GameData.Item_ImgIcon[itemIndex];
				drawImgIcon(g, iconData, bulListX+2+(bulIconSize+4)*i, bulListY+2, Graphics.TOP | Graphics.LEFT, true);
				// A bullet the weapon cannot yet use gets a lock: act 1 if the compWeapon preview
				// would unlock it, act 0 otherwise.
				if (!Tools.intArrContain(curBulNumArr, bulNumArr[i])) {
					if (Tools.intArrContain(Weapon.getCurBulNumArr(compWeapon), bulNumArr[i]))
						bulLockAni[i].setAct(1);
					else
						bulLockAni[i].setAct(0);
					bulLockAni[i].paint(g, bulListX+bulIconSize/2+2+(bulIconSize+4)*i, bulListY+bulIconSize/2+2);
					// Lock animations advance every third tick.
					if (SceneCanvas.self.threadStep % 3 == 0)
						bulLockAni[i].nextFrame(true);
				}
				// 判断是否处于活动状态
				if(bulNumArr[i]==((Gun)Data.teamEquip[chooseIndex]).getAmmoNum()){
					g.drawImage(equipImg, bulListX+2+(bulIconSize+4)*i+20, bulListY+2, Graphics.TOP|Graphics.RIGHT);
				}
			}
		}
		// 改造按钮
		if(remButton!=null){
			// The button is drawn enabled only while the weapon can still be upgraded.
			remButton.paint(g, Data.teamEquip[chooseIndex].remLv<Weapon.REM_MAX_LV);
		}
	}
	
	public void keyPressed(int keyCode) {
		if (keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE) {
			if (Data.teamEquip[chooseIndex].remLv < Weapon.REM_MAX_LV) {
				String checkResult=Data.teamEquip[chooseIndex].checkRemRes();
				if (checkResult == null) {
					Message.showOperateMsg("确定改造吗？", Message.OPERATE_Remould);
				}else{
					Message.showShortMsg(checkResult);
				}
			}else
				Message.showShortMsg("已改造完全");
		} else if (keyCode == Canvas.LEFT) {
			chooseIndex = MyTools.itemAction(chooseIndex, 0, Data.teamEquip.length-1, keyCode, false);
		} else if (keyCode == Canvas.RIGHT) {
			chooseIndex = MyTools.itemAction(chooseIndex, 0, Data.teamEquip.length-1, keyCode, false);
		} else if (keyCode == Key.RIGHT_SOFT) {
			commCallBack();
			self=null;
		}
		// Runs after every key, including close, so lock frames reset to 0 whenever the selection
		// changes.
		updataNote();
	}
	
	/**
	 * Resources are taken before the level is raised; the note refresh then rebuilds the preview
	 * for the next level.
	 */
	public void exeRemould(){
		Data.teamEquip[chooseIndex].remConsumeRes();
		Data.teamEquip[chooseIndex].remould();
		Message.showAlertMsg("改造成功", 500);
		updataNote();
	}
	
	private void updataNote(){
		Weapon showWeapon=Data.teamEquip[chooseIndex];
		notePan.setTitle("");
		notePan.clearCon();
		notePan.setTitle(showWeapon.name);
		notePan.addCon(Data.teamEquip[chooseIndex].getRemNote(), "|");
		weaBgAni.setAct(Data.teamEquip[chooseIndex].state);
		weaLvAni.setAct(Data.teamEquip[chooseIndex].remLv);
		refreshCompWeapon();
		for(int i=0; i<bulLockAni.length; i++)
			bulLockAni[i].setFrame(0);
	}
	
	/**
	 * Recreates the weapon from its number and calls remould remLv + 1 times; e.g. remLv 2 gives
	 * three calls and a level-3 preview.
	 */
	private void refreshCompWeapon(){
		compWeapon=null;
		if(Data.teamEquip[chooseIndex].remLv<Weapon.REM_MAX_LV){
			compWeapon=Weapon.createEquipByNum(Data.teamEquip[chooseIndex].number);
			for(int i=0;i<Data.teamEquip[chooseIndex].remLv;i++)
				compWeapon.remould();
			compWeapon.remould();
		}
	}
}
