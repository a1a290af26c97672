/*
 * Simulates ejected shell casings as a few coloured pixels. Each casing moves with a velocity and
 * gravity that depend on its direction until it reaches its ground y, then jumps once by a random
 * amount, rests for showTime seconds and is flagged for removal. All casings live in the static
 * bulletCaseVc. addBulletCase adds one, drawVc paints and advances each casing once per call and
 * drops finished ones, and clear empties the list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 炮弹壳的模拟，仅仅是模拟效果，即纯粹的象素点
 */
public class BulletCase {
	/**
	 * 炮弹壳显示停留的时长，单位秒
	 */
	private final static byte showTime = 2;
	/**
	 * 弹壳容器
	 */
	private static Vector bulletCaseVc = new Vector();
	/**
	 * 是否移除炮弹壳
	 */
	private boolean removeCase;
	/**
	 * 开始显示的时间，用于计算showTime时长。炮弹壳落地后计时
	 */
	private long startShowTime;
	/**
	 * 开始的位置x *FP
	 */
	private long startX;
	/**
	 * 开始的位置y *FP
	 */
	private long startY;
	/**
	 * 炮弹壳的移动方向
	 */
	private byte caseDir;
	/**
	 * x速度
	 */
	private long speedX;
	/**
	 * y速度
	 */
	private long speedY;
	/**
	 * Y加速度
	 */
	private long accY;
	/**
	 * 落地位置y  *FP
	 */
	private long endY;
	/**
	 * 是否在空中，落地后为false
	 */
	private boolean inSky;
	
	/**
	 * 由炮弹方向和开枪点生成
	 * @param bulletDir
	 * @param startX 原始x坐标
	 * @param startY 原始y坐标
	 * @param endY 落地y坐标
	 */
	private BulletCase(byte bulletDir, int startX, int startY, int endY){
		this.startX = MyMath.toFP(startX);
		this.startY = MyMath.toFP(startY);
		this.caseDir = bulletDir;
		// The direction selects one row of the GameData tables; each velocity and the gravity are
		// fixed-point quotients of a numerator and a denominator entry.
		short index = GameData.getIndexByByte(GameData.DirNum, bulletDir);
		speedX = MyMath.div(MyMath.toFP(GameData.SpeedXN[index]),
				MyMath.toFP(GameData.SpeedXD[index]));
		speedY = MyMath.div(MyMath.toFP(GameData.SpeedYN[index]),
				MyMath.toFP(GameData.SpeedYD[index]));
		accY = MyMath.div(MyMath.toFP(GameData.AccN[index]),
				MyMath.toFP(GameData.AccD[index]));
		// The ground line is the given endY plus a per-direction offset.
		this.endY = MyMath.toFP(GameData.EndOffY[index] + endY);
		inSky = true;
	}
	
	
	public void paint(Graphics g){
		int x = MyMath.toInt(startX);
		int y = MyMath.toInt(startY);
		if(caseDir == 0 || caseDir == 1){
			g.setColor(0xfcc008);
			g.drawLine(x, y - 1, x, y + 1);
			g.setColor(0xfd6d19);
			g.drawLine(x + 1, y - 1, x + 1, y + 1);
		}else if(caseDir == 2 || caseDir == 3){
			g.setColor(0xfcc008);
			g.drawLine(x - 1, y, x + 1, y);
			g.setColor(0xfd6d19);
			g.drawLine(x - 1, y + 1, x + 1, y + 1);
		}else if(caseDir == 4 || caseDir == 5){
			g.setColor(0xfcc008);
			g.drawLine(x - 1, y + 1, x + 1, y - 1);
			g.setColor(0xfd6d19);
			g.drawLine(x - 1, y + 2, x + 1, y);
		}else if(caseDir == 6 || caseDir == 7){
			g.setColor(0xfcc008);
			g.drawLine(x - 1, y - 1, x + 1, y + 1);
			g.setColor(0xfd6d19);
			g.drawLine(x - 1, y, x + 1, y + 2);
		}
		// Painting also advances the state, so casings move once per draw call.
		movePos();
	}
	
	private void movePos(){
		// While still above the ground line the casing flies and speeds up downward; the first
		// frame past it scatters the casing and starts the rest timer.
		if(startY < endY){
			startX += speedX;
			startY += speedY;
			speedY += accY;
		}else if(inSky){
			startX += MyMath.toFP(MyTools.getRandInt(-5, 5));
			startY += MyMath.toFP(MyTools.getRandInt(-5, 5));
			startShowTime = System.currentTimeMillis();
			inSky = false;
		}else{
			if(System.currentTimeMillis() - startShowTime >= showTime * 1000){
				removeCase = true;
			}
		}
	}
	
	public static void drawVc(Graphics g, int winX, int winY, boolean allowDraw){
		if(!allowDraw || bulletCaseVc.size() <= 0){
			return;
		}
		// The window offset is subtracted so world coordinates land on screen, and it is restored
		// after the loop.
		g.translate(-winX, -winY);
		for (int i = 0; i < bulletCaseVc.size();) {
			BulletCase bc = (BulletCase)bulletCaseVc.elementAt(i);
			bc.paint(g);
			if(bc.removeCase){
				bulletCaseVc.removeElement(bc);
				continue;
			}
			// The index advances only when nothing was removed, since removal shifts the next
			// casing into slot i.
			i++;
		}
		g.translate(winX, winY);
	}
	
	public static void addBulletCase(byte bulletDir, int startX, int startY, int endY){
		bulletCaseVc.addElement(new BulletCase(bulletDir, startX, startY, endY));
	}
	
	public static void clear(){
		bulletCaseVc = new Vector();
	}
}
