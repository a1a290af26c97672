import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile map read from a map text file: a back layer (under the sprites), an optional front layer
 * (over them) and typed collision blocks in map pixels. Paints only the tiles inside the view
 * window; collision policy is the callers'.
 */
public class Map {
	private String filepath;
	private short tileW, tileH, cols, rows;
	private String[] imageNames;
	private Image[] images;
	// {image, source x, source y, transform} per tile
	private short[][] tiles;
	// [row][col] tile index, -1 empty; null when the layer is absent
	private short[][] back, front;
	// {type, x, y, w, h} per block
	private short[][] blocks;
	private int viewX, viewY, viewW, viewH;

	public Map() {
	}

	/**
	 * Reads everything but the images; false when the file is missing or corrupt.
	 */
	public boolean readFile(String path) {
		filepath = path;
		String text = Tools.readUTFFile(path);
		if (text == null) {
			return false;
		}
		try {
			tileW = Tools.getShortProperty(text, "tileW");
			tileH = Tools.getShortProperty(text, "tileH");
			cols = Tools.getShortProperty(text, "cols");
			rows = Tools.getShortProperty(text, "rows");
			imageNames = Tools.getStrArrProperty(text, "images");
			// A missing section gives zero tiles, and every layer cell must then be -1.
			String[][] t = Tools.getStrLineArrEx2(text, "tiles:", "tilesEnd", null, "\t");
			tiles = new short[t != null ? t.length : 0][4];
			for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < 4; j++) {
					// Missing trailing columns become 0, e.g. a two-column line gives {img, sx, 0,
					// 0}, with transform 0 meaning none.
					tiles[i][j] = j < t[i].length ? Tools.str2short(t[i][j]) : 0;
				}
			}
			// Layers are read after the tiles because readLayer checks indices against
			// tiles.length.
			back = readLayer(text, "back:", "backEnd");
			front = readLayer(text, "front:", "frontEnd");
			t = Tools.getStrLineArrEx2(text, "blocks:", "blocksEnd", null, "\t");
			blocks = new short[t != null ? t.length : 0][5];
			for (int i = 0; i < blocks.length; i++) {
				for (int j = 0; j < 5; j++) {
					// Blocks need all five columns; a short line throws and the whole file is
					// rejected.
					blocks[i][j] = Tools.str2short(t[i][j]);
				}
			}
		} catch (RuntimeException e) {
			// Short lines and out-of-range tile indices from readLayer end up here.
			Debug.println("bad map file: " + path);
			return false;
		}
		return true;
	}

	private short[][] readLayer(String text, String start, String end) {
		String[][] t = Tools.getStrLineArrEx2(text, start, end, null, "\t");
		if (t == null) {
			return null;
		}
		// Always rows x cols; missing rows or short lines are filled with -1 (empty).
		short[][] layer = new short[rows][cols];
		for (int r = 0; r < rows; r++) {
			// Only the first tab field of each row is used, read as a comma list.
			short[] line = r < t.length ? Tools.splitStrToShortArr(t[r][0], ",") : null;
			for (int c = 0; c < cols; c++) {
				layer[r][c] = line != null && c < line.length ? line[c] : -1;
				// Only the upper bound is checked; negative indices count as empty when painting.
				if (layer[r][c] >= tiles.length) {
					throw new IllegalArgumentException("tile " + layer[r][c]);
				}
			}
		}
		return layer;
	}

	/**
	 * Loads the images from imgDir (relative to the map file's folder unless it starts with '/')
	 * through the pool slot.
	 */
	public void loadImages(String imgDir, int poolType) {
		if (imageNames == null) {
			return;
		}
		String dir = imgDir;
		// A relative dir joins the map file's folder: map /maps/a.txt with dir img gives
		// /maps/img/.
		if (!dir.startsWith("/") && filepath != null) {
			dir = filepath.substring(0, filepath.lastIndexOf('/') + 1) + dir;
		}
		if (!dir.endsWith("/")) {
			dir += "/";
		}
		images = new Image[imageNames.length];
		for (int i = 0; i < images.length; i++) {
			// Trimmed, so spaces around a list entry do not end up in the path.
			images[i] = Pool.getImageFromPool(dir + imageNames[i].trim(), poolType);
		}
	}

	public short getMapWidth() {
		// The product is cast to short, so the map must stay within 32767 pixels.
		return (short) (cols * tileW);
	}

	public short getMapHeight() {
		return (short) (rows * tileH);
	}

	/**
	 * The camera rect in map pixels; it may lie partly outside the map.
	 */
	public void setViewWindow(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
		viewW = w;
		viewH = h;
	}

	public void paintBackLayers(Graphics g, int x, int y) {
		paintLayer(g, back, x, y);
	}

	public void paintFrontLayers(Graphics g, int x, int y) {
		paintLayer(g, front, x, y);
	}

	/**
	 * Map pixel (mx,my) is drawn at (x+mx-viewX, y+my-viewY); only tiles inside the window.
	 */
	private void paintLayer(Graphics g, short[][] layer, int x, int y) {
		// A non-positive tile size would divide by zero below; a window wholly left of or above
		// the map draws nothing.
		if (layer == null || images == null || tileW <= 0 || tileH <= 0 || viewX + viewW <= 0 || viewY + viewH <= 0) {
			return;
		}
		// Clamped because a window starting left of the map divides to a negative column, e.g.
		// -50/32 = -1.
		int c0 = Math.max(0, viewX / tileW);
		int r0 = Math.max(0, viewY / tileH);
		// Last column the window touches: x 0, w 64, tileW 32 gives 63/32 = 1. A window right of
		// the map makes c0 > c1 and the loop empty.
		int c1 = Math.min(cols - 1, (viewX + viewW - 1) / tileW);
		int r1 = Math.min(rows - 1, (viewY + viewH - 1) / tileH);
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				int t = layer[r][c];
				if (t < 0) {
					continue;
				}
				short[] tile = tiles[t];
				// An out-of-range image index or an image that failed to load leaves the cell
				// blank.
				Image img = tile[0] >= 0 && tile[0] < images.length ? images[tile[0]] : null;
				if (img != null) {
					// The source region is always one tile; tile[3] is the Sprite transform.
					g.drawRegion(img, tile[1], tile[2], tileW, tileH, tile[3], x + c * tileW - viewX, y + r * tileH - viewY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Debug: every block outline in map coordinates.
	 */
	public void paintBlock(Graphics g) {
		for (int i = 0; blocks != null && i < blocks.length; i++) {
			g.setColor(blocks[i][0] == 1 ? 0xff0000 : 0x00ff00);
			// Drawn without the view offset, so the caller must translate into map coordinates.
			g.drawRect(blocks[i][1], blocks[i][2], blocks[i][3], blocks[i][4]);
		}
	}

	/**
	 * All blocks of the type as flat {x,y,w,h} quads in map pixels, a new array; null when none.
	 */
	public short[] getBlockArr(int type) {
		// Count first, so the result array is allocated once at its exact size.
		int count = 0;
		for (int i = 0; blocks != null && i < blocks.length; i++) {
			if (blocks[i][0] == type) {
				count++;
			}
		}
		if (count == 0) {
			return null;
		}
		short[] arr = new short[count * 4];
		int o = 0;
		for (int i = 0; i < blocks.length; i++) {
			if (blocks[i][0] == type) {
				// Columns 1..4 only; the type column is dropped.
				System.arraycopy(blocks[i], 1, arr, o, 4);
				o += 4;
			}
		}
		return arr;
	}

	/**
	 * Whether any {x,y,w,h} quad of block meets a block of the type.
	 */
	public boolean checkBlock(short[] block, int type) {
		// Builds a new array on every call.
		return MyTools.checkBlocks(block, getBlockArr(type));
	}
}
