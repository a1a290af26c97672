/*
 * Shows a leaderboard parsed from a server reply: rows go into a scroll panel drawn by
 * RankingItem, and a logged-in player outside the top ten also gets a separate bar with their own
 * rank and score. Left soft or fire opens UserZone with this object as listener. When commonCall
 * runs, the ranking is queried again, and a successful reply for action 1 rebuilds the screen
 * through updataData.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**排行界面
 */
public class UIRanking extends UI implements CommonBackListener, NetLinstener{
	/**排行榜项目
	 */
	private ScrollPan rankingPan;
	/**排行数据
	 */
	private String[][] rankingData;
	/**自己的排名
	 */
	private int myRanking;
	/**自己的积分
	 */
	private int myScore;
	/**自己排行所在x,y
	 */
	private int myRankingX , myRankingY, myRankingW, myRankingH;
	//登录按钮
	private Image okSoftHandImg, okSoftFullImg;
	/**排行分类
	 */
	private int scoreType;
	/**是否需要画自己的排名情况
	 */
	private boolean needDrawSelf;
	
	/**
	 * @param type 排行分类
	 */
	public UIRanking(int type , String retStr){
		scoreType = type;
		this.updataData(retStr);
	}
	/**由retStr更新排行相关信息
	 */
	private void updataData(String retStr){
		okSoftHandImg = MyTools.loadImage(okSoftHandImg, "/sys/ui_null_o_hand.png", MyTools.Pool_Ui, true);
		okSoftFullImg = MyTools.loadImage(okSoftFullImg, "/sys/ui_null_o_full.png", MyTools.Pool_Ui, true);
		// Rows are read between the "rank:" and "rankEnd" markers and split on tabs. RankingItem
		// reads four fields from each row.
		rankingData = Tools.getStrLineArrEx2(retStr, "rank:", "rankEnd", null, "\t");
		// When not logged in, myRanking and myScore keep their previous values, which start at 0.
		if(NetCenter.checkLogin()){
			myRanking = Tools.getIntProperty(retStr, "yourRank");
			myScore = Tools.getIntProperty(retStr, "yourScore");
		}

		// The self bar is hidden when not logged in or when the rank is 1 to 10. For example, rank
		// 7 hides it, while rank 0 or rank 25 shows it.
		needDrawSelf = !NetCenter.checkLogin() || myRanking <= 10 && myRanking != 0 ? false : true;
		
		myRankingX = getBgSpW() + 5;
		myRankingW = SceneCanvas.self.width - myRankingX * 2;
		myRankingH = Tools.FONT_ROW_SPACE;
		myRankingY = SceneCanvas.self.height - this.getBottomH() - myRankingH - 10;
		int x = myRankingX;
		int w = myRankingW;
		int y = getStrTitleH();
		// The list fills the space from below the title to above the bottom bar, minus room for
		// the self bar when that bar is shown.
		int h = SceneCanvas.self.height - y - this.getBottomH() - 10;
		if(needDrawSelf)
			h = h - myRankingH - 10;
		// The panel is rebuilt on every update, so a refresh discards the previous scroll
		// position.
		rankingPan = new ScrollPan(ScrollPan.Type_DefinedList, x, y, w, h, 3, Tools.FONT_ROW_SPACE, Graphics.TOP | Graphics.HCENTER);
		for(int i = 0 ; rankingData != null && i < rankingData.length ; i ++){
			rankingPan.addItem(new RankingItem(rankingData[i]));
		}
	}
	
