/*
 * Wraps a loaded Av animation with a cursor made of the current act and frame, positioned by
 * MyLayer's xPosition/yPosition. Hit boxes, sizes and drawing are all passed on to av for the
 * current act and frame, and give null or 0 while no av is loaded. The readFile overloads fill av,
 * through Pool or a fresh Av, and pass hMirror along, so mirroring must be set before loading.
 * nextFrame, prevFrame, playTo and setFrame move the cursor. afterLast flags a non-looping run
 * past the last frame.
 */
import javax.microedition.lcdui.Graphics;

public class Animate extends MyLayer {
	public Av av;
	boolean vMirror;
	boolean hMirror;
	private short actID;
	private short frame;
	/**
	 * Set only by nextFrame, when asked not to loop on the last frame; cleared only by setAct,
	 * setAv and setFrame, so callers can poll it to see that a one-shot act has finished.
	 */
	boolean afterLast;
	/**
	 * Filled once by getFirstFrameBlock and never reset, so it keeps the box of whatever av was
	 * loaded at the first call.
	 */
	short[] firstFrameBlock;

	public int getActID() {
		return actID;
	}

	public int getActLength() {
		return av != null ? av.getActLength() : 0;
	}

	@Override
	public short[] getBlock(int hitNum) {
		return getBlock(actID, frame, hitNum, xPosition, yPosition);
	}

	public short[] getBlock(int hitNum, int x, int y) {
		return getBlock(actID, frame, hitNum, x, y);
	}

	/**
	 * Returns null while no av is loaded; hMirror is passed so that boxes match the mirrored
	 * drawing.
	 */
	public short[] getBlock(int actID, int frame, int hitNum, int x, int y) {
		short[] rect;
		if (av == null) {
			rect = null;
		} else {
			rect = av.getRectBox(actID, frame, x, y, hitNum, hMirror);
		}
		return rect;
	}

	public short[] getBlockByActFrame(int actID, int frame, int hitNum) {
		short[] rect;
		if (av == null) {
			rect = null;
		} else {
			rect = av.getRectBox(actID, frame, xPosition, yPosition, hitNum, hMirror);
		}
		return rect;
	}

	public short[] getBlockByFrame(int frame, int hitNum) {
		short[] rect;
		if (av == null) {
			rect = null;
		} else {
			rect = av.getRectBox(frame, xPosition, yPosition, hitNum, hMirror);
		}
		return rect;
	}

	public short[] getBlockByFrameEx(int frame, int hitNum, int x, int y) {
		short[] rect;
		if (av == null) {
			rect = null;
		} else {
			rect = av.getRectBox(frame, x, y, hitNum, hMirror);
		}
		return rect;
	}

	public short[] getCurrentSize() {
		return av != null ? av.getCurrentSize(actID, frame) : null;
	}

	public short[] getCurrentSize(int actID, int frame) {
		return av != null ? av.getCurrentSize(actID, frame) : null;
	}

	public String getFilepath() {
		return av != null ? av.filepath : null;
	}

	public short[] getFirstFrameBlock() {
		if (firstFrameBlock == null) {
			// Hit type 0 of frame 0 at origin (0,0), so the cached box is relative to the layer
			// and not to its current position.
			firstFrameBlock = getBlockByFrameEx(0, 0, 0, 0);
		}
		return firstFrameBlock;
	}

	public int getFrame() {
		return frame;
	}

	public int getFrameLength() {
		return actID >= 0 && av != null ? av.getFrameLength(actID) : 0;
	}

	public int getFrameLength(int act) {
		return actID >= 0 && av != null ? av.getFrameLength(act) : 0;
	}

	/**
	 * Same box as getBlock but at origin (0,0), giving coordinates local to the layer.
	 */
	public short[] getLocalRectBox(int hitNum) {
		short[] rect;
		if (av == null) {
			rect = null;
		} else {
			rect = av.getRectBox(actID, frame, 0, 0, hitNum, hMirror);
		}
		return rect;
	}

	@Override
	public short[] getMaxSize() {
		short[] max;
		if (!hMirror) {
			max = av.getMaxSize();
		} else {
			short[] realMax = av.getMaxSize();
			// A mirrored box is reflected about x=0 as -(x+width): x=-10, width=30 covers -10..20
			// and becomes x=-20, covering -20..10.
			max = new short[] { (short) -(realMax[0] + realMax[2]), realMax[1], realMax[2], realMax[3] };
		}
		return max;
	}

	/**
	 * At the last act without circle nothing changes; any act change restarts at frame 0.
	 */
	public void nextAct(boolean circle) {
		if (actID < getActLength() - 1) {
			actID++;
			frame = 0;
		} else if (circle) {
			actID = 0;
			frame = 0;
		}
	}

	/**
	 * With 4 frames, frame 3 and circle false, the frame stays 3 and afterLast turns true.
	 */
	public void nextFrame(boolean circle) {
		if (frame < getFrameLength(actID) - 1) {
			frame++;
		} else if (circle) {
			frame = 0;
		} else {
			afterLast = true;
		}
	}

	@Override
	public void paint(Graphics g) {
		if (visible && av != null) {
			av.paint(g, actID, frame, xPosition, yPosition, hMirror);
		}
	}

	public void paint(Graphics g, boolean horizontal) {
		paint(g, horizontal, false);
	}

	/**
	 * The explicit flags replace hMirror for this draw only.
	 */
	public void paint(Graphics g, boolean horizontal, boolean vertical) {
		if (visible && av != null) {
			av.paint(g, actID, frame, xPosition, yPosition, horizontal, vertical);
		}
	}

