/*
 * Shows the team's weapons one at a time on a stage panel, with property bars, a strip of ammo
 * slots and a note panel, and lets the player equip or unequip a weapon and choose the ammo a gun
 * loads. Two states share weaponIndex and bulletIndex. In weapon state, LEFT/RIGHT step through
 * Data.teamEquip and DOWN switches to bullet state for non-knife weapons. In bullet state,
 * LEFT/RIGHT step through the currently available ammo and FIRE loads it. Every key press ends in
 * updataNote, which refreshes the note text and the animation actions from the selection; paint
 * only reads this state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UIEquip extends UI {

	private byte state;				// 0：查看武器状态，1：查看背包子弹状态
	private final byte state_weapon = 0;
	private final byte state_bullet = 1;
	
	// 武器舞台背景动画
	private Animate weaBgAni;
	private Animate weaLvAni;
	private Animate[] bulLockAni;
	private Image weaImg; 		// 武器图片
	private Image arrowWImg;
	private Image equipImg;
	
	private int weaponIndex;	// 选择的武器	状态0控制
	/**
	 * This indexes the array from Weapon.getCurBulNumArr (ammo currently available), not the full
	 * ammo list, and is reset from the gun's loaded ammo each time bullet state is entered.
	 */
	private int bulletIndex;	// 选择的子弹	状态1控制
	
	// 武器舞台背景的位置和大小
	private int weaBgX;
	private int weaBgY;
	private int weaBgW;
	private int weaBgH;
	// 武器图片位置
	private int weaCenterX;
	private int weaCenterY;
	// 属性条位置
	private int weaProX;
	private int weaProY;
	// 子弹图标大小
	private byte bulIconSize;
	// 区间的总大小
	private int bulListW; 
	private int bulListH;
	// 列表的X,Y位置(武器中点开始)
	private int bulListX;
	private int bulListY;
	// 属性条长度
	private int proLength;
	// 显示器
	private NotePan notePan;
	
	public UIEquip(){
		/** 初始化UI界面 */
		// 获得武器界面配置
		String config = GameData.getUiPosConfig("equip");
		
		// 加载图片动画
		weaBgAni = MyTools.loadAni(null, "/sys/ui_weabg.av", MyTools.Pool_Ui, true);
		weaLvAni = MyTools.loadAni(null, "/sys/ui_wealv.av", MyTools.Pool_Ui, true);
		// One lock animation per ammo slot, each a separate instance, matching the strip's
		// three-slot width used for bulListW.
		bulLockAni = new Animate[3];
		for(int i=0; i < bulLockAni.length; i++){
			bulLockAni[i] = MyTools.loadAni(null, "/sys/ui_bullock.av", MyTools.Pool_Ui, true);
		}
		weaImg = MyTools.loadImage(null, "/sys/ui_wea_type_1.png", MyTools.Pool_Ui, true);
		arrowWImg = MyTools.loadImage(null, "/sys/ui_arrow_w.png", MyTools.Pool_Ui, true);
		equipImg = MyTools.loadImage(null, "/sys/ui_e.png", MyTools.Pool_Ui, true);

		// 初始选择武器（默认选择使用中的武器）
		if(Data.player.getUseEquipWeapon() != null){
			// Matches the in-use weapon by id; if the player has no weapon in use or no id
			// matches, weaponIndex stays at its default 0.
			for(int i=0; i < Data.teamEquip.length; i++){
				if(Data.teamEquip[i].id == Data.player.getUseEquipWeapon().id){
					weaponIndex = i;
					break;
				}
			}
		}
		
		// 武器舞台背景的起始位置（都是相对坐标）
		weaBgX = getBgSpW() + 2;
		weaBgY = getTitleH() + 3;
		weaBgW = Tools.getIntProperty(config, "weaBgW");
		weaBgH = Tools.getIntProperty(config, "weaBgH");
		weaCenterX = Tools.getIntProperty(config, "weaCenterX");
		weaCenterY = Tools.getIntProperty(config, "weaCenterY");
		weaProX = Tools.getIntProperty(config, "weaProX");
		weaProY = Tools.getIntProperty(config, "weaProY");
		// 子弹图标大小（武器界面）
		bulIconSize = Tools.getByteProperty(config, "bulIconSize");
		// 列表的大小
		bulListW = (bulIconSize + 4) * 3;
		bulListH = bulIconSize + 4;
		// 列表的X,Y位置(武器中点开始)
		bulListX = weaCenterX - bulListW/2;
		// Places the strip 5 px below the weapon centre plus elements 1 and 3 of the background
		// animation's current frame size.
		bulListY = weaCenterY + weaBgAni.getCurrentSize()[1] + weaBgAni.getCurrentSize()[3] + 5;
		// 属性条长度
		proLength = Tools.getIntProperty(config, "proLength");
		
		int noteX = Tools.getIntProperty(config, "noteX");
		int noteY = Tools.getIntProperty(config, "noteY");
		int noteW = Tools.getIntProperty(config, "noteW");
		int noteH = Tools.getIntProperty(config, "noteH");
		notePan = new NotePan(noteX, noteY, noteW, noteH);
		
		// Fills the note and sets the stage and level animation actions for the initial weapon
		// before the first paint.
		updataNote();
	}

	@Override
	public void paint(Graphics g){
		// 绘制背景
		drawBg(g);
		// 绘制标题
		drawTitle(g, TITLE_EQUIP);
		
		drawWeaInfo(g);
		notePan.paint(g);
		
		// 绘制操作说明
		drawBottom(g, OR_OkReturn);
	}
	/**
	 * 绘制属性框
	 * @param g
	 */
	private void drawWeaInfo(Graphics g){
		// 绘制武器
		// 绘制背景
		drawRectPan(g, weaBgX, weaBgY, weaBgW, weaBgH);
		weaBgAni.paint(g, weaCenterX, weaCenterY);
		weaLvAni.paint(g, weaCenterX, weaCenterY);
		// The weapon image is a vertical strip of Weapon.IMAGE_COUNT equal frames, and the
		// weapon's imgIndex picks the frame.
		Tools.drawClipImg(g, weaImg, weaImg.getWidth(), weaImg.getHeight()/Weapon.IMAGE_COUNT, Data.teamEquip[weaponIndex].imgIndex, weaCenterX, weaCenterY, Graphics.HCENTER | Graphics.VCENTER);
		// Advancing only on even thread steps runs the stage animation at half the repaint rate.
		if(SceneCanvas.self.threadStep % 2 == 0){
			weaBgAni.nextFrame(true);
		}
		drawWeaPro(g, Data.teamEquip[weaponIndex], null, weaProX, weaProY, proLength);
		
		// Arrows appear only in weapon state and only on a side that has another weapon; the shock
		// offset moves them in toward the panel.
		if(state == state_weapon){
			// 绘制箭头
			if(weaponIndex > 0){
				Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth()/2, arrowWImg.getHeight(), 0, weaBgX+5+SceneCanvas.self.shock, weaBgY+weaBgH/2, Graphics.RIGHT | Graphics.VCENTER);
			}
			if(weaponIndex < Data.teamEquip.length-1){
				Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth()/2, arrowWImg.getHeight(), 1, weaBgX+weaBgW-5-SceneCanvas.self.shock, weaBgY+weaBgH/2, Graphics.LEFT | Graphics.VCENTER);
			}
		}
		
		// 非枪械没有子弹
		if(Data.teamEquip[weaponIndex].weaponType == Weapon.Weapon_Knife){
			// Returning here means the Gun casts below are only reached for non-knife weapons.
			return;
		}
		
		// 绘制子弹区域边框
		g.setColor(6514020);
		g.fillRect(bulListX-2, bulListY-2, bulListW+4, bulListH+4);
		g.setColor(4671816);
		g.fillRect(bulListX-1, bulListY-1, bulListW+2, bulListH+2);
		// 绘制子弹区域背景
		g.setColor(724490);
		g.fillRect(bulListX, bulListY, bulListW, bulListH);
		// 绘制子弹
		short[] bulNumArr = Weapon.getBulNumArr(Data.teamEquip[weaponIndex]);	// 该武器的所有子弹
		short[] curBulNumArr = Weapon.getCurBulNumArr(Data.teamEquip[weaponIndex]);	// 当前可用的所有子弹
		// Slot i starts at bulListX+2+(bulIconSize+4)*i; unavailable ammo gets its lock overlay,
		// available ammo gets its item count drawn at the slot's lower right, and the loaded ammo
		// gets the marker image.
		for(int i=0; i < bulNumArr.length; i++){
			short index = GameData.getIndexByShort(GameData.Item_Num, bulNumArr[i]);
			byte[] iconImgArr = GameData.Item_ImgIcon[index];
			// 绘制图标
			drawImgIcon(g, iconImgArr, bulListX+2 + (bulIconSize+4) * i, bulListY + 2, Graphics.TOP | Graphics.LEFT, true);
			// 没有的加锁
			if(!Tools.intArrContain(curBulNumArr, bulNumArr[i])){
				bulLockAni[i].paint(g, bulListX + bulIconSize/2+2 + (bulIconSize+4) * i, bulListY + bulIconSize/2+2);
			}
			// 其中正在使用的绘制提示图片
			if(bulNumArr[i] == ((Gun)Data.teamEquip[weaponIndex]).getAmmoNum()){
				g.drawImage(equipImg, bulListX+2 + (bulIconSize+4) * i + 20, bulListY + 2, Graphics.RIGHT | Graphics.TOP);
			}
			// 可用的绘制数字
			if(Tools.intArrContain(curBulNumArr, bulNumArr[i])){
				MyTools.drawNumberImage(g, MyTools.NumWhite, Item.getItemCount(bulNumArr[i]), bulListX+2 + (bulIconSize+4) * i + 20 -1, bulListY+2+20+6, Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
		// 如果处于子弹选择状态，则绘制焦点
		if(state == state_bullet){
			// bulletIndex indexes the available list; the focus goes on that type's slot in the
			// full list.
			drawFocus(g, bulListX + bulIconSize/2+2 + (bulIconSize+4) * GameData.getIndexByShort(bulNumArr, curBulNumArr[bulletIndex]), bulListY + bulIconSize/2+2, bulIconSize, bulIconSize);
			// 绘制箭头
			if(bulletIndex > 0){
				// These arrows follow bulletIndex's position in the available list, not the full
				// strip.
				Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth()/2, arrowWImg.getHeight(), 0, bulListX-5+SceneCanvas.self.shock, bulListY+bulListH/2, Graphics.RIGHT | Graphics.VCENTER);
			}
			if(bulletIndex < curBulNumArr.length-1){
				Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth()/2, arrowWImg.getHeight(), 1, bulListX+bulListW+5-SceneCanvas.self.shock, bulListY+bulListH/2, Graphics.LEFT | Graphics.VCENTER);
			}
		}
	}
	
	@Override
	public void keyPressed(int keyCode) {
		// 左选择键 , 武器存取
		if(state == state_weapon){
			// Toggles the weapon: an equipped one becomes unequipped, and if it was in use the
			// player takes it off and puts on the first entry from
			// Weapon.getAllEquipWeapon(weaponIndex+1), with a null result only printing a message;
			// an unequipped one becomes equipped and is put on.
			if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){
				// 如果已装备的话，保存
				if(Data.teamEquip[weaponIndex].state == Weapon.STATE_EQUIP){
					// 保存操作
					// 1、背包中的状态设置
					Data.teamEquip[weaponIndex].setState(Weapon.STATE_NOEQUIP);
					// 2、人物信息保存
					// 卸下使用中的武器(如果是使用中的武器)
					if(Data.teamEquip[weaponIndex].equals(Data.player.getUseEquipWeapon())){
						Data.player.putOffWeapon();
						// 自动为其换上背包其他武器
						Weapon[] weapons = Weapon.getAllEquipWeapon(weaponIndex+1);
						if(weapons != null){
							Data.player.putOnWeapon(weapons[0]);
						} else{
							System.out.println("没有处于已装备状态的武器。");
						}
					}
				} else{
					// 已经手动替换了，保存操作
					// 1、背包中的状态设置
					Data.teamEquip[weaponIndex].setState(Weapon.STATE_EQUIP);
					// 2、人物信息保存
					Data.player.putOnWeapon(Data.teamEquip[weaponIndex]);
				}
			} else if(keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT){
				// MyTools.itemAction moves the index for LEFT/RIGHT within 0..teamEquip.length-1.
				weaponIndex = MyTools.itemAction(weaponIndex, 0, Data.teamEquip.length-1, keyCode, false);
			} else if(keyCode == Canvas.DOWN){
				// 切换枪械子弹存储选择
				if(Data.teamEquip[weaponIndex].weaponType != Weapon.Weapon_Knife){
					short[] bulNumArr = Weapon.getCurBulNumArr(Data.teamEquip[weaponIndex]);
					// Focus starts on the gun's loaded ammo, located within the available list.
					bulletIndex = GameData.getIndexByShort(bulNumArr, ((Gun)Data.teamEquip[weaponIndex]).getAmmoNum());
					state = state_bullet;
				}
			} else if(keyCode == Key.RIGHT_SOFT){
				commCallBack();
			}
		} else if(state == state_bullet){
			// Rebuilt on each key so bulletIndex is checked against the ammo available right now.
			short[] bulNumArr = Weapon.getCurBulNumArr(Data.teamEquip[weaponIndex]);
			if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){
				((Gun)Data.teamEquip[weaponIndex]).setAmmoNum(bulNumArr[bulletIndex]);
			} else if(keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT){
				bulletIndex = MyTools.itemAction(bulletIndex, 0, bulNumArr.length-1, keyCode, false);
			} else if(keyCode == Canvas.UP || keyCode == Key.RIGHT_SOFT){
				state = state_weapon;
			}
		}
		
		// Runs after every key in both states so the note and animations follow the selection.
		updataNote();
	}
	
	public void updataNote(){
		/** 更新说明显示内容 */
		notePan.clearCon();
		if(state == state_weapon){
			notePan.setTitle(Data.teamEquip[weaponIndex].name);
			notePan.addCon(Data.teamEquip[weaponIndex].note, "|");
			// The weapon's state value is used as the stage animation's action, and remLv as the
			// level animation's action.
			weaBgAni.setAct(Data.teamEquip[weaponIndex].state);
			// 等级
			weaLvAni.setAct(Data.teamEquip[weaponIndex].remLv);
		} else if(state == state_bullet){
			short[] bulNumArr = Weapon.getCurBulNumArr(Data.teamEquip[weaponIndex]);
			// The selected available ammo number is mapped to its row in GameData.Item_Num to
			// fetch its name and note.
			short index = GameData.getIndexByShort(GameData.Item_Num, bulNumArr[bulletIndex]);
			notePan.setTitle(GameData.Item_Name[index]);
			notePan.addCon(GameData.Item_Note[index], "|");
		}
	}
}
