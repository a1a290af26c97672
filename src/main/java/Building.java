import javax.microedition.lcdui.Graphics;

/**
 * A scenery template of a building .dat: an animation played at one act. SpriteLayer places it
 * (possibly several times) and asks it for boxes at a placement.
 */
public class Building {
	private Animate ani;

	Building(String avPath, String imgDir, int act) {
		ani = new Animate();
		ani.readFile(avPath, imgDir, MyTools.Pool_Scene);
		ani.setAct(act);
	}

	/**
	 * The template's boxes of the type at placement (x,y), a new array; null when none.
	 */
	public short[] getBlock(int x, int y, int type) {
		// The boxes follow the animation's current act and frame, so they change as nextFrame
		// steps it.
		return ani.getBlock(ani.getActID(), ani.getFrame(), type, x, y);
	}

	/**
	 * Bounds relative to the placement, null when the animation did not load.
	 */
	short[] getMaxSize() {
		return ani.av != null ? ani.getMaxSize() : null;
	}

	void nextFrame() {
		// true loops the act, so the scenery animates without end.
		ani.nextFrame(true);
	}

	void paint(Graphics g, int x, int y) {
		ani.paint(g, x, y);
	}
}
