import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation data read from a .av text file, shared by every Animate that plays it: clips cut from
 * images, a global table of frames (pieces and typed boxes relative to the anchor) and acts
 * (lists of frame indexes). Holds no playing state.
 */
public class Av {
	public String filepath;
	private String[] imageNames;
	private Image[] images;
	// {image, source x, source y, w, h} per clip
	private short[][] clips;
	// per frame: {clip, dx, dy, transform} groups, null when the frame has no piece
	private short[][] pieces;
	// per frame: {type, x, y, w, h} groups, null when the frame has no box
	private short[][] boxes;
	// per frame: {x, y, w, h}, the union of its pieces
	private short[][] frameRects;
	// per act: indexes into the frame table
	private short[][] acts;
	private short[] maxSize;

	// A MIDP transform as a mirror flag and clockwise quarter turns (the mirror comes first).
	private static final byte[] TRANS_MIRROR = { 0, 1, 1, 0, 1, 0, 0, 1 };
	private static final byte[] TRANS_TURNS = { 0, 2, 0, 2, 3, 1, 3, 1 };
	/**
	 * Inverse of the two tables above: TRANS_CODE[TRANS_MIRROR[t]][TRANS_TURNS[t]] == t for every
	 * t in 0..7, so a changed mirror or turn count maps back to a MIDP transform.
	 */
	private static final byte[][] TRANS_CODE = { { 0, 5, 3, 6 }, { 2, 7, 1, 4 } };

	public Av() {
	}

	/**
	 * Parses the file; false when it is missing or corrupt (a short row, a clip or frame index
	 * out of range).
	 */
	public boolean readFile(String filepath) {
		this.filepath = filepath;
		String text = Tools.readUTFFile(filepath);
		if (text == null) {
			return false;
		}
		try {
			parse(text);
		} catch (RuntimeException e) {
			Debug.println("bad av file: " + filepath);
			return false;
		}
		return true;
	}

