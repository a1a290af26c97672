import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Text files, splitting, array helpers, geometry and drawing helpers shared by the whole game.
 * Data files are UTF-8 with CRLF lines: key=value lines, "tag:" ... "tagEnd" sections and TAB
 * tables. Every parser accepts a null text and then returns null, 0 or false.
 */
public class Tools {
	/**
	 * The font is read once at class load; FONT_ROW_SPACE and FONT_W are computed from it then and
	 * do not follow later changes to myFont.
	 */
	public static Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Line pitch for text rows is the font height plus two pixels of gap.
	 */
	public static short FONT_ROW_SPACE = (short) (myFont.getHeight() + 2);

	// width of one Chinese character
	public static int FONT_W = myFont.charWidth('\u56fd');

	private static final String TAB = "\t";

	/**
	 * Whole resource as UTF-8 text (leading BOM dropped), or null if it is missing.
	 */
	public static String readUTFFile(String path) {
		InputStream in = null;
		try {
			in = Tools.class.getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The whole buffer is decoded at once, so a multi-byte UTF-8 character split across
			// two 1024-byte reads still decodes correctly.
			String text = new String(out.toByteArray(), "UTF-8");
			// A UTF-8 BOM decodes to U+FEFF. Left in place, it would sit before the first key, and
			// getStrProperty would then reject that key as not being at line start.
			if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
				text = text.substring(1);
			}
			return text;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Close errors are swallowed so they cannot replace the text already returned.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Text between the first startTag and the first endTag after it (tags excluded), or null.
	 */
	public static String getSubString(String text, String startTag, String endTag) {
		if (text == null) {
			return null;
		}
		int start = text.indexOf(startTag);
		if (start < 0) {
			return null;
		}
		start += startTag.length();
		// The end tag is searched only after the start tag. With both tags ":", the text "a:x:b"
		// gives "x".
		int end = text.indexOf(endTag, start);
		if (end < 0) {
			return null;
		}
		return text.substring(start, end);
	}

	/**
	 * Value of the first line "key=value" (key at line start, leading blanks ignored): everything
	 * after the first '=', trimmed. null if missing.
	 */
	public static String getStrProperty(String text, String key) {
		if (text == null) {
			return null;
		}
		String k = key + "=";
		int from = 0;
		int i;
		while ((i = text.indexOf(k, from)) >= 0) {
			int j = i - 1;
			while (j >= 0 && (text.charAt(j) == ' ' || text.charAt(j) == '\t')) {
				j--;
			}
			// A hit is accepted only if nothing but blanks precedes it on its line. For key "hp",
			// the line "maxhp=5" is skipped because 'x' precedes the key.
			if (j < 0 || text.charAt(j) == '\n' || text.charAt(j) == '\r') {
				int end = text.indexOf('\n', i);
				if (end < 0) {
					end = text.length();
				}
				// trim drops the '\r' of CRLF lines and the spaces around the value.
				return text.substring(i + k.length(), end).trim();
			}
			// The search resumes one character past a rejected hit, so a later real line can still
			// match.
			from = i + 1;
		}
		return null;
	}

	public static int getIntProperty(String text, String key) {
		return str2int(getStrProperty(text, key));
	}

	public static short getShortProperty(String text, String key) {
		return str2short(getStrProperty(text, key));
	}

	public static byte getByteProperty(String text, String key) {
		return str2byte(getStrProperty(text, key));
	}

	public static boolean getBooleanProperty(String text, String key) {
		return str2boolean(getStrProperty(text, key));
	}

	public static String[] getStrArrProperty(String text, String key) {
		return splitStr(getStrProperty(text, key), ",");
	}

	public static short[] getShortArrProperty(String text, String key) {
		return splitStrToShortArr(getStrProperty(text, key), ",");
	}

	public static byte[] getByteArrProperty(String text, String key) {
		return splitStrToByteArr(getStrProperty(text, key), ",");
	}

	public static int[] getIntArrProperty(String text, String key) {
		String value = getStrProperty(text, key);
		if (value == null || value.length() == 0) {
			return null;
		}
		String[] s = splitStr(value, ",");
		int[] result = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			// Bad tokens become 0 through str2int, so "1,,3" gives {1,0,3}.
			result[i] = str2int(s[i]);
		}
		return result;
	}