	public void paint(Graphics g, int x, int y) {
		if (visible && av != null) {
			// x and y are narrowed to short before drawing.
			av.paint(g, actID, frame, (short) x, (short) y, hMirror);
		}
	}

	@Override
	public void paintBlock(Graphics g) {
		// Hit types 1, 2 and 3 are outlined in red, blue and magenta; each box takes four shorts
		// (x, y, width, height).
		short[] blocks = getBlockByActFrame(getActID(), getFrame(), 1);
		int i;
		g.setColor(0xff0000);
		for (i = 0; blocks != null && i < blocks.length; i += 4) {
			g.drawRect(blocks[i], blocks[i + 1], blocks[i + 2], blocks[i + 3]);
		}
		blocks = getBlockByActFrame(getActID(), getFrame(), 2);
		g.setColor(0xff);
		for (i = 0; blocks != null && i < blocks.length; i += 4) {
			g.drawRect(blocks[i], blocks[i + 1], blocks[i + 2], blocks[i + 3]);
		}
		blocks = getBlockByActFrame(getActID(), getFrame(), 3);
		g.setColor(0xff00ff);
		for (i = 0; blocks != null && i < blocks.length; i += 4) {
			g.drawRect(blocks[i], blocks[i + 1], blocks[i + 2], blocks[i + 3]);
		}
	}

	/**
	 * Steps by state (sign gives direction) each call until frame is reached, wrapping at either
	 * end when a step would pass it; state 0 never moves.
	 */
	public void playTo(int frame, byte state) {
		if (this.frame != frame) {
			if (state > 0) {
				if (this.frame + state < getFrameLength(getActID())) {
					this.frame += state;
				} else {
					// Wraps to 0, not to the remainder: with 5 frames, frame 3 and state 3 gives
					// 0, not 1.
					this.frame = 0;
				}
			} else if (state < 0) {
				if (this.frame + state >= 0) {
					this.frame += state;
				} else {
					// Any backward overrun lands on the last frame, whatever the step size.
					this.frame = (short) (getFrameLength(getActID()) - 1);
				}
			}
		}
	}

	/**
	 * Unlike nextAct, the frame is left unchanged here.
	 */
	public void prevAct(boolean circle) {
		if (actID > 0) {
			actID--;
		} else if (circle) {
			actID = (short) (getActLength() - 1);
		}
	}

	public void prevFrame(boolean circle) {
		if (frame > 0) {
			frame--;
		} else if (circle) {
			frame = (short) (getFrameLength(actID) - 1);
		}
	}

	public boolean readFile(String filepath) {
		// hMirror is read now, so a later change to it does not reload the Av.
		av = Pool.getAvFromPool(filepath, hMirror);
		return av != null;
	}

	public boolean readFile(String filepath, int slot) {
		av = Pool.getAvFromPool(filepath, hMirror, slot);
		return av != null;
	}

	public boolean readFile(String filepath, String bigImgName) {
		av = Pool.getAvFromPool(filepath, bigImgName, hMirror);
		return av != null;
	}

	public boolean readFile(String filepath, String bigImgName, int slot) {
		av = Pool.getAvFromPool(filepath, bigImgName, hMirror, slot);
		return av != null;
	}

	public boolean readFile(String filepath, String bigImgName,
			String[] smallImgName, String[] bigImgChars, int slot) {
		return readFile(filepath, bigImgName, smallImgName, bigImgChars, null, null, slot);
	}

	public boolean readFile(String filepath, String bigImgName,
			String[] smallImgName, String[] bigImgChars, int[] colorIn, int[] colorOut, int slot) {
		boolean result = false;
		if (colorIn == null && colorOut == null) {
			av = Pool.getAvFromPool(filepath, bigImgName, smallImgName, bigImgChars, null, null, -1, false, false, slot);
			result = av != null;
		} else {
			// 需要换色时不经过缓存池，单独加载
			av = new Av();
			// When the read fails, false is returned and av keeps the new, unfilled Av instead of
			// null.
			if (av.readFile(filepath)) {
				av.loadImages(bigImgName, smallImgName, bigImgChars, colorIn, colorOut, hMirror, slot);
				result = true;
			}
		}
		return result;
	}

	public boolean readFile(String filepath, String[] smallImgName,
			String[] bigImgChars, int slot) {
		// The parent keeps its trailing slash: "a/b.av" gives "a/"; "b.av" or "/b.av" gives a null
		// bigImgName.
		int index = filepath.lastIndexOf('/');
		String parentPath = null;
		if (index != -1 && index > 0) {
			parentPath = filepath.substring(0, index+1);
		}
		return readFile(filepath, parentPath, smallImgName, bigImgChars, null,
				null, slot);
	}

	/**
	 * A negative act is ignored entirely; a too-large act keeps actID but still clamps the frame.
	 * With frame 7 and a new act of 3 frames, the frame becomes 2.
	 */
	public void setAct(int act) {
		afterLast = false;
		if (act >= 0) {
			if (act <= getActLength() - 1) {
				actID = (short) act;
			}
			if (frame > getFrameLength(actID) - 1 && getFrameLength(actID) - 1 >= 0) {
				frame = (short) (getFrameLength(actID) - 1);
			}
		}
	}

	public void setAv(Av av) {
		afterLast = false;
		this.av = av;
	}

	public void setFrame(int frame) {
		afterLast = false;
		// An out-of-range frame is silently ignored, though afterLast has already been cleared.
		if (frame < 0 || frame > getFrameLength(actID) - 1) {
		} else {
			this.frame = (short) frame;
		}
	}
}
