import javax.microedition.lcdui.Graphics;

/**
 * The scene's object layers: floor (corpses, opened boxes, floor mechs), ground (sprites: the
 * only layer for collision, hits and targeting) and the building placements of a .dat file on the
 * floor, ground, front and fly layers. Only the placements whose phase and event conditions hold
 * are active (spLayer).
 */
public class SpriteLayer {
	private static final byte Layer_Floor = 0, Layer_Ground = 1, Layer_Front = 2, Layer_Fly = 3;

	// never null, no null entries once clearDeleted has run
	public MyLayer[] sprites = new MyLayer[0];
	// active placements: {building index, x, y, layer}
	public short[][] spLayer;
	public Building[] buildings;

	/**
	 * Static, so every SpriteLayer shares the one table.
	 */
	private static int[] mirrorAct1, mirrorAct2;

	private MyLayer[] floor = new MyLayer[0];
	private MyLayer[] teamRoles;
	// every placement of the .dat, as spLayer rows (building index -1 when unknown)
	private short[][] places;
	// per placement: phases (null or {0} = any) and events (+id finished, -id not finished)
	private short[][] placePhases, placeEvents;
	private int phase;
	private int[] finishedEvents;
	private int viewX, viewY, viewW, viewH;

	public SpriteLayer() {
	}

	/**
	 * The act-remapping table of a vertical reflection (down/up act pairs).
	 */
	public static void setMirrorAct(int[] mirrorAct1, int[] mirrorAct2) {
		SpriteLayer.mirrorAct1 = mirrorAct1;
		SpriteLayer.mirrorAct2 = mirrorAct2;
	}

	public void addSprite(MyLayer layer) {
		// Copy-on-write: each change builds a new array, so a paint snapshot is never altered
		// under it.
		sprites = add(sprites, layer);
	}

	public void removeSprite(MyLayer layer) {
		sprites = remove(sprites, layer);
	}

	public void addFloorSprite(MyLayer layer) {
		floor = add(floor, layer);
	}

	public void removeFloorSprite(MyLayer layer) {
		floor = remove(floor, layer);
	}

	public void moveGroundToFloorLayer(MyLayer layer) {
		// Removed before adding, so the layer is never in both arrays; one not on the ground is
		// still added to the floor.
		sprites = remove(sprites, layer);
		floor = add(floor, layer);
	}

	private static MyLayer[] add(MyLayer[] arr, MyLayer layer) {
		// Null and identity duplicates are ignored, so adding twice keeps one entry.
		if (layer == null || indexOf(arr, layer) >= 0) {
			return arr;
		}
		MyLayer[] out = new MyLayer[arr.length + 1];
		System.arraycopy(arr, 0, out, 0, arr.length);
		out[arr.length] = layer;
		return out;
	}

	private static MyLayer[] remove(MyLayer[] arr, MyLayer layer) {
		int i = indexOf(arr, layer);
		if (i < 0) {
			return arr;
		}
		// Removes the first identical entry only.
		MyLayer[] out = new MyLayer[arr.length - 1];
		System.arraycopy(arr, 0, out, 0, i);
		// Removing index 1 of 4 copies 0..0, then 2..3 to 1..2 (out.length - i = 2).
		System.arraycopy(arr, i + 1, out, i, out.length - i);
		return out;
	}

