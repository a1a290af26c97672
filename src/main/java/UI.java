/*
 * Shared drawing toolkit for the menu screens: each subclass implements paint and keyPressed, and
 * typically paints drawBg, drawTitle, drawStrTitle, its own content and drawBottom in that order.
 * The layout getters getBgSpW, getTitleH, getStrTitleH and getBottomH give subclasses the band
 * between the title and the bottom bar. Per-screen images load lazily into MyTools.Pool_Ui, which
 * the static clear releases together with the icon cache. The soft-key hint strip orImg is loaded
 * by readGameRes into the game pool, and it must be loaded before any UI is built, because the
 * constructor's getBottomH reads its height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 此类起始只有绘制功能。
 */
public abstract class UI{
    //显示UI的类型
    public static final byte UI_EQUIP = 0;
    /**
     * Screen type codes, one byte each; the values jump from 7 to 11 for the challenge screen.
     */
    public static final byte UI_ITEM = 1;
    public static final byte UI_TASK = 2;
    public static final byte UI_SYS = 3;
    public static final byte UI_SMS = 4;
    public static final byte UI_STATE = 5;
    public static final byte UI_REMOULD = 6;
    public static final byte UI_SHOP = 7;
    public static final byte UI_CHALLENGE = 11;

    //这里主要用于绘制界面的底部。
    public static final byte OR_OkClose = 1;
    /**
     * Codes for drawBottom and drawImageOR that choose which corner hints and ornaments are drawn.
     */
    public static final byte OR_OkReturn = 2;
    public static final byte OR_Ok = 3;
    public static final byte OR_Close = 4;
    public static final byte OR_Return = 5;

    //这里主要用于绘制标题
    public static final byte TITLE_EQUIP = 0;
    /**
     * Frame indexes into titleWordImg, passed to drawTitle as titleIndex; they are numbered
     * separately from the UI_ codes.
     */
    public static final byte TITLE_ITEM = 1;
    public static final byte TITLE_TASK = 2;
    public static final byte TITLE_SYS = 3;
    public static final byte TITLE_SMS = 4;
    public static final byte TITLE_STATE = 5;
    public static final byte TITLE_SHOP = 6;
    public static final byte TITLE_REMOULD = 7;
    public static final byte TITLE_MAP = 8;
    /**
     * Number of equal-width frames laid side by side in titleWordImg, used to derive one frame's
     * width.
     */
    private static final byte TITLE_COUNT = 9;
    /**
     * Receives commonCall when commCallBack runs; set through setListener, otherwise null.
     */
    private CommonBackListener theListener;//引用同一个对象即可。
    //背景装饰图
    private Image bgornImg;//背景图
    private Image titleWordImg;//标题文字
    private Image titleOrn1Img;//标题左边装饰
    private Image titleOrn2Img;//标题右边装饰
    private Image bottomOROrn;//底部确定返回键装饰
    /**
     * Static images are shared by all screens: focusImg and orImg are loaded on first need, and
     * iconArr is the cache filled by drawImgIcon.
     */
    private static Image focusImg;//装备槽焦点图片
    private static Image orImg;//确定返回键提示图片
    private static Image[] iconArr;//图标图片数组
    private Image weaProWordImg;//武器属性文字图片
    private Image moneyIcon;//金币图标

    /**
     * Main panel rectangle, fixed in the constructor from the screen size.
     */
    private short bgX,bgY,bgW,bgH;//背景图片参数
    private short bgTitleH;//背景标题的大小
    
