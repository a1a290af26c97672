/*
 * Inventory screen with two category tabs (recovery, other items), an icon grid of the team's
 * items in the chosen category, a note panel and an action popup. Three states run in order:
 * choosing the category, browsing items, choosing an action. refreshItemPan rebuilds the grid from
 * Data.teamItems, filtered by GameData.Item_Type, whenever the category or the inventory changes,
 * and keeps the selection index. refreshItemNote shows the selected item's name and note only
 * while browsing or choosing an action.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * 选择对象 -> 物品列表 
 * 列表右侧显示说明
 */
public class UIItem extends UI {

	private byte state;		// 0：正在选择种类，1：正在选择物品中，2：正在选择操作
	// 类型选择下 
	private byte chooseType;	// 0：恢复类、1：物品类
	private MyTools.SelectPan operSp;
	
	private final byte State_Type = 0;
	private final byte State_Item = 1;
	private final byte State_Use = 2;
	
	private final byte type_recover = 0;
	private final byte type_item = 1;
	
	// 物品种类图片
	private Image typeWordShowImg;
	private Image typeWordHiddenImg;
	// 物品种类列表框
	private int typeX;
	private int typeY;
	private int typeW;
	private int typeH;
	// 物品列表框
	private int bagBgX;
	private int bagBgY;
	private int bagBgW;
	private int bagBgH;
	// 物品Icon列表
	private ScrollPan itemPan;
	// 物品说明
	private NotePan notePan;
	
	public UIItem(){
		/** 初始化UI界面 */
		// 获得物品界面配置
		String config = GameData.getUiPosConfig("item");
		
		// 加载图片和动画
		typeWordShowImg = MyTools.loadImage(null, "/sys/ui_itemtype_s.png", MyTools.Pool_Ui, true);
		typeWordHiddenImg = MyTools.loadImage(null, "/sys/ui_itemtype_h.png", MyTools.Pool_Ui, true);
		// 左侧列表框
		typeX = getBgSpW() + 2;
		typeY = getTitleH() + 3;
		// The type image holds the two labels side by side, so each label is half its width; 9 px
		// padding is added.
		typeW = typeWordShowImg.getWidth()/2 + 8 + 1;	// mask + notecon + offset
		typeH = typeWordShowImg.getHeight() + 20;	// mask + notecon + offset
		// 物品列表框
		bagBgX = typeX + typeW;
		bagBgY = getTitleH() + 3;
		bagBgW = Tools.getIntProperty(config, "bagBgW");
		bagBgH = Tools.getIntProperty(config, "bagBgH");
		// 道具图标大小
		byte size = Tools.getByteProperty(config, "iconSize");
		int w = bagBgW - 20;
		int x = bagBgX + (bagBgW-w)/2;
		int y = bagBgY + 10;
		int h = bagBgH - 20;
		// 物品简介
		int noteX = Tools.getIntProperty(config, "noteX");
		int noteY = Tools.getIntProperty(config, "noteY");
		int noteW = Tools.getIntProperty(config, "noteW");
		int noteH = Tools.getIntProperty(config, "noteH");
		
		// 设置物品简介数据
		itemPan = new ScrollPan(ScrollPan.Type_Icon, x, y, w, h, 8, size, Graphics.TOP | Graphics.HCENTER);
		itemPan.setSelect(false);
		itemPan.setShowAmount(true);
		refreshItemPan();
		
		// 设置物品说明
		notePan = new NotePan(noteX, noteY, noteW, noteH);
	}

