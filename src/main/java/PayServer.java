/*
 * Takes paint calls and key and pointer input that a pay canvas forwards.
 */
import javax.microedition.lcdui.Graphics;

public interface PayServer {

	public void paint(Graphics g);
	
	public void keyPressed(int gameAction);
	
	public void pointerPressed(int x, int y);
	
	public void pointerDragged(int x, int y);
	
}
