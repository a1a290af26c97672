import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that forwards painting and input to a PayServer and repaints on its own
 * thread.
 */
public class PayCanvas extends Canvas implements Runnable {
	
	private volatile boolean isRun;
	private volatile Thread thread;
	private PayServer server;
	
	public PayCanvas(PayServer server) {
		setFullScreenMode(true);
		this.server = server;
	}
	
	public void paint(Graphics g) {
		server.paint(g);
	}
	
	public void keyPressed(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		server.keyPressed(gameAction);
	}
	
	public void pointerPressed(int x, int y) {
		server.pointerPressed(x, y);
	}
	
	public void pointerDragged(int x, int y) {
		server.pointerDragged(x, y);
	}
	
	public void start() {
		// The guard keeps a second thread from starting while one is already running. stop() only
		// clears the flag, so the loop ends after its current pass; a thread that a later start()
		// has replaced ends too, even when it was still asleep then.
		if (!isRun) {
			isRun = true;
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public void stop() {
		isRun = false;
	}
	
	public void run() {
		while (isRun && thread == Thread.currentThread()) {
			repaint();
			serviceRepaints();
			try {
				// A 30 ms sleep gives roughly 33 repaints per second.
				Thread.sleep(30);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
