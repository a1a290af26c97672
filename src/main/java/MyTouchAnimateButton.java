/*
 * A touch button drawn by an Animate, which shows one act when up and another when pressed, chosen
 * from the state field on each paint.
 */
import javax.microedition.lcdui.Graphics;

public class MyTouchAnimateButton extends MyTouchButton {
	private Animate animate;
	private short nopressActId;
	private short pressedActId;
	public MyTouchAnimateButton(int centerX,int centerY,int buttonR,Animate ani,int noPressedAct,int pressedAct) {
		super(centerX, centerY, buttonR);
		setAnimate(ani,noPressedAct,pressedAct);
	}
	public MyTouchAnimateButton(int centerX,int centerY,int buttonW,int buttonH,Animate ani,int noPressedAct,int pressedAct) {
		super(centerX, centerY, buttonW,buttonH);
		setAnimate(ani,noPressedAct,pressedAct);
	}
	/**
	 * 设置显示动画
	 */
	public void setAnimate(Animate ani,int noPressedAct,int pressedAct){
		animate=ani;
		// The animation is placed at the button centre only here. Changing centerX or centerY
		// later does not move it.
		animate.setPosition(centerX, centerY);
		nopressActId=(short)noPressedAct;
		pressedActId=(short)pressedAct;
	}
	public void paint(Graphics g) {
		short useActId=nopressActId;
		if(state){
			useActId=pressedActId;
		}
		// The act restarts from frame 0 only when the state changes, and the animation then
		// advances on every paint.
		if(animate.getActID()!=useActId){
			animate.setAct(useActId);
			animate.setFrame(0);
		}
		animate.paint(g);
		animate.nextFrame(true);
	}
}
