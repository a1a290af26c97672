/*
 * Checks Tools' text and array helpers as plain static calls: property lookup, sections between
 * markers, tables split by separators, width-based wrapping, number parsing, array edits, box
 * overlap, angles and sorting. Only the font-based checks need MicroEmulator's device, so the
 * class starts it once, and only if none is set.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ToolsTest {
	@BeforeClass
	public static void device() {
		// Tools' font fields need MicroEmulator's device
		if (org.microemu.device.DeviceFactory.getDevice() == null)
			org.microemu.app.Headless.main(new String[0]);
	}

	@Test
	public void propertiesMatchAtLineStartAndSplitOnFirstEquals() {
		// A key must start a line: "roleid" does not match "id", but "  id" after leading spaces
		// does. url splits on its first '=' only and its trailing space is trimmed. "phase" gives
		// null because it occurs only inside "usePhase".
		String t = "roleid=5\r\n  id=7\r\nurl=http://a?b=c \r\nflag=TRUE\r\nusePhase=1,2\r\n";
		assertEquals(7, Tools.getIntProperty(t, "id"));
		assertEquals("http://a?b=c", Tools.getStrProperty(t, "url"));
		assertTrue(Tools.getBooleanProperty(t, "flag"));
		assertNull(Tools.getShortArrProperty(t, "phase"));
		assertArrayEquals(new short[] { 1, 2 }, Tools.getShortArrProperty(t, "usePhase"));
	}

	@Test
	public void missingPropertiesGiveDefaults() {
		assertNull(Tools.getStrProperty("a=1", "b"));
		// A null text gives 0 rather than an exception.
		assertEquals(0, Tools.getIntProperty(null, "a"));
		assertFalse(Tools.getBooleanProperty("a=1", "b"));
		assertNull(Tools.getIntArrProperty("a=1", "b"));
	}

	@Test
	public void sectionIsBetweenFirstStartAndNextEnd() {
		// The section runs from the first "box:" to the first "end" after it, not the one before,
		// and it keeps the surrounding CRLFs.
		String t = "end\r\nbox:\r\nA\r\nend\r\ntype:B typeEnd";
		assertEquals("\r\nA\r\n", Tools.getSubString(t, "box:", "end"));
		assertEquals("B ", Tools.getSubString(t, "type:", "typeEnd"));
		// No end marker after the start gives null.
		assertNull(Tools.getSubString(t, "box:", "boxEnd"));
		assertNull(Tools.getSubString(null, "box:", "end"));
	}

	@Test
	public void tableKeepsEmptyCellsAndPadsRows() {
		// "1\t\t3\t" gives 4 cells with the empty ones kept. The blank line is dropped, and the
		// shorter row "4" is padded with nulls to the widest row's length.
		String t = "t:\r\n1\t\t3\t\r\n\r\n4\r\ntEnd";
		String[][] r = Tools.getStrLineArrEx2(t, "t:", "tEnd", null, "\t");
		assertEquals(2, r.length);
		assertArrayEquals(new String[] { "1", "", "3", "" }, r[0]);
		assertArrayEquals(new String[] { "4", null, null, null }, r[1]);
		assertNull(Tools.getStrLineArrEx2(t, "u:", "uEnd", null, "\t"));
	}

	@Test
	public void scriptRowsAreTrimmedUnpaddedWithTabAsDefault() {
		String t = "s:\r\n\t说话\t1.你好\r\n\r\n/*\r\nsEnd";
		String[][] r = Tools.getStrLineArrEx2(t, "s:", "sEnd", null);
		assertEquals(2, r.length);
		assertArrayEquals(new String[] { "说话", "1.你好" }, r[0]);
		assertArrayEquals(new String[] { "/*" }, r[1]);
		short[][] n = Tools.getShortLineArrEx2("C:\r\n1=2=3\r\n4=5\r\nCEnd", "C:", "CEnd", "=");
		assertArrayEquals(new short[] { 1, 2, 3 }, n[0]);
		assertArrayEquals(new short[] { 4, 5 }, n[1]);
		// With CRLF as the separator, the blank line is dropped and "|" stays inside its token.
		assertArrayEquals(new String[] { "a", "b|c" },
				Tools.getStrLineArrEx("content:\r\na\r\n\r\nb|c\r\ncontentEnd", "content:", "contentEnd", "\r\n"));
	}

	@Test
	public void splitKeepsEmptyTokens() {
		// With a multi-character separator, adjacent separators give an empty token, and a
		// trailing one gives a trailing empty token.
		assertArrayEquals(new String[] { "a", "", "c" }, Tools.splitStr("a|#||#|c", "|#|"));
		assertArrayEquals(new String[] { "a", "" }, Tools.splitStr("a,", ","));
		assertNull(Tools.splitStr(null, ","));
		// Empty input gives null rather than an empty array; a leading space before a number is
		// accepted.
		assertNull(Tools.splitStrToShortArr("", ","));
		assertArrayEquals(new short[] { 0 }, Tools.splitStrToShortArr("0", ","));
		assertArrayEquals(new short[] { 1, -2 }, Tools.splitStrToShortArr(" 1,-2", ","));
		short[][] g = Tools.splitStrToShortArr2("1,2|3", "|", ",");
		assertArrayEquals(new short[] { 1, 2 }, g[0]);
		assertArrayEquals(new short[] { 3 }, g[1]);
	}

	@Test
	public void widthSplitLosesNothingButSeparators() {
		String s = "一二三四五六七八九十abcdefg|x";
		int w = Tools.myFont.stringWidth("一二三");
		// Breaks at "|" and wherever a row would exceed three CJK characters' width. Every row is
		// non-empty and within w, and joined they give the input minus the separators.
		String[] rows = Tools.splitStr(s, "|", w);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			assertTrue(rows[i].length() > 0 && Tools.myFont.stringWidth(rows[i]) <= w);
			all.append(rows[i]);
		}
		assertEquals("一二三四五六七八九十abcdefgx", all.toString());
		assertEquals("x", rows[rows.length - 1]);
		// Empty text still yields one row. With a null separator and width 1, "abc" gives one row
		// per character.
		assertEquals(1, Tools.splitStringByWidth("", w).length);
		assertEquals(3, Tools.splitStr("abc", null, 1).length);
	}

	@Test
	public void str2intReadsSignAndHexAndGivesZeroForJunk() {
		// Hex is read as 32 bits, so 0xFFFFFFFF wraps to -1. Surrounding spaces and one sign are
		// accepted; malformed text gives 0.
		assertEquals(0xFF0000, Tools.str2int("0xFF0000"));
		assertEquals(-1, Tools.str2int("0xFFFFFFFF"));
		assertEquals(-12, Tools.str2int(" -12 "));
		assertEquals(5, Tools.str2int("+5"));
		assertEquals(0, Tools.str2int("12a"));
		assertEquals(0, Tools.str2int("--5"));
		assertEquals(0, Tools.str2int("-"));
		assertEquals(0, Tools.str2int(null));
		// Boolean parsing ignores case, and "0" is false.
		assertTrue(Tools.str2boolean("True"));
		assertFalse(Tools.str2boolean("0"));
	}

	@Test
	public void arrayRemoveGivesNullWhenEmptiedAndIgnoresBadIndex() {
		int[] a = { 1, 2, 3 };
		// An out-of-range index returns the same array object; removing the last element gives
		// null.
		assertArrayEquals(new int[] { 1, 3 }, Tools.removeOneFromIntArr(a, 1));
		assertSame(a, Tools.removeOneFromIntArr(a, 3));
		assertNull(Tools.removeOneFromIntArr(new int[] { 5 }, 0));
		assertArrayEquals(new short[] { 7 }, Tools.addToShortArr(null, 7));
		// Every occurrence of the value is removed.
		assertArrayEquals(new int[] { 1 }, Tools.removeNumberFromIntArr(new int[] { 2, 1, 2 }, 2));
		assertNull(Tools.removeNumberFromIntArr(new int[] { 2 }, 2));
		assertFalse(Tools.intArrContain((int[]) null, 0));
	}

	@Test
	public void boxesTouchingAtAnEdgeDoNotIntersect() {
		// Boxes are (x,y,w,h). Sharing only an edge (10 = 0 + 10) is no overlap, while a 1x1 box
		// at (9,9) overlaps, and so does a zero-size box inside.
		assertFalse(Tools.checkBoxInter(0, 0, 10, 10, 10, 0, 5, 5));
		assertFalse(Tools.checkBoxInter(0, 0, 10, 10, 0, 10, 5, 5));
		assertTrue(Tools.checkBoxInter(0, 0, 10, 10, 9, 9, 1, 1));
		assertTrue(Tools.checkBoxInter(0, 0, 10, 10, 5, 5, 0, 0));
		assertFalse(Tools.checkBoxInter(null, new short[] { 0, 0, 1, 1 }));
		// From (1,1) to (4,5): dx 3 and dy 4 give 5.
		assertEquals(5, Tools.getDistance(1, 1, 4, 5));
	}

	@Test
	public void anglesGoClockwiseWithYDown() {
		// Each row is dx, dy and the expected degrees from (10,10). 0 points right and angles grow
		// clockwise because y grows down. (100,-1) is just under a full turn, so it gives 359, and
		// a zero-length line gives 0.
		int[][] cases = { { 5, 0, 0 }, { 1, 1, 45 }, { 0, 5, 90 }, { -1, 1, 135 }, { -5, 0, 180 },
				{ -1, -1, 225 }, { 0, -5, 270 }, { 1, -1, 315 }, { 100, -1, 359 }, { 0, 0, 0 } };
		for (int i = 0; i < cases.length; i++) {
			assertEquals(cases[i][2], Tools.getAngleByLine(10, 10, 10 + cases[i][0], 10 + cases[i][1]));
		}
	}

	@Test
	public void sortIsStableAndInPlace() {
		Sortable[] arr = new Sortable[4];
		short[] v = { 3, 1, 3, 2 };
		for (int i = 0; i < v.length; i++) {
			final short s = v[i];
			arr[i] = new Sortable() {
				public short getSortValue() {
					return s;
				}
			};
		}
		Sortable firstThree = arr[0];
		// The same array is returned. The two 3s keep their order, so the original first element
		// lands at index 2.
		assertSame(arr, Tools.sort(arr, 0));
		assertEquals(1, arr[0].getSortValue());
		assertEquals(2, arr[1].getSortValue());
		assertSame(firstThree, arr[2]);
	}
}
