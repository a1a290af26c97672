/*
 * Shows the text in SmsConfig.aboutus as a paged ScrollText that fills the band between the string
 * title and the bottom bar. Pressing the right soft key hands control back through the listener.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 显示关于我们的相关信息。
 */

public class UIAbout extends UI{
	
	private ScrollText aboutScr;
	
	public UIAbout(){
		int scrX = getBgSpW() + 5;
		int scrW = SceneCanvas.self.width - scrX*2;
		int scrY = getStrTitleH();
		// The text area's height is the screen height minus the title band and the bottom bar, so
		// the scroll area stops where the bottom bar begins.
		int scrH = SceneCanvas.self.height - getStrTitleH() - getBottomH();
		aboutScr = new ScrollText(ScrollText.Type_Page,
        		scrX,
        		scrY,
        		scrW,
        		scrH,
        		2);
		aboutScr.addString(SmsConfig.aboutus,"\r\n",Graphics.TOP | Graphics.LEFT,0xffffff);//白色
	}
	@Override
	public void paint(Graphics g) {
        // 画底
        drawBg(g);
        drawTitle(g);
        drawStrTitle(g, "关于我们");
        aboutScr.paint(g);
        aboutScr.refershPage();
        drawBottom(g,UI.OR_OkReturn);
	}

	@Override
	public void keyPressed(int gameAction) {
        // Only the right soft key is handled; all other actions are ignored.
        if (gameAction == Key.RIGHT_SOFT) commCallBack();
	}
}
