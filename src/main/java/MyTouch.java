/*
 * Tracks one held touch control at a time in curButton: either a direction of the optional pad or
 * one of the added buttons. Press only picks a control when none is held. Drag checks the hit
 * again and reports release and press when the control changes. Release reports the end and clears
 * curButton. A listener must be set before pointer events arrive, because each transition calls
 * it.
 */
import javax.microedition.lcdui.Graphics;

public class MyTouch {
	private MyTouchListener theListener;
	private MyTouchDir dir;
	private MyTouchButton curButton;
	private MyTouchButton[] buttonArr;
	public void setMyTouchListener(MyTouchListener listener){
		this.theListener=listener;
	}
	public void setDir(MyTouchDir thisDir){
		this.dir=thisDir;
	}
	/**
	 * Appends by copying into an array one longer. A null button is ignored and a message is
	 * printed.
	 */
	public void addButton(MyTouchButton button){
		if(button!=null){
			if(buttonArr==null){
				buttonArr=new MyTouchButton[1];
				buttonArr[0]=button;
			}else{
				MyTouchButton[] tmp=new MyTouchButton[buttonArr.length+1];
				System.arraycopy(buttonArr, 0, tmp, 0, buttonArr.length);
				tmp[tmp.length-1]=button;
				buttonArr=tmp;
			}
		}else{
			System.out.println("添加的按钮为空！");
		}
	}
	public void paint(Graphics g){
		if(dir!=null){
			if(dir.visible){
				dir.paint(g);
			}
		}
		for (byte i = 0; buttonArr!=null&&i < buttonArr.length; i++) {
			if(buttonArr[i].visible){
				buttonArr[i].paint(g);
			}
		}
	}
	public boolean pointerPressed(int x,int y){
		boolean result=false;
		if(curButton==null){
			MyTouchButton vaildButton=null;
			//检测有效触点的按钮
			if(dir!=null&&dir.visible&&dir.pointerPressed(x,y,dir.touchR)){
				vaildButton=dir.getDirButtonByAngle(x, y);
			}else{
				for (byte i = 0; buttonArr!=null&&i < buttonArr.length; i++) {
					if(buttonArr[i].visible&&buttonArr[i].pointerPressed(x, y)){
						vaildButton=buttonArr[i];
					}
				}
			}
			//处理有效按钮
			if(vaildButton!=null){
				curButton=vaildButton;
				theListener.myTouchPressed(curButton);
				curButton.state=true;
				result=true;
			}
		}
		return result;
	}
	public boolean pointerDragged(int x,int y){
		boolean result=false;
		MyTouchButton vaildButton=null;
		// Drags use twice the pad radius so a finger can slide a little outside the pad and keep
		// its direction. Example: touchR 30 allows 60.
		if(dir!=null&&dir.visible&&dir.pointerPressed(x,y,dir.touchR*2)){
			vaildButton=dir.getDirButtonByAngle(x, y);
		}else{
			for (byte i = 0; buttonArr!=null&&i < buttonArr.length; i++) {
				if(buttonArr[i].visible&&buttonArr[i].pointerPressed(x, y)){
					vaildButton=buttonArr[i];
				}
			}
		}
			// Sliding onto empty space releases the current control and leaves curButton null. The
			// method returns true only when the control changed.
			if(vaildButton!=curButton){
				if(curButton!=null){
					theListener.myTouchDraggedReleased(curButton);
					curButton.state=false;
				}
				curButton=vaildButton;
				if(curButton!=null){
					theListener.myTouchDraggedPressed(curButton);
					curButton.state=true;
				}
				result=true;
		}
		return result;
	}
	public boolean pointerReleased(int x,int y){
		boolean result=false;
		if(curButton!=null){
			theListener.myTouchReleased(curButton);
			curButton.state=false;
			curButton=null;
			result=true;
		}
		return result;
	}
	public MyTouchButton getTouch(){
		return curButton;
	}
	/**
	 * Removes only the buttons. The pad and any held curButton stay.
	 */
	public void clearButton(){
		buttonArr=null;
	}
}