    /**
     * Loads the frame images and sizes the panel. For example, on a 240x320 screen with a
     * 60-pixel-tall orImg, getBottomH is 26, so bgW = 232 and bgH = 320 - 4 - 26 = 290.
     */
    public UI(){
        //加载显示内容
        bgornImg = MyTools.loadImage(bgornImg, "/sys/ui_bgorn.png", MyTools.Pool_Ui, true);
        titleWordImg = MyTools.loadImage(titleWordImg, "/sys/ui_titleword.png", MyTools.Pool_Ui, true);
        titleOrn1Img = MyTools.loadImage(titleOrn1Img, "/sys/ui_titleorn_1.png", MyTools.Pool_Ui, true);
        titleOrn2Img = MyTools.loadImage(titleOrn2Img, "/sys/ui_titleorn_2.png", MyTools.Pool_Ui, true);
        bottomOROrn = MyTools.loadImage(bottomOROrn, "/sys/ui_ororn.png", MyTools.Pool_Ui, true);

        bgX = 4;bgY = 4;
        bgW = (short)(SceneCanvas.self.width - bgX*2);
        bgH = (short)(SceneCanvas.self.height - 4 - getBottomH());
        bgTitleH = 18;
    }

    /*
     * 设置或修改回调单例对象
     */
    public void setListener(CommonBackListener listener){
        this.theListener = listener;
    }

    /**
     * Hands control back to whatever registered through setListener; with no listener set it only
     * prints a message.
     */
    public void commCallBack(){
        if(theListener!=null){
            theListener.commonCall();
        }else System.out.println("回调对象为空");
    }

    /**
     * Clears the whole screen and draws the panel as a light fill with a dark fill inset 3 pixels
     * horizontally and 1 vertically, then places the one corner image in all four corners by
     * mirroring and rotating it.
     */
    public void drawBg(Graphics g){
        //先画背景
        g.setColor(0x121711);
        g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        //开画主背景
        g.setColor(0x818583);
        g.fillRect(bgX, bgY, bgW, bgH);
        g.setColor(0x353835);
        g.fillRect(bgX+3, bgY+1, bgW-6, bgH-2);
        //开画背景角饰
        if(bgornImg!=null){
            g.drawImage(bgornImg, bgX, bgY, Graphics.LEFT|Graphics.TOP);
            MyTools.drawRegion(g, bgornImg, Sprite.TRANS_MIRROR, bgX+bgW, bgY, Graphics.RIGHT|Graphics.TOP);
            MyTools.drawRegion(g, bgornImg, Sprite.TRANS_MIRROR_ROT180, bgX  , bgY+bgH,  Graphics.LEFT |Graphics.BOTTOM);
            MyTools.drawRegion(g, bgornImg, Sprite.TRANS_ROT180, bgX+bgW, bgY+bgH, Graphics.RIGHT|Graphics.BOTTOM);
        }
    }

    /**
     * Left edge of the panel's dark interior (bgX plus the 3-pixel side border), used by
     * subclasses as their left margin.
     */
    public short getBgSpW(){
        return (short) (bgX+3);
    }

    public void drawTitle(Graphics g){
        drawTitle(g,TITLE_SYS);
    }
    
    /**
     * 绘制标题
     * @param g
     * @param titleIndex
     */
    public void drawTitle(Graphics g,int titleIndex){
        //画上title背景
        g.setColor(0x121711);
        // Three overlapping fills of decreasing height leave a dark band 18 pixels high, a 3-pixel
        // green-gray line under it and a 2-pixel dark edge.
        g.fillRect(7, 5, SceneCanvas.self.width-14, bgTitleH + 5);
        g.setColor(0x576E5E);
        g.fillRect(7, 5, SceneCanvas.self.width-14, bgTitleH + 3);
        g.setColor(0x121711);
        g.fillRect(7, 5, SceneCanvas.self.width-14, bgTitleH);
        //绘制title背景装饰
        if(titleOrn1Img!=null){
            g.drawImage(titleOrn1Img, 7, 5, Graphics.TOP|Graphics.LEFT);
        }
        if(titleOrn2Img!=null){
            // The right ornament's right edge is set 6 pixels left of the title word's left edge:
            // the word ends at width-13 and is one frame (width/TITLE_COUNT) wide.
            g.drawImage(titleOrn2Img, (SceneCanvas.self.width-7-12)-titleWordImg.getWidth()/TITLE_COUNT, bgTitleH/2+5, Graphics.RIGHT|Graphics.VCENTER);
        }

        // Draws frame titleIndex of the title word strip, right-aligned and centred on the band at
        // y = 18/2 + 5 = 14; titleWordImg is read here without a null check.
        Tools.drawClipImg(g, 
                titleWordImg,
                titleWordImg.getWidth()/TITLE_COUNT,
                titleWordImg.getHeight(), 
                titleIndex, 
                SceneCanvas.self.width-7-6, 
                bgTitleH/2+5, 
                Graphics.RIGHT|Graphics.VCENTER);
    }

