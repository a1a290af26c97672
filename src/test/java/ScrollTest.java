/*
 * Exercises the scrolling widgets directly against an offscreen MicroEmulator graphics whose
 * drawString is replaced. Each string it is handed is recorded as "text@x", so the tests check
 * placement without reading pixels. Each test builds its own widget, and boot runs once before
 * them all.
 */
import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** ScrollPan, ScrollText and MyTools.ScrollStr on their own; drawn strings are logged as "text@x". */
public class ScrollTest {
	/**
	 * JUnit 4 makes a new instance for each test method, so every test starts with an empty log.
	 */
	private Vector log = new Vector();
	private Graphics g;

	public ScrollTest() {
		J2SEMutableImage img = new J2SEMutableImage(480, 320);
		Graphics2D awt = (Graphics2D) img.getImage().getGraphics();
		awt.setClip(0, 0, 480, 320);
		// The anonymous subclass records instead of rendering, so nothing reaches the image; y and
		// anchor are not logged.
		g = new J2SEDisplayGraphics(awt, img) {
			public void drawString(String s, int x, int y, int anchor) {
				log.addElement(s + "@" + x);
			}
		};
	}

	@BeforeClass
	public static void boot() {
		RecGraphics.boot();
		// ScrollText reads the canvas' width and frame count; no game loop runs here
		new SceneCanvas();
	}

	@Test
	public void shortScrollStrIsDrawnInPlace() {
		// With HCENTER in a 100-wide box at x 0, a string that fits is drawn at 0 + 100 / 2 = 50.
		new MyTools.ScrollStr("ab", 0, 0, 100, 20, 0, 0, Graphics.HCENTER | Graphics.TOP).paint(g);
		assertTrue(log.contains("ab@50"));
	}

	@Test
	public void panWithoutItemsIgnoresTouchAndDrag() {
		ScrollPan p = new ScrollPan(ScrollPan.Type_List, 0, 0, 100, 100, 0, 20, Graphics.LEFT | Graphics.TOP);
		assertEquals(ScrollPan.PRESSED_NONE, p.getPressedResult(10, 10));
		// With no items, neither the touch nor the drag may change the first row.
		p.setDraggedY(100);
		p.dragged(10, 50);
		assertEquals(0, p.getFirstRow());
	}

	@Test
	public void dragScrollsAGridByRowsAndKeepsTheSelectionShown() {
		// 3 cells a row, 2 rows shown, 7 items in 3 rows
		ScrollPan p = new ScrollPan(ScrollPan.Type_Icon, 0, 0, 100, 66, 2, 30, Graphics.LEFT | Graphics.TOP);
		// Only the count matters: 7 items at 3 per row make 3 rows, and 2 of them are shown.
		p.addCommonStrItemArr(new String[7]);
		p.setDraggedY(100);
		// A drag from y 50 to 0 covers 50 pixels, more than one 30-pixel row, so the view starts
		// at row 1 and the selection is expected on index 3, the first cell of that row.
		p.dragged(0, 50);
		p.dragged(0, 0);
		assertEquals(1, p.getFirstRow());
		assertEquals(3, p.getSelectIndex());
		// Index 6 is in row 2. Dragging back shows rows 0 and 1 (indexes 0-5), so the selection is
		// expected to move to 5, the last shown cell.
		p.setSelectIndex(6);
		p.dragged(0, 50);
		assertEquals(5, p.getSelectIndex());
	}

	@Test
	public void revealStartsAgainAfterClearAndEmptyViewPaints() {
		ScrollText st = new ScrollText(ScrollText.Type_PageGF, 0, 0, 200, 100, 0);
		// Painting before any text is added must not fail.
		st.paint(g);
		st.addString("a", "|", 20, 0);
		// Each paint advances the reveal; the cap of nine frames makes a reveal that never ends
		// fail the assertion instead of hanging.
		for (int i = 0; i < 9 && !st.isBottom(); i++)
			st.paint(g);
		assertTrue(st.isBottom());
		st.clearData();
		st.addString("b|c", "|", 20, 0);
		assertFalse(st.isBottom());
		for (int i = 0; i < 9 && !st.isBottom(); i++)
			st.paint(g);
		assertTrue(st.isBottom());
	}

	@Test
	public void colourRunKeepsItsPlaceWhenALaterStringHasSeparators() {
		ScrollText st = new ScrollText(ScrollText.Type_Page, 0, 0, 200, 100, 0);
		st.addString("abc<0xff0000d>", "|", 20, 0);
		st.addString("x|yyyy", "|", 20, 0);
		st.paint(g);
		// The coloured run "d" must start right after "abc", at the width of "abc" in Tools.myFont
		// from x 0, even though a later string was split on "|".
		assertTrue(log.contains("d@" + Tools.myFont.stringWidth("abc")));
	}
}
