/*
 * Lists the challenges in a ScrollPan. Each row shows a name and five stars from
 * Data.challengeState, and a name reads "?????" until its unlocking event is over, unless
 * Config.debug is set. Selecting an unlocked row records its number in curChallengeNum and
 * switches to the linked scene. clearData skips exactly one reset after a selection, and
 * finishChallenge adds a star, giving item 30 once every challenge reaches maxChaLv.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 挑战显示
 *
 */
public class UIChallenge extends UI{
    private ScrollPan chaPan;
    /**
     * Field initializers run after UI's constructor and before the constructor body, so starHidden
     * already exists when the row height is computed.
     */
    private Image starShow = MyTools.loadImage(null, "/sys/starshow.png", MyTools.Pool_Ui, true);
    private Image starHidden = MyTools.loadImage(null, "/sys/starhidden.png", MyTools.Pool_Ui, true);
    
    public static final byte maxChaLv = 5;
    public static byte curChallengeNum = 0;//当前挑战编号，为0则表示没有
    
    /**
     * Set to false by a selection so that the next clearData only re-arms it instead of erasing
     * curChallengeNum.
     */
    private static boolean allowClearCurChallengeNum = true; //是否允许清除当前挑战编号
    public UIChallenge(){
    	// Row height is the taller of a star and a text line, plus 10 pixels.
    	byte size = (byte)(Math.max(starHidden.getHeight(), Tools.FONT_ROW_SPACE)+10);
    	int chaPanX = getBgSpW() + 5;
    	int chaPanW = SceneCanvas.self.width - chaPanX*2;
    	int chaPanY = getStrTitleH();
    	int chaPanH = SceneCanvas.self.height - chaPanY - getBottomH();
    	chaPan = new ScrollPan(
    			ScrollPan.Type_DefinedList, 
    			chaPanX, 
    			chaPanY, 
    			chaPanW, 
    			chaPanH, 
    			5,//5行 
    			size, 
    			Graphics.TOP|Graphics.HCENTER);
        for(int i=0;i<GameData.Challenge_Num.length;i++){
            String chaName = "?????";
            if(EventManager.checkEventOver(GameData.Challenge_Event[i]) || Config.debug){
                chaName = GameData.Challenge_Name[i];
            }
            chaPan.addItem(new ChaItem(chaName,Data.challengeState[i]));
        }
    }
    @Override
    public void paint(Graphics g) {
        drawBg(g);
        drawTitle(g);
        drawStrTitle(g, "挑战");
        chaPan.paint(g);
        drawBottom(g,OR_OkClose);
    }

    @Override
    public void keyPressed(int keyCode) {
        if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
            chaPan.itemAction(keyCode, true);
        } else if (keyCode == Canvas.FIRE || keyCode == Key.LEFT_SOFT) {
            short chaIndex = chaPan.getSelectIndex();//获得选择挑战的索引值
            // The unlock check is repeated here because locked rows stay selectable; the listener
            // is called before the challenge number is stored and the scene changes.
            if(EventManager.checkEventOver(GameData.Challenge_Event[chaIndex]) || Config.debug){
            	commCallBack();
            	curChallengeNum = GameData.Challenge_Num[chaIndex];
            	allowClearCurChallengeNum = false;//不允许清除状态
            	System.out.println("设置当前挑战编号："+curChallengeNum);
            	SceneCanvas.self.game.scene.changeScene(GameData.Challenge_Connect[chaIndex]);
            }else{
            	Message.showShortMsg("尚未开启");
            }
        } else if (keyCode == Key.RIGHT_SOFT) {
            commCallBack();
        }
    }
    
    /**
     * 清除数据
     */
    public static void clearData(){
    	// The first call after a selection keeps curChallengeNum and resets the flag, and the next
    	// call clears it.
    	if(allowClearCurChallengeNum){//允许
    		curChallengeNum = 0;
    		System.out.println("清除当前挑战编号！");
    	}else{
    		allowClearCurChallengeNum = true;
    	}
    }
    
    /**
     * 完成一个挑战
     */
    public static void finishChallenge(byte num){
    	short index = GameData.getIndexByByte(GameData.Challenge_Num, num);
    	if(index>=0){
    		// At maxChaLv nothing changes, so the all-finished reward is only given by the
    		// increment that completes the last challenge.
    		if(Data.challengeState[index]<maxChaLv){
    			Data.challengeState[index]++;
    			boolean allFinish = true;//是否完成所有挑战
    			for(int i=0;i<Data.challengeState.length;i++){
    				if(Data.challengeState[i]<maxChaLv){
    					allFinish = false;
    					break;
    				}
    			}
    			
    			if(allFinish){//全部完成
    				Item.addItem(30, 1);
    				Message.showInfoMsg("挑战全部完成，获得“英雄勋章”一枚。");
    			}
    		}
    	}else{
    		// Reached when the number is absent from GameData.Challenge_Num, in which case
    		// getIndexByByte returned a negative index.
    		System.out.println("不存在的挑战编号！");
    	}
    }
    
    /**
     * A row of the challenge list; only paint does any work, and the other accessors return fixed
     * values.
     */
    class ChaItem implements PanItem{
        private String name;
        private byte starAm;
        public ChaItem(String name,int starAm){
            this.name = name;
            this.starAm = (byte)starAm;

        }
        public int getId() {
            return 0;
        }

        public short getNum() {
            return 0;
        }

        public short getAmount() {
            return 0;
        }

        public String getName() {
            return null;
        }

        public void paint(Graphics g, int itemX, int itemY, boolean choose) {
        	drawItemRect(g, itemX, itemY, chaPan.xSize, chaPan.ySize, choose);
            //绘制文字
            int color1 = 0xE60000;int color2 = 0x101920;
        	// The name is drawn red until the star count reaches maxChaLv, then green.
        	if(starAm>=maxChaLv){
        		color1 = 0x0EA50E;color2 = 0x101920;
        	}
            MyTools.drawShadowStr(g, name, 
                    itemX+10, 
                    itemY+(chaPan.ySize-Tools.FONT_ROW_SPACE)/2, 
                    color1, 
                    color2, 
                    Graphics.LEFT|Graphics.TOP);
            //绘制星星
            for(int m=0;m<5;m++){
            	// Star m is lit when starAm > m; for example, 3 stars lights 0 to 2. Stars are
            	// spaced one star height apart, ending 10 pixels inside the panel's right edge.
            	g.drawImage(chooseImg(starShow, starHidden, starAm>m), 
                		chaPan.x+chaPan.width-10-starHidden.getHeight()*(4-m), 
                		chaPan.ySize/2+itemY, 
                		Graphics.RIGHT|Graphics.VCENTER);
            }
        }
    }
}