    /**
     * With the constants this is 4 + 1 + 18 + 5 = 28, the y below which screen content may start.
     */
    public short getTitleH(){
        /*5为标题据bg的留白,
         * 1为bg的厚度为 1.
         */
        return (short) (bgY+1+bgTitleH+5);
    }

    /**
     * 绘制底部
     * @param g
     * @param type
     */
    public void drawBottom(Graphics g,byte type){
        //绘制底部的条子
        short rectY = (short) (SceneCanvas.self.height-getORImgH()+2);
        short rectH = (short) (getORImgH()-4);

        g.setColor(0x606663);

        g.fillRect(0, rectY, SceneCanvas.self.width, rectH);
        g.setColor(0x818583);
        g.drawLine(0,rectY, SceneCanvas.self.width, rectY);

        //画底部修饰
        if(bottomOROrn!=null){
            // The left ornament is right-anchored at the hint width, so its right edge lines up
            // with the right edge of the OK hint drawn at x = 0. OR_Close alone gets no corner
            // ornament.
            if(type==OR_Ok||type==OR_OkClose||type==OR_OkReturn){//左下角装饰
                g.drawImage(bottomOROrn, getORImgW(), SceneCanvas.self.height, Graphics.RIGHT|Graphics.BOTTOM);
            }
            if(type ==OR_Return||type==OR_OkClose||type==OR_OkReturn){//右下角装饰
                // The mirrored ornament is used for the right corner, starting
                // where the right hint begins.
                MyTools.drawRegion(g, bottomOROrn, Sprite.TRANS_MIRROR, SceneCanvas.self.width-getORImgW(), SceneCanvas.self.height, Graphics.LEFT|Graphics.BOTTOM);
            }
        }
        drawImageOR(g, type);
    }


    /**
     * 获取底部的高度
     * */
    public short getBottomH(){
        // Hint frame height plus 6; the constructor subtracts this from the screen height to size
        // the panel.
        return (short)(getORImgH()+6);
    }

    /**
     * 绘制标题
     * @param g
     * @param title 标题
     */
    public void drawStrTitle(Graphics g,String title){
    	// Draws nothing for a null or empty title. With getTitleH 28, the 13-pixel strip starts at
    	// y = 40, and the text sits on its bottom edge at y = 53.
    	if(title!=null&&!title.equals("")){
    		short titleBgX = getBgSpW();
    		short titleBgW = (short)(SceneCanvas.self.width - 2*titleBgX);
    		short titleBgY = (short)(getTitleH()+12);
    		short titleBgH = 13;
    		//绘制标题背景
    		g.setColor(0x757776);
    		g.fillRect(titleBgX, titleBgY, titleBgW, titleBgH);
    		//绘制标题文字
    		MyTools.drawShadowStr(g, title, titleBgX+5, titleBgY+titleBgH, 0x121711, 0x8B8B8B,Graphics.BOTTOM|Graphics.LEFT);
    	}
    }
    
    /**
     * 获取字符串标题，包括背景的高度。
     * <br>包括与下方的留白。
     * @return
     */
    public byte getStrTitleH(){
    	// 28 + 12 + 13 + 10 = 63: the strip's top, its height and a 10-pixel gap below it, used by
    	// subclasses as the y where their scroll area begins.
    	return (byte)(getTitleH()+12+13+10);
    }
    
