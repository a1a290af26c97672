/*
 * Base class for touch hit areas. Type 1 is a circle and type 2 is a rectangle, both centred on
 * centerX and centerY. Subclasses draw themselves, and MyTouch sets state and visible. The
 * no-argument constructor leaves type at 0, so pointerPressed then always returns false.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MyTouchButton {
	//1 圆形，2 矩形
	private byte type;
	public short centerX;
	public short centerY;
	//半径
	private short touchR;
	
	private short buttonW;
	private short buttonH;
	public boolean state;//状态
	
	public boolean visible;//是否可见
	
	public MyTouchButton(){
		
	}
	public MyTouchButton(int centerX,int centerY,int buttonR){
		type=1;
		this.centerX=(short)centerX;
		this.centerY=(short)centerY;
		this.touchR=(short)buttonR;
		this.visible=true;
	}
	public MyTouchButton(int centerX,int centerY,int buttonW,int buttonH){
		type=2;
		this.centerX=(short)centerX;
		this.centerY=(short)centerY;
		this.buttonW=(short)buttonW;
		this.buttonH=(short)buttonH;
		this.visible=true;
	}
	public abstract void paint(Graphics g);
	/**
	 * A circle hit includes points on its edge. A rectangle is tested by overlap with a 1x1 box at
	 * the point. Example: centre (100,50) with size 40x20 gives a box at (80,40).
	 */
	public boolean pointerPressed(int x,int y){
		boolean result=false;
		if(type==1){
			if(Tools.getDistance(centerX,centerY,x,y)<=touchR){
				result=true;
			}else{
				result=false;
			}
		}else if(type==2){
			result=Tools.checkBoxInter(centerX-buttonW/2, centerY-buttonH/2, buttonW, buttonH, x, y, 1, 1);
			
		}
		return result;
	}
}
