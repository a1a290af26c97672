/*
 * Shows a scrollable world map on which a crosshair, moved with the arrow keys, picks a
 * destination among the entries of the Scene.UIMap_* tables, then travels there by driving or by
 * switching scene. The constructor loads the images, fits the map viewport to both the screen and
 * the map image, and starts the crosshair on the current scene's map position. Each paint first
 * calls refreshTranslate, which moves the crosshair from the pressed key or pulls it toward a
 * nearby unlocked position and sets chooseIndex. drawMap then centres the viewport on the
 * crosshair and draws markers, name labels, corner decorations and scroll arrows. keyPressed acts
 * on the chooseIndex left by the latest paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**Map
 * 各个位置间的传送
 */
public class UIMap extends UI{
	/**指向位置的坐标
	 */
	private int lineX , lineY ;
	/**窗口坐标
	 */
	private int windowX , windowY;
	/**选择位置图标
	 */
	private Image posImg , mapImg , arrowHImg , arrowWImg , frameHornImg , blackHornImg;
	/**移动交通工具时指向的那个图标
	 */
	private Image vehicleImg;
	/**地图显示区域
	 */
	private int mapShowX , mapShowY , mapShowW , mapShowH;
	/**自动指向地点的距离
	 */
	private final byte autoFindRange = 15;
	/**选中位置的下标
	 * 
	 */
	private byte chooseIndex;
	/**选中标记
	 */
	private Animate chooseAni;
	/**本车类型 1.local 2.flyer
	 */
	private byte vehicletype;

	/**
	 * @param vType 交通工具类型 1.local 2.flyer
	 */
	public UIMap(byte vType){
		vehicletype = vType;
		arrowWImg = MyTools.loadImage(null, "/sys/ui_arrow_w.png", MyTools.Pool_Ui, true);
		arrowHImg = MyTools.loadImage(null, "/sys/ui_arrow_h.png", MyTools.Pool_Ui, true);
		mapImg = MyTools.loadImage(null, "/sys/ui_map.png", MyTools.Pool_Ui, true);
		posImg = MyTools.loadImage(null, "/sys/ui_map_pos.png", MyTools.Pool_Ui, true);
		vehicleImg = MyTools.loadImage(null, "/sys/ui_map_veh" + vType + ".png", MyTools.Pool_Ui, true);
		blackHornImg = MyTools.loadImage(null, "/sys/ui_map_blackhorn.png", MyTools.Pool_Ui, true);
		frameHornImg = MyTools.loadImage(null, "/sys/ui_map_framehorn.png", MyTools.Pool_Ui, true);
		chooseAni = MyTools.loadAni(null, "/sys/ui_map_choose.av", MyTools.Pool_Ui, true);
		
		// The viewport is inset by the background sprite width plus margins, and the same inset is
		// mirrored on the right because the width is the screen width minus twice mapShowX.
		mapShowX = getBgSpW() + 5 + 8;
		mapShowY = getTitleH() + 5 + 7;
		mapShowW = SceneCanvas.self.width - mapShowX * 2;
		mapShowH = SceneCanvas.self.height - mapShowY - getBottomH() - 15;
		// On a screen wider than the map, the viewport shrinks to the image width and is
		// recentred; for example, screen 240 and map 200 give mapShowX 20.
		if(mapShowW > mapImg.getWidth()){
			mapShowW = mapImg.getWidth();
			mapShowX = (SceneCanvas.self.width - mapShowW) / 2;
		}
		// Spare height is split above and below; for example, 300 available and a 260 map move
		// mapShowY down by 20 and set the height to 260.
		if(mapShowH > mapImg.getHeight()){
			mapShowY += (mapShowH - mapImg.getHeight()) / 2;
			mapShowH = mapImg.getHeight();
		}
		
		// The crosshair starts at 0,0, so adding the position through moveLine places it exactly
		// on the current scene's entry, clamped to the image. If no entry matches, it stays at
		// 0,0.
		for(int i = 0 ; i < Scene.UIMap_Pos.length ; i ++)
			if(SceneCanvas.self.game.scene.getSceneUIMapNum() == Scene.UIMap_Num[i]){
				moveLineX(Scene.UIMap_Pos[i][0]);
				moveLineY(Scene.UIMap_Pos[i][1]);
				break;
			}
		
		// Dropping the pending key keeps the key that opened the map from moving the crosshair on
		// the first frame.
		SceneCanvas.self.pressedKey = null;
	}
	