	public void paint(Graphics g) {
		this.drawBg(g);
		this.drawTitle(g);
		this.drawStrTitle(g, "挑战排行");
		
		//draw ranking list
		if(rankingPan.getSize() > 0){
			rankingPan.paint(g);
		}else{
			g.setColor(0xffffff);
			// When the empty-list message is wider than the screen minus 20, it is split over two
			// lines.
			if(Tools.myFont.stringWidth("还没人上榜呢，快来抢第一吧！") <= SceneCanvas.self.width - 20)
				g.drawString("还没人上榜呢，快来抢第一吧！", SceneCanvas.self.width / 2 , SceneCanvas.self.height / 2 + Tools.FONT_ROW_SPACE , 
						Graphics.BOTTOM | Graphics.HCENTER);
			else{
				g.drawString("还没人上榜呢", SceneCanvas.self.width / 2 , SceneCanvas.self.height / 2 + Tools.FONT_ROW_SPACE , 
						Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("快来抢第一吧！", SceneCanvas.self.width / 2 , SceneCanvas.self.height / 2 + Tools.FONT_ROW_SPACE * 2 , 
						Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		if(needDrawSelf){
			g.setColor(0x1e1e1e);
			g.fillRect(myRankingX, myRankingY, myRankingW, myRankingH);
			g.setColor(0xc34141);
			//draw myRanking
			if(myScore == 0)
				g.drawString("你还未上传过积分", SceneCanvas.self.width / 2 , this.myRankingY , 
						Graphics.TOP | Graphics.HCENTER);
			else{
				// The display name is user info entry 2, or entry 0 when entry 2 is empty.
				String[] userInfo = NetCenter.getUserInfo();
				g.drawString(myRanking + "", this.myRankingX + 15, this.myRankingY 
						, Graphics.TOP | Graphics.RIGHT);
				g.drawString(userInfo[2].equals("") ? userInfo[0] : userInfo[2], 
						this.myRankingX + Tools.myFont.stringWidth("999 "), this.myRankingY 
						, Graphics.TOP | Graphics.LEFT);
				g.drawString(myScore + "", SceneCanvas.self.width - this.myRankingX - 10, 
						this.myRankingY, Graphics.TOP | Graphics.RIGHT);
			}
		}
		//draw softKey
		String okStr = NetCenter.checkLogin() ? "  个人资料" : "  登录";
		// The left soft-key strip is at least as wide as its label, and the hand image is drawn
		// right after the filled strip.
		short fullLength = (short)Math.max(Tools.myFont.stringWidth(okStr), this.getORImgW() - okSoftHandImg.getWidth());
		this.drawBottom(g , OR_Return);

		MyTools.fillImage(g, 0, SceneCanvas.self.height - okSoftFullImg.getHeight(), fullLength, okSoftFullImg.getHeight(), okSoftFullImg);
		g.drawImage(okSoftHandImg, fullLength, SceneCanvas.self.height , Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(0xb7fe13);
		g.drawString(okStr, 0, SceneCanvas.self.height - (okSoftHandImg.getHeight() - Tools.FONT_ROW_SPACE) / 2 , Graphics.BOTTOM | Graphics.LEFT);
	}
	
	public void keyPressed(int gameAction){
		if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE){
			// The ranking screen hands the display to UserZone for login or profile, and UserZone
			// reports back through commonCall.
			SceneCanvas.self.isDisplayableChange = true;
			UserZone userzone = new UserZone(Main.self ,SceneCanvas.self.width , SceneCanvas.self.height);
			userzone.setListener(this);//设置登陆的回调函数
			userzone.start();
			Main.disp.setCurrent(userzone);
		}else if(gameAction == Canvas.UP || gameAction == Canvas.DOWN){
			// Before passing the key to the panel, the selection is moved to the top or bottom
			// visible row.
			if(gameAction == Canvas.UP)
				rankingPan.setSelectIndex(rankingPan.getFirstRow());
			else
				rankingPan.setSelectIndex(rankingPan.getFirstRow() + rankingPan.rows - 1);
			rankingPan.itemAction(gameAction, false);
		}else if(gameAction == Key.RIGHT_SOFT)
			this.commCallBack();
	}

	public void commonCall() {
		NetCenter.getInstance().queryRanking(scoreType, this);
	}

	public void netCallBack(byte action, byte result, String strData) {
		// Only action 1 is handled: result 0 reloads the data, and any other result shows the
		// reply text as a message.
		if(action == 1){
			if(result == 0)
				updataData(strData);
			else
				Message.showInfoMsg(strData);
		}
		Debug.println(strData);
	}
	/**
	 * The press position is recorded so that later drags scroll relative to it.
	 */
	public void pointerPressed(int x , int y){
		rankingPan.setDraggedY(y);
	}
	public void pointerDragged(int x, int y){
		rankingPan.dragged(x , y);
	}
	/**返回项目
	 */
	class RankingItem implements PanItem{
		/**排行
		 */
		private int ranking;
		/**usrname
		 */
		private String username;
		/**nickname
		 */
		private String nickname;
		/**分数
		 */
		private String score;
		/**
		 * Fields are read in order as rank, username, nickname and score.
		 */
		public RankingItem(String[] strArr){
			ranking = Tools.str2int(strArr[0]);
			username = strArr[1];
			nickname = strArr[2];
			score = strArr[3];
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

		public void paint(Graphics g, int x, int y, boolean selected) {
			//draw bg
			if(ranking == 1)
				g.setColor(0x5e5e5e);
			else if(ranking == 2)
				g.setColor(0x3c3c3c);
			else if(ranking == 3)
				g.setColor(0x2d2d2d);
			else 
				g.setColor(0x1e1e1e);
			// Each row is filled with the panel's cell size; ranks 1 to 3 get progressively darker
			// greys and all others the darkest.
			g.fillRect(x, y, rankingPan.xSize , rankingPan.ySize);

			// The player's own row is drawn in red when logged in, matched by rank number.
			if(NetCenter.checkLogin() && ranking == myRanking)
				g.setColor(0xc34141);
			else
				g.setColor(0xffffff);
			g.drawString(ranking + "", x + 15, y, Graphics.TOP | Graphics.RIGHT);
			// A nickname of "0" falls back to the username.
			g.drawString(nickname.equals("0") ? username : nickname, x + Tools.myFont.stringWidth("999 "), y, Graphics.TOP | Graphics.LEFT);
			g.drawString(score, SceneCanvas.self.width - x - 10, y, Graphics.TOP | Graphics.RIGHT);
		}
		
	}
}
