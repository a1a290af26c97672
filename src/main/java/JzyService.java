/*
 * Runs a PayCenter payment on its own canvas and then returns to the game screen. pay shows
 * PayCanvas and starts PayCenter with this object as listener; PayCanvas sends paint, key and
 * pointer events here, and they are passed to PayCenter. The listener results are forwarded to the
 * caller's listener.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class JzyService implements PayServer, PayListener {
	private MIDlet main;
	private Displayable gameDisp;
	private PayCanvas payCanvas;
	private PayCenter payCenter;
	private PayListener listener;

	public JzyService(MIDlet main, short width, short height,
			boolean changeSoft, PayListener listener) {
		this.main = main;
		// The screen restored after payment is the one current when this object was built, not
		// when pay is called.
		gameDisp = Display.getDisplay(main).getCurrent();

		payCanvas = new PayCanvas(this);
		payCenter = new PayCenter(main, width, height);
		payCenter.setSwapSoftButton(changeSoft);
		
		this.listener = listener;
	}

	// 弹出支付窗口，支付
	public void pay(int price, String chargeType, String subChargeCode, String payInfo) {
		payCanvas.start();
		Display.getDisplay(main).setCurrent(payCanvas);
		payCenter.pay(price, chargeType, subChargeCode, payInfo, this);
	}
	
	// 保存购买信息
	public void saveBuyInfo(String payInfo) {
		listener.saveBuyInfo(payInfo);
	}

	// 支付结果
	public void chargeResult(int retCode, String payInfo) {
		// The caller is told the result before the canvas stops and the game screen comes back.
		listener.chargeResult(retCode, payInfo);
		payCanvas.stop();
		Display.getDisplay(main).setCurrent(gameDisp);
	}

	// 画方法
	public void paint(Graphics g) {
		payCenter.paint(g);
	}

	// 按键
	public void keyPressed(int keyCode) {
		payCenter.keyPressed(keyCode);
	}

	// 触笔按下
	public void pointerPressed(int x, int y) {
		payCenter.pointerPressed(x, y);
	}

	// 触笔拖动
	public void pointerDragged(int x, int y) {
		payCenter.pointerDragged(x, y);
	}
}