    /**
     * 绘制一个边框形状
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void drawRectPan(Graphics g,int x,int y,int w,int h){
    	// Default fill 0x2F312F inside the grey border.
    	drawRectPan(g,x,y,w,h,0x2F312F);
    }
    
    /**
     * 绘制一个边框形状
     * @param x
     * @param y
     * @param w
     * @param h
     * @param rectColor 框的颜色
     */
    public void drawRectPan(Graphics g,int x,int y,int w,int h,int rectColor){
        //画个背景先
        g.setColor(0x757776);
        // The grey fill followed by an inner fill inset 2 pixels on each side leaves a 2-pixel
        // border, so w and h need to be at least 4.
        g.fillRect(x, y, w, h);

        g.setColor(rectColor);
        g.fillRect(x+2, y+2, w-4, h-4);
    }
    /**
     * 绘制一个标记
     * @param g
     * @param x
     * @param y
     * @param w
     * @param h
     * @param choose true为选中状态,false为未选中
     */
    public void drawMark(Graphics g,int x,int y,int w,int h,boolean choose){
    	if(choose){
    		g.setColor(0x757776);
    		g.fillRect(x, y, w, h);
    		//打钩的背景部分
    		g.setColor(0xC87F00);
    		g.fillRect(x+2, y+2, w-4, h-4);
    		//勾的部分
    		g.setColor(0x2F312F);
    		// The dark tick strip starts 2 pixels inside the right edge and is 4 wide, so it
    		// reaches 2 pixels past the box.
    		g.fillRect(x+w-2, y+2, 4, h-4);
    	}else{//未选中
    		g.setColor(0x474948);
    		g.fillRect(x, y, w, h);
    	}
    }
    /**
     * 绘制一个物品框
     * @param g
     * @param x
     * @param y
     * @param w
     * @param h
     * @param light 为true即是高亮状态
     */
    public void drawItemRect(Graphics g,int x,int y,int w,int h,boolean light){
    	int color1 = 0x212C33;
    	int color2 = 0x4F453B;
    	
    	// A highlighted slot swaps both the fill colour and the outline colour.
    	if(light){
    		color1 = 0xB77400;
    		color2 = 0x6A5E54;
    	}
    	
    	g.setColor(color1);
    	g.fillRect(x, y, w, h);
    	g.setColor(color2);
        MyTools.drawRect(g, x, y, w, h);
    }

    /**
     * 武器属性显示
     * @param g
     * @param srcWea 原对照武器
     * @param comWea 对比武器
     * @param x
     * @param y
     * @param maxLength 为属性条最大长度
     */
    public void drawWeaPro(Graphics g,Weapon srcWea,Weapon comWea,int x,int y,int maxLength){
        // When only one weapon is given, the other one's values stay a zero-filled array of five.
        if(srcWea==null&&comWea==null)return;

        // weaProWordImg holds five label rows stacked vertically; row i is image height / 5 tall.
        weaProWordImg = MyTools.loadImage(weaProWordImg, "/sys/ui_weaproword.png", MyTools.Pool_Ui, true);

        short[] srcValue = new short[5];
        short[] comValue = new short[5];
        short[] maxValue = new short[5];
        //最大属性的数值
        maxValue[0] = Weapon.MAX_BUL;
        maxValue[1] = Weapon.MAX_ABI;
        maxValue[2] = Weapon.MAX_DEV;
        maxValue[3] = Weapon.MAX_ADDTIME;
        maxValue[4] = Weapon.MAX_SHOT;

        if(srcWea!=null) srcValue = srcWea.getPropertyData();
        if(comWea!=null) comValue = comWea.getPropertyData();

        // The row count follows srcValue's length, and rows are one label height plus 2 pixels
        // apart.
        for(int i=0;i<srcValue.length;i++){
        	short offY = (short)((weaProWordImg.getHeight()/5 + 2) * i);//每行y轴的偏移量
        	Tools.drawClipImg(g, 
                    weaProWordImg,
                    weaProWordImg.getWidth(),//一个字幅图的宽度
                    weaProWordImg.getHeight()/5, 
                    i,//绘制第几帧
                    x,//x
                    y+offY,//y
                    Graphics.LEFT|Graphics.TOP);
        	//属性条
        	drawEquipProBar(g,
        			srcValue[i],
        			comValue[i],
        			maxValue[i], 
        			0, 
        			x+weaProWordImg.getWidth() + 5 , //x
        			y+5+offY,                     //y
        			maxLength, 
        			comWea!=null);
        }
    }
    