	/**
	 * Input is polled here once per frame rather than per key event, so a held direction moves the
	 * crosshair 3 pixels per paint.
	 */
	public void paint(Graphics g) {
		this.refreshTranslate();
		this.drawBg(g);
		this.drawTitle(g , TITLE_MAP);
		this.drawMap(g);
		this.drawBottom(g , OR_OkClose);
	}
	/**画mapshow
	 */
	public void drawMap(Graphics g){
		g.setColor(0);
		// A black border 7 pixels wider on each side, then a blue fill 1 pixel wider and 3 taller,
		// sit behind the clipped map area.
		g.fillRect(mapShowX - 1 - 7,mapShowY - 2 - 5 , mapShowW + 2 + 14 , mapShowH + 4 + 10);
		g.setColor(0x62869e);
		g.fillRect(mapShowX - 1,mapShowY - 3 , mapShowW + 2 , mapShowH + 6);
		// The clip keeps the map, markers and labels inside the viewport; translating by the
		// window offset lets everything below draw in map-image coordinates, and both are undone
		// after the loop.
		MyTools.setClip(g, mapShowX , mapShowY , mapShowW , mapShowH);
		
		this.refreshMapWindowPos();
		g.translate(mapShowX - windowX , mapShowY - windowY);
		g.drawImage(mapImg, 0, 0 , Graphics.TOP | Graphics.LEFT);
		g.setColor(0x15ffed);
		g.drawLine(lineX, 0, lineX, mapImg.getHeight());
		g.drawLine(0, lineY, mapImg.getWidth(), lineY);
		for(int i = 0 ; i < Scene.UIMap_Pos.length ; i ++)
			if(EventManager.checkEventOver(Scene.UIMap_Event[i])){
				if(SceneCanvas.self.game.scene.getSceneUIMapNum() == Scene.UIMap_Num[i])
					g.drawImage(vehicleImg, Scene.UIMap_Pos[i][0], Scene.UIMap_Pos[i][1] , Graphics.HCENTER | Graphics.VCENTER);
				else{
					g.drawImage(posImg, Scene.UIMap_Pos[i][0], Scene.UIMap_Pos[i][1] , Graphics.HCENTER | Graphics.VCENTER);
					if(i == chooseIndex){
						chooseAni.setPosition(Scene.UIMap_Pos[i][0], Scene.UIMap_Pos[i][1]);
						chooseAni.paint(g);
						// The choose animation advances on every second thread step, at half the
						// frame rate.
						if(SceneCanvas.self.threadStep % 2 == 0)
							chooseAni.nextFrame(true);
					}
						
				}if(Math.abs(Scene.UIMap_Pos[i][0] - lineX) <= autoFindRange &&  
						Math.abs(Scene.UIMap_Pos[i][1] - lineY) <= autoFindRange){
					// The name label is placed 10 pixels right of the marker and one text row plus
					// 7 pixels above it; it is drawn whenever the crosshair is within
					// autoFindRange, even for the current scene.
					short rectX = (short)(Scene.UIMap_Pos[i][0] + 10);
					short rectW = (short)(Tools.myFont.stringWidth(Scene.UIMap_Name[i]) + 10);
					short rectY = (short)(Scene.UIMap_Pos[i][1] - 5  - Tools.FONT_ROW_SPACE - 2);
					short rectH = (short)(Tools.FONT_ROW_SPACE + 2);
					// These checks keep the label inside the map image with a 3-pixel margin at
					// the right and top.
					if(rectX + rectW > mapImg.getWidth() - 3)
						rectX = (short)(mapImg.getWidth() - rectW - 3);
					if(rectY < 3)
						rectY = 3;
					g.setColor(0x13e8d8);
					MyTools.drawRect(g, rectX, rectY , rectW , rectH);
					g.setColor(0x5778);
					g.fillRect(rectX + 1 , rectY + 1 , rectW - 2 , rectH - 2);
					MyTools.drawShadowStr(g, Scene.UIMap_Name[i], rectX + 5, rectY + 1
							, 0xfafafa, 0x4843, Graphics.TOP | Graphics.LEFT);
				}
			}
		g.translate(-(mapShowX - windowX) , -(mapShowY - windowY));
		MyTools.recoverClip(g);
		
		// One corner image is mirrored and rotated to decorate all four inner corners, 7 and 8
		// pixels in from the viewport edges.
		if(frameHornImg != null){
			g.drawImage(frameHornImg, mapShowX + 7, mapShowY + 8, Graphics.TOP | Graphics.LEFT);
			MyTools.drawRegion(g, frameHornImg, Sprite.TRANS_MIRROR, mapShowX + mapShowW - 7, mapShowY + 8, Graphics.TOP | Graphics.RIGHT);
			MyTools.drawRegion(g, frameHornImg, Sprite.TRANS_MIRROR_ROT180, mapShowX + 7, mapShowY + mapShowH - 8, Graphics.BOTTOM | Graphics.LEFT);
			MyTools.drawRegion(g, frameHornImg, Sprite.TRANS_ROT180, mapShowX + mapShowW - 7, mapShowY + mapShowH - 8, Graphics.BOTTOM | Graphics.RIGHT);
		}
		// The black corner overlays are drawn only when Config.alphaFill is set.
		if(Config.alphaFill && blackHornImg != null){
			g.drawImage(blackHornImg, mapShowX, mapShowY, Graphics.TOP | Graphics.LEFT);
			MyTools.drawRegion(g, blackHornImg, Sprite.TRANS_MIRROR, mapShowX + mapShowW, mapShowY, Graphics.TOP | Graphics.RIGHT);
			MyTools.drawRegion(g, blackHornImg, Sprite.TRANS_MIRROR_ROT180, mapShowX, mapShowY + mapShowH, Graphics.BOTTOM | Graphics.LEFT);
			MyTools.drawRegion(g, blackHornImg, Sprite.TRANS_ROT180, mapShowX + mapShowW, mapShowY + mapShowH, Graphics.BOTTOM | Graphics.RIGHT);
		}
		//draw arrow
		if(windowX > 0)
			Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth() / 2 , arrowWImg.getHeight()
					, 0, mapShowX + SceneCanvas.self.shock, mapShowY + mapShowH / 2
					, Graphics.VCENTER | Graphics.RIGHT);
		// Each arrow appears only while more map lies in that direction; shock shifts it inward,
		// and frames 0 and 1 of the half-size arrow images pick the side.
		if(windowX < mapImg.getWidth() - mapShowW)
			Tools.drawClipImg(g, arrowWImg, arrowWImg.getWidth() / 2 , arrowWImg.getHeight()
					, 1, mapShowX + mapShowW - SceneCanvas.self.shock, mapShowY + mapShowH / 2
					, Graphics.VCENTER | Graphics.LEFT);
		if(windowY > 0)
			Tools.drawClipImg(g, arrowHImg, arrowHImg.getWidth() , arrowHImg.getHeight() / 2
					, 0, mapShowX + mapShowW / 2, mapShowY + SceneCanvas.self.shock
					, Graphics.BOTTOM | Graphics.HCENTER);
		if(windowY < mapImg.getHeight() - mapShowH)
			Tools.drawClipImg(g, arrowHImg, arrowHImg.getWidth() , arrowHImg.getHeight() / 2
					, 1, mapShowX + mapShowW / 2, mapShowY + mapShowH - SceneCanvas.self.shock
					, Graphics.TOP | Graphics.HCENTER);
	}
	private void refreshTranslate(){
		// chooseIndex is cleared every frame and set again only when the crosshair sits exactly on
		// an unlocked position, so confirming needs the snap to have finished.
		chooseIndex = -1;
		//linePos
		if(SceneCanvas.self.checkPressedKey(Canvas.LEFT))
			moveLineX(-3);
		else if(SceneCanvas.self.checkPressedKey(Canvas.RIGHT))
			moveLineX(3);
		else if(SceneCanvas.self.checkPressedKey(Canvas.UP))
			moveLineY(-3);
		else if(SceneCanvas.self.checkPressedKey(Canvas.DOWN))
			moveLineY(3);
		else for(int i = 0 ; i < Scene.UIMap_Pos.length ; i ++){
			// With no direction key held, every unlocked position within 15 pixels on both axes
			// pulls the crosshair 1 pixel per axis per frame. For example, crosshair (100,50) and
			// position (110,48) give (101,49) after one frame and reach the position after 10
			// frames.
			if(EventManager.checkEventOver(Scene.UIMap_Event[i]) && 
				Math.abs(Scene.UIMap_Pos[i][0] - lineX) <= autoFindRange &&  
				Math.abs(Scene.UIMap_Pos[i][1] - lineY) <= autoFindRange){
					if(lineX < Scene.UIMap_Pos[i][0])
						moveLineX(1);
					else if(lineX > Scene.UIMap_Pos[i][0])
						moveLineX(-1);
					if(lineY < Scene.UIMap_Pos[i][1])
						moveLineY(1);
					else if(lineY > Scene.UIMap_Pos[i][1])
						moveLineY(-1);
				// This test runs after the pull step, so a position is chosen in the same frame
				// the crosshair lands on it.
				if(lineX == Scene.UIMap_Pos[i][0] && lineY == Scene.UIMap_Pos[i][1])
					chooseIndex = (byte)i;
			}
		}
	}
	private void moveLineX(int offX){

		// The crosshair is clamped to 0 through the image width inclusive, so it can sit on the
		// map's outer edge.
		lineX += offX;
		if(lineX > mapImg.getWidth())
			lineX = mapImg.getWidth();
		else if(lineX < 0)
			lineX = 0;
	}
	private void moveLineY(int offY){
		lineY += offY;
		if(lineY > mapImg.getHeight())
			lineY = mapImg.getHeight();
		else if(lineY < 0)
			lineY = 0;
	}

	/**刷新windowPos
	 */
	private void refreshMapWindowPos(){
		// The viewport centres on the crosshair and is clamped to the map. For example, lineX 20
		// and mapShowW 200 give -80, which becomes 0. The inner reset handles a map narrower than
		// the viewport.
		windowX = lineX - mapShowW / 2;
		if(windowX < 0)
			windowX = 0;
		else if(windowX > mapImg.getWidth() - mapShowW){
			windowX = mapImg.getWidth() - mapShowW;
			
			if(windowX < 0)
				windowX = 0;
		}

		windowY = lineY - mapShowH / 2;
		if(windowY < 0)
			windowY = 0;
		else if(windowY > mapImg.getHeight() - mapShowH){
			windowY = mapImg.getHeight() - mapShowH;
			
			if(windowY < 0)
				windowY = 0;
		}
	}
	public void keyPressed(int gameAction){
		// Fire confirms a destination just like the left soft key.
		if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE){
			// A destination is confirmed only when a position is chosen and it is not the current
			// scene; otherwise only a console message is printed.
			if(chooseIndex >= 0 && 
				Scene.UIMap_Num[chooseIndex] != SceneCanvas.self.game.scene.getSceneUIMapNum() ){
				this.commCallBack();
				// Type 1 drives along the entry's drive data and stops the running event, while
				// type 2 changes scene to the entry's fly target. Any other type only closes the
				// UI.
				if(vehicletype == 1){
					Drive.startDrive(Scene.UIMap_DriveData[chooseIndex][0] , Scene.UIMap_DriveData[chooseIndex][1] , 0);
					SceneCanvas.self.game.eventManager.stopEvent();
				}else if(vehicletype == 2)
					SceneCanvas.self.game.scene.changeScene(Scene.UIMap_FlyData[chooseIndex]);
			}else if(chooseIndex >= 0)
				System.out.println("已经在这了！");
			else
				System.out.println("不可用的位置！");
		}else if(gameAction == Key.RIGHT_SOFT){
			// Closing without travelling resumes the event script.
			this.commCallBack();
			SceneCanvas.self.game.eventManager.nextScript(0, 150);
		}
	}

}
