/*
 * Static helpers shared by the game's drawing and logic code: they wrap MIDP Graphics calls (clip
 * stacking, rectangle size offsets, translucent fills cached as 16×16 tiles, numbers drawn from
 * digit images), grow and shrink arrays by copying, map angles to eight directions and keep named
 * timestamps. Several helpers keep state in static fields: clipData is a stack that setClip pushes
 * and recoverClip pops, the three rect arrays form a colour/percentage image cache, and
 * timeKey/timeValue are parallel lists. Images are loaded through Pool with one of the Pool_ ids,
 * and readGameRes must run before any number is drawn. The nested classes build small UI widgets
 * on top of these helpers.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 我的工具类，里面的方法是我针对，我这个游戏而写的，用在其它游戏中，可能不适合
 */
public class MyTools {
	/**
	 * Used as a stack of saved clip rectangles {x, y, w, h}. setClip pushes onto the end and
	 * recoverClip pops from the end, so every setClip must be matched by exactly one recoverClip
	 * in reverse order.
	 */
	private static int[][] clipData;// 用于存储Clip的值

	/**
	 * rectColor, rectBfb and rectImg are parallel arrays: entry i of each describes the same
	 * cached tile. They are only appended to together in getAlphaRect and only cleared together in
	 * clearAlphaRect.
	 */
	private static int[] rectColor;// 用于存储透明矩形的颜色
	private static byte[] rectBfb;// 用于存储透明矩形的透明度
	private static Image[] rectImg;// 用于存储透明矩形

	/**
	 * Each number image is loaded in readGameRes and stays null until then. The drawing methods
	 * below pass it to Tools together with its matching cell width and height.
	 */
	private static Image NumWhiteImg, NumWhiteImg2;// 白色数字和深灰色的图片
	private static Image NumEleImg, NumEleImg2;// 拟真2数字的图片
	private static Image NumGreenImg;// 绿色数字
	private static Image NumRedImg;// 红色数字

	/**
	 * Parallel to timeKey: timeValue[i] holds the millisecond timestamp recorded for the name
	 * timeKey[i]. Both arrays are null until the first addTime call.
	 */
	private static long timeValue[]; // 保存时间变量的值
	private static String timeKey[]; // 保存时间变量的时间名

	/**
	 * These ids choose which image and which cell size drawNumberImage and drawNumImgByIndex use.
	 */
	public static final byte NumWhite = 1, NumWhite2 = 2, NumEle = 3,
			NumEle2 = 4, NumGreen = 5, NumRed = 6;// 定义白色数字以及拟真2数字。

	/**
	 * Cell width and height of one glyph in the matching number image. They must match the image
	 * files, because Tools cuts glyphs out of the image using these sizes.
	 */
	public static byte NumWhiteW = 6, NumWhiteH = 9, NumWhite2W = 9,
			NumWhite2H = 10;
	public static byte NumEleW = 10, NumEleH = 15,NumEleW2 = 14, NumEleH2 = 17;
	public static byte NumGreenW = 7, NumGreenH = 8;
	public static byte NumRedW = 7, NumRedH = 8;
	
	/**
	 * Pool ids that loadImage, loadAni and clearPool pass straight to Pool. Images for readGameRes
	 * go to Pool_Game, and Option's images go to Pool_Ui.
	 */
	public static final byte Pool_None = -1, Pool_Scene = 0, Pool_Game = 1,
			Pool_Ui = 2, Pool_Enatk = 3, Pool_Drive = 5, Pool_UiPub = 4,
			Pool_File = 10;

