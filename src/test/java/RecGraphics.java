import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test Graphics: records each drawRegion as "transform@x,y" (translate applied) into log, which
 * layers under test may share. boot() starts MicroEmulator's Headless device once (Tools' fonts
 * and Image need it).
 */
public class RecGraphics extends Graphics {
	public Vector log = new Vector();

	public static void boot() {
		if (org.microemu.device.DeviceFactory.getDevice() == null) {
			org.microemu.app.Headless.main(new String[0]);
		}
	}

	public void drawRegion(Image img, int sx, int sy, int w, int h, int trans, int x, int y, int anchor) {
		log.addElement(trans + "@" + (x + getTranslateX()) + "," + (y + getTranslateY()));
	}
}
