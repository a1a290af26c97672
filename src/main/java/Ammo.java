import java.util.Vector;

/**
 * Base of every projectile (Bullet, Mine): its row of GameData's ammo table, and the static
 * registry of ammo in flight, run once per frame and painted through the sprite layer.
 */
public abstract class Ammo extends MyLayer {
	// Ammo_Type of a mine; any other type flies as a bullet.
	private static final byte Type_Mine = 2;

	/**
	 * Ammo in flight, in firing order. runAmmo drops finished ammo; clear only empties this
	 * registry, not the sprite layer.
	 */
	private static Vector ammoVc = new Vector();

	public String headFile, tailFile, burstFile;
	public byte[] skills;
	public int atk;
	public byte st;
	public int backDis;
	public byte effectNum;
	public short burstScope;
	public byte speed;
	// burst sound number (music table), 0 = none
	private byte sound;

	/**
	 * Takes the row of number from the ammo table; atk is the shooter's attack plus the ammo's.
	 * Calls no overridable method: subclasses read these fields right after.
	 */
	public Ammo(int number, int atk, byte st, int backDis) {
		// Set before the table lookup, which adds the ammo's own attack to it.
		this.atk = atk;
		this.st = st;
		this.backDis = backDis;
		layerType = 8;
		id = -1;
		int i = GameData.getIndexByShort(GameData.Ammo_Num, number);
		// An unknown number leaves the table fields at their defaults: speed 0, no files, no
		// skills, and burstScope 0, so checkAOE does nothing.
		if (i >= 0) {
			this.atk += GameData.Ammo_Atk[i];
			speed = GameData.Ammo_Speed[i];
			burstScope = GameData.Ammo_BurstScope[i];
			burstFile = GameData.Ammo_BurstFile[i];
			skills = GameData.Ammo_Skill[i];
			headFile = GameData.Ammo_HeadFile[i];
			tailFile = GameData.Ammo_TailFile[i];
			effectNum = GameData.Ammo_BeAtkEffectNum[i];
			sound = GameData.Ammo_MusicEffectFile[i];
		}
	}

	public abstract void run();

	/**
	 * Whether the ammo is done (hit, burst, out of range) given its type-1 block.
	 */
	public abstract boolean checkRemove(short[] block);

	public abstract short[] getViewPosition();

	/**
	 * Area damage of a burst (burstScope > 0): every visible, living sprite of another side whose
	 * type-2 box meets the square of radius burstScope around the view position is hit.
	 */
	public void checkAOE() {
		if (burstScope <= 0) {
			return;
		}
		short[] c = getViewPosition();
		// Example: burstScope 30 at (100, 80) gives the box {70, 50, 60, 60}.
		short[] aoe = new short[] { (short) (c[0] - burstScope), (short) (c[1] - burstScope), (short) (burstScope * 2), (short) (burstScope * 2) };
		MyLayer[] arr = Game.spriteLayer.sprites;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null && arr[i].visible && arr[i].layerType == 1) {
				MySprite s = (MySprite) arr[i];
				// Only sprites of another side are hit, and each one at most once per burst.
				if (s.st != st && s.actState != MySprite.STATE_DIED && MyTools.checkBlocks(aoe, s.getBlock(MySprite.Block_Beatk))) {
					s.beAtk(atk, c[0], c[1], backDis, effectNum, aoe);
				}
			}
		}
		// The sound plays even when the burst hits nothing.
		if (sound > 0) {
			SceneCanvas.playSound(SceneCanvas.getSoundByNum(sound));
		}
	}

	public static boolean checkHaveSkill(byte[] skills, byte skill) {
		return Tools.intArrContain(skills, skill);
	}

	/**
	 * Whether the ammo of that number has the skill; false for an unknown number.
	 */
	public static boolean checkHaveSkill(int ammoNum, byte skill) {
		int i = GameData.getIndexByShort(GameData.Ammo_Num, ammoNum);
		return i >= 0 && checkHaveSkill(GameData.Ammo_Skill[i], skill);
	}

	/**
	 * Fires ammo of that number: a mine, or a bullet (seven with the scatter skill); each is
	 * registered and put on the sprite layer.
	 */
	public static void addAmmoToArr(int number, int atk, byte st, int backDis, int gunShot,
			int x, int y, int angle, MyLayer layer, MyLayer aimLayer) {
		int i = GameData.getIndexByShort(GameData.Ammo_Num, number);
		Ammo[] ammos;
		// An unknown number flies as a bullet.
		if (i >= 0 && GameData.Ammo_Type[i] == Type_Mine) {
			ammos = new Ammo[] { new Mine(number, atk, st, backDis, gunShot, x, y, angle, layer, aimLayer) };
		} else {
			ammos = Bullet.createBullet(number, atk, st, backDis, gunShot, x, y, angle, layer, aimLayer);
		}
		for (int k = 0; k < ammos.length; k++) {
			ammoVc.addElement(ammos[k]);
			Game.spriteLayer.addSprite(ammos[k]);
		}
	}

	/**
	 * Spawn point {x, y} on the edge of the attack box in the facing direction (0 down, 1 up,
	 * 2 left, 3 right, 4 left-down, 5 right-up, 6 left-up, 7 right-down), else its centre.
	 */
	public static short[] getFirePos(byte dir, short[] atkBlock) {
		int x = atkBlock[0];
		int y = atkBlock[1];
		int w = atkBlock[2];
		int h = atkBlock[3];
		// The centre is the default and stays for a dir outside 0 to 7.
		int fx = x + w / 2;
		int fy = y + h / 2;
		if (dir == 0) {
			fy = y + h;
		} else if (dir == 1) {
			fy = y;
		} else if (dir == 2) {
			fx = x;
		} else if (dir == 3) {
			fx = x + w;
		} else if (dir == 4) {
			fx = x;
			fy = y + h;
		} else if (dir == 5) {
			fx = x + w;
			fy = y;
		} else if (dir == 6) {
			fx = x;
			fy = y;
		} else if (dir == 7) {
			fx = x + w;
			fy = y + h;
		}
		return new short[] { (short) fx, (short) fy };
	}

	/**
	 * Once per frame: moves every ammo and drops the finished ones from the registry and the
	 * sprite layer.
	 */
	public static void runAmmo() {
		// i only advances when nothing was removed, because removeElementAt shifts the next ammo
		// into slot i.
		for (int i = 0; i < ammoVc.size();) {
			Ammo ammo = (Ammo) ammoVc.elementAt(i);
			ammo.run();
			// Checked after run, so the block is at this frame's position.
			if (ammo.checkRemove(ammo.getBlock(1))) {
				ammoVc.removeElementAt(i);
				Game.spriteLayer.removeSprite(ammo);
				continue;
			}
			i++;
		}
	}

	/**
	 * Whether enemy ammo is still in flight.
	 */
	public static boolean checkHavaEnemyBullet() {
		for (int i = 0; i < ammoVc.size(); i++) {
			if (((Ammo) ammoVc.elementAt(i)).st == MySprite.ST_ENEMY) {
				return true;
			}
		}
		return false;
	}

	public static void clear() {
		ammoVc = new Vector();
	}
}