    /**
     * 绘制装备的属性条
     * @param g
     * @param srcValue 原来的数值
     * @param comValue 比较后的数值
     * @param maxValue 属性的参考最大值
     * @param maxColor 未使用
     * @param x 位置x
     * @param y 位置y
     * @param barLen 属性条长度
     * @param haveCom 是否有对照
     */
    public void drawEquipProBar(Graphics g,
    		                    int srcValue,
    		                    int comValue,
    		                    int maxValue,
    		                    int maxColor,
    		                    int x,
    		                    int y,
    		                    int barLen,
    		                    boolean haveCom){
    	byte barH = 5;//进度条高度
    	byte numOffY = 3;
    	//原数值的长度
    	short srcLen = (short)((barLen-4) * srcValue/maxValue);
    	
    	//先画原数值条
    	g.setColor(0xDA8A00);
    	g.fillRect(x+2, y , srcLen, barH);
    	
    	if(haveCom){
    		// Continuing the example, comValue 45 gives offLen = 100*15/100 = 15: a 15-pixel green
    		// segment from x+32, the white 30 at x+49 and then a green +15.
    		short offLen = (short)((barLen-4) * (comValue-srcValue)/maxValue);//偏移量：用来指示增或减的多少
    		
    		// A real difference that truncates to zero is forced to ±1 pixel so that a change
    		// always shows. For example, barLen 54, a difference of -1 and maxValue 100 give
    		// 50*(-1)/100 = 0, which then becomes -1.
    		if(offLen==0){
    			if((comValue-srcValue)>0) offLen = 1;
    			else if((comValue-srcValue)<0) offLen = -1;
    		}
    		if(offLen>=0){//增长
    			//为对照原始数值
    			MyTools.drawSignNumberImage(g, MyTools.NumWhite, srcValue, x+2+srcLen+offLen + 2, y + numOffY, Graphics.VCENTER);
    			if(offLen>0){
    				//画增长部分
    				g.setColor(0x81BD2F);
    				g.fillRect(x+2+srcLen, y, offLen, barH);
    				//画属性对照数值
    				MyTools.drawSignNumberImage(g, MyTools.NumGreen, comValue-srcValue, x+2+srcLen+offLen + 2 + Tools.getNumberLength(srcValue)*MyTools.NumWhiteW + 1, y + numOffY, Graphics.VCENTER);
    			}
    		}else if(offLen<0){//减少
    			//为对照原始数值
    			MyTools.drawSignNumberImage(g, MyTools.NumWhite, srcValue, x+2+srcLen + 2, y + numOffY, Graphics.VCENTER);
    			offLen = (short)Math.abs(offLen);
    			//画减少部分
    			g.setColor(0xD82828);
    			// A decrease is painted red over the last offLen pixels of the orange bar instead
    			// of extending it; the numbers start right after srcLen.
    			g.fillRect(x+2+srcLen-offLen, y, offLen, barH);
    			//画属性对照数值
    			MyTools.drawSignNumberImage(g, MyTools.NumRed, comValue-srcValue, x+2+srcLen + 2 + Tools.getNumberLength(srcValue)*MyTools.NumWhiteW + 1, y + numOffY, Graphics.VCENTER);
    		}
    	}else{
    		MyTools.drawSignNumberImage(g, MyTools.NumWhite, srcValue, x+2+srcLen + 2, y + numOffY, Graphics.VCENTER);
    	}
    }
    
