/*
 * Draws a framed note panel with a title bar, a corner ornament image and a scrolling text area
 * under the title. The constructor fits a ScrollText to the panel below the 31-pixel title bar;
 * addCon and clearCon change that text, and paint draws the frame, then the title, then the text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NotePan {
	private Image ornImg = MyTools.loadImage(null, "/sys/ui_noteorn.png",
			MyTools.Pool_Ui, true);
	private short panX;
	private short panY;
	private short panW;
	private short panH;
	private short titleH;
	private String title;
	private ScrollText conSt;

	public NotePan(int x, int y, int w, int h) {
		panX = (short) x;
		panY = (short) y;
		panW = (short) w;
		panH = (short) h;
		// The ScrollText starts titleH below panY and is titleH shorter, so a 100-pixel panel
		// leaves 69 pixels for text.
		titleH = 31;
		title = "";
		conSt = new ScrollText(ScrollText.Type_Auto, x, y + titleH, w, h
				- titleH, 5);
	}

	/**
	 * Drawn back to front: outer fill and border, a body inset by 2 pixels, then title fills of
	 * height titleH, titleH-2 and titleH-4 that leave thin bands along the title's lower edge.
	 */
	public void paint(Graphics g) {
		g.setColor(0x3b3d3c);
		g.fillRect(panX, panY, panW, panH);
		g.setColor(0x636564);
		MyTools.drawRect(g, panX, panY, panW, panH);
		g.setColor(0x696b6a);
		g.fillRect(panX + 2, panY + 2, panW - 4, panH - 4);
		g.setColor(0x474948);
		g.fillRect(panX + 2, panY + 2, panW - 4, titleH);
		g.setColor(0x545655);
		g.fillRect(panX + 2, panY + 2, panW - 4, titleH - 2);
		g.setColor(0x474948);
		g.fillRect(panX + 2, panY + 2, panW - 4, titleH - 4);
		if (ornImg != null) {
			g.drawImage(ornImg, panX + panW, panY, Graphics.TOP
					| Graphics.RIGHT);
		}
		g.setColor(0xecf8a5);
		// The title is centred in a 27-pixel band: if Tools.FONT_ROW_SPACE were 17, it would start
		// 5 pixels below panY + 2.
		g.drawString(title, panX + 2 + 6, panY + 2 + (27 - Tools.FONT_ROW_SPACE)
				/ 2, Graphics.LEFT | Graphics.TOP);
		conSt.paint(g);
	}

	public void setTitle(String title) {
		// A null title is stored as an empty string, so paint never passes null to drawString.
		this.title = title == null ? "" : title;
	}

	public String getTitle() {
		return title;
	}

	public void addCon(String str, String clipStr) {
		conSt.addString(str, clipStr, Graphics.LEFT | Graphics.TOP, 0xb2a88c);
	}

	public void clearCon() {
		conSt.clearData();
	}
}
