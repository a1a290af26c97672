import javax.microedition.lcdui.Canvas;

/**
 * Key codes to game actions: 1 up, 6 down, 2 left, 5 right, 8 fire; the soft keys give LEFT_SOFT
 * and RIGHT_SOFT; other keys stay as they are. The codes come from /data/key.txt; the defaults
 * are MicroEmulator's default device.
 */
public class Key {
	// soft key codes, which are also their game actions
	public static int LEFT_SOFT = -6;

	public static int RIGHT_SOFT = -7;

	private static int upCode = -1;

	private static int downCode = -2;

	private static int leftCode = -3;

	private static int rightCode = -4;

	private static int fireCode = -5;

	/**
	 * Reads leftSoft, rightSoft and the optional up, down, left, right and fire codes; a missing
	 * file or key keeps the default.
	 */
	public static void readKeyConfig(String path) {
		String text = Tools.readUTFFile(path);
		LEFT_SOFT = readCode(text, "leftSoft", LEFT_SOFT);
		RIGHT_SOFT = readCode(text, "rightSoft", RIGHT_SOFT);
		upCode = readCode(text, "up", upCode);
		downCode = readCode(text, "down", downCode);
		leftCode = readCode(text, "left", leftCode);
		rightCode = readCode(text, "right", rightCode);
		fireCode = readCode(text, "fire", fireCode);
	}

	private static int readCode(String text, String key, int code) {
		// A missing key keeps the current code; a present one always replaces it.
		return Tools.getStrProperty(text, key) != null ? Tools.getIntProperty(text, key) : code;
	}

	/**
	 * Game action with the digit keys 2, 8, 4, 6, 5 as directions and fire.
	 */
	public static int getGameKey(int keyCode) {
		return getGameAction(keyCode, true);
	}

	/**
	 * Game action of a key; with numAsDir false the digit keys stay raw (password input).
	 */
	public static int getGameAction(int keyCode, boolean numAsDir) {
		// Soft keys are tested first, so a soft code that equals a direction code still gives the
		// soft action.
		if (keyCode == LEFT_SOFT || keyCode == RIGHT_SOFT) {
			return keyCode;
		}
		// && binds tighter than ||: the configured code always matches, the digit only with
		// numAsDir.
		if (keyCode == upCode || numAsDir && keyCode == '2') {
			return Canvas.UP;
		}
		if (keyCode == downCode || numAsDir && keyCode == '8') {
			return Canvas.DOWN;
		}
		if (keyCode == leftCode || numAsDir && keyCode == '4') {
			return Canvas.LEFT;
		}
		if (keyCode == rightCode || numAsDir && keyCode == '6') {
			return Canvas.RIGHT;
		}
		if (keyCode == fireCode || numAsDir && keyCode == '5') {
			return Canvas.FIRE;
		}
		// Unmapped keys come back unchanged, so callers can still compare them with digit chars
		// such as '2'.
		return keyCode;
	}
}