    public void drawMoney(Graphics g,int num,int x,int y,int anchor){
    	// Icon and number are placed on a row 7 pixels below y.
    	int rowY = y + 7;
        moneyIcon = MyTools.loadImage(moneyIcon, "/sys/ui_money.png", MyTools.Pool_Ui, true);
        
        short imgX=0,imgY=0,numX=0,numY=0;
        // Left: the icon at x and the number 3 pixels after it. Right: the number ends at x, and
        // the icon's right edge sits 3 pixels before the number's width. Horizontal anchors other
        // than LEFT or RIGHT leave both x values at 0.
        if((anchor&Graphics.LEFT)==Graphics.LEFT){
        	imgX = (short) x;
        	numX = (short) (x + moneyIcon.getWidth() + 3);
        }else if((anchor&Graphics.RIGHT)==Graphics.RIGHT){
        	imgX = (short) (x - 3 - MyTools.NumWhiteW*Tools.getNumberLength(num));
        	numX = (short) x;
        }
        
        // The vertical flag shifts the number by half the height difference between icon and
        // digits. For example, a 16-pixel icon with 8-pixel digits puts the number 4 pixels lower
        // under TOP and 4 higher under BOTTOM; under VCENTER the two are centred together.
        if((anchor&Graphics.TOP)==Graphics.TOP){
        	imgY = (short) rowY;
        	numY = (short) (rowY + (moneyIcon.getHeight()-MyTools.NumWhiteH)/2);
        }else if((anchor&Graphics.VCENTER)==Graphics.VCENTER){
        	imgY = (short) rowY;
        	numY = (short) rowY;
        }else if((anchor&Graphics.BOTTOM)==Graphics.BOTTOM){
        	imgY = (short) rowY;
        	numY = (short) (rowY - (moneyIcon.getHeight()-MyTools.NumWhiteH)/2);
        }
        g.drawImage(moneyIcon, imgX, imgY, anchor);
        MyTools.drawNumberImage(g, MyTools.NumWhite, num, numX, numY, anchor);
    }
    
    /**
     * Touch hooks that do nothing here; subclasses may override them.
     */
    public void pointerPressed(int x, int y){
    	
    }
    
    public void pointerDragged(int x, int y){
    	
    }
    
    /**
     * 清除数据
     */
    public static void clear(){
        iconArr = null;
        MyTools.clearPool(MyTools.Pool_Ui);//清除图片池数据
    }
    
    /**
     * 绘制数值(当前值/最大值)
     * @param g
     * @param curValue 当前值
     * @param maxValue 最大值
     * @param anchor 对齐模式(除此之外的对齐皆不支持)
     */
     public static void drawValue(Graphics g,
    		                       int curValue,
    		                       int maxValue,
    		                       int x,
    		                       int y,
    		                       int anchor){
    	 // Character 10 of the NumWhite strip is the slash, one digit wide. For example, with
    	 // 25/100 and 6-pixel digits, curLength 12, maxLength 18 and slash 6, HCENTER centres 25
    	 // at x-9, the slash at x and 100 at x+12, so they touch end to end.
    	 int curLength = Tools.getNumberLength(curValue) * MyTools.NumWhiteW;
    	 int maxLength = Tools.getNumberLength(maxValue) * MyTools.NumWhiteW;
    	 int slashLength = MyTools.NumWhiteW;//斜杠的宽度
    	 
    	 if((anchor&Graphics.LEFT)==Graphics.LEFT){
    		 MyTools.drawNumberImage(g, MyTools.NumWhite, curValue, x, y, anchor);
    		 MyTools.drawNumImgByIndex(g, MyTools.NumWhite, 10, x + curLength, y, anchor);
    		 MyTools.drawNumberImage(g, MyTools.NumWhite, maxValue, x + curLength + slashLength, y, anchor);
    	 }else if((anchor&Graphics.HCENTER)==Graphics.HCENTER){
    		 MyTools.drawNumberImage(g, MyTools.NumWhite, curValue, x - slashLength/2 - curLength/2, y, anchor);
    		 MyTools.drawNumImgByIndex(g, MyTools.NumWhite, 10, x, y, anchor);
    		 MyTools.drawNumberImage(g, MyTools.NumWhite, maxValue, slashLength/2 + x + maxLength/2, y, anchor);
    	 }else if((anchor&Graphics.RIGHT)==Graphics.RIGHT){
    		 // RIGHT builds leftward from x: 100 ends at x, the slash at x-18 and 25 at x-24.
    		 // Anchors with none of LEFT, HCENTER or RIGHT draw nothing.
    		 MyTools.drawNumberImage(g, MyTools.NumWhite, curValue, x - maxLength - slashLength, y, anchor);
    		 MyTools.drawNumImgByIndex(g, MyTools.NumWhite, 10, x - maxLength, y, anchor);
    		 MyTools.drawNumberImage(g, MyTools.NumWhite, maxValue, x, y, anchor);
    	 }
    }
    /**
     * 绘制角色能力条
     * @param g
     * @param curValue 当前值
     * @param curColor 当前值的颜色
     * @param maxValue 最大值
     * @param maxColor 最大值的颜色
     * @param x
     * @param y
     * @param barLength 条的长度
     */
    public static void drawRoleProBar(Graphics g,
    		                            int curValue,
    		                            int curColor,
    		                            int maxValue,
    		                            int maxColor,
    		                            int x,
    		                            int y,
    		                            int barLength){
    	// An 8-pixel outlined box with a 3-pixel track inside. For example, with barLength 54,
    	// curValue 30 and maxValue 60, the filled part is 50*30/60 = 25 pixels over the maxColor
    	// track; maxValue must be non-zero.
    	g.setColor(0);
    	g.fillRect(x, y, barLength, 8);
    	g.setColor(0xC1EAFF);
    	MyTools.drawRect(g, x, y, barLength, 8);
    	
    	g.setColor(maxColor);
    	g.fillRect(x+2, y+2, barLength-4, 3);
    	g.setColor(curColor);
    	g.fillRect(x+2, y+2, (barLength-4)*curValue/maxValue, 3);
    }
    