	@Override
	public void paint(Graphics g){
		// 绘制背景
		drawBg(g);
		// 绘制标题
		drawTitle(g, TITLE_ITEM);
		
		// 绘制背景
		drawRectPan(g, bagBgX, bagBgY, bagBgW, bagBgH);
		// 绘制物品种类列表框
		
		for(int i=0; i < 2; i++){
			// Tabs stack vertically, each typeH tall with a 5 px gap; tab i uses clip frame i of
			// the image, and the chosen tab uses the shown image.
			short offY = (short)(i * (typeH + 5));
			// 绘制选择标示
			drawMark(g, typeX, typeY + offY, typeW, typeH, i == chooseType);
			// 绘制种类图片
			Tools.drawClipImg(g, chooseImg(typeWordShowImg, typeWordHiddenImg, i == chooseType), 
					typeWordShowImg.getWidth()/2, typeWordShowImg.getHeight(), i, typeX + typeW/2, typeY+typeH/2 + offY, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		itemPan.paint(g);
		notePan.paint(g);
		drawOperPan(g);
		
		// 绘制操作说明
		drawBottom(g, OR_OkReturn);
	}
	
	@Override
	public void keyPressed(int keyCode) {
		if(state == State_Type){
			// 进入物品列表
			if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){
				// The grid is entered only when the category has items; otherwise a short message
				// is shown.
				if(itemPan.getSize() > 0){
					itemPan.setSelect(true);
					state = State_Item;
					refreshItemNote();
				} else{
					Message.showShortMsg("无此类型的物品！");
				}
			} else if(keyCode == Canvas.UP || keyCode == Canvas.DOWN){
				// The category switches between 0 and 1 and the grid is rebuilt right away.
				chooseType = (byte)MyTools.itemAction(chooseType, 0, 1, keyCode, false);
				
				// 刷新物品面板
				refreshItemPan();
			} else if(keyCode == Key.RIGHT_SOFT){
				commCallBack();
			}
		} else if(state == State_Item){
			if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){
				// 出现操作操作选择栏
				short index = GameData.getIndexByShort(GameData.Item_Num, itemPan.getSelectItemNum());
				String[] array = null;
				// Actions depend on Item_Type: 1 gets shortcut, use and discard; 2 gets use and
				// discard; 3 and 5 get discard only; any other type opens no popup and stays in
				// item state.
				if(GameData.Item_Type[index] == 1){
					array = new String[]{"快捷键", "使用", "丢弃"};
				} else if(GameData.Item_Type[index] == 2){
					array = new String[]{"使用", "丢弃"};
				} else if(GameData.Item_Type[index] == 3 || GameData.Item_Type[index] == 5){
					array = new String[]{"丢弃"};
				}
				if(array != null){
					// 弹出选项
					operSp = new MyTools.SelectPan(array);
					state = State_Use;
				}
			} else if(keyCode == Key.RIGHT_SOFT){
				itemPan.setSelect(false);
				state = State_Type;
				refreshItemNote();
			} else{
				// Any other key goes to grid navigation, and the note follows the new selection.
				itemPan.itemAction(keyCode, true);
				refreshItemNote();
			}
		} else if(state == State_Use){
			if(keyCode == Key.LEFT_SOFT || keyCode == Canvas.FIRE){
				// The action is chosen by comparing the popup's selected label with the same
				// literals used to build it.
				if(operSp.getSelect().equals("快捷键")){
					// 设置快捷键
					Data.player.setShortcutItemNum(itemPan.getSelectItemNum());
					Message.showShortMsg("快捷物品：" +itemPan.getSelectItemName());
				} else if(operSp.getSelect().equals("使用")){
					Item.useItem(itemPan.getSelectItemNum(), true);
				} else if(operSp.getSelect().equals("丢弃")){
					Item.removeItem(itemPan.getSelectItemNum());
				}
				// 更新数据
				refreshItemPan();
				refreshItemNote();
				// 清除操作选项面板
				clearOperData();
				
				if(itemPan.getSize() <= 0){
					itemPan.setSelect(false);
					state = State_Type;
				}
							
			} else if(keyCode == Key.RIGHT_SOFT){
				clearOperData();
			} else if(keyCode == Canvas.UP || keyCode == Canvas.DOWN){
				operSp.action(keyCode, false);
			}
		}
	}
	
	private void drawOperPan(Graphics g){
		if(operSp != null){
			operSp.paint(g);
		}
	}
	private void clearOperData(){
		operSp = null;
		state = State_Item;
	}
		
	private void refreshItemPan(){
		if(itemPan != null){
			// The old selection index is read only when the grid has items, otherwise 0 is
			// restored after the rebuild.
			short selectIndex = 0;
			if(itemPan.getSize() > 0){
				selectIndex = itemPan.getSelectIndex();
			}
			itemPan.clearItem();
			for(int i=0; Data.teamItems != null && i < Data.teamItems.length; i++){
				short index = GameData.getIndexByShort(GameData.Item_Num, Data.teamItems[i][0]);
				// Inventory entries whose number has no row in GameData.Item_Num are skipped.
				if(index < 0){
					continue;
				}
				boolean flag = false;
				// Recovery covers types 1 and 2, other items cover types 3, 4 and 5.
				if(chooseType == type_recover){
					if(GameData.Item_Type[index] == 1 || GameData.Item_Type[index] == 2){
						flag = true;
					}
				} else if(chooseType == type_item){
					if(GameData.Item_Type[index] == 3 ||
							GameData.Item_Type[index] == 4 || GameData.Item_Type[index] == 5){
						flag = true;
					}
				}
				if(flag){
					// Columns 0 and 1 of a teamItems row supply the item number and its count.
					itemPan.addCommonItem(0, Data.teamItems[i][0], Data.teamItems[i][1], GameData.Item_Name[index], GameData.Item_ImgIcon[index], null);
				}
			}
			// 恢复之前的选择位置
			itemPan.setSelectIndex(selectIndex);
		}
	}
	/**
	 * 刷新物品说明
	 */
	private void refreshItemNote(){
		// Clearing first leaves the panel empty in category state or when the grid has no items.
		notePan.setTitle("");
		notePan.clearCon();
		if(itemPan.getSize() > 0 && (state==State_Item || state==State_Use)){
			short index = GameData.getIndexByShort(GameData.Item_Num, itemPan.getSelectItemNum());
			notePan.setTitle(GameData.Item_Name[index]);
			notePan.addCon(GameData.Item_Note[index], "|");
		}
	}
}
