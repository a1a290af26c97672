/*
 * Plays the splash logos listed in SmsConfig in order. Each paint loads the current entry the
 * first time it is shown: an image for .gf or .png, an animation for .av. The entry stays on
 * screen for its logoTime in milliseconds. nextLogo then moves to the next entry, and after the
 * last one it calls SceneCanvas.showMusic. paint requires SmsConfig.logos to be set, since it
 * indexes isLoaded.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Logo {
	private final byte LogoType_Img = 1;
	private final byte LogoType_Ani = 2;

	private String[] logoPath;
	private short[] logoTime;
	private int[] logoBgColor;
	private byte[] logoType;
	private boolean[] isLoaded;

	private byte logoIndex;
	private boolean timerOn;

	private long startTime;
	private Image img;
	private Animate ani;

	public Logo() {
		if (SmsConfig.logos != null) {
			logoPath = SmsConfig.logos;
			logoTime = SmsConfig.logoTime;
			logoBgColor = SmsConfig.logoBgColor;

			logoType = new byte[logoPath.length];
		}
		if (logoPath != null) {
			isLoaded = new boolean[logoPath.length];
		}
	}

	protected void keyPressed(int keyCode) {
	}

	public void paint(Graphics g) {
		g.setColor(0);
		if (logoBgColor != null) {
			g.setColor(logoBgColor[logoIndex]);
		}
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

		// Each entry is loaded once; isLoaded is set even when the path has no known extension.
		if (!isLoaded[logoIndex]) {
			if (logoPath[logoIndex].toLowerCase().endsWith(".gf")
					|| logoPath[logoIndex].toLowerCase().endsWith(".png")) {
				img = MyTools.loadImage(null, logoPath[logoIndex],
						MyTools.Pool_None, true);
				startTime = System.currentTimeMillis();
				logoType[logoIndex] = LogoType_Img;
			} else if (logoPath[logoIndex].toLowerCase().endsWith(".av")) {
				ani = new Animate();
				ani.readFile(logoPath[logoIndex], "pics", MyTools.Pool_None);
				ani.setPosition(SceneCanvas.self.width / 2,
						SceneCanvas.self.height / 2);
				logoType[logoIndex] = LogoType_Ani;
			}
			isLoaded[logoIndex] = true;
		}

		if (logoType[logoIndex] == LogoType_Img) {
			if (img != null) {
				g.drawImage(img, SceneCanvas.self.width / 2,
						SceneCanvas.self.height / 2, Graphics.HCENTER
								| Graphics.VCENTER);
				// The display time counts from the first frame in which the image is drawn.
				if (!timerOn) {
					startTime = System.currentTimeMillis();
					timerOn = true;
				} else {
					if (System.currentTimeMillis() - startTime >= logoTime[logoIndex]) {
						nextLogo();
					}
				}
			} else {
				// An image that failed to load, an empty animation and an unknown type are each
				// skipped at once.
				nextLogo();
			}
		} else if (logoType[logoIndex] == LogoType_Ani) {
			if (ani != null) {
				ani.paint(g);
				// The animation moves on every third thread step, and the display time counts from
				// its last frame.
				if (ani.getFrame() < ani.getFrameLength(0) - 1) {
					if (SceneCanvas.self.threadStep % 3 == 0) {
						ani.nextFrame(false);
					}
					if (ani.getFrame() >= ani.getFrameLength() - 1) {
						startTime = System.currentTimeMillis();
					}
				} else {
					if (System.currentTimeMillis() - startTime >= logoTime[logoIndex]) {
						nextLogo();
					}
				}
			} else {
				nextLogo();
			}
		} else {
			nextLogo();
		}
	}

	public void nextLogo() {
		// The last entry keeps its index and calls showMusic instead of advancing.
		if (logoIndex < logoPath.length - 1) {
			logoIndex++;
			timerOn = false;
		} else {
			SceneCanvas.self.showMusic();
		}
	}
}