    /**
     * 选择显示的图片
     * @param showImg 显示图片
     * @param hiddenImg 隐藏图片
     * @param isSelect true表示显示，否则表示隐藏
     */
    public static Image chooseImg(Image showImg,Image hiddenImg,boolean isSelect){
    	// The hidden image is used only when it exists and isSelect is false; in every other case
    	// showImg is returned.
    	if(hiddenImg!=null && (!isSelect)) return hiddenImg;
    	return showImg;
    }
    /**
     * 如果游戏屏幕低于240则根据实际大小进行缩放
     * @param v
     * @return 如果低于240返回按比例缩放后的值，否则返回原始值
     */
    public static int w(int v){
        // Scales a size given for a 240-pixel-wide reference screen, only on narrower screens. For
        // example, a width of 176 and v = 100 give 176*100/240 = 73; wider screens never scale up.
        if(SceneCanvas.self.width < 240) return SceneCanvas.self.width * v / 240;
        return v; 
    }

    /**
     * Same scaling for heights against a 320-pixel reference.
     */
    public static int h(int v){
        if(SceneCanvas.self.height < 320) return SceneCanvas.self.height * v / 320;
        return v; 
    }
    /**
     * 绘制图标图片
     * @param g
     * @param pos 0为图标编号 1为帧序号(从1开始)
     * @param light 高亮位置图片为true.
     */
    public static void drawImgIcon(Graphics g,byte[] pos,int x,int y,int anchor,boolean light){
    	// Each icon number has two cache slots: index*2 for the highlighted image and index*2+1
    	// for the normal one.
    	short index = GameData.getIndexByByte(GameData.ImgIcon_Num, pos[0]);
    	byte iconArrIndex = (byte)(0 + (index)*2);
    	if(!light){
    		iconArrIndex = (byte)(1 + (index)*2);
    	}
    	if(iconArr==null) iconArr = new Image[GameData.ImgIcon_Num.length*2];
    	if(iconArr[iconArrIndex]==null){//为空则加载图标图片
    		String filePath;
    		// When the second file name is missing or "0", both slots load the first file;
    		// otherwise the highlighted slot loads file 1 and the normal slot loads file 2.
    		if(GameData.ImgIcon_File2[index] == null || GameData.ImgIcon_File2[index].equals("0")){
    			filePath = "/icon/" + GameData.ImgIcon_File1[index];
    		}else{
    			filePath = "/icon/" + (light ? GameData.ImgIcon_File1[index] : GameData.ImgIcon_File2[index]);
    		}
    		// Icons go into the game pool, but clear() still empties iconArr, so they are looked
    		// up again after a clear.
    		iconArr[iconArrIndex] = MyTools.loadImage(null, filePath, MyTools.Pool_Game, true);
    	}
    	
    	// Icon frames are square, ImgIcon_Size pixels per side, and pos[1] counts from 1, hence
    	// the -1.
    	Tools.drawClipImg(g, 
    			iconArr[iconArrIndex], 
    			GameData.ImgIcon_Size[index], 
    			GameData.ImgIcon_Size[index], 
    			pos[1]-1,
    			x, 
    			y, 
    			anchor);
    }

