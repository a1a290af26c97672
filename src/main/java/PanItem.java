/*
 * Exposes an item's id, name, amount and number, and paints it at a position.
 */
import javax.microedition.lcdui.Graphics;

public interface PanItem {

	public abstract int getId();

	public abstract String getName();
	
	public abstract short getAmount();
	
	public abstract short getNum();
	
	//绘制物品到指定的位置
	public abstract void paint(Graphics g,int xPosition,int yPosition,boolean hasFocus);
	
}
