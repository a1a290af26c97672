import javax.microedition.lcdui.Graphics;

/**
 * Base of every world object: position (the anchor, normally the feet) in world pixels, the body
 * animation and the flags the collision, hit and paint code read.
 */
public abstract class MyLayer {
	public short xPosition;
	public short yPosition;
	public byte currentDirect;
	public Animate ani;
	public short id;
	// Animate.paint and every hit test skip a layer that is not visible.
	public boolean visible = true;
	// 1 sprite, 2 GG, 5 Mech, 8 ammo (skipped by collision), 12 Box, 13 Mechine
	public byte layerType;
	public byte type;
	public short width, height;
	public String name;

	public MyLayer() {
	}

	/**
	 * Sets only the position; subclasses that carry an animation move it themselves.
	 */
	public void setPosition(int x, int y) {
		// Cast to short, so world coordinates must stay within -32768..32767.
		xPosition = (short) x;
		yPosition = (short) y;
	}

	/**
	 * Boxes of the given type as flat {x,y,w,h} quads in world coordinates, or null.
	 */
	public abstract short[] getBlock(int type);

	/**
	 * {x,y,w,h} bounds relative to the position, used to cull painting.
	 */
	public abstract short[] getMaxSize();

	/**
	 * Paints in world coordinates: SpriteLayer translates the Graphics by the view first and culls
	 * with getMaxSize.
	 */
	public abstract void paint(Graphics g);

	public abstract void paintBlock(Graphics g);
}