	private void parse(String text) {
		imageNames = Tools.getStrArrProperty(text, "images");
		String[][] rows = Tools.getStrLineArrEx2(text, "clips:", "clipsEnd", null, "\t");
		int n = rows != null ? rows.length : 0;
		// Each clip row must have 5 cells, or the whole file fails.
		clips = new short[n][5];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < 5; j++) {
				clips[i][j] = Tools.str2short(rows[i][j]);
			}
		}
		rows = Tools.getStrLineArrEx2(text, "frames:", "framesEnd", null, "\t");
		n = rows != null ? rows.length : 0;
		pieces = new short[n][];
		boxes = new short[n][];
		frameRects = new short[n][];
		maxSize = new short[4];
		boolean hasRect = false;
		for (int i = 0; i < n; i++) {
			pieces[i] = readGroups(rows[i][0], 4);
			boxes[i] = readGroups(rows[i].length > 1 ? rows[i][1] : null, 5);
			frameRects[i] = new short[4];
			boolean hasPiece = false;
			for (int p = 0; pieces[i] != null && p < pieces[i].length; p += 4) {
				// A clip index out of range throws and fails the whole file.
				short[] clip = clips[pieces[i][p]];
				// A quarter or three-quarter turn swaps width and height: a 20x10 clip turned once
				// covers 10x20.
				boolean turned = TRANS_TURNS[pieces[i][p + 3] & 7] % 2 == 1;
				int w = turned ? clip[4] : clip[3];
				int h = turned ? clip[3] : clip[4];
				union(frameRects[i], hasPiece, pieces[i][p + 1], pieces[i][p + 2], w, h);
				hasPiece = true;
			}
			// A frame without pieces keeps a zero rect and does not widen maxSize.
			if (hasPiece) {
				short[] r = frameRects[i];
				union(maxSize, hasRect, r[0], r[1], r[2], r[3]);
				hasRect = true;
			}
		}
		rows = Tools.getStrLineArrEx2(text, "acts:", "actsEnd", null, "\t");
		acts = new short[rows != null ? rows.length : 0][];
		for (int i = 0; i < acts.length; i++) {
			acts[i] = Tools.splitStrToShortArr(rows[i][0], ",");
			if (acts[i] == null) {
				acts[i] = new short[0];
			}
			for (int f = 0; f < acts[i].length; f++) {
				// Checked here so getFrameIndex can index the frame table without a bounds test.
				if (acts[i][f] < 0 || acts[i][f] >= n) {
					throw new IllegalArgumentException("frame " + acts[i][f]);
				}
			}
		}
	}

	/**
	 * "a,b,c|d,e,f" as one flat array of groups of size values; a piece may leave out its
	 * transform (the last value, 0). "0" or an empty cell gives null.
	 */
	private static short[] readGroups(String cell, int size) {
		if (cell == null || cell.trim().length() == 0 || cell.trim().equals("0")) {
			return null;
		}
		String[] groups = Tools.splitStr(cell.trim(), "|");
		short[] out = new short[groups.length * size];
		for (int i = 0; i < groups.length; i++) {
			short[] v = Tools.splitStrToShortArr(groups[i].trim(), ",");
			// Pieces need at least 3 values and boxes all 5; a left-out transform stays 0 from the
			// new array. Example: "3,0,0|4,10,0,2" gives {3,0,0,0, 4,10,0,2}.
			if (v == null || v.length < size - (size == 4 ? 1 : 0)) {
				throw new IllegalArgumentException(cell);
			}
			for (int j = 0; j < size && j < v.length; j++) {
				out[i * size + j] = v[j];
			}
		}
		return out;
	}

	/**
	 * Grows r to cover (x, y, w, h); the first call just copies. Example: {0,0,10,10} with
	 * (5,-5,10,10) gives {0,-5,15,15}.
	 */
	private static void union(short[] r, boolean hasRect, int x, int y, int w, int h) {
		if (!hasRect) {
			r[0] = (short) x;
			r[1] = (short) y;
			r[2] = (short) w;
			r[3] = (short) h;
		} else {
			int x1 = Math.min(r[0], x);
			int y1 = Math.min(r[1], y);
			int x2 = Math.max(r[0] + r[2], x + w);
			int y2 = Math.max(r[1] + r[3], y + h);
			r[0] = (short) x1;
			r[1] = (short) y1;
			r[2] = (short) (x2 - x1);
			r[3] = (short) (y2 - y1);
		}
	}

	/**
	 * Resolves the image names: imgDir with a leading '/' is absolute, otherwise relative to the
	 * .av's folder (null = that folder). An image named fromNames[k] loads toNames[k] instead.
	 * With colours the images are recoloured privately, otherwise they come from the pool slot.
	 * Mirroring is done at draw time, so hMirror is not needed here.
	 */
	public void loadImages(String imgDir, String[] fromNames, String[] toNames, int[] colorIn, int[] colorOut, boolean hMirror, int poolSlot) {
		if (imageNames == null) {
			return;
		}
		String dir = "";
		if (filepath != null) {
			// The folder keeps its trailing '/'; a path without '/' gives an empty folder.
			dir = filepath.substring(0, filepath.lastIndexOf('/') + 1);
		}
		if (imgDir != null) {
			dir = imgDir.startsWith("/") ? imgDir : dir + imgDir;
		}
		if (dir.length() > 0 && !dir.endsWith("/")) {
			dir += "/";
		}
		images = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			String file = imageNames[i].trim();
			// The first matching fromNames entry wins; a null toNames entry keeps the original
			// name.
			for (int k = 0; fromNames != null && toNames != null && k < fromNames.length && k < toNames.length; k++) {
				if (file.equals(fromNames[k]) && toNames[k] != null) {
					file = toNames[k];
					break;
				}
			}
			if (colorIn != null && colorOut != null) {
				images[i] = recolour(dir + file, colorIn, colorOut);
			} else {
				images[i] = Pool.getImageFromPool(dir + file, poolSlot);
			}
		}
	}

	private static Image recolour(String path, int[] colorIn, int[] colorOut) {
		Image src;
		try {
			src = Image.createImage(path);
		} catch (Exception e) {
			// A missing image gives null, and paint skips pieces that use a null image.
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int[] rgb = new int[w * h];
		src.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int p = 0; p < rgb.length; p++) {
			for (int k = 0; k < colorIn.length && k < colorOut.length; k++) {
				// Only RGB is compared, and the pixel keeps its own alpha. The first matching
				// colour pair wins.
				if ((rgb[p] & 0xffffff) == (colorIn[k] & 0xffffff)) {
					rgb[p] = (rgb[p] & 0xff000000) | (colorOut[k] & 0xffffff);
					break;
				}
			}
		}
		return Image.createRGBImage(rgb, w, h, true);
	}

	public int getActLength() {
		return acts != null ? acts.length : 0;
	}

	/**
	 * Number of frames of the act; 0 for an act out of range.
	 */
	public int getFrameLength(int act) {
		return acts != null && act >= 0 && act < acts.length ? acts[act].length : 0;
	}

	private int getFrameIndex(int act, int frame) {
		if (frame < 0 || frame >= getFrameLength(act)) {
			return -1;
		}
		return acts[act][frame];
	}

	/**
	 * Boxes of type hitNum (0 = all) in the act's frame as flat {x,y,w,h} quads offset by (x,y),
	 * mirrored as x' = -(x+w) first; a new array each call, null when there is none.
	 */
	public short[] getRectBox(int act, int frame, int x, int y, int hitNum, boolean hMirror) {
		return getBoxes(getFrameIndex(act, frame), x, y, hitNum, hMirror);
	}

	/**
	 * As above with frame an index of the global frame table.
	 */
	public short[] getRectBox(int frame, int x, int y, int hitNum, boolean hMirror) {
		return getBoxes(boxes != null && frame >= 0 && frame < boxes.length ? frame : -1, x, y, hitNum, hMirror);
	}

	private short[] getBoxes(int index, int x, int y, int hitNum, boolean hMirror) {
		// -1 comes from an act, frame or index out of range.
		if (index < 0 || boxes[index] == null) {
			return null;
		}
		short[] b = boxes[index];
		int count = 0;
		for (int i = 0; i < b.length; i += 5) {
			if (hitNum == 0 || b[i] == hitNum) {
				count++;
			}
		}
		if (count == 0) {
			return null;
		}
		short[] out = new short[count * 4];
		int o = 0;
		for (int i = 0; i < b.length; i += 5) {
			if (hitNum == 0 || b[i] == hitNum) {
				// Example: a box at x 5 with w 10 covers 5..15; mirrored, it starts at -15 and
				// covers -15..-5.
				int bx = hMirror ? -(b[i + 1] + b[i + 3]) : b[i + 1];
				out[o] = (short) (x + bx);
				out[o + 1] = (short) (y + b[i + 2]);
				out[o + 2] = b[i + 3];
				out[o + 3] = b[i + 4];
				o += 4;
			}
		}
		return out;
	}

	/**
	 * {x,y,w,h} of the frame relative to the anchor, not mirrored, a new array; a zero box when
	 * the act or frame is out of range.
	 */
	public short[] getCurrentSize(int act, int frame) {
		int index = getFrameIndex(act, frame);
		short[] size = new short[4];
		if (index >= 0) {
			System.arraycopy(frameRects[index], 0, size, 0, 4);
		}
		return size;
	}

	/**
	 * Union of all frame rects (a copy).
	 */
	public short[] getMaxSize() {
		short[] size = new short[4];
		if (maxSize != null) {
			System.arraycopy(maxSize, 0, size, 0, 4);
		}
		return size;
	}

	public void paint(Graphics g, int act, int frame, int x, int y, boolean hMirror) {
		paint(g, act, frame, x, y, hMirror, false);
	}

	/**
	 * Draws the frame's pieces with the anchor at (x,y). A mirror flips each piece around the
	 * anchor (x-(dx+w) / y-(dy+h)) and adds to the piece's own transform.
	 */
	public void paint(Graphics g, int act, int frame, int x, int y, boolean hMirror, boolean vMirror) {
		int index = getFrameIndex(act, frame);
		if (index < 0 || pieces[index] == null || images == null) {
			return;
		}
		short[] p = pieces[index];
		for (int i = 0; i < p.length; i += 4) {
			short[] clip = clips[p[i]];
			Image img = clip[0] >= 0 && clip[0] < images.length ? images[clip[0]] : null;
			if (img == null) {
				continue;
			}
			int trans = p[i + 3] & 7;
			int mirror = TRANS_MIRROR[trans];
			int turns = TRANS_TURNS[trans];
			int w = turns % 2 == 1 ? clip[4] : clip[3];
			int h = turns % 2 == 1 ? clip[3] : clip[4];
			int px = x + p[i + 1];
			int py = y + p[i + 2];
			if (hMirror) {
				// Example with x 100, dx 5, w 10: unmirrored the piece covers 105..115, mirrored
				// 85..95.
				px = x - (p[i + 1] + w);
				mirror ^= 1;
				// A flip after the piece's transform equals mirroring first and turning the other
				// way round, so t turns become -t mod 4.
				turns = (4 - turns) % 4;
			}
			if (vMirror) {
				py = y - (p[i + 2] + h);
				mirror ^= 1;
				// A vertical flip is a horizontal flip plus a half turn, so t becomes 2 - t mod 4.
				turns = (6 - turns) % 4;
			}
			// drawRegion takes the unturned source size; px, py is the top left of the turned
			// piece.
			g.drawRegion(img, clip[1], clip[2], clip[3], clip[4], TRANS_CODE[mirror][turns], px, py, Graphics.TOP | Graphics.LEFT);
		}
	}
}
