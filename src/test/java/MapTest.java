import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Map against /test/m.map: 4x3 tiles of 8x8 (32x24 px); blocks type 1 (0,0,32,2) and
 * (30,0,2,24), type 7 (4,4,4,4); back row 1 has an empty cell at column 1, no front layer.
 */
public class MapTest {
	private static Map map;

	@BeforeClass
	public static void load() {
		RecGraphics.boot();
		map = new Map();
		assertTrue(map.readFile("/test/m.map"));
		map.loadImages("pics", -1);
	}

	@Test
	public void blockQueriesGiveFreshCopiesByType() {
		assertEquals(32, map.getMapWidth());
		assertEquals(24, map.getMapHeight());
		short[] walls = map.getBlockArr(1);
		assertArrayEquals(new short[] { 0, 0, 32, 2, 30, 0, 2, 24 }, walls);
		walls[0] = 5;
		// Writing into the returned array leaves the map's blocks unchanged.
		assertEquals(0, map.getBlockArr(1)[0]);
		// A type with no blocks gives null, not an empty array.
		assertNull(map.getBlockArr(5));
		// only the second quad touches the right wall
		assertTrue(map.checkBlock(new short[] { 10, 10, 2, 2, 29, 10, 2, 2 }, 1));
		assertFalse(map.checkBlock(new short[] { 10, 10, 2, 2 }, 1));
		// Type filtering: this quad is the type 7 block, which type 1 does not match.
		assertFalse(map.checkBlock(new short[] { 4, 4, 4, 4 }, 1));
		// A zero-size quad inside the type 7 block still counts as a hit.
		assertTrue(map.checkBlock(new short[] { 6, 6, 0, 0 }, 7));
	}

	@Test
	public void paintsOnlyTilesInTheWindowShiftedByTheView() {
		RecGraphics g = new RecGraphics();
		// columns 1-2, rows 0-1; cell (1,1) is empty
		map.setViewWindow(10, 4, 12, 8);
		map.paintBackLayers(g, 100, 200);
		// Entries are tile@x,y: column 1 at px 8 minus view x 10 plus 100 gives 98, row 0 at 0
		// minus 4 plus 200 gives 196; empty cell (1,1) draws nothing.
		assertEquals("[2@98,196, 0@106,196, 0@106,204]", g.log.toString());
		// With no front layer nothing is added to the log.
		map.paintFrontLayers(g, 0, 0);
		// A window wholly left of the map (x -40 to -28) draws nothing.
		map.setViewWindow(-40, 0, 12, 8);
		map.paintBackLayers(g, 0, 0);
		assertEquals(3, g.log.size());
	}
}
