/*
 * Explosion effects queued when ammo hits something. Each Burst loads the ammo's burstFile
 * centered on the hit box; drawBurstVc plays that animation until its last frame, then removes the
 * Burst from burstVc. If a crater is needed, removal moves it to craterVc, where drawCraterVc
 * loops act 1 of a second copy for craterShowTime seconds. addBurstToArr also calls ammo.checkAOE
 * for each burst it queues.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 类似火焰，子弹的爆炸效果
 */
public class Burst {
	/**
	 * 爆炸容器
	 */
	private static Vector burstVc = new Vector();
	/**
	 * 弹坑容器
	 */
	private static Vector craterVc = new Vector();
	/**
	 * 是否移除爆炸
	 */
	private boolean removeBurst;
	/**
	 * 是否移除弹坑
	 */
	private boolean removeCrater;
	/**
	 * 弹坑开始显示的时间，用于计算craterShowTime时长
	 */
	private long startCraterShowTime;
	/**
	 * 弹坑显示停留的时长，单位秒
	 */
	private final byte craterShowTime = 2;
	/**
	 * 爆炸是否有弹坑
	 */
	private boolean needCrater;
	/**
	 * 爆炸x
	 */
	private short x;
	/**
	 * 爆炸y
	 */
	private short y;
	/**
	 * 爆炸动画
	 */
	private Animate burstAni;
	/**
	 * 弹坑动画
	 */
	private Animate craterAni;
	
	private Burst(String burstFile, short[] hitBlock, boolean needCrater){
		this.needCrater = needCrater;
		// The effect is centered on the hit box; a box at 10,20 of size 6x4 gives 13,22.
		x = (short) (hitBlock[0] + hitBlock[2] / 2);
		y = (short) (hitBlock[1] + hitBlock[3] / 2);
		burstAni = MyTools.loadAni(null, "/battle/" + burstFile, MyTools.Pool_Game, true);
		burstAni.setPosition(x, y);
		if(needCrater){
			craterAni = MyTools.loadAni(null, "/battle/" + burstFile, MyTools.Pool_Game, true);
			craterAni.setAct(1);
			craterAni.setPosition(x, y);
		}
	}
	
	private void drawBurst(Graphics g){
		if(burstAni != null){
			// The crater is painted under the burst from the first frame.
			if(needCrater){
				craterAni.paint(g);
				craterAni.nextFrame(true);
			}
			burstAni.paint(g);
			// The last frame is painted once more before the burst is flagged for removal.
			if(burstAni.getFrame() >= burstAni.getFrameLength() - 1){
				removeBurst = true;
			}else{
				burstAni.nextFrame(false);
			}
		}
	}
	
	private void drawCrater(Graphics g){
		craterAni.paint(g);
		craterAni.nextFrame(true);
		if(System.currentTimeMillis() - startCraterShowTime >= craterShowTime * 1000){
			//结束显示时间
			removeCrater = true;
		}
		
	}
	
	private void removeBurst(){
		if(needCrater){
			craterVc.addElement(this);
			// The crater timer starts when the burst ends, not at the hit.
			startCraterShowTime = System.currentTimeMillis();
		}
		burstVc.removeElement(this);
	}
	
	private void removeCrater(){
		craterVc.removeElement(this);
	}
	
	public static void drawBurstVc(Graphics g, int winX, int winY){
		g.translate(-winX, -winY);
		// Same pattern as drawCraterVc: the index stays put after a removal because the vector
		// shifts.
		for (int i = 0; i < burstVc.size();){
			Burst bur = (Burst)burstVc.elementAt(i);
			bur.drawBurst(g);
			if(bur.removeBurst){
				bur.removeBurst();
				continue;
			}
			i++;
		}
		g.translate(winX, winY);
	}
	
	public static void drawCraterVc(Graphics g, int winX, int winY){
		g.translate(-winX, -winY);
		for (int i = 0; i < craterVc.size();){
			Burst bur = (Burst)craterVc.elementAt(i);
			bur.drawCrater(g);
			if(bur.removeCrater){
				bur.removeCrater();
				continue;
			}
			i++;
		}
		g.translate(winX, winY);
	}
	
	public static void addBurstToArr(Ammo ammo, short[] hitBlock, boolean needCrater){
		//检测子弹爆炸范围
		ammo.checkAOE();
		burstVc.addElement(new Burst(ammo.burstFile, hitBlock, needCrater));
	}
	
	public static void clearBurst(){
		burstVc = new Vector();
	}
	
	public static void clearCrater(){
		craterVc = new Vector();
	}
}