	/**
	 * Draws the whole image with a transform (the ragion argument, one of the Sprite TRANS_
	 * constants), so callers can flip or rotate a full image without giving a source rectangle.
	 */
	public static void drawRegion(Graphics g, Image img, int ragion, int x,
			int y, int anchor) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), ragion, x, y,
				anchor);
	}

	public static String getDate() {
		return getDate(System.currentTimeMillis());
	}

	/**
	 * Builds "year/month/day hh:mm:ss" in the device's default time zone. Calendar.MONTH counts
	 * from 0, so 1 is added. Only the time fields are padded: an hour of 7 gives "07", while the
	 * month and day stay unpadded.
	 */
	public static String getDate(long timeMillis) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(timeMillis));

		StringBuffer sb = new StringBuffer();
		sb.append(c.get(Calendar.YEAR) + "/");
		sb.append((c.get(Calendar.MONTH) + 1) + "/");
		sb.append(c.get(Calendar.DAY_OF_MONTH) + " ");
		int houer = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		sb.append((Tools.getNumberLength(houer) < 2 ? "0" : "") + houer + ":");
		sb.append((Tools.getNumberLength(minute) < 2 ? "0" : "") + minute + ":");
		sb.append((Tools.getNumberLength(second) < 2 ? "0" : "") + second);
		return sb.toString();
	}

	/**
	 * Returns src multiplied by itself pow times, e.g. power(3, 4) = 81. A pow of 0 or below gives
	 * 1, but src = 0 gives 0 even when pow is 0. There is no overflow check, so large results wrap
	 * around.
	 */
	public static int power(int src, int pow) {
		int result = 0;
		if (src != 0) {
			result = 1;
			for (int i = 0; i < pow; i++) {
				result *= src;
			}
		}
		return result;
	}

	/**
	 * Reads each char of strData back as one byte (ISO-8859-1), lets Tools.decryptBinBytes change
	 * those bytes in place, then decodes them as UTF-8. On any exception, including a null
	 * strData, it prints the stack trace and returns null.
	 */
	public static String declassified(String strData) {
		String str = null;
		try {
			byte[] src = strData.getBytes("ISO-8859-1");
			Tools.decryptBinBytes(src);
			str = new String(src, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 字符串数组是否包一个字符串
	 * 
	 * @param arr
	 * @param aim
	 * @return
	 */
	public static boolean intArrContain(String[] arr, String aim) {
		// Matches with equals, so a null aim never matches. A null array gives false, but a null
		// element inside the array throws.
		boolean contain = false;
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].equals(aim)) {
					contain = true;
					break;
				}
			}
		}
		return contain;
	}

	/**
	 * 通过用户的操作获得相应的index
	 * 
	 * @param curIndex
	 *            传入当前的index
	 * @param startIndex
	 *            开始index
	 * @param endIndex
	 *            结束index
	 * @param action
	 *            用户行为
	 * @param isSelect
	 *            到达两端时是否循环
	 * @return
	 */
	public static int itemAction(int curIndex, int startIndex, int endIndex,
			int action, boolean isSelect) {
		// Either Canvas game actions or the raw star/pound key codes are accepted, so callers may
		// pass whichever they have. Any other action returns curIndex unchanged.
		if(action == Canvas.UP || action == Canvas.LEFT||action==Canvas.KEY_STAR) {
			// Example with start 0, end 4 and curIndex 0: moving up gives 4 when isSelect is true,
			// and stays at 0 when it is false.
			curIndex = curIndex > startIndex ? (curIndex - 1) : (isSelect ? endIndex
					: curIndex);
		} else if (action == Canvas.DOWN || action == Canvas.RIGHT||action==Canvas.KEY_POUND) {
			curIndex = curIndex < endIndex ? (curIndex + 1) : (isSelect ? startIndex
					: curIndex);
		}
		return curIndex;
	}

	/**
	 * Arrays here have no spare capacity: each add allocates a new array one element longer.
	 * Callers must store the returned array; a null input is treated as empty.
	 */
	public static Image[] addToImageArr(Image imgArr[], Image addImg) {
		Image[] temp;
		if (imgArr == null) {
			temp = new Image[] { addImg };
		} else {
			temp = new Image[imgArr.length + 1];
			System.arraycopy(imgArr, 0, temp, 0, imgArr.length);
			temp[temp.length - 1] = addImg;
		}
		return temp;
		
	}
	/**
	 * The elements after removeIndex are shifted down inside the caller's array before the shorter
	 * copy is made, so the array that was passed in is changed too. Removing the only element
	 * returns null instead of an empty array.
	 */
	public static Image[] removeOneFromImageArr(Image imgArr[],int removeIndex){
		if (imgArr == null || imgArr.length == 1) {
			imgArr = null;
		} else {
			for (int i = removeIndex; i < imgArr.length - 1; i++) {
				imgArr[i] = imgArr[i + 1];
			}
			Image[] temp = new Image[imgArr.length - 1];
			System.arraycopy(imgArr, 0, temp, 0, temp.length);
			imgArr = temp;
		}
		return imgArr;
	}
	
	/**
	 * Same copy-and-append scheme as addToImageArr, for Animate arrays.
	 */
	public static Animate[] addToAniArr(Animate aniArr[], Animate addAni) {
		Animate[] temp;
		if (aniArr == null) {
			temp = new Animate[] { addAni };
		} else {
			temp = new Animate[aniArr.length + 1];
			System.arraycopy(aniArr, 0, temp, 0, aniArr.length);
			temp[temp.length - 1] = addAni;
		}
		return temp;
	}
	/**
	 * Same shift-then-shrink scheme as removeOneFromImageArr. When one element is left the result
	 * is null, whatever the index.
	 */
	public static Animate[] removeOneFromAniArr(Animate[] aniArr, int removeIndex) {
		if (aniArr == null || aniArr.length == 1) {
			aniArr = null;
		} else {
			for (int i = removeIndex; i < aniArr.length - 1; i++) {
				aniArr[i] = aniArr[i + 1];
			}
			Animate[] temp = new Animate[aniArr.length - 1];
			System.arraycopy(aniArr, 0, temp, 0, temp.length);
			aniArr = temp;
		}
		return aniArr;
	}
	
	/**
	 * 清楚指定内存池
	 * @param type 指定池的名称
	 */
	public static void clearPool(byte type) {
		// Config.isClearPool controls this: when it is false the pool is left alone and this call
		// does nothing.
		if(Config.isClearPool) {
			Pool.clear(type);
		}
	}
	
	/**
	 * 读取游戏图片的方法，因为我的游戏特殊情况，是设置从缓存中获取~
	 * 如果没有则直接读取.不过这个方法很多情况不适用的
	 * @param loadImgPath 读取的图片的路径
	 * @param useCache 是否要使用缓存
	 * @return
	 */
	public static Image loadImage(Image loadImg,String loadImgPath,int type,boolean useCache) {
		// With useCache set and an image already passed in, that image is returned without looking
		// at the pool. Otherwise the image is fetched from Pool when the path is non-empty. A null
		// or empty path keeps whatever image was passed in.
		if((useCache&&loadImg==null)||!useCache) {
			if(loadImgPath!=null&&!loadImgPath.equals("")) {
				loadImg = Pool.getImageFromPool(loadImgPath,type);
			}
		}
		// Only logs; the null is still returned, so callers must handle a missing image.
		if(loadImg==null) {
			Debug.println("the img path : "+loadImgPath+" is not found!!");
		}
		return loadImg;
	}
	
	/**
	 * Mirrors loadImage, but instead of looking up a pool it builds a new Animate and reads the
	 * file, with "pics" and the pool type passed through. Because a non-empty path always produces
	 * an object, the message below can only appear for a null or empty path.
	 */
	public static Animate loadAni(Animate loadAni,String loadAniPath,int type,boolean useCache) {
		if((useCache&&loadAni==null)||!useCache) {
			if(loadAniPath!=null&&!loadAniPath.equals("")) {
				loadAni = new Animate();
				loadAni.readFile(loadAniPath,"pics",type);
			}
		}
		if(loadAni==null) {
			Debug.println("the Ani path : "+loadAniPath+" is not found!!");
		}
		return loadAni;
	}
	
	/**
	 * 获得带外阴影的文本
	 * @param g
	 * @param text
	 * @param x
	 * @param y
	 * @param color
	 * @param shadowColor
	 * @param anchor
	 */
	public static void drawShadowStr(Graphics g, String text, int x, int y,
			int color, int shadowColor, int anchor) {
		// Uses the text colour itself as the colour for the plain (non-outline) branch.
		drawShadowStr(g,text,x,y,color,shadowColor,color,anchor);
	}

	public static void drawShadowStr(Graphics g, String text, int x, int y,
			int color, int shadowColor, int offsetColor, int anchor) {
		// Config.outline picks the shadowed drawing. Otherwise shadowColor is ignored and the text
		// is drawn once in offsetColor.
		if (Config.outline) {
			Tools.drawFontWithShadow(g, text, x, y, color, shadowColor, anchor);
		} else {
			g.setColor(offsetColor);
            g.drawString(text, x, y, anchor);
		}
	}
	/**
	 * 绘制带透明的矩形
	 * @param g Graphics对象
	 * @param x X
	 * @param y Y
	 * @param w width
	 * @param h height
	 * @param color 颜色
	 * @param per 透明度
	 */
	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int color,	int per) {
		// With Config.alphaFill the area is tiled with a cached translucent image. Without it, the
		// same area is filled with the solid colour and per is ignored.
		if (Config.alphaFill) {
			fillImage(g, x, y, w, h, getAlphaRect(color, per));
		} else {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}
	}

	//创建一个透明的矩形
	private static Image getAlphaRect(int color, int per) {
		Image alphaRect = null;
		int index = 0;
		// Cache lookup: tiles are keyed by the colour and percentage pair. The first match is
		// reused, so each pair creates its image at most once until clearAlphaRect runs.
		for (index = 0; rectImg != null && index < rectImg.length; index++) {
			if (rectColor[index] == color && rectBfb[index] == per) {
				alphaRect = rectImg[index];
				break;
			}
		}
		if (alphaRect == null) {
			// per is a percentage of opacity. For example, 70 gives 70 * 255 / 100 = 178. A value
			// above 100, or a negative one, falls outside 0..255, so nothing is created and null
			// is returned.
			int alpha = per * 255 / 100;	//透明度的计算方法 (0 - 255)
			if (alpha < 0 || alpha > 255) {
				System.out.println("透明质参数错误！");
			} else {
				int[] rgb = new int[16 * 16];
				for (int i = 0; i < rgb.length; i++) {
					// The alpha byte is placed in bits 24–31 and the colour is added underneath.
					// The 16×16 tile is later repeated by fillImage to cover any size.
					rgb[i] = (alpha << 24) + color;
				}
				alphaRect = Image.createRGBImage(rgb, 16, 16, true);
				// All three cache arrays are appended in the same call sequence so that their
				// indices stay aligned.
				rectColor = Tools.addToIntArr(rectColor, color);
				rectBfb = Tools.addToByteArr(rectBfb, per);
				rectImg = MyTools.addToImageArr(rectImg, alphaRect);
				System.out.println("创建透明图片，当前图块数量:" + rectImg.length);
			}
		}
		return alphaRect;
	}

	/**
	 * 情况透明用的矩形图片数组
	 */
	public static void clearAlphaRect() {
		// Drops the whole cache; the next fillAlphaRect rebuilds tiles on demand.
		rectColor = null;
		rectBfb = null;
		rectImg = null;
	}

	/**
	 * 创建一个透明的三角形图片
	 * @param img 图片
	 * @param x1 x1
	 * @param y1 y1
	 * @param x2 x2
	 * @param y2 y2
	 * @param x3 x3
	 * @param y3 y3
	 * @param color 颜色
	 * @param per 透明度
	 * @return 返回创建的透明图片
	 */
	public static Image getAlphaTriangle(Image img, int x1, int y1, int x2,int y2, int x3, int y3, int color, int per) {
		// Builds the image only when alpha filling is on and the caller has no image yet. A caller
		// keeps the returned image and passes it back, so it is created once.
		if (Config.alphaFill && img == null) {
			img = Tools.getAlphaTriangleImg(x1, y1, x2, y2, x3, y3, color, per);
		}
		return img;
	}

	public static void drawAlphaTriangle(Graphics g, Image alphaImg, int x1,int y1, int x2, int y2, int x3, int y3, int color) {
		if (Config.alphaFill) {
			if (alphaImg != null) {
				// The image is placed at the top-left of the triangle's bounding box, which is the
				// smallest x and the smallest y of the three points.
				int x = Math.min(Math.min(x1, x2), x3);
				int y = Math.min(Math.min(y1, y2), y3);
				g.drawImage(alphaImg, x, y, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.setColor(color);
			g.fillTriangle(x1, y1, x2, y2, x3, y3);
		}
	}

	/**
	 * Same create-once pattern as getAlphaTriangle, for a ring between radii R1 and R2.
	 */
	public static Image getAlphaRing(Image img, int R1, int R2, int color,int per) {
		if (Config.alphaFill && img == null) {
			img = Tools.getAlphaRingImg(R1, R2, color, per);
		}
		return img;
	}

	public static void fillAlphaRing(Graphics g, Image img, int cx, int cy,int r, int R, int color1, int color2) {
		if (Config.alphaFill) {
			if (img != null) {
				// The ring image is centred on (cx, cy).
				g.drawImage(img, cx, cy, Graphics.VCENTER | Graphics.HCENTER);
			}
		} else {
			// The outer disc is painted first and the inner disc over it, so the order gives a
			// band of color1 around a centre of color2.
			g.setColor(color1);
			MyTools.fillCircle(g, cx, cy, R);
			g.setColor(color2);
			MyTools.fillCircle(g, cx, cy, r);
		}
	}

	/**
	 * 获得一个随机数 从startInt到endInt之间的一个数
	 * 
	 * @param max
	 * @param min
	 * @return
	 */
	public static int getRandInt(int min, int max) {
		// The result lies in min..max, both ends included. For example, min 3 and max 5 gives 3 +
		// (n % 3), so 3, 4 or 5.
		return min
				+ Math.abs(SceneCanvas.ran.nextInt()) % (max - min + 1);
	}
	
	/**
	 * 获得百分比值是多少
	 * 
	 * @param curVaule
	 *            当前值
	 * @param maxValule
	 *            最大值
	 * @return 当前值的百分比是多少
	 */
	public static int getPercent(int curVaule, int maxValule) {
		// Capped at 100. For example, 30 of 120 gives 25. Integer division rounds down, so 1 of 3
		// gives 33.
		return curVaule >= maxValule ? 100 : curVaule * 100 / maxValule;
	}

	public static long[] getSpeedFromAngle(int angle, int speed) {
		// A negative angle is shifted up by one full turn before it is turned into fixed-point
		// radians with MyMath. Speed is turned into fixed point the same way.
		long radian = MyMath.toRadians(MyMath.toFP(angle < 0 ? angle + 360
				: angle));
		long oriSpeed = MyMath.toFP(speed);
		long speedX = MyMath.mul(oriSpeed, MyMath.cos(radian));
		long speedY = MyMath.mul(oriSpeed, MyMath.sin(radian));
		// Each component is capped at the original fixed-point speed. Only the upper bound is
		// limited; negative components are left as they are.
		speedX = speedX > oriSpeed ? oriSpeed : speedX;
		speedY = speedY > oriSpeed ? oriSpeed : speedY;
		return new long[] { speedX, speedY };
	}

	/**
	 * 设置对齐
	 * 
	 * @param w
	 * @param h
	 * @return
	 */
	public static int[] anchor(int w, int h, int objx, int objy, int objw,
			int objh, int anchor) {
		int[] v = new int[2];
		// Horizontal flags are tested in the order LEFT, HCENTER, RIGHT, and the first match wins.
		// If none is set, v[0] stays 0. For example, w 20, objx 10 and objw 100 with HCENTER give
		// (100 - 20) / 2 + 10 = 50.
		if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
			v[0] = (short) (objx);
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			v[0] = (short) ((objw - w) / 2 + objx);
		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			v[0] = (short) ((objw - w) + objx);
		}

		// Vertical flags work the same way with TOP, VCENTER and BOTTOM. Results are cast to
		// short, so values outside the short range wrap around.
		if ((anchor & Graphics.TOP) == Graphics.TOP) {
			v[1] = (short) (objy);
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			v[1] = (short) ((objh - h) / 2 + objy);
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			v[1] = (short) ((objh - h) + objy);
		}
		return v;
	}

	public static void fillImage(Graphics g, int x, int y, int w, int h,
			Image img) {
		if (img != null) {
			// The clip keeps tiles inside the target area. setClip and recoverClip are paired so
			// that the caller's clip comes back afterwards.
			setClip(g, x, y, w, h);
			// Rounds the tile count up so that a partial last row or column is still covered. For
			// example, h 40 with a 16-pixel tile gives 2 rows plus 1.
			int bg1Rows = h / img.getHeight();
			bg1Rows += h % img.getHeight() == 0 ? 0 : 1;
			int bg1Columns = w / img.getWidth();
			bg1Columns += w % img.getWidth() == 0 ? 0 : 1;
			for (int i = 0; i < bg1Rows; i++) {
				for (int j = 0; j < bg1Columns; j++) {
					g
							.drawImage(img, img.getWidth() * j + x, img
									.getHeight()
									* i + y, Graphics.TOP | Graphics.LEFT);
				}
			}
			recoverClip(g);
		}
	}

	public static void showClipsByDebug() {
		if (Config.debug) {
			
		}
	}

	/**
	 * 这个方法用于记录Clip,将其记录到一个数组中
	 */
	public static void setClip(Graphics g, int x, int y, int w, int h) {
		// Saves the current clip before replacing it, so nested setClip calls can be undone one
		// level at a time.
		clipData = Tools.addToIntArr2(clipData, new int[] { g.getClipX(),
				g.getClipY(), g.getClipWidth(), g.getClipHeight() });
		g.setClip(x, y, w, h);
	}

	/**
	 * 恢复上一个Clip的值
	 */
	public static void recoverClip(Graphics g) {
		// Restores the most recently saved clip and removes it from the stack. If nothing was
		// saved, the clip is left as it is and a message is printed.
		if (clipData != null) {
			g.setClip(clipData[clipData.length - 1][0],
					clipData[clipData.length - 1][1],
					clipData[clipData.length - 1][2],
					clipData[clipData.length - 1][3]);
			clipData = Tools.removeOneFromIntArr2(clipData, clipData.length - 1);
		} else {
			System.out.println("有未设置的Clip恢复！ ");
		}
	}

	/**
	 * 绘制Rect这个方法是考虑到drawRect机型不兼容大小的Bug;
	 * 
	 * @param g
	 *            Graphics对象
	 * @param x
	 *            X
	 * @param y
	 *            Y
	 * @param w
	 *            Width
	 * @param h
	 *            Height
	 */
	public static void drawRect(Graphics g, int x, int y, int w, int h) {
		// MIDP drawRect outlines a box one pixel wider and taller than its arguments, so
		// subtracting 1 makes the outline cover exactly w × h pixels.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawRoundRect(Graphics g, int x, int y, int w, int h,
			int ae) {
		// Shrinks by one pixel for the same reason as drawRect. The fill below is not shrunk,
		// because MIDP fills cover exactly w × h.
		g.drawRoundRect(x, y, w - 1, h - 1, ae, ae);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int w, int h,
			int ae) {
		g.fillRoundRect(x, y, w, h, ae, ae);
	}

	/**
	 * 绘制空心圆
	 * 
	 * @param g
	 *            Graphics对象
	 * @param x
	 *            X
	 * @param y
	 *            Y
	 * @param r
	 *            R
	 */
	public static void drawCircle(Graphics g, int x, int y, int r) {
		// Draws a full 360-degree arc in a 2r by 2r box whose corner is one pixel further up and
		// left than in fillCircle.
		g.drawArc(x - r - 1, y - r - 1, 2 * r, 2 * r, 0, 360);
	}

	/**
	 * 绘制实心圆
	 * 
	 * @param g
	 *            Graphics对象
	 * @param x
	 *            X
	 * @param y
	 *            Y
	 * @param r
	 *            R
	 */
	public static void fillCircle(Graphics g, int x, int y, int r) {
		// The bounding box is centred on (x, y) with side 2r.
		g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
	}

	/**
	 * 判断点是否与block碰撞
	 * 
	 * @param point_x
	 *            X
	 * @param point_y
	 *            Y
	 * @param block
	 *            Blocks
	 * @return
	 */
	public static boolean checkPointBlocks(int point_x, int point_y,
			short[] block) {
		// The point becomes a one-box block, with the last two entries left at 0, so the general
		// block test can be reused.
		short[] point = new short[4];
		point[0] = (short) point_x;
		point[1] = (short) point_y;
		return checkBlocks(point, block);
	}

	/**
	 * 判断两个Block是否碰撞
	 * 
	 * @param block0
	 * @param block1
	 * @return
	 */
	public static boolean checkBlocks(short[] block0, short[] block1) {
		boolean result = false;
		// A block is a flat array of groups of four shorts. The bound length - 3 makes sure a full
		// group is read, so any extra trailing values are ignored. break only leaves the inner
		// loop, but the result stays true once it has been set.
		if (block0!=null&&block1!=null) {
			for (int i = 0; i < (block0.length - 3); i += 4) {
				for (int j = 0; j < (block1.length - 3); j += 4) {
					if (Tools.checkBoxInter(block0[i], block0[i + 1],
							block0[i + 2], block0[i + 3], block1[j],
							block1[j + 1], block1[j + 2], block1[j + 3])) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	// 方向与角度的对应表：{方向, 角度}
	private static final short Angle_Dir_Table[][] = {
			{ 0, 90 }, { 1, 270 },
			{ 2, 180 }, { 3, 0 },
			{ 4, 135 }, { 5, 315 },
			{ 6, 225 }, { 7, 45 } };

	/**
	 * Looks up direction ids 0..7 in the table. An unknown id returns 0, which is also the angle
	 * for direction 3.
	 */
	public static int getAngleFromTable(byte dir) {
		short angle = 0;
		for (int i = 0; i < Angle_Dir_Table.length; i++) {
			if (Angle_Dir_Table[i][0] == dir) {
				angle = Angle_Dir_Table[i][1];
				break;
			}
		}
		return angle;
	}

	/**
	 * 获得一个距离最近的整数角度对应的方向
	 * 
	 * @param curAngle
	 *            敌人当前的角度值
	 * @param isForFour
	 *            是否是4个方向的角度
	 * @return e.g: byte dir = MyTools.getDirFromTable(Sprites[selfNum].angle,
	 *         true);
	 */
	public static byte getDirFromTable(int curAngle, boolean isForFour) {
		byte result = 0;
		// The step is 90 for four directions and 45 for eight. With a step of 90, only directions
		// 0–3 can match.
		byte divV = (byte) (isForFour ? 90 : 45);
		// Adding half the step before truncating rounds to the nearest multiple. With a step of
		// 45, 100 becomes 122, and 122 - 122 % 45 = 90.
		int tempAngle = (curAngle + divV / 2);//四舍五入
		int remainder = tempAngle % divV;
		// A full turn wraps to 0. For example, 350 with a step of 45 becomes 372, which rounds
		// down to 360, and 360 % 360 = 0 gives direction 3. A negative input can round to a
		// negative angle that is not in the table, so the result stays 0.
		int enemyAngle = (tempAngle - remainder) % 360; //处理为整数角度
		for (int i = 0; i < Angle_Dir_Table.length; i++) {
			if (Angle_Dir_Table[i][1] == enemyAngle) {
				result = (byte) Angle_Dir_Table[i][0];
				break;
			}
		}
		return result;
	}

	public static byte getDirByAngle(int angle) {
		// Brings angles from -360 to 359 into 0..359. The sectors below are each 45 degrees wide;
		// for example, 100 falls in 70..114 and gives direction 0, whose table angle is 90.
		angle = (angle + 360) % 360;
		byte result = 0;
		if ((angle >= 0 && angle < 25) || (angle >= 340 && angle <= 359)) {
			result = 3;
		} else if ((angle >= 25 && angle < 70)) {
			result = 7;
		} else if ((angle >= 70 && angle < 115)) {
			result = 0;
		} else if ((angle >= 115 && angle < 160)) {
			result = 4;
		} else if ((angle >= 160 && angle < 205)) {
			result = 2;
		} else if ((angle >= 205 && angle < 250)) {
			result = 6;
		} else if ((angle >= 250 && angle < 295)) {
			result = 1;
		} else if ((angle >= 295 && angle < 340)) {
			result = 5;
		}
		return result;
	}
	
	public static void readGameRes() {
		// Loads every number image with useCache set and null passed in, so each one comes from
		// Pool_Game. After that, each game class loads its own resources.
		NumWhiteImg = MyTools.loadImage(null, "/sys/num_white.png",MyTools.Pool_Game, true);
		NumWhiteImg2 = MyTools.loadImage(null, "/sys/num_white2.png",MyTools.Pool_Game, true);
		NumEleImg = MyTools.loadImage(null, "/sys/num_ele.png",MyTools.Pool_Game, true);
		NumEleImg2 = MyTools.loadImage(null, "/sys/num_ele2.png",MyTools.Pool_Game, true);
		NumGreenImg = MyTools.loadImage(null, "/sys/num_green.png",MyTools.Pool_Game, true);
		NumRedImg = MyTools.loadImage(null, "/sys/num_red.png",MyTools.Pool_Game, true);

		Box.readGameRes();
		Npc.readGameRes();
		MyPlayer.readGameRes();
		Task.readGameRes();
		Scene.readGameRes();
		UI.readGameRes();
	}

	public static void drawSignNumberImage(Graphics g, byte numberType,
			int number, int x, int y, int anchor) {
		// A negative number is passed straight to drawNumberImage. For zero and above, the image
		// at index 11 is drawn first, and the digits are moved right by the green or red glyph
		// width. LEFT is added to the anchor in both cases.
		if (number < 0) {
			drawNumberImage(g, numberType, number, x, y, anchor
					| Graphics.LEFT);
		} else {
			byte signW = 0;
			if (numberType == NumGreen) {
				signW = NumGreenW;
			} else if (numberType == NumRed) {
				signW = NumRedW;
			}
			drawNumImgByIndex(g, numberType, 11, x, y, anchor
					| Graphics.LEFT);
			drawNumberImage(g, numberType, number, x + signW, y, anchor
					| Graphics.LEFT);
		}
	}


	/**
	 * 具体说明，请查看Tools中drawNumberImage()
	 * @param g
	 * @param numberType
	 * @param number
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public static void drawNumberImage(Graphics g, byte numberType, int number,
			int x, int y, int anchor) {
		// Picks the image and cell size for the type and lets Tools.drawNumberImage lay out the
		// digits. An unknown type draws nothing.
		if (numberType == NumWhite) {
			Tools.drawNumberImage(g, number, x, y, NumWhiteImg, NumWhiteW,
					NumWhiteH, anchor);
		} else if (numberType == NumWhite2) {
			Tools.drawNumberImage(g, number, x, y, NumWhiteImg2, NumWhite2W,
					NumWhite2H, anchor);
		} else if (numberType == NumEle) {
			Tools.drawNumberImage(g, number, x, y, NumEleImg, NumEleW,
					NumEleH, anchor);
		} else if (numberType == NumEle2) {
			Tools.drawNumberImage(g, number, x, y, NumEleImg2, NumEleW2,
					NumEleH2, anchor);
		} else if (numberType == NumGreen) {
			Tools.drawNumberImage(g, number, x, y, NumGreenImg, NumGreenW,
					NumGreenH, anchor);
		} else if (numberType == NumRed) {
			Tools.drawNumberImage(g, number, x, y, NumRedImg, NumRedW,
					NumRedH, anchor);
		}
	}

	public static void drawNumImgByIndex(Graphics g, byte numberType, int index,
			int x, int y, int anchor) {
		// Draws a single cell, chosen by index, from the number image of the type.
		if (numberType == NumWhite) {
			Tools.drawClipImg(g, NumWhiteImg, NumWhiteW, NumWhiteH, index, x,
					y, anchor);
		} else if (numberType == NumEle) {
			Tools.drawClipImg(g, NumEleImg, NumEleW, NumEleH, index, x, y,
					anchor);
		} else if (numberType == NumEle2) {
			Tools.drawClipImg(g, NumEleImg2, NumEleW2, NumEleH2, index, x, y,
					anchor);
		} else if (numberType == NumGreen) {
			Tools.drawClipImg(g, NumGreenImg, NumGreenW, NumGreenH, index, x,
					y, anchor);
		} else if (numberType == NumRed) {
			Tools.drawClipImg(g, NumRedImg, NumRedW, NumRedH, index, x, y,
					anchor);
		}
	}

	public static void drawBgRect(Graphics g, int bgType, int bgX, int bgY,
			int bgW, int bgH) {
		// Each style paints nested rectangles from the outside in, and every fill covers part of
		// the one before it, so the order of the calls decides which borders show. Styles 1 and 3
		// differ only in the colour of the third layer. Any other bgType draws nothing.
		if (bgType == 1) {
			g.setColor(0x1b2919);
			g.fillRect(bgX - 3, bgY - 2, bgW + 6, bgH + 6);
			g.setColor(0x0);
			g.fillRect(bgX - 1, bgY, bgW + 2, bgH + 2);
			g.setColor(0xfff5d3);
			g.fillRect(bgX - 1, bgY, bgW + 2, bgH);
			g.setColor(0x363636);
			g.fillRect(bgX + 1, bgY + 1, bgW - 2, bgH - 2);
		} else if (bgType == 2) {
			g.setColor(0x1b2919);
			drawRect(g, bgX, bgY, bgW, bgH);
			g.setColor(0xa8acaa);
			g.fillRect(bgX + 1, bgY + 1, bgW - 2, bgH - 2);
			g.setColor(0x363636);
			g.fillRect(bgX + 3, bgY + 3, bgW - 6, bgH - 6);
		} else if (bgType == 3) {
			g.setColor(0x1b2919);
			g.fillRect(bgX - 3, bgY - 2, bgW + 6, bgH + 6);
			g.setColor(0x0);
			g.fillRect(bgX - 1, bgY, bgW + 2, bgH + 2);
			g.setColor(0xa8acaa);
			g.fillRect(bgX - 1, bgY, bgW + 2, bgH);
			g.setColor(0x363636);
			g.fillRect(bgX + 1, bgY + 1, bgW - 2, bgH - 2);
		}

	}

	/**
	 * 下方显示OR的标记
	 * 
	 * @param g
	 * @param leftStr
	 * @param rightStr
	 */
	public static void drawStrOR(Graphics g, String leftStr, String rightStr) {
		// Default placement puts the left label at the bottom-left and the right label at the
		// bottom-right of the screen, 3 pixels from the edges.
		drawStrOR(g, leftStr, rightStr, 3, SceneCanvas.self.height - 3,
				SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
	}

	public static void drawStrOR(Graphics g, String leftStr, String rightStr,
			int lx, int ly, int rx, int ry) {
		// Either label may be null, and then it is skipped. Both are bottom-anchored, so ly and ry
		// mark their baselines' lower edges.
		g.setColor(0xC9C9C9);
		if (leftStr != null) {
			g.drawString(leftStr, lx, ly, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (rightStr != null) {
			g.drawString(rightStr, rx, ry, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	
	
	/**
	 * Appends one 2-D array to a 3-D array by copying into a new array that is one longer. A null
	 * input is treated as empty.
	 */
	public static int[][][] addToIntArr3(int[][][] intArr,int[][] addIntArray) {
		int[][][] temp = null;
		if (intArr == null) {
			temp = new int[][][] { addIntArray };
		} else {
			temp = new int[intArr.length + 1][][];
			System.arraycopy(intArr, 0, temp, 0, intArr.length);
			temp[temp.length - 1] = addIntArray;
		}
		return temp;
	}

	public static int[][][] removeOneFromIntArr3(int[][][] intArr, int removeIndex) {
		// An index at or past the end leaves the array untouched. As in the other removers,
		// removing the last remaining entry gives null.
		if (intArr != null && removeIndex < intArr.length) {
			if (intArr.length == 1) {
				intArr = null;
			} else {
				for (int i = removeIndex; i < intArr.length - 1; i++) {
					intArr[i] = intArr[i + 1];
				}
				int[][][] temp = new int[intArr.length - 1][][];
				System.arraycopy(intArr, 0, temp, 0, temp.length);
				intArr = temp;
			}
		}
		return intArr;
	}
	
	/**
	 * 复制字节数组
	 * 
	 * @param srcArr
	 *            原字节数组
	 * 
	 * @return 复制后的字节数组
	 */
	public static byte[] cloneByteArr(byte[] srcArr) {
		// Copies only the top level. A null source prints a message and returns null.
		byte[] cloneArr = null;
		if (srcArr != null) {
			cloneArr = new byte[srcArr.length];
			System.arraycopy(srcArr, 0, cloneArr, 0, srcArr.length);
		} else {
			System.out.println("cloneByteArray 复制源为空");
		}
		return cloneArr;
	}

	/**
	 * 复制short数组
	 * 
	 * @param srcArr
	 *            原short数组
	 * 
	 * @return 复制后的short数组
	 */
	public static short[] cloneShortArr(short[] srcArr) {
		short[] cloneArr = null;
		if (srcArr != null) {
			cloneArr = new short[srcArr.length];
			System.arraycopy(srcArr, 0, cloneArr, 0, srcArr.length);
		} else {
			System.out.println("cloneShortArr 复制源为空");
		}
		return cloneArr;
	}
	
	/**
	 * Same copy as cloneShortArr for int arrays. The message text still names cloneShortArr.
	 */
	public static int[] cloneIntArr(int[] srcArr) {
		int[] cloneArr = null;
		if (srcArr != null) {
			cloneArr = new int[srcArr.length];
			System.arraycopy(srcArr, 0, cloneArr, 0, srcArr.length);
		} else {
			System.out.println("cloneShortArr 复制源为空");
		}
		return cloneArr;
	}
	
	/**
	 * Same copy for boolean arrays, with the same null behaviour.
	 */
	public static boolean[] cloneBooleanArr(boolean[] srcArr) {
		boolean[] cloneArr = null;
		if (srcArr != null) {
			cloneArr = new boolean[srcArr.length];
			System.arraycopy(srcArr, 0, cloneArr, 0, srcArr.length);
		} else {
			System.out.println("cloneShortArr 复制源为空");
		}
		return cloneArr;
	}
	
	/**
	 * 向long数组增加一个long值，返回新数组
	 * 
	 * @param longArr
	 *            源long数组
	 * @param addLong
	 *            将增加的long值
	 * @return 新的long数组
	 */
	public static long[] addToLongArr(long[] longArr, long addLong) {
		// Used by addTime to grow timeValue so that it stays parallel to timeKey.
		long[] temp;
		if (longArr == null) {
			temp = new long[] { addLong };
		} else {
			temp = new long[longArr.length + 1];
			System.arraycopy(longArr, 0, temp, 0, longArr.length);
			temp[temp.length - 1] = addLong;
		}
		return temp;
	}
	
	public static void addTime(String key) {
		// An existing name has its timestamp reset to now. A new name is appended to both arrays,
		// keeping their indices aligned.
		short index = GameData.getIndexByStr(timeKey, key);
		if (index >= 0) {
			timeValue[index] = System.currentTimeMillis();
		} else {
			timeKey = Tools.addToStrArr(timeKey, key);
			timeValue = MyTools.addToLongArr(timeValue, System.currentTimeMillis());
		}
	}
	
	/**
	 * An unknown name returns the current time, so subtracting it from now gives about 0 instead
	 * of failing.
	 */
	public static long getTimeValue(String key) {
		short index = GameData.getIndexByStr(timeKey, key);
		long time = 0l;
		if (index >= 0) {
			time = timeValue[index];
		} else {
			System.out.println("未找到记录时间：" + key);
			time = System.currentTimeMillis();
		}
		return time;
	}

	/**
	 * Removes the name and its timestamp at the same index, so the two arrays stay aligned.
	 */
	public static void clearTime(String key) {
		short index = GameData.getIndexByStr(timeKey, key);
		if (index >= 0) {// 原有的时候
			// 移除String相应位置的元素，并返回给String数组
			timeKey = Tools.removeOneFromStrArr(timeKey, index);
			// 移除long数组相应位置的元素，并赋值给原来的
			timeValue = Tools.removeOneFromLongArr(timeValue, index);
		} else {
			System.out.println("未找到记录时间：" + key);
		}
	}
	
	/**
	 * Moves every stored timestamp later by addTime, so "now minus stored" no longer counts that
	 * span. The null check on timeKey also protects timeValue, because the two are created
	 * together.
	 */
	public static void updataTimeArr(long addTime) {//更新时间列表
		for (int i = 0; timeKey != null && i < timeKey.length; i++) {
			timeValue[i] += addTime;
		}
		System.out.println("更新记录时间完成");
	}

	/**
	 * Resets the clip stack and the translucent tile cache. Any clip that has not been restored
	 * yet is forgotten.
	 */
	public static void clear() {
		clipData = null;
		clearAlphaRect();
	}

	/**
	 * A one-row prompt band near the bottom of the screen, followed by animated dots.
	 */
	static class OperationPrompt {
		private String promptStr;
		private StringBuffer serviceSb;
		private short x = 0, y, w = (short) SceneCanvas.self.width, h = Tools.FONT_ROW_SPACE;

		public OperationPrompt(String promptStr) {
			// Two font rows above the bottom of the screen, with the height of one row.
			y = (short) (SceneCanvas.self.height - Tools.FONT_ROW_SPACE * 2);
			this.promptStr = promptStr;
			serviceSb = new StringBuffer("");
		}

		public void paint(Graphics g) {
			MyTools.fillAlphaRect(g, x, y, w, h, 0xffffff, 70);
			g.setColor(0xab0000);
			// The prompt is centred, and the dots start at the prompt's right edge: the screen
			// centre plus half the prompt's width.
			g.drawString(promptStr, SceneCanvas.self.width / 2, y,
					Graphics.HCENTER | Graphics.TOP);
			g.drawString(serviceSb.toString(), SceneCanvas.self.width / 2
					+ Tools.myFont.stringWidth(promptStr) / 2, y,
					Graphics.LEFT | Graphics.TOP);
			// Paced by the canvas frame counter: on every third step one dot is added, and after
			// four dots the text goes back to empty.
			if ((SceneCanvas.self.threadStep % 3) == 0) {
				if (serviceSb.length() < 4) {
					serviceSb.append(".");
				} else {
					serviceSb = new StringBuffer("");
				}
			}
		}
	}

	/**
	 * A menu row with two end images and end animations. Its resources come from Pool_Ui.
	 */
	static class Option {
		private String itemStr;
		private short itemX, itemY, itemW, itemH;
		private Image itemBgShowImg,itemBgHiddenImg;
		private Animate itemLeftAni,itemRightAni;
		
		public Option(String str,int x,int y,int w,int h){
			itemBgShowImg = MyTools.loadImage(itemBgShowImg, "/sys/ui_item_bg_s.png",MyTools.Pool_Ui, true);
			itemBgHiddenImg = MyTools.loadImage(itemBgHiddenImg, "/sys/ui_item_bg_h.png",MyTools.Pool_Ui, true);
			itemLeftAni = MyTools.loadAni(itemLeftAni, "/sys/ui_item_l.av",MyTools.Pool_Ui, true);
			itemRightAni = MyTools.loadAni(itemRightAni, "/sys/ui_item_r.av",MyTools.Pool_Ui, true);
			
			// The end image holds two frames side by side, so one frame is half its width. 9 is
			// used when the image is missing. The row is moved in by imgW - 9 on each side; for
			// example, a 30-pixel image gives imgW 15, itemX = x + 6 and itemW = w - 12.
			int imgW = 9;
			if(itemBgShowImg !=null){
				imgW=itemBgShowImg.getWidth()/2;
			}
			itemStr=str;
			itemX=(short) (x+imgW-9);
			itemY=(short) y;
			itemW=(short) (w-(imgW-9)*2);
			itemH=(short) h;
		}
		
		public void paint(Graphics g,boolean isSelect){
			// The layers are drawn from the back to the front. Each later rectangle overwrites the
			// edge of the one before, so reordering them changes the look of the border.
			g.setColor(0x050500);
			g.fillRect(itemX, itemY, itemW, itemH);
			g.setColor(isSelect ? 0x014B77 : 0x212C33);
			g.fillRect(itemX, itemY, itemW, itemH - 2);
			g.setColor(0x201E1D);
			MyTools.drawRect(g, itemX + 3, itemY + 3, itemW - 6, itemH - 8);
			g.setColor(0x201810);
			MyTools.drawRect(g, itemX + 2, itemY + 2, itemW - 4, itemH - 6);
			g.setColor(isSelect ? 0x026DAE : 0x013453);
			MyTools.drawRect(g, itemX + 1, itemY + 1, itemW - 2, itemH - 5);
			g.setColor(0x3B2F27);
			MyTools.drawRect(g, itemX + 1, itemY + 1, itemW - 2, itemH - 4);
			g.setColor(0x4F453B);
			MyTools.drawRect(g, itemX, itemY, itemW, itemH - 2);
			
			// Frame 0 is drawn so that it ends at itemX + 9, and frame 1 so that it starts at
			// itemW - 9 from itemX. Both come from the shown or hidden image, depending on the
			// selection.
			if (itemBgShowImg != null&&itemBgHiddenImg!=null) {
				Tools.drawClipImg(g, UI.chooseImg(itemBgShowImg, itemBgHiddenImg, isSelect),
						itemBgShowImg.getWidth() / 2, itemBgShowImg.getHeight(), 0, itemX + 9, itemY,
						Graphics.RIGHT | Graphics.TOP);
				Tools.drawClipImg(g, UI.chooseImg(itemBgShowImg, itemBgHiddenImg, isSelect),
						itemBgShowImg.getWidth() / 2, itemBgShowImg.getHeight(), 1, itemX + itemW - 9, itemY,
						Graphics.LEFT | Graphics.TOP);
			}
			// The end animations are shown only on the selected row. They move to the next frame
			// on every second canvas step.
			if (isSelect) {
				itemLeftAni.paint(g, itemX + 9, itemY);
				itemRightAni.paint(g, itemX + itemW - 9, itemY);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					itemLeftAni.nextFrame(true);
					itemRightAni.nextFrame(true);
				}
			}
			g.setColor(isSelect ? 0xffffff : 0xaaaaaa);
			// The text is centred horizontally and placed vertically in the middle of the row's
			// height, using one font row.
			g.drawString(itemStr, itemX + itemW / 2, itemY
					+ (itemH - Tools.FONT_ROW_SPACE) / 2, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * A centred popup list that wraps a ScrollPan. Width, selection and key handling all come from
	 * that pan.
	 */
	static class SelectPan {
		private ScrollPan pan;
		private int bgX, bgY, bgW = Tools.FONT_W * 4 + 40, bgH;

		public SelectPan(String items[]) {
			// The height is the item rows, plus 2 pixels between rows, plus 20 pixels of padding.
			// For example, 3 items with FONT_ROW_SPACE 16 give 48 + 4 + 20 = 72.
			bgH = Tools.FONT_ROW_SPACE * items.length + (items.length - 1) * 2 + 20;
			bgX = (SceneCanvas.self.width - bgW) / 2;
			bgY = (SceneCanvas.self.height - bgH) / 2;
			// The pan sits 5 pixels inside the frame horizontally and 10 pixels inside vertically,
			// which matches the padding added to bgH.
			pan = new ScrollPan(ScrollPan.Type_List, bgX + 5, bgY + 10, bgW - 10, bgH - 20, 2, Tools.FONT_ROW_SPACE,
					Graphics.HCENTER|Graphics.TOP);
			pan.addCommonStrItemArr(items);
		}

		public void paint(Graphics g) {
			MyTools.drawBgRect(g, 2, bgX, bgY, bgW, bgH);
			pan.paint(g);
		}

		public int getSelectIndex() {
			return pan.getSelectIndex();
		}

		public String getSelect() {
			return pan.getSelectItemName();
		}

		public void action(int keyCode, boolean loop) {
			pan.itemAction(keyCode, loop);
		}
	}
	


	/**
	 * A single-line text that scrolls sideways when it is wider than its box, pausing at both
	 * ends.
	 */
	static class ScrollStr {
		/**
		 * Number of paint calls to pause at each end of the scroll.
		 */
		private static final byte stopStap = 20;
		private String str;
		private short showX, showY, showW, showH;
		private byte curStep;// 当前停止的帧
		private int qColor, bColor, maxOffW, offW, anchor;

		public ScrollStr(String str, int showX, int showY, int showW, int showH,
				int qColor, int bColor, int anchor) {
			this.showX = (short) showX;
			this.showY = (short) showY;
			this.showW = (short) showW;
			this.showH = (short) showH;
			this.qColor = qColor;
			this.bColor = bColor;
			this.anchor = anchor;
			setStr(str);
		}

		public void setStr(String str) {
			// Resets only when the text actually changes, so calling this every frame with the
			// same string does not restart the scroll. maxOffW is how far the text is too wide,
			// and 0 means it fits.
			if (this.str == null || !this.str.equals(str)) {
				this.maxOffW = 0;
				this.offW = 0;
				this.curStep = stopStap;
				this.str = str;
				int strW = Tools.myFont.stringWidth(str);
				if (strW > showW) {
					maxOffW = strW - showW;
				}
			}
		}

		public void paint(Graphics g) {
			if (this.str != null) {
				// Text that fits is drawn without scrolling. Only LEFT and HCENTER anchors are
				// handled here.
				if (this.maxOffW <= 0) {
					if((anchor&Graphics.LEFT)==Graphics.LEFT){
						drawShadowStr(g, this.str, this.showX, this.showY, qColor, bColor, anchor);
					}else if((anchor&Graphics.HCENTER)==Graphics.HCENTER){
						drawShadowStr(g, this.str, this.showX+this.showW/2, this.showY, qColor, bColor, anchor);
					}
				} else {
					MyTools.setClip(g, this.showX, this.showY, this.showW,this.showH);
					drawShadowStr(g, this.str, this.showX - offW, this.showY, qColor, bColor, Graphics.LEFT | Graphics.TOP);
					MyTools.recoverClip(g);
					// Pause and scroll cycle. While offW < maxOffW, curStep counts down from 20 to
					// 0 and then offW grows by one per paint. At the end, curStep counts back up
					// to 20 and then offW jumps to 0. For example, maxOffW 5 gives a 20-frame
					// pause, 5 frames of scrolling, a 20-frame pause, and then a reset.
					if (this.offW >= this.maxOffW) {
						if (this.curStep < stopStap) {
							this.curStep++;
						} else {
							offW = 0;
						}
					} else {
						if (this.curStep > 0) {
							this.curStep--;
						} else {
							this.offW++;
						}
					}
				}
			}
		}

		public void setShowX(int showX) {
			this.showX = (short) showX;
		}

		/**
		 * maxOffW is worked out only in setStr when the text changes. A new width changes the clip
		 * at once, but the scroll range only after a different string is set.
		 */
		public void setShowW(int showW) {
			this.showW = (short) showW;
		}

	}

	// 可以跳动大小的矩形的类
	static class JumpRect {
		/**
		 * jumpStep indexes jumpSize, which holds one {x, y, w, h} frame per step.
		 */
		private byte jumpRectType, jumpStep;
		private int[][] jumpSize;// 由于各种原因，比如最初进入会话窗，实现一个从小到大的变换
		private boolean jumpRun, jumpAllowShow;

		public JumpRect(int rectType, int jumpRectX, int jumpRectY,
				int jumpRectW, int jumpRectH, int anchor) {// 显示背景矩形
			if (!jumpAllowShow) {
				int[][] size = null;
				// For the listed anchors, two smaller frames are added first, at a quarter and
				// then half of the size and pinned to that corner or the centre. For example, a
				// centred 80 × 40 box at (0, 0) gives (30, 15, 20, 10) and then (20, 10, 40, 20).
				// Other anchors skip these frames.
				if (anchor == (Graphics.HCENTER | Graphics.VCENTER)) {
					size = Tools.addToIntArr2(size, new int[] {
									jumpRectW * 3 / 8 + jumpRectX,
									jumpRectH * 3 / 8 + jumpRectY,
									jumpRectW / 4, jumpRectH / 4 });
					size = Tools.addToIntArr2(size, new int[] {
									jumpRectW / 4 + jumpRectX,
									jumpRectH / 4 + jumpRectY,
									jumpRectW / 2,
									jumpRectH / 2 });
				} else if (anchor == (Graphics.LEFT | Graphics.BOTTOM)) {
					size = Tools.addToIntArr2(size, new int[] {
									jumpRectX, jumpRectH * 3 / 4 + jumpRectY,
									jumpRectW / 4, jumpRectH / 4 });
					size = Tools.addToIntArr2(size, new int[] {
									jumpRectX, jumpRectH / 2 + jumpRectY,
									jumpRectW / 2, jumpRectH / 2 });
				} else if (anchor == (Graphics.RIGHT | Graphics.BOTTOM)) {
					size = Tools.addToIntArr2(size, new int[] {
									jumpRectW * 3 / 4 + jumpRectX, jumpRectH * 3
											/ 4 + jumpRectY,
									jumpRectW / 4, jumpRectH / 4 });
					size = Tools.addToIntArr2(size, new int[] {
									jumpRectW / 2 + jumpRectX,
									jumpRectH / 2 + jumpRectY,
									jumpRectW / 2, jumpRectH / 2 });
				} else if (anchor == (Graphics.TOP | Graphics.LEFT)) {
					size = Tools.addToIntArr2(size, new int[] { jumpRectX,
							jumpRectY,
							jumpRectW / 4, jumpRectH / 4 });
					size = Tools.addToIntArr2(size, new int[] {
							jumpRectX,
							jumpRectY,
							jumpRectW / 2, jumpRectH / 2 });
				} else if (anchor == Graphics.TOP + Graphics.RIGHT) {
					size = Tools.addToIntArr2(size, new int[] {
							jumpRectW * 3 / 4 + jumpRectX, jumpRectY,
							jumpRectW / 4, jumpRectH / 4 });
					size = Tools.addToIntArr2(size, new int[] {
							jumpRectW / 2 + jumpRectX,
							jumpRectY,
							jumpRectW / 2, jumpRectH / 2 });
				}
				// The second-to-last frame overshoots the final box by 3 pixels at the sides and
				// bottom and 6 pixels at the top, before it settles on the exact box.
				size = Tools.addToIntArr2(size, new int[] { jumpRectX - 3,
						jumpRectY - 6,
						jumpRectW + 6,
						jumpRectH + 6 });
				size = Tools.addToIntArr2(size, new int[] { jumpRectX,
						jumpRectY,
						jumpRectW, jumpRectH });
				jumpRectType = (byte) rectType;
				jumpStep = 0;
				jumpSize = size;
				jumpRun = true;
				jumpAllowShow = true;
			} else {
				System.out.println("有JumpBgRect正在显示！");
			}
		}

		public void drawJumpBgRect(Graphics g) {
			// Draws the current frame, then moves on by one frame per call. jumpRun turns false
			// once the last frame has been drawn, and after that the final box is drawn on every
			// call.
			if (jumpAllowShow) {
				MyTools.drawBgRect(g, jumpRectType,
						jumpSize[jumpStep][0],
						jumpSize[jumpStep][1],
						jumpSize[jumpStep][2],
						jumpSize[jumpStep][3]);
				if (jumpRun) {
					if (jumpStep < jumpSize.length - 1) {
						jumpStep++;
					} else {
						jumpRun = false;
					}
				}
			}
		}

		/**
		 * Becomes true only after the final frame has been drawn once.
		 */
		public boolean jumpOver() {
			return !jumpRun;
		}

		/**
		 * After this, drawJumpBgRect draws nothing, because jumpAllowShow is false and the frames
		 * are gone.
		 */
		public void clearJumpData() {
			jumpRectType = 0;
			jumpRun = false;
			jumpStep = 0;
			jumpSize = null;
			jumpAllowShow = false;
		}

	}

}
