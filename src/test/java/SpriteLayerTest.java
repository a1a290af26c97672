/*
 * Tests SpriteLayer's ground sprite list, y ordering, blocking checks, the building placements it
 * loads from a test data file, and its paint order. L is a minimal layer with a 10x10 box centred
 * on its position. Its paint logs the tag with the translated x, so both the drawing order and the
 * offset show up in log. withBuildings sets the phase and the finished events, then loads the
 * placements.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * /test/b.dat places building 7 (a.av, act 0; move box (-6,-4,10,4), bounds (-8,-30,16,18)) at
 * (100,100) ground always, (200,100) front in phases 2,3, (300,100) fly when event 5 is finished
 * and 6 is not; a fourth row names an unknown building.
 */
public class SpriteLayerTest {
	private Vector log = new Vector();

	@BeforeClass
	public static void boot() {
		RecGraphics.boot();
	}

	private class L extends MyLayer {
		private String tag;

		L(String tag, int x, int y) {
			this.tag = tag;
			setPosition(x, y);
		}

		/**
		 * The type is ignored: the box is (x-5, y-5, 10, 10), and getMaxSize gives the same box
		 * relative to the position.
		 */
		public short[] getBlock(int type) {
			return new short[] { (short) (xPosition - 5), (short) (yPosition - 5), 10, 10 };
		}

		public short[] getMaxSize() {
			return new short[] { -5, -5, 10, 10 };
		}

		public void paint(Graphics g) {
			log.addElement(tag + "@" + (xPosition + g.getTranslateX()));
		}

		public void paintBlock(Graphics g) {
		}
	}

	private SpriteLayer withBuildings(int phase, int[] events) {
		SpriteLayer s = new SpriteLayer();
		s.setCurrentPhase(phase);
		s.setFinishedEvent(events);
		s.getBuildingFromDatFile("/test/b.dat", "/test/", "/test/pics");
		return s;
	}

	@Test
	public void groundKeepsNoDuplicatesSortsByYAndMovesToFloor() {
		SpriteLayer s = new SpriteLayer();
		L a = new L("a", 0, 30), b = new L("b", 0, 10), c = new L("c", 50, 20);
		s.addSprite(a);
		s.addSprite(b);
		// Adding a sprite a second time leaves the list unchanged.
		s.addSprite(a);
		s.addSprite(c);
		assertArrayEquals(new MyLayer[] { a, b, c }, s.sprites);
		MyLayer[] arr = { a, null, b, c };
		// Sorting by y gives b (10), c (20), a (30), and the null slot ends up last.
		s.sortSprite(arr);
		assertArrayEquals(new MyLayer[] { b, c, a, null }, arr);
		short[] atA = { -1, 29, 2, 2 };
		// {-1,29,2,2} overlaps a's box (-5,25,10,10). Passing a as the sprite to skip makes the
		// same check false.
		assertTrue(s.checkBlock(atA, null, 1));
		assertFalse(s.checkBlock(atA, a, 1));
		s.removeSprite(b);
		assertArrayEquals(new MyLayer[] { a, c }, s.sprites);
		// Moving a to the floor layer takes it out of sprites and out of the blocking check.
		s.moveGroundToFloorLayer(a);
		assertArrayEquals(new MyLayer[] { c }, s.sprites);
		assertFalse(s.checkBlock(atA, null, 1));
		// clearDeleted drops the null slots from the array.
		s.sprites = new MyLayer[] { null, c, null };
		s.clearDeleted();
		assertArrayEquals(new MyLayer[] { c }, s.sprites);
	}

	@Test
	public void placementsAreActiveByPhaseAndEvents() {
		SpriteLayer s = withBuildings(1, null);
		// In phase 1 only the ground placement is active.
		assertEquals(1, s.spLayer.length);
		assertEquals(0, s.spLayer[0][0]);
		short[] at200 = { 195, 97, 1, 1 };
		short[] area = { 150, 0, 100, 200 };
		// Near the placement at (200,100), which is only active in phases 2 and 3, so in phase 1
		// nothing blocks and the area query finds nothing.
		assertFalse(s.checkBuildingBlock(at200, 1));
		assertNull(s.getAreaBlock(area, 1));
		s.setCurrentPhase(3);
		assertEquals(2, s.spLayer.length);
		assertTrue(s.checkBuildingBlock(at200, 1));
		// The move box (-6,-4,10,4) at (200,100) gives (194,96,10,4).
		assertArrayEquals(new short[] { 194, 96, 10, 4 }, s.getAreaBlock(area, 1));
		s.setFinishedEvent(new int[] { 5 });
		// Event 5 finished and 6 not adds the fly placement; finishing 6 as well removes it.
		assertEquals(3, s.spLayer.length);
		s.setFinishedEvent(new int[] { 5, 6 });
		assertEquals(2, s.spLayer.length);
	}

	@Test
	public void paintDrawsFloorThenGroundAndPlacementsByYInsideTheView() {
		SpriteLayer s = withBuildings(0, null);
		s.addSprite(new L("b", 60, 110));
		s.addSprite(new L("a", 50, 30));
		s.addSprite(new L("far", 1000, 50));
		s.addFloorSprite(new L("f", 20, 140));
		s.setViewWindow(10, 0, 200, 150);
		RecGraphics g = new RecGraphics();
		g.log = log;
		s.paint(g, 17, 0);
		// Drawn x is sprite x + 17 - view x 10, so f 20→27, a 50→57 and b 60→67. The building at
		// 100 is drawn from 107 - 8 = 99 and y 100 - 30 = 70, using its bounds. Floor comes first,
		// then ground sorted by y: a 30, building 100, b 110. "far" at 1000 is outside the view.
		assertEquals("[f@27, a@57, 0@99,70, b@67]", log.toString());
		s.paintFlyLayer(g, 0, 0);
		// The fly layer adds nothing while event 5 is unfinished.
		assertEquals(4, log.size());
		s.setFinishedEvent(new int[] { 5 });
		s.setViewWindow(250, 0, 200, 150);
		s.paintFlyLayer(g, 10, 0);
		// Fly placement at 300: 300 + 10 - 250 - 8 = 52, and y 100 - 30 = 70.
		assertEquals("0@52,70", log.lastElement());
		assertEquals(0, g.getTranslateX());
	}
}