    public abstract void paint(Graphics g);

    public abstract void keyPressed(int gameAction);
    
    /**
    * 绘制焦点
    * @param g
    * @param x 中心点x
    * @param y 中心点y
    * @param xSize 物品最大长度
    * @param ySize 物品最大宽度
    */
    public static void drawFocus(Graphics g,int x,int y,int xSize,int ySize){
    	// focusImg holds two frames side by side: frame 0 is drawn at the top-right corner and
    	// frame 1 at the bottom-left.
    	focusImg = MyTools.loadImage(focusImg, "/sys/ui_focus.png", MyTools.Pool_Ui, true);

    	int halfWidth = focusImg.getWidth()/2;
    	int height = focusImg.getHeight();
    	
    	int centerX = x + xSize/2;
    	
    	// Both brackets sit 10 pixels outside the item's half-size, and SceneCanvas.self.shock is
    	// added outward on both axes, so a positive value pushes them apart diagonally.
    	centerX += 10;
    	Tools.drawClipImg(g, 
    			focusImg, 
    			halfWidth, 
    			height, 
    			0, 
    			centerX + SceneCanvas.self.shock,
    			y - ySize/2 - 10 - SceneCanvas.self.shock,
    			Graphics.TOP|Graphics.RIGHT);
    	Tools.drawClipImg(g, 
    			focusImg, 
    			focusImg.getWidth()/2, 
    			focusImg.getHeight(), 
    			1, 
    			x - xSize/2 - 10 - SceneCanvas.self.shock,
    			y+ySize/2 + 10 + SceneCanvas.self.shock,
    			Graphics.BOTTOM|Graphics.LEFT);
    }
    
    public static void readGameRes(){
        // Kept in the game pool so that clear(), which only empties Pool_Ui, does not drop the
        // hints every layout getter relies on.
        orImg = MyTools.loadImage(orImg, "/sys/ui_or.png", MyTools.Pool_Game, true);
    }
    
    /**
     * 绘制确定返回键的图片
     * @param g
     * @param type
     */
    public static void drawImageOR(Graphics g,byte type){
    	// orImg stacks three hint frames vertically: 0 is drawn bottom-left, and 1 and 2 both
    	// bottom-right, so each type draws only one of 1 or 2.
    	if(type==OR_Ok || type==OR_OkReturn || type==OR_OkClose){//确定
    		Tools.drawClipImg(g, 
    				orImg, 
    				orImg.getWidth(), 
    				orImg.getHeight()/3, 
    				0, 
    				0, 
    				SceneCanvas.self.height, 
    				Graphics.BOTTOM|Graphics.LEFT);
    	}
    	
    	if(type==OR_Close || type==OR_OkClose){//关闭
    		Tools.drawClipImg(g, 
    				orImg, 
    				orImg.getWidth(), 
    				orImg.getHeight()/3, 
    				1, 
    				SceneCanvas.self.width, 
    				SceneCanvas.self.height, 
    				Graphics.BOTTOM|Graphics.RIGHT);
    	}
    	//返回
    	if(type==OR_OkReturn || type==OR_Return){
    		Tools.drawClipImg(g, 
    				orImg, 
    				orImg.getWidth(), 
    				orImg.getHeight()/3, 
    				2, 
    				SceneCanvas.self.width, 
    				SceneCanvas.self.height, 
    				Graphics.BOTTOM|Graphics.RIGHT);
    	}
    }
    
    public static short getORImgW(){
    	return (short) (orImg.getWidth());
    }
    
    public static short getORImgH(){
    	// Height of one of the three stacked hint frames.
    	return (short) (orImg.getHeight()/3);
    }
}