	/**
	 * Non-empty lines of a section ('\r' dropped), or null if the text or a tag is missing. Lines
	 * are split on '\n' whatever lineSep says (callers pass "\r\n").
	 */
	public static String[] getStrLineArrEx(String text, String startTag, String endTag, String lineSep) {
		String body = getSubString(text, startTag, endTag);
		if (body == null) {
			return null;
		}
		// Lines are split on '\n' so both CRLF and bare LF files work. stripCR then removes the CR
		// left on each line.
		String[] lines = splitStr(body, "\n");
		String[] result = new String[0];
		for (int i = 0; i < lines.length; i++) {
			String line = stripCR(lines[i]);
			if (line.length() > 0) {
				result = addToStrArr(result, line);
			}
		}
		return result;
	}

	/**
	 * Script rows: each line trimmed, blank lines skipped, fields split on fieldSep (null = TAB),
	 * rows not padded. null if the text or a tag is missing.
	 */
	public static String[][] getStrLineArrEx2(String text, String startTag, String endTag, String fieldSep) {
		String body = getSubString(text, startTag, endTag);
		if (body == null) {
			return null;
		}
		String sep = fieldSep == null ? TAB : fieldSep;
		String[] lines = splitStr(body, "\n");
		String[][] result = new String[0][];
		for (int i = 0; i < lines.length; i++) {
			// trim also removes '\r' and edge TABs, so leading or trailing empty fields vanish in
			// this overload.
			String line = lines[i].trim();
			if (line.length() > 0) {
				result = addToStrArr2(result, splitStr(line, sep));
			}
		}
		return result;
	}

