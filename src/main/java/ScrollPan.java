/*
 * A scrollable list or icon grid of selectable items for a Canvas UI. The constructor fits a grid
 * of cells into the given region, and items are appended in display order. Keys, taps and drags
 * all move selectIndex and firstRow. paint then scrolls firstRow so the selection is visible and
 * draws only the visible cells. getPressedResult hit-tests against the firstRow left by the last
 * paint, so taps match what is on screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollPan {
	public final static byte Type_List = 0;
	public final static byte Type_RectList = 1;
	public final static byte Type_Icon = 2;
	public final static byte Type_DefinedList = 3;
	
	public final static byte PRESSED_NONE = 0;
	public final static byte PRESSED_CLOSE = 1;
	public final static byte PRESSED_ENTER = 2;
	
	private byte type;
	private PanItem[] items;
    public short width, height;//滚动区域
    public byte lines;//每行显示个数(长条时为1)
    public byte rows;//显示行数
    public short xSize, ySize;//每个元素的（包含性矩形）尺寸
    public short xSpace, ySpace;//横向,竖向每格间隔
    public short x, y;
    
    private boolean showChooseRect;//画选中矩形框
    private boolean showSelect;//画选中
    private short firstRow;//首行
    private short selectIndex;//选中索引
    private short draggedY;//拖动
    
    private boolean showAmount;//icon显示amount
    private boolean showName;//选中显示名称(可配合setShowChooseRect使用)
    
    private Image hArrow;

    /**
     * 
     * @param x 定位坐标
     * @param y 定位坐标
     * @param regionW 定位框width
     * @param regionH 定位框height
     * @param space 期望行距
     * @param scrollItemSize 期望尺寸
     * @param anchor 定位方式
     */
	public ScrollPan(byte type, int x, int y, int regionW, int regionH,
			int space, int scrollItemSize, int anchor) {
		this.type = type;
		// drawHArrow later draws this image as two halves of its height: frame 0 is the up arrow
		// and frame 1 the down arrow.
		hArrow = MyTools.loadImage(hArrow, "/sys/ui_arrow_h.png", MyTools.Pool_Game, true);
		// List types use a single column, and the height is trimmed to whole rows. Example:
		// regionH 100, space 4, item 20 gives rows = 104/24 = 4 and height = 100 - 104%24 = 92,
		// which is 4*20 + 3*4.
		if(type == ScrollPan.Type_List || type == ScrollPan.Type_RectList
				|| type == ScrollPan.Type_DefinedList) {//list类型为单栏滚动
			xSpace = 0;
			ySpace = (short) space;
			width = (short) regionW;
			height = processSize(regionH, space, scrollItemSize);
			lines = 1;
			rows = processAm(regionH, space, scrollItemSize);
			xSize = width;
			ySize = (short) scrollItemSize;
		} else if(type == ScrollPan.Type_Icon) {
			xSpace = (short) space;
			ySpace = (short) space;
			width = processSize(regionW, space, scrollItemSize);
			height = processSize(regionH, space, scrollItemSize);
			lines = processAm(regionW, space, scrollItemSize);
			rows = processAm(regionH, space, scrollItemSize);
			xSize = (short) scrollItemSize;
			ySize = (short) scrollItemSize;
			this.showChooseRect = true;
		}
		// The anchor uses the trimmed size, so a grid smaller than its region is still placed by
		// the requested anchor.
		int[] anchorPos = MyTools.anchor(width, height, x, y, regionW, regionH, anchor);
		this.x = (short) anchorPos[0];
		this.y = (short) anchorPos[1];
		showSelect = true;
	}
	
	/**
	 * Every item made here gets id, num and amount 0, so callers tell these items apart by
	 * getSelectIndex or getSelectItemName.
	 */
	public void addCommonStrItemArr(String[] strItemArr) {
		if (strItemArr != null) {
			for (int i = 0; i < strItemArr.length; i ++){
				this.addCommonItem(0, 0, 0, strItemArr[i], null, null);
			}
		}
	}
	
	public void addCommonItem(int id, int num, int amout, String name, byte[] iconPos, Image noteImg) {
		this.addItem(new CommonItem(id, num, amout, name, iconPos, noteImg));
	}
	
	/**
	 * The array grows by exactly one per call, copying all existing items, so each add costs time
	 * linear in the item count.
	 */
	public void addItem(PanItem item) {
		if(items == null) {
			items = new PanItem[1];
		} else {
			PanItem[] tmp = new PanItem[items.length + 1];
			System.arraycopy(items, 0, tmp, 0, items.length);
			items = tmp;
		}
		items[items.length-1] = item;	
	}
	
	/**
	 * firstRow is not reset here, but paint pulls it back to row 0 once new items exist and
	 * selectIndex is 0.
	 */
	public void clearItem() {
		items = null;
		refreshSelect(true);
	}
	
	/**
	 * With toZero false, a selection past the end is clamped to the last item, and an empty pan
	 * falls back to 0.
	 */
	public void refreshSelect(boolean toZero) {
		if (toZero)
			selectIndex = 0;
		else {
			if(items != null && items.length > 0) {
				if (selectIndex > items.length - 1)
					selectIndex = (short) (items.length-1);
			} else 
				selectIndex = 0;
		}
	}
	
	public void setSelect(boolean value) {
		if(showSelect != value)
			showSelect = value;
	}
	
	public short getFirstRow() {
		return firstRow;
	}

	public void setShowChooseRect(boolean showChooseRect) {
		this.showChooseRect = showChooseRect;
	}
	
	public void setShowAmount(boolean showAmount) {
		this.showAmount = showAmount;
	}

	public void setShowName(boolean showName) {
		this.showName = showName;
	}

	/**
	 * actionType is a Canvas game action, and any other value is ignored. loop lets the selection
	 * wrap around at either end.
	 */
	public void itemAction(int actionType, boolean loop) {
		if(actionType == Canvas.LEFT) {
			leftItem(loop);
		} else if(actionType == Canvas.RIGHT) {
			rightItem(loop);
		} else if(actionType == Canvas.UP) {
			upItem(loop);
		} else if(actionType == Canvas.DOWN) {
			downItem(loop);
		}
	}
	
	private void leftItem(boolean loop) {
		if(items == null) {
			return;
		} else {
			if(selectIndex > 0) 
				selectIndex--;
			else if(loop)
				selectIndex = (short) (items.length-1);
		}
	}
	
	private void rightItem(boolean loop) {
		if(items == null) {
			return;
		} else {
			if(selectIndex < items.length-1) 
				selectIndex++;
			else if(loop)
				selectIndex = 0;
		}
	}
	
	private void upItem(boolean loop) {
		if(items == null) {
			return;
		} else {
			if(selectIndex >= lines) 
				selectIndex -= lines;
			else if(selectIndex > 0 )
				selectIndex--;
			else if(loop)
				selectIndex = (short) (items.length-1);
		}
	}
	
	private void downItem(boolean loop) {
		if(items == null) {
			return;
		} else {
			if(selectIndex < items.length-lines) 
				selectIndex += lines;
			else if(selectIndex+1 <= items.length-1 )
				selectIndex++;
			else if(loop)
				selectIndex = 0;
		}
	}
	
	public void paint(Graphics g) {
		if(getSize() > 0) {
			if(selectIndex/lines < firstRow) {
				firstRow = (short) (selectIndex/lines);
			} 
			if(selectIndex/lines > firstRow+rows-1) {
				firstRow = (short) (selectIndex/lines-rows+1);
			}
			
			int itemX, itemY;
			int selectItemX = -1, selectItemY = -1;
			// The loop is bounded both by the item count and by rows*lines, so a partly filled
			// last row is handled.
			for(int i = firstRow * lines;i<items.length && i < firstRow*lines+rows*lines;i++) {
				itemX = x + (xSize + xSpace) * (i%lines);
				itemY = y + (i-firstRow*lines)/lines * (ySize + ySpace);
				items[i].paint(g, itemX, itemY, (showSelect && i == selectIndex));
				if(showChooseRect && showSelect && i == selectIndex) {//取选定点
					selectItemX = itemX;
					selectItemY = itemY;
				}
			}
			
			// selectItemX stays -1 unless both showChooseRect and showSelect are set, so the frame
			// is drawn only in that case.
			if(selectItemX >= 0 && selectItemY >= 0)//单独画框（防止被文本遮盖）
				UI.drawFocus(g, selectItemX + xSize/2, selectItemY + ySize/2, xSize, ySize);
			
			drawHArrow(g);
		}
		
		// The debug rectangle is drawn even when the pan is empty.
		Debug.deBugRect(g, x, y, width, height);
	}
	
	/**上下翻页的箭头提示:*/
	private void drawHArrow(Graphics g) {
		int num = getSize();
		byte totalRows = (byte) (num/lines + (num%lines>0?1:0));
		if (firstRow > 0)//上面箭头
			Tools.drawClipImg(g, hArrow, hArrow.getWidth(), hArrow.getHeight() / 2, 0, x + width / 2, y - 2 - SceneCanvas.self.shock, Graphics.BOTTOM | Graphics.HCENTER);
		if (firstRow < totalRows - rows)//下面箭头
			Tools.drawClipImg(g, hArrow, hArrow.getWidth(), hArrow.getHeight() / 2, 1, x + width / 2, y + height + 2 + SceneCanvas.self.shock, Graphics.TOP | Graphics.HCENTER);
	}
		
	public int getSelectItemId() {
		// The bounds check guards against a stale index, and an empty pan yields -1.
		return items != null && selectIndex < items.length ? items[selectIndex].getId() : -1;
	}
	
	public short getSelectItemNum() {
		return items != null && selectIndex < items.length ? items[selectIndex].getNum() : 0;
	}
	
	public int getSelectItemAmount() {
		return items != null && selectIndex < items.length ? items[selectIndex].getAmount() : 0;
	}

	public String getSelectItemName() {
		return items != null && selectIndex < items.length ? items[selectIndex].getName() : null;
	}

	public int getSize() {
		return items != null ? items.length : 0;
	}

	//========================== Key 导航 ===================================
	/**有效的指定选中index*/
	public void setSelectIndex(int select) {
		// The value is cast to short before clamping. Example with 10 items: -3 becomes 0 and 12
		// becomes 9.
		selectIndex = (short) select;
		if (items != null) {
			if (selectIndex < 0)
				selectIndex = 0;
			if (selectIndex > items.length - 1)
				selectIndex = (short) (items.length-1);
		} else {
			selectIndex = 0;
		}
	}
	
	public short getSelectIndex() {
		return selectIndex;
	}
	
	//========================== 触屏 ===================================
	public byte getPressedResult(int px, int py) {
		// A press outside the region returns CLOSE. A press inside that misses every cell (on the
		// spacing) returns NONE. The first tap on a cell selects it and returns NONE; a tap on the
		// already selected cell returns ENTER.
		byte result = PRESSED_CLOSE;
		if(Tools.checkBoxInter(x, y, width, height, px, py, 1, 1)) {
			result = PRESSED_NONE;
			
			int itemX, itemY;
			// Uses the same cell layout as paint, so hit areas match what is drawn.
			for(int i = firstRow * lines;i<getSize() && i < firstRow*lines+rows*lines;i++) {
				itemX = x + (xSize + xSpace) * (i%lines);
				itemY = y + (i-firstRow*lines)/lines * (ySize + ySpace);
				if(Tools.checkBoxInter(itemX, itemY, xSize, ySize, px, py, 1, 1)) {
					if(i == selectIndex) 
						return PRESSED_ENTER;
					else {
						setSelectIndex(i);
						return result;
					}
				}
			}
		}
		return result;
	}
	
	public void setDraggedY(int py) {
		draggedY = (short) py;		
	}

	public void dragged(int px, int py) {
		// setDraggedY must record the press point first. draggedY is updated only after the
		// threshold is passed, so small moves add up until they reach one font row.
		if(Math.abs(draggedY-py) >= Tools.FONT_ROW_SPACE) {//拖动时为防误操作，故设定最小偏移值
			if (py > draggedY) {
				// Dragging down scrolls up one row and pulls the selection back to the last cell of
				// the visible rows.
				if(firstRow > 0) {
					firstRow--;
					if(selectIndex > (firstRow + rows) * lines - 1)
						selectIndex = (short) ((firstRow + rows) * lines - 1);
				}
			} else if (py < draggedY) {
				// Dragging up scrolls down one row while rows remain below, as drawHArrow counts
				// them, and pulls the selection to the first cell of the visible rows.
				if(firstRow < (getSize() + lines - 1) / lines - rows) {
					firstRow++;
					if(selectIndex < firstRow * lines)
						selectIndex = (short) (firstRow * lines);
				}
			}
			draggedY = (short) py;
		}
	}
	
	/**根据(每格size+间隔)计算出可容纳的size大小*/
	public static short processSize(int size, int space, int scrollItemSize){
		return (short) (size - (size + space) % (scrollItemSize  + space)); 
	}
	/**根据(每格size+间隔)计算出可容纳的element数*/
	public static byte processAm(int size, int space, int scrollItemSize){
		return (byte) ((size + space) / (scrollItemSize + space)); 
	}

	/**
	 * Painting reads the enclosing pan's type, xSize, ySize, width, showAmount and showName, so an
	 * item draws differently depending on the pan that owns it.
	 */
	class CommonItem implements PanItem {
		private int id;
		private short num, amount;
		private String name;
		private byte[] iconPos;
		private Image noteImg;

		private byte iconSize;//普通Icon区域尺寸

		public CommonItem(int id, int num, int amount, String name, byte[] iconPos, Image noteImg) {
			this.id = id;
			this.num = (short) num;
			this.amount = (short) amount;
			this.name = name;
			this.iconPos = iconPos;

			this.noteImg = noteImg;
			
			// iconSize stays 0 without iconPos, and the note and amount then sit at the cell
			// centre.
			if(iconPos != null) {
				short iconIndex = GameData.getIndexByByte(GameData.ImgIcon_Num, iconPos[0]);
				iconSize = GameData.ImgIcon_Size[iconIndex];
			}
		}

		public int getId() {
			return id;
		}

		public short getNum() {
			return num;
		}
		
		public short getAmount() {
			return amount;
		}

		public String getName() {
			return name;
		}

		public void paint(Graphics g, int x, int y, boolean hasFocus) {
			if(type == Type_List) {
				int bg = 2174003;
				int borderColor = 7829367;
				int fontLight = 3092783;
				int fontDark = borderColor;
				int splitOff = 0;
				// A focused row is widened by 2 pixels on each side, and its colours switch to the
				// highlight set.
				if(hasFocus) {
					bg = 12022784;
					borderColor = 16777214;
					fontLight = 3284992;
					fontDark = fontLight;
					splitOff = 2;
				} 
				
				//背景
				g.setColor(bg);
				g.fillRect(x-splitOff, y-1, xSize + splitOff*2, ySize + 2);
				
				//名称
				MyTools.drawShadowStr(g, name, x + width/2, y, borderColor, fontLight, fontDark, Graphics.HCENTER|Graphics.TOP);
			} else if(type == Type_RectList) {
				int bg = 2174003;
				int borderColor = 5195067;
				int fontLight = 7829367;
				int fontDark = 3092783;
				int fontLight2 = fontLight;
				if(hasFocus) {
					bg = 12022784;
					borderColor = 6970964;	
					fontLight = 16777214;
					fontDark = 3284992;
					fontLight2 = fontDark;
				} 
				
				//背景
				g.setColor(bg);
				g.fillRect(x, y, xSize, ySize);
				//边框
				g.setColor(borderColor);
				MyTools.drawRect(g, x, y, xSize, ySize);
				
				//名称
				MyTools.drawShadowStr(g, name, x + width/2, y + (ySize - Tools.FONT_ROW_SPACE)/2, fontLight, fontDark, fontLight2, Graphics.HCENTER|Graphics.TOP);
				if(noteImg != null)
					g.drawImage(noteImg, x+5, y+(ySize - Tools.FONT_ROW_SPACE)/2, Graphics.TOP | Graphics.LEFT);//画Note
			} else if(type == Type_Icon) {
				int bg = 5526872;
				if(hasFocus)
					bg = 4558267;
				
				//背景
				g.setColor(bg);
				g.fillRect(x, y, xSize, ySize);
				
				//图标
				UI.drawImgIcon(g, iconPos, x+xSize/2, y+ySize/2, (Graphics.HCENTER|Graphics.VCENTER), hasFocus);
				
				//右下Note
				if(noteImg != null)
					g.drawImage(noteImg, x+xSize/2+iconSize/2+1, y+ySize/2+iconSize/2+1, Graphics.BOTTOM | Graphics.RIGHT);//画Note
				
				//图标下方显示amount数量
				if(showAmount)
					MyTools.drawNumberImage(g, MyTools.NumWhite, amount, x+xSize/2, y+ySize/2+iconSize/2+2, Graphics.HCENTER | Graphics.TOP);
				
				//名称
				if(showName && hasFocus)
					MyTools.drawShadowStr(g, name, x + xSize/2, y + ySize + 5, 16448250, 2373186, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
}
