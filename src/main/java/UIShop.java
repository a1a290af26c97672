/*
 * Runs a shop screen where the player buys weapons or items, picked by shopType and shopNum. The
 * constructor lays out panels from the "shop" UI config and fills either weaponArr or the shopPan
 * scroll list. It takes the goods from the static tables built by readShopData, keeping the row
 * whose phase matches this shop's current entry in shopPhase. keyPressed moves the selection or
 * opens a quantity dialog, and confirming the dialog calls buy. paint draws the screen and, while
 * the dialog is open, the dialog on top. shopPhase is shared static state: readShopData registers
 * each shop, updShopPhase changes a phase, saveData and loadData persist it, and clear resets it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UIShop extends UI {

	/**
	 * Type constants are compared with shopType and stored as column 0 of shopPhase rows; any
	 * other type value leaves both weaponArr and shopPan unset.
	 */
	public static final byte Type_Weapon = 1;
	public static final byte Type_Item = 3;
	private byte shopType;
	/**
	 * Matched against WeaShop_Num or ItemShop_Num and against column 1 of shopPhase rows.
	 */
	private byte shopNum;
	private int panBgX;
	private int panBgY;
	private int panBgW;
	private int panBgH;
	private int monBgX;
	private int monBgW;
	private int monBgY;
	private int monBgH;
	/**
	 * While true, keyPressed sends every key to the dialog and returns early, and drawCount paints
	 * the dialog.
	 */
	private boolean inShowCount;
	private int buyAm;//购买数量
	private Image countArrowImg;
	private int chooseCountX;
	private int chooseCountH;
	private int chooseCountY;
	private int chooseCountW;
	private MyTools.JumpRect jumpRect;
	/**
	 * Zero means no held direction key. It is set when a direction is pressed in an item-shop
	 * dialog and cleared by drawCount once no direction key is down.
	 */
	private long startKeyTime;
	/**
	 * A direction held at least this many milliseconds makes drawCount call changeCount on every
	 * paint.
	 */
	private final int KEY_STAND_TIME = 300;//长按间隔
	private Animate weaBgAni;
	private Animate shopBusAni;//拥有状态图标
	/**
	 * Three instances, one for each of the three slots that bulListW is sized for, so each slot's
	 * lock can be painted at its own position.
	 */
	private Animate[] bulLockAni;
	private Image weaImg;
	private Image arrowWImg;
	/**
	 * Built by initWeaponArr; chooseIndex stays within 0..length-1 because itemAction is given
	 * those bounds.
	 */
	private Weapon[] weaponArr;//将要显示的武器
	private int chooseIndex;//选中的武器编号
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
	/**
	 * Colour and text of the ownership note at the right end of the money bar, both recomputed by
	 * updataNote.
	 */
	private int holdColor;
	private String holdInfo;
	
	private NotePan notePan;
	
	//---  道具信息
	private ScrollPan shopPan;
	
	
	public UIShop(int type, int num) {
		String config = GameData.getUiPosConfig("shop");
		shopType = (byte)type;
		shopNum = (byte)num;
		// The goods panel sits 2 pixels right of the side border width and 3 pixels below the
		// title bar.
		panBgX = getBgSpW() + 2;
		panBgY = getTitleH() + 3;
		panBgW = Tools.getIntProperty(config, "panBgW");
		panBgH = Tools.getIntProperty(config, "panBgH");
		monBgX = panBgX;
		// The money bar is inset equally on both sides, e.g. width 240 with monBgX 10 gives 220.
		monBgW = SceneCanvas.self.width - monBgX * 2;
		monBgY = panBgY + 12;
		monBgH = 13;
		int noteX = Tools.getIntProperty(config, "noteX");
		int noteY = Tools.getIntProperty(config, "noteY");
		int noteW = Tools.getIntProperty(config, "noteW");
		int noteH = Tools.getIntProperty(config, "noteH");
		countArrowImg = MyTools.loadImage(null, "/sys/ui_countarrow.png", MyTools.Pool_Ui, true);
		
		chooseCountX = 15;
		chooseCountH = Tools.FONT_ROW_SPACE * 7;
		// The dialog is seven text rows tall and centred vertically, e.g. height 320 and row space
		// 20 give H 140 and Y 90.
		chooseCountY = (SceneCanvas.self.height - chooseCountH)/2;
		chooseCountW = SceneCanvas.self.width - chooseCountX * 2;
		
		if(type == Type_Weapon){
			weaBgAni = MyTools.loadAni(null, "/sys/ui_weabg.av", MyTools.Pool_Ui, true);
			weaBgAni.setAct(3);
			shopBusAni = MyTools.loadAni(null, "/sys/ui_shop_bus.av", MyTools.Pool_Ui, true);
			bulLockAni = new Animate[3];
			for(int i=0; i<bulLockAni.length; i++){
				bulLockAni[i] = MyTools.loadAni(null, "/sys/ui_bullock.av", MyTools.Pool_Ui, true);
			}
			weaImg = MyTools.loadImage(null, "/sys/ui_wea_type_1.png", MyTools.Pool_Ui, true);
			arrowWImg = MyTools.loadImage(null, "/sys/ui_arrow_w.png", MyTools.Pool_Ui, true);
			weaCenterX = Tools.getIntProperty(config, "weaCenterX");
			weaCenterY = Tools.getIntProperty(config, "weaCenterY");
			weaProX = Tools.getIntProperty(config, "weaProX");
			weaProY = Tools.getIntProperty(config, "weaProY");
			bulIconSize = Tools.getByteProperty(config, "bulIconSize");
			// Each of the three slots is an icon plus 2 pixels of padding per side, e.g.
			// bulIconSize 16 gives W 60 and H 20, centred by subtracting 30 from weaCenterX.
			bulListW = (bulIconSize + 4) * 3;
			bulListH = bulIconSize + 4;
			bulListX = weaCenterX - bulListW/2;
			// The bullet list is placed below the weapon background, offset by entries 1 and 3 of
			// its current size array plus a 5 pixel gap.
			bulListY = weaCenterY + weaBgAni.getCurrentSize()[1] + weaBgAni.getCurrentSize()[3] + 5;
			proLength = Tools.getIntProperty(config, "proLength");
			
			// This must come after shopType and shopNum are set, because the lookup uses
			// getPhase(shopType, shopNum).
			initWeaponArr();
			
		}else if(type == Type_Item){
			byte iconSize = Tools.getByteProperty(config, "iconSize");
			int shopPanX = panBgX + 10;
			int shopPanY = monBgY + monBgH + 10;
			int shopPanW = panBgW - 20;
			// Leaves 10 pixels between the money bar and the list and 10 below it, e.g. panBgH 200
			// with a 12 pixel offset and monBgH 13 gives 200 - 35 - 10 = 155.
			int shopPanH = panBgH - (monBgY - panBgY + monBgH + 10) - 10;
			shopPan = new ScrollPan(ScrollPan.Type_Icon, shopPanX, shopPanY, 
					shopPanW, shopPanH, 8, iconSize, Graphics.HCENTER | Graphics.VCENTER);
			initItemPan();
		}
		// The note panel is made after the goods lists, since updataNote reads
		// weaponArr[chooseIndex] or the shopPan selection.
		notePan = new NotePan(noteX, noteY, noteW, noteH);
		updataNote();
	}
	
	@Override
	public void paint(Graphics g){
		drawBg(g);
		drawTitle(g, TITLE_SHOP);
		
		drawShopInfo(g);
		
		notePan.paint(g);
		
		drawBottom(g, OR_OkReturn);
		
		// Drawn last so the quantity dialog overlays the panels and the bottom bar.
		drawCount(g);
	}
	
	private void drawShopInfo(Graphics g){
		//--货币显示区域
		drawRectPan(g, panBgX, panBgY, panBgW, panBgH);
		g.setColor(0x757776);
		g.fillRect(monBgX, monBgY, monBgW, monBgH);
		// Money is drawn at the left end of the bar and the ownership text at the right end, both
		// bottom-aligned to the bar.
		drawMoney(g, Data.teamMoney, monBgX + 10, monBgY + monBgH, Graphics.BOTTOM | Graphics.LEFT);
		
		MyTools.drawShadowStr(g, holdInfo, monBgX + monBgW - 5, monBgY + monBgH, 
				holdColor, 0, Graphics.BOTTOM | Graphics.RIGHT);
		
		if(shopType == Type_Weapon){
			drawWeaponInfo(g);
		}else if(shopType == Type_Item){
			drawItemInfo(g);
		}
		
	}
	
	private void drawWeaponInfo(Graphics g) {
		weaBgAni.paint(g, weaCenterX, weaCenterY);
		// The weapon image is a vertical strip of Weapon.IMAGE_COUNT equal frames, and imgIndex
		// picks the frame.
		Tools.drawClipImg(g, weaImg, weaImg.getWidth(), weaImg.getHeight()/Weapon.IMAGE_COUNT, 
				weaponArr[chooseIndex].imgIndex, 
				weaCenterX, weaCenterY, Graphics.VCENTER | Graphics.HCENTER);
		shopBusAni.paint(g, weaCenterX, weaCenterY);
		
		// The price is drawn only for weapons the team does not own yet.
		if(Weapon.checkHaveEquipByNum(Data.teamEquip, weaponArr[chooseIndex].number) == false){
			MyTools.drawNumberImage(g, MyTools.NumWhite, weaponArr[chooseIndex].price, 
					weaCenterX + 10, weaCenterY - 24, Graphics.TOP | Graphics.LEFT);
		}
		
		// The background advances on every second thread step, at half the paint rate.
		if(SceneCanvas.self.threadStep % 2 == 0){
			weaBgAni.nextFrame(true);
		}
		//属性条
		drawWeaPro(g, weaponArr[chooseIndex], null, weaProX, weaProY, proLength);
		//箭头
		if(chooseIndex > 0){
			// Each arrow appears only when another weapon lies in that direction, and the shock
			// offset shakes it sideways.
			Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth()/2, arrowWImg.getHeight(), 
					0, 
					panBgX + 5 + SceneCanvas.self.shock, panBgY + panBgH/2, Graphics.VCENTER | Graphics.RIGHT);
		}
		if(chooseIndex < weaponArr.length - 1){
			Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth()/2, arrowWImg.getHeight(), 1, 
					panBgX + panBgW - 5 - SceneCanvas.self.shock, panBgY + panBgH/2, Graphics.VCENTER | Graphics.LEFT);
		}
		
		// Knife-type weapons skip the bullet list entirely.
		if(weaponArr[chooseIndex].weaponType == Weapon.Weapon_Knife){
			//该类武器不显示子弹列表
		}else{
			//子弹列表
			g.setColor(0x636564);
			// Three nested fills, each 1 pixel smaller, form a two-tone border around the dark
			// list area.
			g.fillRect(bulListX - 2, bulListY - 2, bulListW + 4, bulListH + 4);
			g.setColor(0x474948);
			g.fillRect(bulListX - 1, bulListY - 1, bulListW + 2, bulListH + 2);
			g.setColor(0x0B0E0A);
			g.fillRect(bulListX, bulListY, bulListW, bulListH);
			short[] bulNumArr = Weapon.getBulNumArr(weaponArr[chooseIndex]);
			short[] curBulNumArr = Weapon.getCurBulNumArr(weaponArr[chooseIndex]);
			for(int i=0; i<bulNumArr.length; i++){
				// Each bullet number is turned into an item row index to fetch its icon. A lock is
				// drawn over bullets missing from the weapon's current bullet list.
				short itemIndex = GameData.getIndexByShort(GameData.Item_Num, bulNumArr[i]);
				byte[] iconData = GameData.Item_ImgIcon[itemIndex];
				drawImgIcon(g, iconData, bulListX + 2 + (bulIconSize + 4) * i, bulListY + 2, 
						Graphics.TOP | Graphics.LEFT, true);
				if(Tools.intArrContain(curBulNumArr, bulNumArr[i]) == false){
					bulLockAni[i].paint(g, bulListX + (bulIconSize)/2 + 2 + (bulIconSize + 4) * i, 
							bulListY + (bulIconSize)/2 + 2);
				}
			}
		}
	}
	
	private void drawItemInfo(Graphics g){
		shopPan.paint(g);
	}
	
	/**显示购买数量*/
	private void drawCount(Graphics g){
		// The box animates open first, and its contents are drawn only after jumpOver reports the
		// animation finished.
		if(inShowCount){
			jumpRect.drawJumpBgRect(g);
			if(jumpRect.jumpOver()){
				g.setColor(0xFFFFFF);
				g.drawString("购买", chooseCountX + chooseCountW/2, chooseCountY, 
						Graphics.HCENTER | Graphics.TOP);
				g.drawLine(chooseCountX + 5, chooseCountY + Tools.FONT_ROW_SPACE, 
						chooseCountX + chooseCountW - 5, chooseCountY + Tools.FONT_ROW_SPACE);
				
				int itemY = chooseCountY + Tools.FONT_ROW_SPACE + 3;
				int titleX = chooseCountX + 10;
				g.drawString("购买", titleX, itemY, Graphics.LEFT | Graphics.TOP);
				g.drawString("单价", titleX, Tools.FONT_ROW_SPACE + itemY, Graphics.LEFT | Graphics.TOP);
				g.drawString("数量", titleX, Tools.FONT_ROW_SPACE * 2 + itemY, Graphics.LEFT | Graphics.TOP);
				g.drawString("总价", titleX, Tools.FONT_ROW_SPACE * 3 + itemY, Graphics.LEFT | Graphics.TOP);
				int conX = titleX + Tools.FONT_W * 4;
				g.setColor(0x24FE00);
				g.drawString(getChooseGoodsName(), conX, itemY, Graphics.LEFT | Graphics.TOP);
				g.setColor(0xFFFF00);
				g.drawString(getChooseGoodsPrice() + "", conX, Tools.FONT_ROW_SPACE + itemY, Graphics.LEFT | Graphics.TOP);
				g.drawString(buyAm + "", conX, Tools.FONT_ROW_SPACE * 2 + itemY, Graphics.LEFT | Graphics.TOP);
				// Total is quantity times unit price, e.g. 3 x 50 = 150.
				g.drawString(buyAm * getChooseGoodsPrice() + "", conX, Tools.FONT_ROW_SPACE * 3 + itemY, Graphics.LEFT | Graphics.TOP);
				
				MyTools.drawStrOR(g, "确认", "返回", chooseCountX + 5, chooseCountY + chooseCountH - 1, 
						chooseCountX + chooseCountW - 5, chooseCountY + chooseCountH - 1);
				
				// Count arrows and key repeat exist only in item shops, where buyAm can change;
				// weapon purchases stay at 1.
				if(shopType == Type_Item){
					Tools.drawClipImg(g, countArrowImg, countArrowImg.getWidth()/2, countArrowImg.getHeight(), 
							0, 
							conX - 2 - SceneCanvas.self.shock, 
							itemY + Tools.FONT_ROW_SPACE * 2 + Tools.FONT_ROW_SPACE/2, 
							Graphics.VCENTER | Graphics.RIGHT);
					Tools.drawClipImg(g, countArrowImg, countArrowImg.getWidth()/2, countArrowImg.getHeight(), 
							1, 
							conX + Tools.myFont.stringWidth(buyAm + "") + 2 + SceneCanvas.self.shock, 
							itemY + Tools.FONT_ROW_SPACE * 2 + Tools.FONT_ROW_SPACE/2, 
							Graphics.VCENTER | Graphics.LEFT);
					
					//长按移动数量
					if(startKeyTime != 0){
						int gameAction = -1;
						if(SceneCanvas.self.checkPressedKey(Canvas.LEFT)){
							gameAction = Canvas.LEFT;
						}else if(SceneCanvas.self.checkPressedKey(Canvas.RIGHT)){
							gameAction = Canvas.RIGHT;
						}else if(SceneCanvas.self.checkPressedKey(Canvas.UP)){
							gameAction = Canvas.UP;
						}else if(SceneCanvas.self.checkPressedKey(Canvas.DOWN)){
							gameAction = Canvas.DOWN;
						}
						if(gameAction == -1){
							startKeyTime = 0;
							return;
						}
						if(System.currentTimeMillis() - startKeyTime >= KEY_STAND_TIME){
							changeCount(gameAction);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads the keys currently down: left -1, right +1, up +10, down -10. The result is clamped to
	 * 1..money/price, e.g. money 95 and price 10 allow at most 9, so 8 plus up gives 18, clamped
	 * to 9.
	 */
	private void changeCount(int gameAction){
		if(SceneCanvas.self.checkPressedKey(Canvas.LEFT)){
			buyAm --;
		}else if(SceneCanvas.self.checkPressedKey(Canvas.RIGHT)){
			buyAm ++;
		}else if(SceneCanvas.self.checkPressedKey(Canvas.UP)){
			buyAm += 10;
		}else if(SceneCanvas.self.checkPressedKey(Canvas.DOWN)){
			buyAm -= 10;
		}
		if(buyAm < 1){
			buyAm = 1;
		}else if(buyAm > Data.teamMoney/getChooseGoodsPrice()){
			buyAm = Data.teamMoney/getChooseGoodsPrice();
		}
	}
	
	@Override
	public void keyPressed(int gameAction) {
		if(inShowCount){
			if(jumpRect.jumpOver()){
				// Left soft and fire buy; right soft cancels. Either way buyAm returns to 0 and
				// the box data is cleared so the next opening animates again.
				if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE || gameAction == Key.RIGHT_SOFT){
					if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE){
						buy();
					}
					buyAm = 0;
					jumpRect.clearJumpData();
					inShowCount = false;
				}else if(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT
						 || gameAction == Canvas.UP || gameAction == Canvas.DOWN){
					if(shopType == Type_Item){
						changeCount(gameAction);
						// Records the press time so drawCount can start repeating after
						// KEY_STAND_TIME.
						startKeyTime = System.currentTimeMillis();
					}
				}
			}
			return;
		}
		if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE){
			// An owned weapon is refused. Weapon number 10 also needs at least Wea_Num.length - 1
			// owned weapons, each at Weapon.REM_MAX_LV.
			if(shopType == Type_Weapon){
				//检查武器
				if(Weapon.checkHaveEquipByNum(Data.teamEquip, weaponArr[chooseIndex].number)){
					Message.showShortMsg("没有库存了！");
					return;
				}
				//编号10的武器需集齐其他武器并全部强化到三星
				if(weaponArr[chooseIndex].number == 10){
					if(Data.teamEquip == null || Data.teamEquip.length < GameData.Wea_Num.length - 1){
						// E.g. 11 weapon numbers and 7 owned gives 10 - 7 = 3 missing.
						byte missingValue = (byte) ((GameData.Wea_Num.length - 1) - (Data.teamEquip != null ? Data.teamEquip.length : 0));
						Message.showShortMsg("请先集齐所有其他枪械！(缺少" + missingValue + "把)");
						return;
					}else{
						boolean allUp = true;
						main_cycle:
						for(int i=0; i<Data.teamEquip.length; i++){
							if(Data.teamEquip[i].remLv < Weapon.REM_MAX_LV){
								allUp = false;
								break main_cycle;
							}
						}
						if(allUp == false){
							Message.showShortMsg("请将所有武器强化到三星！");
							return;
						}
					}
				}
			}
			// The dialog opens only if one unit is affordable, starting at a quantity of 1.
			if(Data.teamMoney >= getChooseGoodsPrice()){
				buyAm = 1;
				jumpRect = new MyTools.JumpRect(3, 
								chooseCountX, chooseCountY, chooseCountW, chooseCountH, Graphics.HCENTER | Graphics.VCENTER);
				inShowCount = true;
			}else{
				Message.showShortMsg("金钱不足");
			}
		}else if(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT
				 || gameAction == Canvas.UP || gameAction == Canvas.DOWN){
			if(shopType == Type_Weapon){
				if(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT){
					// Weapon shops react only to left and right, while item shops pass all four
					// directions to the scroll panel; the note is refreshed either way.
					chooseIndex = MyTools.itemAction(chooseIndex, 0, weaponArr.length - 1, gameAction, false);
				}
			}else if(shopType == Type_Item){
				shopPan.itemAction(gameAction, false);
			}
			updataNote();
		}else if(gameAction == Key.RIGHT_SOFT){
			// Right soft outside the dialog leaves through commCallBack.
			commCallBack();
		}
	}
	
	/**
	 * Money is deducted as price x buyAm before the goods are added. A weapon adds one equipment
	 * entry, and an item adds buyAm units; updataNote then refreshes the ownership text.
	 */
	public void buy(){
		Data.teamMoney -= getChooseGoodsPrice() * buyAm;
		StringBuffer sb = new StringBuffer();
		sb.append("获得 ");
		if(shopType == Type_Weapon){
			Weapon.addEquipToArr(weaponArr[chooseIndex]);
			sb.append(weaponArr[chooseIndex].name);
			updataNote();
		}else if(shopType == Type_Item){
			Item.addItem(shopPan.getSelectItemNum(), buyAm);
			updataNote();
			sb.append(shopPan.getSelectItemName());
			sb.append("x" + buyAm);
		}
		Message.showInfoMsg(sb.toString());
	}

	private String getChooseGoodsName(){
		String result = null;
		if(shopType == Type_Weapon){
			result = weaponArr[chooseIndex].name;
		}else if(shopType == Type_Item){
			result = shopPan.getSelectItemName();
		}
		return result;
	}
	/**
	 * In the shop numbered smsItemShopNum, item prices gain 10 percent by integer division, at
	 * least 1, e.g. 25 becomes 27 and 5 becomes 6.
	 */
	private int getChooseGoodsPrice(){
		int price = 0;
		if(shopType == Type_Weapon){
			price = weaponArr[chooseIndex].price;
		}else if(shopType == Type_Item){
			short index = GameData.getIndexByShort(GameData.Item_Num, shopPan.getSelectItemNum());
			price = GameData.Item_Pirce[index];
			if(shopNum == GameData.smsItemShopNum){
				int addPrice = price * 10/100;
				if(addPrice <= 0){addPrice = 1;}
				price += addPrice;
			}
		}
		return price;
	}
	
	/**
	 * Uses the first table row whose shop number and phase both match and appends its goods in
	 * order; with no match weaponArr stays null.
	 */
	private void initWeaponArr(){
		main_cycle:
		for(int i=0; i<WeaShop_Num.length; i++){
			if(WeaShop_Num[i] == shopNum){
				if(WeaShop_Phase[i] == getPhase(shopType, shopNum)){
					for(int j=0; WeaShop_Goods[i] != null && j<WeaShop_Goods[i].length; j++){
						weaponArr = Weapon.addEquipToArr(weaponArr, WeaShop_Goods[i][j]);
					}
					break main_cycle;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from the first matching row, skipping and logging unknown item numbers,
	 * then appends the extra bullet items.
	 */
	private void initItemPan(){
		if(shopPan != null){
			shopPan.clearItem();
			main_cycle:
			for(int i=0; i<ItemShop_Num.length; i++){
				if(ItemShop_Num[i] == shopNum){
					if(ItemShop_Phase[i] == getPhase(shopType, shopNum)){
						for(int j=0; ItemShop_Goods[i] != null && j<ItemShop_Goods[i].length; j++){
							short index = GameData.getIndexByShort(GameData.Item_Num, ItemShop_Goods[i][j]);
							if(index >= 0){
								shopPan.addCommonItem(0,
												ItemShop_Goods[i][j], 1, 
												GameData.Item_Name[index], GameData.Item_ImgIcon[index], null);
							}else{
								System.out.println("不存在的道具编号:" + ItemShop_Goods[i][j]);
							}
						}
						addSmsItem();
						break main_cycle;
					}
				}
			}
		}
	}
	
	/**
	 * Only for shop smsItemShopNum. It collects each distinct positive bullet number from every
	 * owned weapon's current bullet list and adds it as an item.
	 */
	private void addSmsItem(){
		if(shopNum == GameData.smsItemShopNum){
			short[] addItemNum = null;
			for(int i=0; Data.teamEquip != null && i<Data.teamEquip.length; i++){
				short[] bulArrNum = Weapon.getCurBulNumArr(Data.teamEquip[i]);
				for(int j=0; bulArrNum != null && j<bulArrNum.length; j++){
					if(bulArrNum[j] > 0){
						if(Tools.intArrContain(addItemNum, bulArrNum[j]) == false){
							addItemNum = Tools.addToShortArr(addItemNum, bulArrNum[j]);
						}
					}
				}
			}
			//把道具加入到集合。
			for(int i=0; addItemNum != null && i<addItemNum.length; i++){
				short index = GameData.getIndexByShort(GameData.Item_Num, addItemNum[i]);
				if(index >= 0){
					shopPan.addCommonItem(0,
										addItemNum[i], 1, 
										GameData.Item_Name[index], GameData.Item_ImgIcon[index], null);
				}else{
					System.out.println("加入到随身商店的物品 编号错误：" + addItemNum[i]);
				}
			}
		}
	}
	
	/**
	 * Linear scan of shopPhase; a type and number pair with no row yields phase 0.
	 */
	private byte getPhase(byte type, byte num){
		byte result = 0;
		for(int i=0; i<UIShop.shopPhase.length; i++){
			if(type == UIShop.shopPhase[i][0]){
				if(num == UIShop.shopPhase[i][1]){
					result = UIShop.shopPhase[i][2];
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Fills the note panel from the selected weapon or item, splitting the text on "|", and sets
	 * the ownership text and colour.
	 */
	private void updataNote(){
		String nameStr = null;
		String noteStr = null;
		if(shopType == Type_Weapon){
			nameStr = weaponArr[chooseIndex].name;
			noteStr = weaponArr[chooseIndex].note;
		}else if(shopType == Type_Item){
			short index = GameData.getIndexByShort(GameData.Item_Num, shopPan.getSelectItemNum());
			nameStr = GameData.Item_Name[index];
			noteStr = GameData.Item_Note[index];
		}
		notePan.setTitle(nameStr);
		notePan.clearCon();
		notePan.addCon(noteStr, "|");
		
		if(shopType == Type_Weapon){
			if(Weapon.checkHaveEquipByNum(Data.teamEquip, weaponArr[chooseIndex].number)){
				holdInfo = "已拥有";
				holdColor = 0x00FF00;
			}else{
				holdInfo = "未拥有";
				holdColor = 0xFF0000;
			}
			// Action 1 marks an owned weapon and 0 an unowned one, matching the check above.
			shopBusAni.setAct(Weapon.checkHaveEquipByNum(Data.teamEquip, weaponArr[chooseIndex].number) ? 
					1 : 0);
		}else if(shopType == Type_Item){
			// Item shops show how many of the selected item are in the bag, in red when there are
			// none.
			short itemAm = Item.getItemCount(shopPan.getSelectItemNum());
			if(itemAm > 0){
				holdInfo = "背包里有" + itemAm + "个";
				holdColor = 0xFFFFFF;
			}else{
				holdInfo = "背包里没有";
				holdColor = 0xFF0000;
			}
		}
	}
	

	//======= 信息读取
	
	private static byte[] WeaShop_Num; 
	/**
	 * Parallel arrays with one entry per data row: the shop number, the phase in which its goods
	 * apply, and the goods numbers.
	 */
	private static byte[] WeaShop_Phase; 
	private static short[][] WeaShop_Goods;
	private static byte[] ItemShop_Num; 
	private static byte[] ItemShop_Phase; 
	private static short[][] ItemShop_Goods;
	
	/**
	 * Parses tab-separated rows between the "weapon:"/"weaponEnd" and "item:"/"itemEnd" markers:
	 * column 0 is the shop number, 1 the phase, and 2 a comma-separated list of goods numbers.
	 */
	public static void readShopData(){
		String shopLib = Tools.readUTFFile("/data/shop.txt");
		String[][] weaShopLib = Tools.getStrLineArrEx2(shopLib, "weapon:", "weaponEnd", null, "\t");
		String[][] itemShopLib = Tools.getStrLineArrEx2(shopLib, "item:", "itemEnd", null, "\t");
		for(int i=0; weaShopLib != null && i<weaShopLib.length; i++){
			WeaShop_Num = Tools.addToByteArr(WeaShop_Num, Tools.str2int(weaShopLib[i][0]));
			WeaShop_Phase = Tools.addToByteArr(WeaShop_Phase, Tools.str2int(weaShopLib[i][1]));
			WeaShop_Goods = Tools.addToShortArr2(WeaShop_Goods, Tools.splitStrToShortArr(weaShopLib[i][2], ","));
			// Registers the shop in shopPhase; several phase rows for one shop produce one entry.
			addToShopPhaseArr(new byte[]{Type_Weapon, WeaShop_Num[i], WeaShop_Phase[i]});
		}
		for(int i=0; itemShopLib != null && i<itemShopLib.length; i++){
			ItemShop_Num = Tools.addToByteArr(ItemShop_Num, Tools.str2int(itemShopLib[i][0]));
			ItemShop_Phase = Tools.addToByteArr(ItemShop_Phase, Tools.str2int(itemShopLib[i][1]));
			ItemShop_Goods = Tools.addToShortArr2(ItemShop_Goods, Tools.splitStrToShortArr(itemShopLib[i][2], ","));
			addToShopPhaseArr(new byte[]{Type_Item, ItemShop_Num[i], ItemShop_Phase[i]});
		}
	}

	/**[type, shopNum, shopPhase]*/
	public static byte[][] shopPhase;
	/**
	 * Adds a row only for a new type and number pair and forces its phase to 0 in the caller's
	 * array, e.g. rows (1,2,0) and (1,2,1) leave one entry [1,2,0].
	 */
	public static void addToShopPhaseArr(byte[] data){
		boolean add = true;
		main_cycle:
		for(int i=0; shopPhase != null && i<shopPhase.length; i++){
			if(data[0] == shopPhase[i][0]){
				if(data[1] == shopPhase[i][1]){
					add = false;
					break main_cycle;
				}
			}
		}
		if(add){
			data[2] = 0;
			shopPhase = Tools.addToByteArr2(shopPhase, data);
		}
	}
	
	/**
	 * Sets the phase of the matching row and ignores unknown pairs; shopPhase must already be
	 * non-null.
	 */
	public static void updShopPhase(byte type, byte num, byte phase){
		main_cycle:
		for(int i=0; i<shopPhase.length; i++){
			if(type == shopPhase[i][0]){
				if(num == shopPhase[i][1]){
					shopPhase[i][2] = phase;
					break main_cycle;
				}
			}
		}
	}
	
	/**
	 * 商店阶段存储
	 * @param dos
	 * @throws IOException
	 */
	public static void saveData(DataOutputStream dos) throws IOException{
		//购买阶段
		Data.writeByte(dos, (byte) (shopPhase != null ? shopPhase.length : 0), "shop");
		// Layout: a one-byte row count, then type, number and phase as three bytes per row.
		for(int i=0; shopPhase != null && i<shopPhase.length; i++){
			Data.writeByte(dos, shopPhase[i][0], "shop");
			Data.writeByte(dos, shopPhase[i][1], "shop");
			Data.writeByte(dos, shopPhase[i][2], "shop");
		}
	}
	
	/**
	 * Reads back the saveData layout in the same order, replacing shopPhase entirely, including
	 * registrations made by readShopData.
	 */
	public static void loadData(DataInputStream dis) throws IOException{
		//购买阶段
		int shopPhaseLen = Data.readByte(dis, "shop");
		shopPhase = new byte[shopPhaseLen][3];
		for(int i=0; i<shopPhaseLen; i++){
			byte type = Data.readByte(dis, "shop");
			byte num = Data.readByte(dis, "shop");
			byte phase = Data.readByte(dis, "shop");
			shopPhase[i] = new byte[]{type, num, phase};
		}
	}
	
	/**清除数据*/
	public static void clear(){
		//置为默认阶段0
		for(int i=0; shopPhase != null && i<shopPhase.length; i++){
			// Keeps every registered shop but returns each phase to 0.
			shopPhase[i][2] = 0;
		}
	}
}