	/**
	 * Table rows: one row per non-blank line, cells split on fieldSep with empty cells kept, short
	 * rows padded with null to the widest row. x is unused (always null). null if the text or a
	 * tag is missing.
	 */
	public static String[][] getStrLineArrEx2(String text, String startTag, String endTag, String x, String fieldSep) {
		String body = getSubString(text, startTag, endTag);
		if (body == null) {
			return null;
		}
		String[] lines = splitStr(body, "\n");
		String[][] result = new String[0][];
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			// Only the CR is stripped, not the whole line trimmed. A line starting with TAB
			// therefore keeps its empty first cell, and columns stay aligned.
			String line = stripCR(lines[i]);
			// A line of only blanks is skipped, while non-blank lines keep their padding.
			if (line.trim().length() > 0) {
				String[] row = splitStr(line, fieldSep);
				width = Math.max(width, row.length);
				result = addToStrArr2(result, row);
			}
		}
		// Every row is padded to the same width, and missing cells read as null. Rows "a\tb" and
		// "c" give {"a","b"} and {"c",null}.
		for (int i = 0; i < result.length; i++) {
			if (result[i].length < width) {
				String[] row = new String[width];
				System.arraycopy(result[i], 0, row, 0, result[i].length);
				result[i] = row;
			}
		}
		return result;
	}

	public static short[][] getShortLineArrEx2(String text, String startTag, String endTag, String fieldSep) {
		String[][] rows = getStrLineArrEx2(text, startTag, endTag, fieldSep);
		if (rows == null) {
			return null;
		}
		// This uses the unpadded overload, so rows may differ in length, but no cell is null.
		short[][] result = new short[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = new short[rows[i].length];
			for (int j = 0; j < rows[i].length; j++) {
				result[i][j] = str2short(rows[i][j]);
			}
		}
		return result;
	}

	public static int[][] getIntLineArrEx2(String text, String startTag, String endTag, String fieldSep) {
		String[][] rows = getStrLineArrEx2(text, startTag, endTag, fieldSep);
		if (rows == null) {
			return null;
		}
		int[][] result = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = new int[rows[i].length];
			for (int j = 0; j < rows[i].length; j++) {
				result[i][j] = str2int(rows[i][j]);
			}
		}
		return result;
	}

	private static String stripCR(String s) {
		// Only one trailing CR is removed.
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static String[][] addToStrArr2(String[][] arr, String[] value) {
		String[][] result = new String[arr.length + 1][];
		System.arraycopy(arr, 0, result, 0, arr.length);
		result[arr.length] = value;
		return result;
	}

	/**
	 * Splits on sep, keeping empty tokens (trailing ones too). null gives null.
	 */
	public static String[] splitStr(String str, String sep) {
		if (str == null) {
			return null;
		}
		String[] result = null;
		int start = 0;
		int i;
		while ((i = str.indexOf(sep, start)) >= 0) {
			result = addToStrArr(result, str.substring(start, i));
			start = i + sep.length();
		}
		// Empty tokens are kept: "a,,b," gives {"a","","b",""}. A string without sep gives one
		// element, so non-null input never yields an empty array.
		return addToStrArr(result, str.substring(start));
	}

	/**
	 * Splits on sep (null = no split), then wraps each piece to width pixels of myFont. Separators
	 * are dropped; nothing else is added, dropped or trimmed. null gives null.
	 */
	public static String[] splitStr(String str, String sep, int width) {
		if (str == null) {
			return null;
		}
		String[] pieces = sep == null ? new String[] { str } : splitStr(str, sep);
		String[] result = null;
		for (int p = 0; p < pieces.length; p++) {
			String piece = pieces[p];
			// An empty piece still yields one empty row, so blank lines survive; the loop below
			// adds nothing for it.
			if (piece.length() == 0) {
				result = addToStrArr(result, piece);
			}
			int start = 0;
			while (start < piece.length()) {
				// at least one character per row, so a narrow width cannot loop forever
				int end = start + 1;
				// The row grows while the next character still fits within width.
				while (end < piece.length() && myFont.substringWidth(piece, start, end + 1 - start) <= width) {
					end++;
				}
				result = addToStrArr(result, piece.substring(start, end));
				start = end;
			}
		}
		return result;
	}

	/**
	 * Wraps to width pixels; at least one row for a non-null string.
	 */
	public static String[] splitStringByWidth(String str, int width) {
		return splitStr(str, null, width);
	}

	/**
	 * null or empty gives null.
	 */
	public static short[] splitStrToShortArr(String str, String sep) {
		// A blank string gives null rather than {0}.
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		String[] s = splitStr(str, sep);
		short[] result = new short[s.length];
		for (int i = 0; i < s.length; i++) {
			result[i] = str2short(s[i]);
		}
		return result;
	}

	public static byte[] splitStrToByteArr(String str, String sep) {
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		String[] s = splitStr(str, sep);
		byte[] result = new byte[s.length];
		for (int i = 0; i < s.length; i++) {
			result[i] = str2byte(s[i]);
		}
		return result;
	}

	/**
	 * Groups split on sep1, values on sep2. null or empty gives null.
	 */
	public static short[][] splitStrToShortArr2(String str, String sep1, String sep2) {
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		String[] groups = splitStr(str, sep1);
		short[][] result = new short[groups.length][];
		for (int i = 0; i < groups.length; i++) {
			// An empty group gives a null row: "1,2;;3" split on ";" then "," gives
			// {{1,2},null,{3}}.
			result[i] = splitStrToShortArr(groups[i], sep2);
		}
		return result;
	}

	/**
	 * Decimal with optional sign, or "0x" hex; null, empty or anything else gives 0.
	 */
	public static int str2int(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		int i = 0;
		boolean neg = false;
		if (s.startsWith("-") || s.startsWith("+")) {
			neg = s.charAt(0) == '-';
			i = 1;
		}
		int radix = 10;
		// The hex prefix is checked after the sign, so "-0x10" gives -16.
		if (s.startsWith("0x", i) || s.startsWith("0X", i)) {
			radix = 16;
			i += 2;
		}
		// A bare sign or bare prefix, such as "-" or "0x", has no digits and gives 0.
		if (i >= s.length()) {
			return 0;
		}
		// Digits are accumulated in a long, and the int cast keeps the low 32 bits.
		long v = 0;
		for (; i < s.length(); i++) {
			int d = Character.digit(s.charAt(i), radix);
			if (d < 0) {
				return 0;
			}
			v = v * radix + d;
		}
		return (int) (neg ? -v : v);
	}

	public static short str2short(String s) {
		// Narrowing keeps the low 16 bits, so "40000" gives -25536.
		return (short) str2int(s);
	}

	public static byte str2byte(String s) {
		return (byte) str2int(s);
	}

	/**
	 * "1" or "true" (any case) is true.
	 */
	public static boolean str2boolean(String s) {
		if (s == null) {
			return false;
		}
		s = s.trim();
		// Anything else, including "yes" or "2", is false.
		return s.equals("1") || s.toLowerCase().equals("true");
	}

	public static String strNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Number of digits of |n|; 0 has one.
	 */
	public static int getNumberLength(int n) {
		// Widening before abs makes Integer.MIN_VALUE count as 10 digits.
		long v = Math.abs((long) n);
		int len = 1;
		while (v >= 10) {
			v /= 10;
			len++;
		}
		return len;
	}

	// Array helpers: add returns a new array with the value appended (null counts as empty);
	// remove returns a new array without the element, null when it becomes empty, and the array
	// unchanged for null or an index out of range.

	public static byte[] addToByteArr(byte[] a, int v) {
		int len = a == null ? 0 : a.length;
		byte[] result = new byte[len + 1];
		if (a != null) {
			System.arraycopy(a, 0, result, 0, len);
		}
		result[len] = (byte) v;
		return result;
	}

	public static short[] addToShortArr(short[] a, int v) {
		int len = a == null ? 0 : a.length;
		short[] result = new short[len + 1];
		if (a != null) {
			System.arraycopy(a, 0, result, 0, len);
		}
		result[len] = (short) v;
		return result;
	}

	public static int[] addToIntArr(int[] a, int v) {
		int len = a == null ? 0 : a.length;
		int[] result = new int[len + 1];
		if (a != null) {
			System.arraycopy(a, 0, result, 0, len);
		}
		result[len] = v;
		return result;
	}

	public static String[] addToStrArr(String[] a, String v) {
		int len = a == null ? 0 : a.length;
		String[] result = new String[len + 1];
		if (a != null) {
			System.arraycopy(a, 0, result, 0, len);
		}
		result[len] = v;
		return result;
	}

	public static boolean[] addToBooleanArr(boolean[] a, boolean v) {
		int len = a == null ? 0 : a.length;
		boolean[] result = new boolean[len + 1];
		if (a != null) {
			System.arraycopy(a, 0, result, 0, len);
		}
		result[len] = v;
		return result;
	}

	public static byte[][] addToByteArr2(byte[][] a, byte[] v) {
		int len = a == null ? 0 : a.length;
		byte[][] result = new byte[len + 1][];
		if (a != null) {
			System.arraycopy(a, 0, result, 0, len);
		}
		result[len] = v;
		return result;
	}

	public static short[][] addToShortArr2(short[][] a, short[] v) {
		int len = a == null ? 0 : a.length;
		short[][] result = new short[len + 1][];
		if (a != null) {
			System.arraycopy(a, 0, result, 0, len);
		}
		result[len] = v;
		return result;
	}

	public static int[][] addToIntArr2(int[][] a, int[] v) {
		int len = a == null ? 0 : a.length;
		int[][] result = new int[len + 1][];
		if (a != null) {
			System.arraycopy(a, 0, result, 0, len);
		}
		result[len] = v;
		return result;
	}

	public static byte[] removeOneFromByteArr(byte[] a, int i) {
		// An out-of-range index returns the same array instance, untouched.
		if (a == null || i < 0 || i >= a.length) {
			return a;
		}
		// A one-element array becomes null, not an empty array, so callers must test for null.
		if (a.length == 1) {
			return null;
		}
		byte[] result = new byte[a.length - 1];
		System.arraycopy(a, 0, result, 0, i);
		System.arraycopy(a, i + 1, result, i, a.length - i - 1);
		return result;
	}

	public static short[] removeOneFromShortArr(short[] a, int i) {
		if (a == null || i < 0 || i >= a.length) {
			return a;
		}
		if (a.length == 1) {
			return null;
		}
		short[] result = new short[a.length - 1];
		System.arraycopy(a, 0, result, 0, i);
		System.arraycopy(a, i + 1, result, i, a.length - i - 1);
		return result;
	}

	public static int[] removeOneFromIntArr(int[] a, int i) {
		if (a == null || i < 0 || i >= a.length) {
			return a;
		}
		if (a.length == 1) {
			return null;
		}
		int[] result = new int[a.length - 1];
		System.arraycopy(a, 0, result, 0, i);
		System.arraycopy(a, i + 1, result, i, a.length - i - 1);
		return result;
	}

	public static long[] removeOneFromLongArr(long[] a, int i) {
		if (a == null || i < 0 || i >= a.length) {
			return a;
		}
		if (a.length == 1) {
			return null;
		}
		long[] result = new long[a.length - 1];
		System.arraycopy(a, 0, result, 0, i);
		System.arraycopy(a, i + 1, result, i, a.length - i - 1);
		return result;
	}

	public static String[] removeOneFromStrArr(String[] a, int i) {
		if (a == null || i < 0 || i >= a.length) {
			return a;
		}
		if (a.length == 1) {
			return null;
		}
		String[] result = new String[a.length - 1];
		System.arraycopy(a, 0, result, 0, i);
		System.arraycopy(a, i + 1, result, i, a.length - i - 1);
		return result;
	}

	public static boolean[] removeOneFromBooleanArr(boolean[] a, int i) {
		if (a == null || i < 0 || i >= a.length) {
			return a;
		}
		if (a.length == 1) {
			return null;
		}
		boolean[] result = new boolean[a.length - 1];
		System.arraycopy(a, 0, result, 0, i);
		System.arraycopy(a, i + 1, result, i, a.length - i - 1);
		return result;
	}

	public static byte[][] removeOneFromByteArr2(byte[][] a, int i) {
		if (a == null || i < 0 || i >= a.length) {
			return a;
		}
		if (a.length == 1) {
			return null;
		}
		byte[][] result = new byte[a.length - 1][];
		System.arraycopy(a, 0, result, 0, i);
		System.arraycopy(a, i + 1, result, i, a.length - i - 1);
		return result;
	}

	public static int[][] removeOneFromIntArr2(int[][] a, int i) {
		if (a == null || i < 0 || i >= a.length) {
			return a;
		}
		if (a.length == 1) {
			return null;
		}
		int[][] result = new int[a.length - 1][];
		System.arraycopy(a, 0, result, 0, i);
		System.arraycopy(a, i + 1, result, i, a.length - i - 1);
		return result;
	}

	/**
	 * Drops every element equal to v; null when nothing is left.
	 */
	public static int[] removeNumberFromIntArr(int[] a, int v) {
		// Starting from null means a null input, or one where every element is removed, gives
		// null.
		int[] result = null;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] != v) {
				result = addToIntArr(result, a[i]);
			}
		}
		return result;
	}

	public static short[] removeNumberFromShortArr(short[] a, int v) {
		short[] result = null;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] != v) {
				result = addToShortArr(result, a[i]);
			}
		}
		return result;
	}

	/**
	 * Byte elements are signed, so v outside -128..127 never matches. A stored (byte) 200 is -56
	 * and does not equal 200.
	 */
	public static boolean intArrContain(byte[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(short[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(int[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == v) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Strict overlap: boxes that only touch at an edge do not intersect.
	 */
	public static boolean checkBoxInter(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Strict < means boxes (0,0,10,10) and (10,0,10,10), which share the line x=10, do not
		// intersect.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * Same on {x, y, w, h}; null gives false.
	 */
	public static boolean checkBoxInter(short[] a, short[] b) {
		if (a == null || b == null) {
			return false;
		}
		// Each array needs at least four entries.
		return checkBoxInter(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
	}

	/**
	 * Integer square root of dx*dx + dy*dy.
	 */
	public static int getDistance(int x1, int y1, int x2, int y2) {
		// Long arithmetic keeps dx*dx + dy*dy from overflowing int.
		long dx = x2 - x1;
		long dy = y2 - y1;
		long n = dx * dx + dy * dy;
		long r = 0;
		// Starts from the largest power of four not above n, then settles one result bit per step.
		// dx=3, dy=4 gives n=25 and the result 5. The result is the floor: n=24 gives 4.
		long bit = 1L << 62;
		while (bit > n) {
			bit >>= 2;
		}
		while (bit != 0) {
			if (n >= r + bit) {
				n -= r + bit;
				r = (r >> 1) + bit;
			} else {
				r >>= 1;
			}
			bit >>= 2;
		}
		return (int) r;
	}

	/**
	 * Direction from point 1 to point 2 in whole degrees 0..359, y down: 0 right, 90 down, 180
	 * left, 270 up. Equal points give 0.
	 */
	public static int getAngleByLine(int x1, int y1, int x2, int y2) {
		long dx = Math.abs((long) x2 - x1);
		long dy = Math.abs((long) y2 - y1);
		// the degree a in 0..90 nearest to atan(dy/dx): |dy*cos(a) - dx*sin(a)| is smallest there
		int a = 0;
		// -1 marks that no degree has been tried yet.
		long best = -1;
		// Equal points make every diff 0, so the first degree, 0, wins. dx equal to dy gives 45.
		for (int d = 0; d <= 90; d++) {
			long r = MyMath.toRadians(MyMath.toFP(d));
			long diff = Math.abs(dy * MyMath.cos(r) - dx * MyMath.sin(r));
			if (best < 0 || diff < best) {
				best = diff;
				a = d;
			}
		}
		int angle;
		// Folds the 0..90 angle into its quadrant. Left of and above point 1 gives 180 + a, so dx
		// equal to dy there gives 225.
		if (x2 >= x1) {
			angle = y2 >= y1 ? a : 360 - a;
		} else {
			angle = y2 >= y1 ? 180 - a : 180 + a;
		}
		// Maps the 360 from a=0 with y2 above y1 back to 0.
		return angle % 360;
	}

	/**
	 * Draws cell index of an image cut into a row-major grid of clipW x clipH cells.
	 */
	public static void drawClipImg(Graphics g, Image img, int clipW, int clipH, int index, int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		// Cells per row: index 5 with four columns is column 1, row 1. clipW must not exceed the
		// image width, or cols is 0 and the modulo throws.
		int cols = img.getWidth() / clipW;
		g.drawRegion(img, (index % cols) * clipW, (index / cols) * clipH, clipW, clipH, Sprite.TRANS_NONE, x, y, anchor);
	}

	/**
	 * Draws number with digit glyphs 0..9 of a horizontal strip; a negative number starts with the
	 * minus glyph 10. The anchor applies to the whole row of glyphs.
	 */
	public static void drawNumberImage(Graphics g, int number, int x, int y, Image img, int numW, int numH, int anchor) {
		if (img == null) {
			return;
		}
		// Taking abs on a long keeps Integer.MIN_VALUE positive.
		String digits = String.valueOf(Math.abs((long) number));
		int len = digits.length() + (number < 0 ? 1 : 0);
		// Each glyph is drawn TOP|LEFT, so the anchor is resolved by hand on the total width. For
		// -25 with numW 8, the width is 24 and HCENTER moves x back 12.
		int w = len * numW;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= numH / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= numH;
		}
		if (number < 0) {
			drawClipImg(g, img, numW, numH, 10, x, y, Graphics.TOP | Graphics.LEFT);
			x += numW;
		}
		for (int i = 0; i < digits.length(); i++) {
			// A digit character minus '0' is its cell index 0..9.
			drawClipImg(g, img, numW, numH, digits.charAt(i) - '0', x + i * numW, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Text in shadowColor one pixel right and down, then in color.
	 */
	public static void drawFontWithShadow(Graphics g, String text, int x, int y, int color, int shadowColor, int anchor) {
		// The shadow is drawn first so the main text covers its overlap.
		g.setColor(shadowColor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * ARGB image of the triangle's bounding box (to be drawn at its top left corner): the
	 * triangle in color with per percent opacity, the rest transparent. null if per is out of
	 * 0..100.
	 */
	public static Image getAlphaTriangleImg(int x1, int y1, int x2, int y2, int x3, int y3, int color, int per) {
		// Integer scaling: 100 gives 255 and 50 gives 127, while 101 gives 257 and is rejected.
		int alpha = per * 255 / 100;
		if (alpha < 0 || alpha > 255) {
			return null;
		}
		int minX = Math.min(Math.min(x1, x2), x3);
		int minY = Math.min(Math.min(y1, y2), y3);
		// The +1 includes both extreme pixels: vertices at x 0 and 10 give width 11.
		int w = Math.max(Math.max(x1, x2), x3) - minX + 1;
		int h = Math.max(Math.max(y1, y2), y3) - minY + 1;
		int[] rgb = new int[w * h];
		int argb = (alpha << 24) | (color & 0xFFFFFF);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int px = minX + i;
				int py = minY + j;
				long e1 = edge(x1, y1, x2, y2, px, py);
				long e2 = edge(x2, y2, x3, y3, px, py);
				long e3 = edge(x3, y3, x1, y1, px, py);
				// Accepting all non-negative or all non-positive edge values fills the triangle
				// whatever its winding, and it includes pixels lying on the edges.
				if (e1 >= 0 && e2 >= 0 && e3 >= 0 || e1 <= 0 && e2 <= 0 && e3 <= 0) {
					rgb[j * w + i] = argb;
				}
			}
		}
		return Image.createRGBImage(rgb, w, h, true);
	}

	private static long edge(int ax, int ay, int bx, int by, int px, int py) {
		// Long products keep large coordinates from overflowing the cross product.
		return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
	}

	/**
	 * ARGB square image 2*max(r1, r2) wide: the ring between the two radii around its centre in
	 * color with per percent opacity, the rest transparent. null if per is out of 0..100.
	 */
	public static Image getAlphaRingImg(int r1, int r2, int color, int per) {
		int alpha = per * 255 / 100;
		if (alpha < 0 || alpha > 255) {
			return null;
		}
		int rMin = Math.min(r1, r2);
		int rMax = Math.max(r1, r2);
		// The centre is pixel (rMax, rMax). r1=3 and r2=5 give a 10x10 image whose ring runs from
		// 3 to 5 pixels out.
		int size = rMax * 2;
		int[] rgb = new int[size * size];
		int argb = (alpha << 24) | (color & 0xFFFFFF);
		for (int j = 0; j < size; j++) {
			for (int i = 0; i < size; i++) {
				int d2 = (i - rMax) * (i - rMax) + (j - rMax) * (j - rMax);
				// Distances are compared squared, so both radii are inclusive and no square root
				// is needed.
				if (d2 >= rMin * rMin && d2 <= rMax * rMax) {
					rgb[j * size + i] = argb;
				}
			}
		}
		return Image.createRGBImage(rgb, size, size, true);
	}

	/**
	 * The downloaded scene's content stays hidden on purpose: no decoder is written, the bytes
	 * are left as they are.
	 */
	public static void decryptBinBytes(byte[] data) {
	}

	/**
	 * Stable insertion sort in place, ascending by getSortValue() (mode 0, the only mode the game
	 * uses). Returns the same array; null gives null.
	 */
	public static Sortable[] sort(Sortable[] arr, int mode) {
		// mode is not read.
		for (int i = 1; arr != null && i < arr.length; i++) {
			Sortable s = arr[i];
			int j = i - 1;
			// Strict > leaves equal values in their input order, which keeps the sort stable.
			while (j >= 0 && arr[j].getSortValue() > s.getSortValue()) {
				arr[j + 1] = arr[j];
				j--;
			}
			arr[j + 1] = s;
		}
		return arr;
	}
}
