import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Cache of loaded animations and images, kept per slot (MyTools.Pool_*) so a whole slot can be
 * dropped at once. Slot -1 (Pool_None) is never cached. Entered from the canvas, the Loading
 * thread and ThreadPool workers, hence synchronized.
 */
public class Pool {
	// slot (Integer) -> Hashtable of key -> Av
	private static Hashtable avSlots = new Hashtable();
	// slot (Integer) -> Hashtable of path -> Image
	private static Hashtable imageSlots = new Hashtable();

	public static synchronized Av getAvFromPool(String filepath, boolean hMirror) {
		// Defaults: image folder "pics", no recolouring, slot -1, so nothing is cached.
		return getAvFromPool(filepath, "pics", null, null, null, null, -1, hMirror, false, -1);
	}

	public static synchronized Av getAvFromPool(String filepath, boolean hMirror, int slot) {
		return getAvFromPool(filepath, "pics", null, null, null, null, -1, hMirror, false, slot);
	}

	public static synchronized Av getAvFromPool(String filepath, String imgDir, boolean hMirror) {
		return getAvFromPool(filepath, imgDir, null, null, null, null, -1, hMirror, false, -1);
	}

	public static synchronized Av getAvFromPool(String filepath, String imgDir, boolean hMirror, int slot) {
		return getAvFromPool(filepath, imgDir, null, null, null, null, -1, hMirror, false, slot);
	}

	/**
	 * The cached Av for these arguments in the slot, else a newly read one (stored unless the
	 * slot is -1); null when the file cannot be read. reserved and vMirror only tell cache
	 * entries apart.
	 */
	public static synchronized Av getAvFromPool(String filepath, String imgDir, String[] fromNames, String[] toNames,
			int[] colorIn, int[] colorOut, int reserved, boolean hMirror, boolean vMirror, int slot) {
		// The key covers every argument but slot, which picks the table; equal arguments share one
		// Av.
		StringBuffer key = new StringBuffer(filepath);
		// The booleans need no separator, since "truefalse" and the other three pairs all differ.
		key.append('|').append(imgDir).append('|').append(hMirror).append(vMirror).append(reserved);
		appendArr(key, fromNames);
		appendArr(key, toNames);
		appendArr(key, colorIn);
		appendArr(key, colorOut);
		Hashtable table = getSlot(avSlots, slot);
		Av av = table != null ? (Av) table.get(key.toString()) : null;
		if (av == null) {
			av = new Av();
			// A failed read caches nothing, so the next call tries the file again.
			if (!av.readFile(filepath)) {
				return null;
			}
			// The slot is passed on for the Av's images.
			av.loadImages(imgDir, fromNames, toNames, colorIn, colorOut, hMirror, slot);
			if (table != null) {
				table.put(key.toString(), av);
			}
		}
		return av;
	}

	private static void appendArr(StringBuffer key, Object[] arr) {
		key.append('|');
		// Each array starts with '|' and each element ends with ',', so null and an empty array
		// give the same key.
		for (int i = 0; arr != null && i < arr.length; i++) {
			key.append(arr[i]).append(',');
		}
	}

	/**
	 * A separate overload because int[] is not an Object[].
	 */
	private static void appendArr(StringBuffer key, int[] arr) {
		key.append('|');
		for (int i = 0; arr != null && i < arr.length; i++) {
			key.append(arr[i]).append(',');
		}
	}

	/**
	 * The slot's table, created on first use; null for slot -1.
	 */
	private static Hashtable getSlot(Hashtable slots, int slot) {
		if (slot < 0) {
			return null;
		}
		// Hashtable needs object keys; equal Integers find the same table.
		Integer k = new Integer(slot);
		Hashtable table = (Hashtable) slots.get(k);
		if (table == null) {
			table = new Hashtable();
			slots.put(k, table);
		}
		return table;
	}

	/**
	 * The image at the absolute path, cached in the slot; null when it cannot be loaded.
	 */
	public static synchronized Image getImageFromPool(String path, int slot) {
		Hashtable table = getSlot(imageSlots, slot);
		Image img = table != null ? (Image) table.get(path) : null;
		if (img == null) {
			try {
				// Any failure returns null and caches nothing, so a later call tries again.
				img = Image.createImage(path);
			} catch (Exception e) {
				return null;
			}
			if (table != null) {
				table.put(path, img);
			}
		}
		return img;
	}

	/**
	 * Drops the slot's animations and images; objects still holding them keep them.
	 */
	public static synchronized void clear(int slot) {
		// An unused slot, or -1, is simply absent and nothing changes.
		avSlots.remove(new Integer(slot));
		imageSlots.remove(new Integer(slot));
	}
}
