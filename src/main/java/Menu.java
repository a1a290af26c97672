/*
 * Runs the game's title screen and menu. loadStart creates a Loading with this as its user:
 * loadData reads the shared game data and the menu assets, and loadEnd moves to the blinking
 * "touch to start" screen. Painting and every input method branch on the state byte. In the menu
 * state a MyTouch holds the button group that setMenu installs, and myTouchReleased reacts to the
 * touched button. It may swap groups, open a UI panel (state becomes content until commonCall
 * brings the menu back), start a game, or open the difficulty list dlcSp, which takes every touch
 * until it is closed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu implements LoadUser, CommonBackListener, NetLinstener, MyTouchListener{
	private final byte state_loading = 0;
	private final byte state_enter = 1;
	private final byte state_menu = 2;
	private final byte state_content = 3;
	/**
	 * Current screen, one of the four state_ constants; paint and all pointer methods choose their
	 * branch from it.
	 */
	private byte state;
	private Loading loading;
	/**
	 * Static, so the one-time data reads in loadData are skipped when a later Menu loads, while
	 * the menu assets are still reloaded each time.
	 */
	public static boolean readedData;
	
	private Image fm, lock, smsIcon;
	private Image dlbadgeShowImg, dlbadgeHiddenImg;
	private Animate titleAni, menuBgBarAni;
	
	/**
	 * enterShow is the blink phase of the start prompt; enterStartShowTime of 0 means the blink
	 * timer has not started yet.
	 */
	private boolean enterShow;
	private long enterStartShowTime;
	private int loadX, loadY;
	
	private MyTouch myTouch;
	private MyTouchImageButton storyBut, existBut, driveBut; //主菜单图片按钮
	private MyTouchImageButton newBut, loadBut, returnBut; //单机游戏选项
	private MyTouchImageButton startBut, rankingBut; //无限瓶游戏选项
	private MyTouchImageButton setBut, helpBut, aboutBut; //公共diy按钮
	private MyTouchAnimateButton moreBut;
	private Image story_a, story_b;
	private Image exist_a, exist_b, exist_c, exist_d;
	private Image drive_a, drive_b, drive_c, drive_d;
	private Image new_a, new_b;
	private Image load_a, load_b;
	private Image start_a, start_b, ranking_a, ranking_b;
	private Image return_a, return_b;
	private Image set_a, set_b, help_a, help_b, about_a, about_b;
	private Animate more_ani;
	
	private UI menuUi;
	private final byte menu_main = 0;
	private final byte menu_story = 1;
	private final byte menu_exist = 2;
	private final byte menu_drive = 3;
	private final byte menu_none = 4;
	/**
	 * Last level passed to setMenu; commonCall uses it to restore the same button group after a
	 * panel closes.
	 */
	private byte menuState;
	
	/**
	 * True from the first touch until the background bar animation finishes, which is when the
	 * main buttons appear.
	 */
	private boolean playing;
	
	//蜚声风云数据
	private ScrollPan dlcSp;
	/**
	 * Box around the difficulty list, computed in init and reused for the ScrollPan bounds.
	 */
	private int dlcSpBgW, dlcSpBgH, dlcSpBgX, dlcSpBgY;
	
	public Menu(){
	}
	/**
	 * Relies on loadData having read the config first, since the background path comes from
	 * GameData. dlbadgeShowImg must be loaded before the list height is computed from it.
	 */
	private void init(){
		fm = MyTools.loadImage(null, Tools.getStrProperty(GameData.getUiPosConfig("menu"), "fm"), MyTools.Pool_None, true);
		lock = MyTools.loadImage(null, "/sys/lock.png", MyTools.Pool_None, true);
		smsIcon = MyTools.loadImage(null, "/sys/sms.png", MyTools.Pool_None, true);
		dlbadgeShowImg = MyTools.loadImage(null, "/sys/ui_dlbadge_s.png", MyTools.Pool_None, false);
		dlbadgeHiddenImg = MyTools.loadImage(null, "/sys/ui_dlbadge_h.png", MyTools.Pool_None, false);
		
		titleAni = MyTools.loadAni(null, "/touch/menutitle.av", MyTools.Pool_None, false);
		titleAni.setPosition(240, 120);
		menuBgBarAni = MyTools.loadAni(null, "/touch/menubgbar.av", MyTools.Pool_None, false);
		menuBgBarAni.setPosition(240, 250);
		
		// Start prompt sits horizontally centred, three font rows above the bottom edge.
		loadX = SceneCanvas.self.width/2; loadY = SceneCanvas.self.height - Tools.FONT_ROW_SPACE*3;
		
		dlcSpBgW = 160;
		// Four rows, each as tall as the larger of a text row and the badge, plus three 10 px gaps
		// and 20 px padding; with a 24 px row this gives 24*4+30+20 = 146.
		dlcSpBgH = Math.max(Tools.FONT_ROW_SPACE, dlbadgeShowImg.getHeight())*(4)+10*3+20;
		dlcSpBgX = (SceneCanvas.self.width-dlcSpBgW)/2;
		dlcSpBgY = (SceneCanvas.self.height-dlcSpBgH)/2;
		initTouch();
	}
	
	public void paint(Graphics g){
		if (state == state_loading){
			loading.paint(g);
		}else{
			g.drawImage(fm, SceneCanvas.self.width/2, SceneCanvas.self.height/2, Graphics.VCENTER | Graphics.HCENTER);
			// Animations advance only on every third tick of threadStep, which slows them to a
			// third of the paint rate.
			titleAni.paint(g); if (SceneCanvas.self.threadStep%3 == 0) titleAni.nextFrame(false);
			if (state == state_enter){
				// The first paint in the enter state starts the blink timer, so the prompt begins
				// visible.
				if (enterStartShowTime == 0){
					enterShow = true;
					enterStartShowTime = System.currentTimeMillis();
				}
				g.setColor(0xdaceb0);
				g.fillRect(0, loadY, SceneCanvas.self.width, Tools.FONT_ROW_SPACE);
				if (enterShow){
					g.setColor(0xab0000);
					g.drawString("触摸屏幕开始游戏", loadX, loadY, Graphics.HCENTER|Graphics.TOP);
				}
				// Flips visibility every 500 ms, so the prompt is shown half a second and hidden
				// half a second.
				if (System.currentTimeMillis() - enterStartShowTime > 500){
					enterShow = !enterShow? true: false;
					enterStartShowTime = System.currentTimeMillis();
				}
			}else if (state == state_menu){
				menuBgBarAni.paint(g);
				if (SceneCanvas.self.threadStep%3 == 0) menuBgBarAni.nextFrame(false);
				// setMenu(menu_none) left no buttons, so the main group is installed exactly once,
				// when the bar animation reaches its last frame.
				if (playing && menuBgBarAni.getFrame() >= menuBgBarAni.getFrameLength()-1){
					setMenu(menu_main);
					playing = false;
				}
				myTouch.paint(g);
				// The difficulty list is drawn last, over the buttons, on its own background box.
				if (dlcSp != null){
					MyTools.drawBgRect(g, 2, dlcSpBgX, dlcSpBgY, dlcSpBgW, dlcSpBgH);
					dlcSp.paint(g);
				}
			}else if (state == state_content){
				menuUi.paint(g);
			}
		}
	}
	/**
	 * Keys reach only an open content panel; other states ignore them.
	 */
	public void keyPressed(int type) {
		if (state == state_content) menuUi.keyPressed(type);
	}
	/**
	 * Returns from a content panel: rebuilds the saved button group, leaves the content state and
	 * drops the panel before clearing UI state.
	 */
	public void commonCall(){
		setMenu(menuState);
		state = state_menu;
		menuUi = null;
		UI.clear();
	}
	public void pointerPressed(int x, int y) {
		if (state == state_loading){
			return;
		}else if (state == state_enter){
			// First touch on the start screen hides all buttons and starts the bar animation;
			// paint adds the main group when it ends.
			setMenu(menu_none);
			playing = true;
			state = state_menu;
		}else if (state == state_menu){
			if (dlcSp != null){
				// ENTER is a chosen row and CLOSE closes the list. Any other value leaves
				// the list open. While the list is shown, touches never reach the menu buttons.
				byte result = dlcSp.getPressedResult(x, y);
				if (result == ScrollPan.PRESSED_ENTER){
					short num = dlcSp.getSelectItemNum(); //蜚声风云通关次数
					// Maps the clear count to its index in Diff_Num; openDN at that index says
					// whether that difficulty is unlocked.
					short diffIndex = GameData.getIndexByByte(GameData.Diff_Num, num);
					if (Data.openDN[diffIndex]){
						Data.storyDifficuityNumber = (byte)num;
						SceneCanvas.self.newGame();
					}else{
						// A locked number 4 can be bought through the SMS panel only once the
						// story is passed; every other locked entry shows its lock prompt.
						if (num == 4 && GameData.useSms && Data.checkPassStory()){
							menuUi = new UISms(UISms.Buy_OpenRecom);
							menuUi.setListener(this);
							state = this.state_content;
						}else
							Message.showInfoMsg(GameData.Diff_LockPrompt[diffIndex]);
					}
				}else if (result == ScrollPan.PRESSED_CLOSE){
					dlcSp = null;
				}
			}else{
				myTouch.pointerPressed(x, y);
			}
		}else if (state == state_content){
			menuUi.pointerPressed(x, y);
		}
	}
	public void pointerDragged(int x, int y) {
		if (state == this.state_loading){
			return;
		}else if (state == state_menu){
			myTouch.pointerDragged(x, y);
		}else if (state == state_content){
			menuUi.pointerDragged(x, y);
		}
	}
	/**
	 * Content panels receive presses and drags but not releases.
	 */
	public void pointerReleased(int x, int y) {
		if (state == this.state_loading){
			return;
		}else if (state == this.state_menu){
			myTouch.pointerReleased(x, y);
		}
	}
	public void loadStart() {
		loading = new Loading(this, Loading.Type_Menu); loading.start();
		state = state_loading;
	}
	public void loadData() {
		if (!readedData){
			loading.setPercent(10, "加载场景数据...");
			GameData.readGameSet(); Scene.readSceneData();
			loading.setPercent(40, "加载公共数据...");
			GameData.readGlobalData();
			loading.setPercent(45, "加载事件数据...");
			EventManager.readSpecialAutoEvents();
			loading.setPercent(50, "加载场景物品数据...");
			Box.readBoxData(); UIShop.readShopData();
			Mech.readMechData(); Mechine.readMechineData();
			Task.readTaskData();
			loading.setPercent(70, "加载公共资源...");
			MyTools.readGameRes();
			loading.setPercent(75, "初始化游戏设置...");
			Data.initModel();
			Data.loadHandData(); //数据必须在此读取，因为有依赖关系 
			UISms.loadSmsData();
			NetCenter.load();
			GameData.readSetDebug(); //必须在读取配置资源后调用，因为要读取映射
			readedData = true;
		}
		loading.setPercent(80, "检查游戏数据...");
		// Runs on every menu load, even when the cached data reads above were skipped.
		Game.clearGameData();
		loading.setPercent(95, "加载菜单资源...");
		init();
		loading.setPercent(100, "加载音乐...");
		SceneCanvas.playMusicByPath("/music/cover.mid");
	}
	public void loadEnd() {
		state = state_enter;
		loading = null;
	}
	public void loadBuffer(Graphics g) {}

	/**
	 * Type 1 is the ranking reply requested by rankingBut. Result 0 opens the ranking panel with s
	 * as its data; any other result shows s as a message. s is logged in every case.
	 */
	public void netCallBack(byte type, byte result, String s) {
		if (type == 1){
			if (result == 0){
				menuUi = new UIRanking(UploadData.getScoreType(), s);
				menuUi.setListener(this);
				state = this.state_content;
			}else{
				Message.showInfoMsg(s);
			}
		}
		Debug.println(s);
	}
	
	private void initTouch(){
		story_a = MyTools.loadImage(null, "/touch/story_a.png", MyTools.Pool_None, false);
		story_b = MyTools.loadImage(null, "/touch/story_b.png", MyTools.Pool_None, false);
		exist_a = MyTools.loadImage(null, "/touch/exist_a.png", MyTools.Pool_None, false);
		exist_b = MyTools.loadImage(null, "/touch/exist_b.png", MyTools.Pool_None, false);
		exist_c = MyTools.loadImage(null, "/touch/exist_c.png", MyTools.Pool_None, false);
		exist_d = MyTools.loadImage(null, "/touch/exist_d.png", MyTools.Pool_None, false);
		drive_a = MyTools.loadImage(null, "/touch/drive_a.png", MyTools.Pool_None, false);
		drive_b = MyTools.loadImage(null, "/touch/drive_b.png", MyTools.Pool_None, false);
		drive_c = MyTools.loadImage(null, "/touch/drive_c.png", MyTools.Pool_None, false);
		drive_d = MyTools.loadImage(null, "/touch/drive_d.png", MyTools.Pool_None, false);
		new_a = MyTools.loadImage(null, "/touch/new_a.png", MyTools.Pool_None, false);
		new_b = MyTools.loadImage(null, "/touch/new_b.png", MyTools.Pool_None, false);
		load_a = MyTools.loadImage(null, "/touch/load_a.png", MyTools.Pool_None, false);
		load_b = MyTools.loadImage(null, "/touch/load_b.png", MyTools.Pool_None, false);
		start_a = MyTools.loadImage(null, "/touch/start_a.png", MyTools.Pool_None, false);
		start_b = MyTools.loadImage(null, "/touch/start_b.png", MyTools.Pool_None, false);
		ranking_a = MyTools.loadImage(null, "/touch/ranking_a.png", MyTools.Pool_None, false);
		ranking_b = MyTools.loadImage(null, "/touch/ranking_b.png", MyTools.Pool_None, false);
		return_a = MyTools.loadImage(null, "/touch/return_a.png", MyTools.Pool_None, false);
		return_b = MyTools.loadImage(null, "/touch/return_b.png", MyTools.Pool_None, false);
		set_a = MyTools.loadImage(null, "/touch/set_a.png", MyTools.Pool_None, false);
		set_b = MyTools.loadImage(null, "/touch/set_b.png", MyTools.Pool_None, false);
		help_a = MyTools.loadImage(null, "/touch/help_a.png", MyTools.Pool_None, false);
		help_b = MyTools.loadImage(null, "/touch/help_b.png", MyTools.Pool_None, false);
		about_a = MyTools.loadImage(null, "/touch/about_a.png", MyTools.Pool_None, false);
		about_b = MyTools.loadImage(null, "/touch/about_b.png", MyTools.Pool_None, false);
		more_ani = MyTools.loadAni(null, "/touch/more.av", MyTools.Pool_None, false);
		myTouch = new MyTouch(); myTouch.setMyTouchListener(this);
		// Buttons in the same column share a position (x 95, 235, 375); setMenu installs only one
		// group at a time, so they never overlap on screen.
		storyBut = new MyTouchImageButton(95, 250, 130, 40, story_a, story_b);
		existBut = new MyTouchImageButton(235, 250, 130, 40, exist_a, exist_b);
		driveBut = new MyTouchImageButton(375, 250, 130, 40, drive_a, drive_b);
		newBut = new MyTouchImageButton(95, 250, 130, 40, new_a, new_b);
		loadBut = new MyTouchImageButton(235, 250, 130, 40, load_a, load_b);
		startBut = new MyTouchImageButton(95, 250, 130, 40, start_a, start_b);
		rankingBut = new MyTouchImageButton(235, 250, 130, 40, ranking_a, ranking_b);
		returnBut = new MyTouchImageButton(375, 250, 130, 40, return_a, return_b);
		setBut = new MyTouchImageButton(440, 45, 20, set_a, set_b);
		helpBut = new MyTouchImageButton(440, 100, 20, help_a, help_b);
		aboutBut = new MyTouchImageButton(440, 155, 20, about_a, about_b);
		moreBut = new MyTouchAnimateButton(0, 0, 200, 110, more_ani, 0, 1);
	}
	/**
	 * Every level except menu_none gets the set, help and about buttons; menu_none leaves the
	 * touch area empty.
	 */
	private void setMenu(byte type){ 
		menuState = type;
		myTouch.clearButton();
		if (type != menu_none){
			myTouch.addButton(setBut);
			myTouch.addButton(helpBut);
			myTouch.addButton(aboutBut);
			if (type == menu_main){
				// A locked mode shows a single image with no pressed image; the SMS variant is
				// used when purchases are enabled. Model 2 backs the exist button and model 1 the
				// drive button.
				if (!Data.checkModelOpen(2)){
					if (GameData.useSms) existBut.setImage(exist_d, null);
					else existBut.setImage(exist_c, null);
				}else{
					existBut.setImage(exist_a, exist_b);
				}
				if (!Data.checkModelOpen(1)){
					if (GameData.useSms) driveBut.setImage(drive_d, null);
					else driveBut.setImage(drive_c, null);
				}else{
					driveBut.setImage(drive_a, drive_b);
				}
				myTouch.addButton(storyBut);
				myTouch.addButton(existBut);
				myTouch.addButton(driveBut);
				myTouch.addButton(moreBut);
			}else if (type == menu_story){
				myTouch.addButton(newBut);
				myTouch.addButton(loadBut);
				myTouch.addButton(returnBut);
			}else if (type == menu_exist || type == menu_drive){
				myTouch.addButton(startBut);
				myTouch.addButton(rankingBut);
				myTouch.addButton(returnBut);
			}
		}
	}
	
	/**
	 * One row of the difficulty list. d_number is the value from Diff_Num, returned by getNum for
	 * the ENTER handling; d_index is its position, used for allBadge, openDN and Diff_InitState.
	 */
	class DlcItem implements PanItem{
		private byte d_number, d_imgIndex;
		private short d_index;
		private String d_name;
		public DlcItem(byte number, String name, byte imgIndex, byte index){
			d_number = number; d_name = name; d_imgIndex = imgIndex; d_index = index;
		}
		public short getAmount() { return 0; }
		public int getId() { return 0; }
		public String getName() { return d_name; }
		public short getNum() { return d_number; }
		/**
		 * Draws the row background, the badge frame, the centred name, a lock icon and, for the
		 * buyable entry, the SMS icon.
		 */
		public void paint(Graphics g, int x, int y, boolean hasFocus) {
			int infoC = 0x777777;
			int infoSC = 0x2f312f;
			int infoShadowC = infoC;
			int listC = 0x212c33;
			byte off = 0;
			// The focused row gets highlight colours and extends 2 px past the list width on each
			// side.
			if (hasFocus == true){
				listC = 0xb77400;
				infoC = 0xfffffe;
				infoSC = 0x322000;
				infoShadowC = infoSC;
				off = 2;
			}
			g.setColor(listC);
			g.fillRect(x - off, y - 1, dlcSp.width + off * 2, dlcSp.ySize + 2);
			
			// The badge sheet holds four equal frames side by side and d_imgIndex picks one;
			// Data.allBadge chooses between the two sheets.
			Tools.drawClipImg(g, UI.chooseImg(dlbadgeShowImg, dlbadgeHiddenImg, Data.allBadge[d_index]), 
					dlbadgeShowImg.getWidth()/4, dlbadgeShowImg.getHeight(), d_imgIndex, 
					x + 10, y + dlcSp.ySize/2, Graphics.LEFT | Graphics.VCENTER);
			
			g.setColor(0xffffff);
			MyTools.drawShadowStr(g, d_name, x+dlcSp.width/2, y+(dlcSp.ySize-Tools.FONT_ROW_SPACE)/2, infoC, infoSC, infoShadowC, Graphics.HCENTER | Graphics.TOP);
			// Lock icon only for difficulties that start locked; its sheet has two frames, and
			// frame 1 is used once openDN marks the entry open.
			if (!GameData.Diff_InitState[d_index])
				Tools.drawClipImg(g, lock, lock.getWidth()/2, lock.getHeight(), Data.openDN[d_index] ? 1: 0, 
						x+dlcSp.width-22, y+dlcSp.ySize/2, Graphics.RIGHT | Graphics.VCENTER);
			// Same condition as the purchase branch in pointerPressed, so the SMS icon marks
			// exactly the rows that open the buy panel.
			if (GameData.useSms && d_number == 4 && Data.checkPassStory() && !Data.openDN[d_index])
				g.drawImage(smsIcon, x+dlcSp.width-22, y+dlcSp.ySize/2, Graphics.LEFT | Graphics.VCENTER);
		}
	}
	public void myTouchPressed(MyTouchButton btn){
		
	}
	public void myTouchReleased(MyTouchButton btn){
		if (!myTouch.getTouch().equals(storyBut) && !myTouch.getTouch().equals(existBut) && !myTouch.getTouch().equals(driveBut)){
			if (myTouch.getTouch().equals(newBut)){
				int itemH = Math.max(dlbadgeShowImg.getHeight(), Tools.FONT_ROW_SPACE);
				// The list is inset 5 px on each side and 10 px top and bottom inside the
				// background box, which uses up the 20 px padding in its height.
				dlcSp = new ScrollPan(ScrollPan.Type_DefinedList, dlcSpBgX+5, dlcSpBgY+10, dlcSpBgW-10, dlcSpBgH-20, 10, itemH, Graphics.VCENTER | Graphics.HCENTER);
				for (int i = 0; i < GameData.Diff_Num.length; i ++){
					dlcSp.addItem(new DlcItem(GameData.Diff_Num[i], GameData.Diff_Name[i], GameData.Diff_ImgIndex[i], (byte)i));
				}
			}else if (myTouch.getTouch().equals(loadBut)){
				menuUi = new UIRecord(UIRecord.OPERTYPE_LOAD);
				menuUi.setListener(this);
				state = this.state_content;
			}else if (myTouch.getTouch().equals(startBut)){
				// Starts a game in whichever model the exist or drive button set before showing
				// this group.
				SceneCanvas.self.newGame();
			}else if (myTouch.getTouch().equals(rankingBut)){
				NetCenter.getInstance().queryRanking(UploadData.getScoreType(), this);
			}else if (myTouch.getTouch().equals(returnBut)){
				setMenu(menu_main);
			}else if (myTouch.getTouch().equals(setBut)){
				menuUi = new UISet();
				menuUi.setListener(this);
				state = this.state_content;
			}else if (myTouch.getTouch().equals(helpBut)){
				menuUi = new UIHelp();
				menuUi.setListener(this);
				state = this.state_content;
			}else if (myTouch.getTouch().equals(aboutBut)){
				menuUi = new UIAbout();
				menuUi.setListener(this);
				state = this.state_content;
			}else if (myTouch.getTouch().equals(moreBut)){
				Main.self.openURL(SmsConfig.addMenuLink);
			}
		}else{
			if (CopyRight.check()){
				if (myTouch.getTouch().equals(storyBut)){
					// The model is set before the button group changes: 0 for story, 2 for exist,
					// 1 for drive.
					Data.setModel(0);
					setMenu(menu_story);
				}else if (myTouch.getTouch().equals(existBut)){
					if (Data.checkModelOpen(2)){
						Data.setModel(2);
						setMenu(menu_exist);
					}else{
						if (GameData.useSms){
							menuUi = new UISms(UISms.Buy_OpenExist);
							menuUi.setListener(this);
							state = this.state_content;
						}else{
							Message.showShortMsg("尚未开启！");
						}
					}
				}else if (myTouch.getTouch().equals(driveBut)){
					if (Data.checkModelOpen(1)){
						Data.setModel(1);
						setMenu(menu_drive);
					}else{
						if (GameData.useSms){
							menuUi = new UISms(UISms.Buy_OpenDrive);
							menuUi.setListener(this);
							state = this.state_content;
						}else{
							Message.showShortMsg("尚未开启！");
						}
					}
				}
			}else{
				Message.showInfoMsg("请在手机上运行游戏！");
			}
		}
	}
	public void myTouchDraggedPressed(MyTouchButton btn){}
	public void myTouchDraggedReleased(MyTouchButton btn){}
}
