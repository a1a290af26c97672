/*
 * A mine-type ammo drawn as an animation. When it has skill 5, run steps through four acts. In act
 * 0 it waits for an enemy inside reaction block 2. Act 1 plays once. In act 2 it moves toward the
 * position where it saw the enemy. Act 3 plays once and then sets allowRemove. Without that skill,
 * checkRemove sets it off as soon as an opposing sprite touches it.
 */
import javax.microedition.lcdui.Graphics;

public class Mine extends Ammo {
	private short aimPosX;
	private short aimPosY;
	private boolean allowRemove;
	public Mine(int number,int atk, byte st, int backDis,int gunShot,int x,int y,int angle,MyLayer layer,MyLayer aimLayer) {
		super(number,atk, st, backDis);
		ani=MyTools.loadAni(null, "/battle/"+this.headFile, MyTools.Pool_Game, false);
		setPosition(x, y);
	}
	/**
	 * Keeps the ammo coordinates and the animation position the same.
	 */
	public void setPosition(int x,int y){
		this.xPosition=(short)x;
		this.yPosition=(short)y;
		ani.setPosition(x, y);
	}
	public void run() {
		if(checkHaveSkill(skills, (byte)5)){
			if(!allowRemove){
				int actId=ani.getActID();
				if(actId==0){
					short[] reactionBlock=getBlock(2);
					if(checkReactoin(reactionBlock)){
						setAct(1);
					}
				}else if(actId==1){
					if(ani.getFrame()>=ani.getFrameLength()-1){
						setAct(2);
					}
				}else if(actId==2){
					final byte MAX=5;
					// Moves at most 5 px per axis each frame and stops exactly on the target.
					// Example: from x 100, a target at 103 gives a step of 3 and one at 120 gives
					// 5.
					byte xdis=(byte) Math.min(MAX, Math.abs(this.xPosition-aimPosX));
					byte ydis=(byte) Math.min(MAX, Math.abs(this.yPosition-aimPosY));
					// The scene check uses the step before the mine moves. A hit ends the chase
					// early, as reaching the target does.
					boolean checkHit=MySprite.checkSceneBlock(this, getBlock(1), xdis, ydis);
					if(this.xPosition<aimPosX){
						this.xPosition+=xdis;
					}else if(this.xPosition>aimPosX){
						this.xPosition-=xdis;
					}
					if(this.yPosition<aimPosY){
						this.yPosition+=ydis;
					}else if(this.yPosition>aimPosY){
						this.yPosition-=ydis;
					}
					setPosition(xPosition, yPosition);
					if(checkHit||(this.xPosition==aimPosX&&this.yPosition==aimPosY)){
						setAct(3);
					}
				}else if(actId==3){
					if(ani.getFrame()>=ani.getFrameLength()-1){
						allowRemove=true;
					}
				}
			}
		}
		// The animation advances every frame, whatever act or skill it has.
		ani.nextFrame(true);
	}
	/**
	 * Resets to frame 0 only when the act changes, so calling this again on every frame does not
	 * restart the act.
	 */
	private void setAct(int act){
		if(act!=ani.getActID()){
			ani.setAct(act);
			ani.setFrame(0);
		}
	}
	public void paint(Graphics g) {
		ani.paint(g);
	}
	/**
	 * With skill 5, it reports removal only after act 3 finishes. Otherwise it checks sprites on
	 * layerType 1 whose st differs, and the first one whose move block overlaps ends the loop.
	 * That sprite is hit directly only when burstScope is 0 or less, but a burst is added in both
	 * cases.
	 */
	public boolean checkRemove(short[] block) {
		boolean result=false;
		if(checkHaveSkill(skills, (byte)5)){
			if(allowRemove){
				Burst.addBurstToArr(this, block, true);
				result=true;
			}
		}else{
			MyLayer[] arr=Game.spriteLayer.sprites;
			for (int i = 0; arr!=null&&i < arr.length; i++) {
				if(arr[i].layerType==1){
					MySprite sprite=(MySprite)arr[i];
					if(sprite.st!=st){
						if(Tools.checkBoxInter(sprite.getBlock(MySprite.Block_Move), block)){
							if(this.burstScope<=0){
								sprite.beAtk(atk,xPosition,yPosition,backDis,effectNum,block);
							}
							Burst.addBurstToArr(this, block, true);
							result=true;
							break;
						}
					}
				}
			}
		}
		
		return result;
	}
	/**
	 * Skips NPCs, sprites that are not visible, dead sprites and sprites on the same side. It
	 * stores the first match's position at that moment, so the mine chases that spot, not the
	 * sprite.
	 */
	private boolean checkReactoin(short[] reaction){
		boolean result=false;
		MyLayer[] arr=Game.spriteLayer.sprites;
		for (int i = 0; arr!=null&&i < arr.length; i++) {
			if(arr[i].layerType==1){
				MySprite sprite=(MySprite)arr[i];
				if(sprite.st!=MySprite.ST_NPC){
					if(sprite.visible&&sprite.actState!=MySprite.STATE_DIED){
						if(sprite.st!=st){
							if(Tools.checkBoxInter(sprite.getBlock(MySprite.Block_Move), reaction)){
								aimPosX=sprite.xPosition;
								aimPosY=sprite.yPosition;
								result=true;
								break;
							}
						}
					}
				}
				
			}
		}
		return result;
	}
	/**
	 * Always uses frame 0 of the current act, whatever frame is showing.
	 */
	public short[] getBlock(int type) {
		return ani.getBlockByActFrame(ani.getActID(), 0, type);
	}
	public short[] getMaxSize() {
		return ani.getMaxSize();
	}
	public short[] getViewPosition() {
		return new short[]{ani.xPosition,ani.yPosition};
	}
	public void paintBlock(Graphics g) {
		ani.paintBlock(g);
	}
}
