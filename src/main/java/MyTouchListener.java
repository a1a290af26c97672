/**
 * Receives a touch button's press, release and drag press or release events.
 */
public interface MyTouchListener {
	
	void myTouchPressed(MyTouchButton touchButton);
	void myTouchReleased(MyTouchButton touchButton);
	void myTouchDraggedPressed(MyTouchButton touchButton);
	void myTouchDraggedReleased(MyTouchButton touchButton);

}