	private static int indexOf(MyLayer[] arr, MyLayer layer) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == layer) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sorts in place by yPosition (stable), nulls last.
	 */
	public void sortSprite(MyLayer[] arr) {
		for (int i = 1; arr != null && i < arr.length; i++) {
			MyLayer l = arr[i];
			int j = i - 1;
			// Strict > keeps equal y in order; a non-null moves past every null and a null stays
			// put, so nulls end up last.
			while (j >= 0 && l != null && (arr[j] == null || arr[j].yPosition > l.yPosition)) {
				arr[j + 1] = arr[j];
				j--;
			}
			arr[j + 1] = l;
		}
	}

	/**
	 * Drops null entries from the ground and floor layers.
	 */
	public void clearDeleted() {
		// Both arrays are replaced, not compacted in place.
		sprites = compact(sprites);
		floor = compact(floor);
	}

	private static MyLayer[] compact(MyLayer[] arr) {
		int n = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null) {
				n++;
			}
		}
		MyLayer[] out = new MyLayer[n];
		n = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null) {
				out[n++] = arr[i];
			}
		}
		return out;
	}

	public void setTeamRoles(MyLayer[] roles) {
		// Kept by reference, not copied.
		teamRoles = roles;
	}

	/**
	 * The camera rect in world pixels.
	 */
	public void setViewWindow(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
		viewW = w;
		viewH = h;
	}

	/**
	 * Floor placements and floor sprites, then the ground sprites and ground placements together
	 * in y order; world (wx,wy) drawn at (x+wx-viewX, y+wy-viewY); anything outside the window
	 * is skipped.
	 */
	public void paint(Graphics g, int x, int y) {
		// snapshots: the arrays are replaced, not changed, by other threads
		MyLayer[] ground = sprites;
		MyLayer[] under = floor;
		short[][] active = spLayer;
		int dx = x - viewX;
		int dy = y - viewY;
		// One translate lets everything below paint in world coordinates; it is undone with the
		// same dx, dy.
		g.translate(dx, dy);
		paintPlaces(g, active, Layer_Floor);
		for (int i = 0; i < under.length; i++) {
			paintLayer(g, under[i]);
		}
		// Upper bound: every ground entry plus the ground placements. Null entries leave slots
		// unused, hence count.
		int n = ground.length;
		for (int i = 0; active != null && i < active.length; i++) {
			if (active[i][3] == Layer_Ground) {
				n++;
			}
		}
		// ground sprites and placements (short[] rows) merged, sorted by y
		Object[] items = new Object[n];
		int[] ys = new int[n];
		int count = 0;
		for (int i = 0; i < ground.length; i++) {
			if (ground[i] != null) {
				items[count] = ground[i];
				ys[count++] = ground[i].yPosition;
			}
		}
		for (int i = 0; active != null && i < active.length; i++) {
			if (active[i][3] == Layer_Ground) {
				items[count] = active[i];
				// Placements sort by their y (row[2]), sprites by yPosition.
				ys[count++] = active[i][2];
			}
		}
		// Insertion sort is stable: on equal y, sprites come before placements because they were
		// added first.
		for (int i = 1; i < count; i++) {
			Object item = items[i];
			int iy = ys[i];
			int j = i - 1;
			while (j >= 0 && ys[j] > iy) {
				items[j + 1] = items[j];
				ys[j + 1] = ys[j];
				j--;
			}
			items[j + 1] = item;
			ys[j + 1] = iy;
		}
		for (int i = 0; i < count; i++) {
			if (items[i] instanceof MyLayer) {
				// Sprites and placement rows share one Object array; instanceof tells them apart.
				paintLayer(g, (MyLayer) items[i]);
			} else {
				paintPlace(g, (short[]) items[i]);
			}
		}
		g.translate(-dx, -dy);
	}

	public void paintFrontLayer(Graphics g, int x, int y) {
		g.translate(x - viewX, y - viewY);
		paintPlaces(g, spLayer, Layer_Front);
		// The reverse translate restores the caller's origin.
		g.translate(viewX - x, viewY - y);
	}

	public void paintFlyLayer(Graphics g, int x, int y) {
		g.translate(x - viewX, y - viewY);
		paintPlaces(g, spLayer, Layer_Fly);
		g.translate(viewX - x, viewY - y);
	}

	private void paintLayer(Graphics g, MyLayer layer) {
		int px = layer.xPosition;
		int py = layer.yPosition;
		// Ammo is culled at its view position instead of its anchor.
		if (layer instanceof Ammo) {
			short[] pos = ((Ammo) layer).getViewPosition();
			px = pos[0];
			py = pos[1];
		}
		if (inView(layer.getMaxSize(), px, py)) {
			layer.paint(g);
		}
	}

	private void paintPlaces(Graphics g, short[][] places, int layer) {
		for (int i = 0; places != null && i < places.length; i++) {
			if (places[i][3] == layer) {
				paintPlace(g, places[i]);
			}
		}
	}

	private void paintPlace(Graphics g, short[] place) {
		// Always a valid index: updateActivePlaces keeps only placements with a known building.
		Building b = buildings[place[0]];
		if (inView(b.getMaxSize(), place[1], place[2])) {
			b.paint(g, place[1], place[2]);
		}
	}

	/**
	 * Whether bounds (relative to x,y) meet the view window; no bounds counts as inside.
	 */
	private boolean inView(short[] size, int x, int y) {
		// Size is {x offset, y offset, w, h}: {-16,-32,32,32} at (100,200) tests the box
		// 84,168,32,32.
		return size == null || Tools.checkBoxInter(x + size[0], y + size[1], size[2], size[3], viewX, viewY, viewW, viewH);
	}

	/**
	 * Debug: boxes of the floor and ground layers and the move boxes of active placements, in
	 * world coordinates.
	 */
	public void paintBlock(Graphics g) {
		for (int i = 0; i < floor.length; i++) {
			floor[i].paintBlock(g);
		}
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] != null) {
				sprites[i].paintBlock(g);
			}
		}
		for (int i = 0; spLayer != null && i < spLayer.length; i++) {
			// Type 1 boxes only.
			Debug.deBugRect(g, buildings[spLayer[i][0]].getBlock(spLayer[i][1], spLayer[i][2], 1));
		}
	}

	/**
	 * Steps every building's animation (looping).
	 */
	public void playAnimate() {
		for (int i = 0; buildings != null && i < buildings.length; i++) {
			buildings[i].nextFrame();
		}
	}

	public void setCurrentPhase(int phase) {
		// Active placements are recomputed on every phase or event change.
		this.phase = phase;
		updateActivePlaces();
	}

	public void setFinishedEvent(int[] finishedEvents) {
		// Kept by reference: changing the array later without calling again leaves spLayer as it
		// was.
		this.finishedEvents = finishedEvents;
		updateActivePlaces();
	}

	/**
	 * Reads building templates (avs in spriteDir, images in imgDir) and placements; a missing
	 * file leaves no buildings.
	 */
	public void getBuildingFromDatFile(String datPath, String spriteDir, String imgDir) {
		String text = Tools.readUTFFile(datPath);
		if (text == null) {
			Debug.println("building file not found: " + datPath);
			return;
		}
		String[][] rows = Tools.getStrLineArrEx2(text, "buildings:", "buildingsEnd", null, "\t");
		int n = rows != null ? rows.length : 0;
		short[] nums = new short[n];
		buildings = new Building[n];
		for (int i = 0; i < n; i++) {
			// Column 0 is the number placements refer to; the placements store the row index.
			nums[i] = Tools.str2short(rows[i][0]);
			// No separator is added, so spriteDir must end with '/'.
			buildings[i] = new Building(spriteDir + rows[i][1].trim(), imgDir, Tools.str2int(rows[i][2]));
		}
		rows = Tools.getStrLineArrEx2(text, "place:", "placeEnd", null, "\t");
		n = rows != null ? rows.length : 0;
		places = new short[n][];
		placePhases = new short[n][];
		placeEvents = new short[n][];
		for (int i = 0; i < n; i++) {
			int index = -1;
			short num = Tools.str2short(rows[i][0]);
			// The first building with the number wins; an unknown number leaves -1, so the
			// placement never becomes active.
			for (int k = 0; k < nums.length; k++) {
				if (nums[k] == num) {
					index = k;
					break;
				}
			}
			// Columns: number, x, y, layer (0 floor, 1 ground, 2 front, 3 fly), phases, events. A
			// shorter row throws.
			places[i] = new short[] { (short) index, Tools.str2short(rows[i][1]), Tools.str2short(rows[i][2]), Tools.str2short(rows[i][3]) };
			// E.g. phases "1,2" and events "3,-4": active in phase 1 or 2 when event 3 is finished
			// and event 4 is not.
			placePhases[i] = Tools.splitStrToShortArr(rows[i][4], ",");
			placeEvents[i] = Tools.splitStrToShortArr(rows[i][5], ",");
		}
		// Uses the phase and events set so far, so they can be set before or after loading.
		updateActivePlaces();
	}

	private void updateActivePlaces() {
		if (places == null) {
			return;
		}
		// Filled into a scratch array, then copied to one of exact size, so spLayer is replaced
		// whole, never changed in place.
		short[][] active = new short[places.length][];
		int n = 0;
		for (int i = 0; i < places.length; i++) {
			if (places[i][0] >= 0 && checkPhase(placePhases[i]) && checkEvents(placeEvents[i])) {
				active[n++] = places[i];
			}
		}
		spLayer = new short[n][];
		System.arraycopy(active, 0, spLayer, 0, n);
	}

	private boolean checkPhase(short[] phases) {
		// Null or a lone 0 means any phase; a 0 among other phases is not a wildcard.
		return phases == null || (phases.length == 1 && phases[0] == 0) || Tools.intArrContain(phases, phase);
	}

	private boolean checkEvents(short[] events) {
		for (int i = 0; events != null && i < events.length; i++) {
			// Event 0 is neither required nor forbidden.
			if (events[i] > 0 && !Tools.intArrContain(finishedEvents, events[i])) {
				return false;
			}
			if (events[i] < 0 && Tools.intArrContain(finishedEvents, -events[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether any active placement's boxes of the type meet block.
	 */
	public boolean checkBuildingBlock(short[] block, int type) {
		for (int i = 0; spLayer != null && i < spLayer.length; i++) {
			if (MyTools.checkBlocks(block, buildings[spLayer[i][0]].getBlock(spLayer[i][1], spLayer[i][2], type))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a visible ground sprite other than except has boxes of the type meeting block.
	 */
	public boolean checkBlock(short[] block, MyLayer except, int type) {
		for (int i = 0; i < sprites.length; i++) {
			MyLayer l = sprites[i];
			// Invisible sprites and except never count as a hit.
			if (l != null && l != except && l.visible && MyTools.checkBlocks(block, l.getBlock(type))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The active placements' boxes of the type that meet area, concatenated; null when none.
	 */
	public short[] getAreaBlock(short[] area, int type) {
		short[] out = null;
		for (int i = 0; spLayer != null && i < spLayer.length; i++) {
			short[] b = buildings[spLayer[i][0]].getBlock(spLayer[i][1], spLayer[i][2], type);
			// k < length - 3 ignores a trailing partial quad.
			for (int k = 0; b != null && k < b.length - 3; k += 4) {
				if (Tools.checkBoxInter(area, new short[] { b[k], b[k + 1], b[k + 2], b[k + 3] })) {
					for (int j = 0; j < 4; j++) {
						// Whole matching quads are added, in placement order.
						out = Tools.addToShortArr(out, b[k + j]);
					}
				}
			}
		}
		return out;
	}
}
