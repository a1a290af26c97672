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
	private Vector log = new Vector();
	private Graphics g;

	public ScrollTest() {
		J2SEMutableImage img = new J2SEMutableImage(480, 320);
		Graphics2D awt = (Graphics2D) img.getImage().getGraphics();
		awt.setClip(0, 0, 480, 320);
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
		new MyTools.ScrollStr("ab", 0, 0, 100, 20, 0, 0, Graphics.HCENTER | Graphics.TOP).paint(g);
		assertTrue(log.contains("ab@50"));
	}
}
