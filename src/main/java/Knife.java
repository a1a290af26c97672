import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Knife extends Weapon{
	public boolean inContinue;
	
	public Knife(int num) {
		super(num);
	}
	
	/**
	 * Only enters act state 4, and only if not already in it, so a repeat press does not restart
	 * the attack.
	 */
	public void atk() {
		if (role != null) {
			if (role.actState != MySprite.STATE_ARMS_ATK) {
				role.setState(MySprite.STATE_ARMS_ATK);
			}
		}
	}
	
	/** Trims the attack box against map blocks, then checks melee hits. */
	public void run() {
		if (role != null && role.checkThreadStep()) {
			if (role.actState == MySprite.STATE_ARMS_ATK) {
				short[] actBlock = role.getBlock(MySprite.Block_Atk);
				if (actBlock != null) {
					// Trim the attack box on the map blocks
					short[] mapBlock = SceneCanvas.self.game.scene.map.getBlockArr(7);
					for (int i = 0; mapBlock != null && i < mapBlock.length - 3; i += 4) {
						for (int m = 0; actBlock != null && m < actBlock.length - 3; m += 4) {
							// A map block counts only when the role's y lies strictly inside that
							// block's vertical span.
							if (role.yPosition > mapBlock[i + 1]	&& role.yPosition < mapBlock[i + 1] + mapBlock[i + 3]
									&& Tools.checkBoxInter(mapBlock[i ], mapBlock[i + 1],
											mapBlock[i + 2], mapBlock[i + 3], actBlock[m], actBlock[m + 1],
											actBlock[m + 2], actBlock[m + 3])) {
								// Changes actBlock in place, so the trimmed box is the one
								// checkMeleeAtk receives. The box may reach into the block but
								// not past its far side.
								if (role.xPosition < mapBlock[i]) {
									if (actBlock[m] + actBlock[m + 2] > mapBlock[i] + mapBlock[i + 2]) {
										actBlock[m + 2] -= actBlock[m] + actBlock[m + 2] - (mapBlock[i] + mapBlock[i + 2]);
									}
								} else {
									if (actBlock[m]  < mapBlock[i]) {
										actBlock[m + 2] += actBlock[m] - mapBlock[i];
										actBlock[m] -= actBlock[m] - mapBlock[i];
									}
								}
							}
						}
					}
					
					
					role.checkMeleeAtk(actBlock, atk, beatBackDis);
				}
			} 
		}
	}
	
	public void updContunue(boolean inContinue) {
		this.inContinue = inContinue;
	}
	
	/** Save data */
	public void saveData(DataOutputStream out) throws IOException {
		Data.writeByte(out, state, "knife");
		Data.writeByte(out, remLv, "knife");
	}

	/** Load data */
	public void loadData(DataInputStream in) throws IOException {
		// Remould level is rebuilt by calling remould once per saved level rather than being set
		// directly, so its per-level effects are applied again.
		state = Data.readByte(in, "knife");
		short loadRemLv = Data.readByte(in, "knife");
		for (int i = 0; i < loadRemLv; i++) {
			remould();
		}
	}
}
