/*
 * A direction pad with a circular hit area. A touch is mapped to one of four direction buttons by
 * its angle from the centre, in 90-degree sectors, and that angle is left in the public field
 * angle. These buttons are never added to MyTouch's button list, so they are only reached through
 * this mapping. getState is true while any direction is held.
 */
import javax.microedition.lcdui.Graphics;

public abstract class MyTouchDir {
	public short centerX;
	public short centerY;
	public short touchR;
	public boolean visible;
	
	private MyTouchButton leftButton;
	private MyTouchButton rightButton;
	private MyTouchButton upButton;
	private MyTouchButton downButton;
	
	public int angle;
	public MyTouchDir(int centerX,int centerY,int touchR){
		this.centerX=(short)centerX;
		this.centerY=(short)centerY;
		this.touchR=(short)touchR;
		this.visible=true;
		
		downButton=new TDirButton();
		upButton=new TDirButton();
		leftButton=new TDirButton();
		rightButton=new TDirButton();
	}
	/**
	 * The radius comes from the caller, so MyTouch can test drags against a larger circle than
	 * presses.
	 */
	public boolean pointerPressed(int x,int y,int touchR){
		boolean result=false;
		if(Tools.getDistance(centerX,centerY,x,y)<=touchR){
			result=true;
		}
		return result;
	}
	public abstract void paint(Graphics g);
	public MyTouchButton getDirButtonByAngle(int x,int y){
		angle=Tools.getAngleByLine(centerX, centerY,x, y);
		MyTouchButton result=null;
		// Each sector is 90 degrees wide, and the one covering 315 to 44 wraps past 0. Example:
		// 100 falls in 45 to 134 and gives the down button. An angle outside 0 to 359 matches no
		// sector and gives null.
		if(angle>=315||angle<45){
			//右
			result=rightButton;
		}else if(angle>=45&&angle<135){
			//下
			result=downButton;
		}else if(angle>=135&&angle<225){
			//左
			result=leftButton;
		}else if(angle>=225&&angle<315){
			//上
			result=upButton;
		}
		return result;
	}
	public MyTouchButton getDownButton() {
		return downButton;
	}
	public MyTouchButton getLeftButton() {
		return leftButton;
	}
	public MyTouchButton getRightButton() {
		return rightButton;
	}
	public MyTouchButton getUpButton() {
		return upButton;
	}
	public boolean getState(){
		return leftButton.state||rightButton.state||upButton.state||downButton.state;
	}
	/**
	 * A zero-size circle at the origin that draws nothing. It only marks a direction and keeps its
	 * pressed state.
	 */
	class TDirButton extends MyTouchButton{
		public TDirButton(){
			super(0, 0, 0);
		}
		public void paint(Graphics g) {
		}
	}
}
