/*
 * Loads /test/a.av once and checks Av's box, size and paint queries, how it handles indexes out of
 * range, image substitution, and rejection of bad files. Paint calls go to a RecGraphics, whose
 * log records each draw, so the tests compare that log or its size.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Av against /test/a.av: act 0 = frames 0,1, act 1 = frame 2 (empty). Frame 0: piece 16x8 at
 * (-8,-30), box 1 (-6,-4,10,4), box 2 (-8,-16,16,16); frame 1: piece 8x4 turned 90 (4x8) at
 * (4,-20), box 2, box 3 (8,-12,4,4).
 */
public class AvTest {
	private static Av av;

	@BeforeClass
	public static void load() {
		RecGraphics.boot();
		av = new Av();
		assertTrue(av.readFile("/test/a.av"));
		av.loadImages("pics", null, null, null, null, false, -1);
	}

	@Test
	public void boxesPerActFrameOffsetAndMirrored() {
		// Box 1 (-6,-4,10,4) at anchor (100,50) gives x 94. Mirrored, x becomes -(-6+10) = -4, so
		// x is 96.
		assertArrayEquals(new short[] { 94, 46, 10, 4 }, av.getRectBox(0, 0, 100, 50, 1, false));
		// mirrored: x' = -(x + w)
		assertArrayEquals(new short[] { 96, 46, 10, 4 }, av.getRectBox(0, 0, 100, 50, 1, true));
		// Frame 0 has no box 3.
		assertNull(av.getRectBox(0, 0, 100, 50, 3, false));
		// Box 3 (8,-12,4,4) mirrored: x = -(8+4) = -12, giving 88; y = -12+50 = 38.
		assertArrayEquals(new short[] { 88, 38, 4, 4 }, av.getRectBox(0, 1, 100, 50, 3, true));
		// Type 0 returns eight values for frame 1, which has two boxes of four.
		assertEquals(8, av.getRectBox(0, 1, 0, 0, 0, false).length);
		// global frame table
		assertArrayEquals(new short[] { 8, -12, 4, 4 }, av.getRectBox(1, 0, 0, 3, false));
		// The returned array is a copy, so writing to it leaves later results unchanged.
		short[] b = av.getRectBox(0, 0, 0, 0, 2, false);
		b[0] = 99;
		assertEquals(-8, av.getRectBox(0, 0, 0, 0, 2, false)[0]);
	}

	@Test
	public void outOfRangeGivesZeroOrNullWithoutThrowing() {
		assertEquals(2, av.getActLength());
		assertEquals(2, av.getFrameLength(0));
		assertEquals(0, av.getFrameLength(2));
		assertEquals(0, av.getFrameLength(-1));
		assertNull(av.getRectBox(0, 2, 0, 0, 2, false));
		assertNull(av.getRectBox(5, 0, 0, 0, 2, false));
		assertNull(av.getRectBox(-1, 0, 0, 2, false));
		assertNull(av.getRectBox(1, 0, 0, 0, 0, false));
		// An out-of-range frame gives four zeros instead of null.
		assertArrayEquals(new short[4], av.getCurrentSize(0, 7));
		RecGraphics g = new RecGraphics();
		av.paint(g, 3, 0, 0, 0, false);
		av.paint(g, 0, 9, 0, 0, true);
		assertEquals(0, g.log.size());
	}

	@Test
	public void frameRectsAndMaxSizeAreUnionsOfPieces() {
		// The 8x4 piece turned 90 becomes 4x8. The max size joins x -8..8 and y -30..-12 of both
		// pieces into 16 by 18.
		short[] r = av.getCurrentSize(0, 1);
		assertArrayEquals(new short[] { 4, -20, 4, 8 }, r);
		r[0] = 50;
		assertEquals(4, av.getCurrentSize(0, 1)[0]);
		// the empty frame 2 adds nothing (else y would reach 0)
		assertArrayEquals(new short[] { -8, -30, 16, 18 }, av.getMaxSize());
	}

	@Test
	public void paintMirrorsPiecesAroundTheAnchor() {
		RecGraphics g = new RecGraphics();
		av.paint(g, 0, 0, 100, 50, false);
		av.paint(g, 0, 0, 100, 50, true);
		av.paint(g, 0, 0, 100, 50, true, true);
		// ROT90 piece mirrored becomes MIRROR_ROT270
		av.paint(g, 0, 1, 100, 50, true);
		// The entries match Sprite transforms 0 (none), 2 (mirror), 3 (rotate 180) and 4 (mirror
		// rotate 270). Frame 0's 16-wide piece at -8 mirrors to -(-8+16) = -8, so x stays 92.
		// Flipping vertically as well gives y -(-30+8)+50 = 72.
		assertEquals("[0@92,20, 2@92,20, 3@92,72, 4@92,30]", g.log.toString());
	}

	@Test
	public void absoluteImageFolderAndOutfitSubstitution() {
		Av x = new Av();
		x.readFile("/test/a.av");
		RecGraphics g = new RecGraphics();
		// t.png replaced by a missing image: nothing to draw
		x.loadImages("/test/pics", new String[] { "t.png" }, new String[] { "none.png" }, null, null, false, -1);
		x.paint(g, 0, 0, 0, 0, false);
		x.loadImages("/test/pics", new String[] { "u.png" }, new String[] { "none.png" }, null, null, false, -1);
		x.paint(g, 0, 0, 0, 0, false);
		// Only the second paint draws, because only the first call replaces the image that frame 0
		// uses.
		assertEquals(1, g.log.size());
	}

	@Test
	public void missingOrCorruptFileIsRejected() {
		assertFalse(new Av().readFile("/test/none.av"));
		// an act names frame 9 of a one-frame table
		assertFalse(new Av().readFile("/test/bad.av"));
	}
}
