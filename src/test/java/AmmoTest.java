/*
 * Tests ammo handling against a three-entry ammo table. It covers a bullet that hits and then
 * leaves the sprite layer, a mine and scattered shots that stay registered until clear, the burst
 * damage of ammo 6, and the skill and fire-point lookups. The GameData tables, Game.spriteLayer
 * and the Ammo registry are static and shared between tests, so each test starts from a fresh
 * table, a fresh layer and Ammo.clear(). Targets are stub sprites that only add up the attack they
 * receive.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ammo table: 5 bullet (atk +3), 6 bullet with burst scope 20 and scatter skill (atk +2), 7 mine.
 * Targets use /test/a.av: body box (-8,-16,16,16) under the anchor.
 */
public class AmmoTest {
	@BeforeClass
	public static void boot() {
		RecGraphics.boot();
		// A fixed seed makes any draw from SceneCanvas.ran repeat between runs.
		SceneCanvas.ran = new Random(1);
	}

	@Before
	public void table() {
		GameData.Ammo_Num = new short[] { 5, 6, 7 };
		GameData.Ammo_Type = new byte[] { 1, 1, 2 };
		GameData.Ammo_Speed = new byte[] { 4, 4, 0 };
		GameData.Ammo_Atk = new short[] { 3, 2, 0 };
		GameData.Ammo_BurstScope = new short[] { 0, 20, 0 };
		GameData.Ammo_BurstFile = new String[3];
		GameData.Ammo_Skill = new byte[][] { null, { 4 }, null };
		GameData.Ammo_MusicEffectFile = new byte[3];
		GameData.Ammo_HeadFile = new String[3];
		GameData.Ammo_TailFile = new String[3];
		GameData.Ammo_BeAtkEffectNum = new byte[3];
		// A new layer and a cleared registry keep sprites and ammo from one test out of the next.
		Game.spriteLayer = new SpriteLayer();
		Ammo.clear();
	}

	private static class T extends MySprite {
		/**
		 * Sum of every atk passed to beAtk, which is what the damage asserts compare.
		 */
		int hit;

		T(byte side, int x, int y) {
			st = side;
			layerType = 1;
			ani = new Animate();
			ani.readFile("/test/a.av", -1);
			setPosition(x, y);
		}

		public void beAtk(int atk, int x, int y, int dis, int effect, short[] block) {
			hit += atk;
		}

		public void run() {
		}

		public void setAct(int stat) {
		}

		public void setState(byte stat) {
		}

		public byte getAct(int stat) {
			return 0;
		}

		public byte getDirByActId(int actId) {
			return 0;
		}

		public byte getStateByActId(int actId) {
			return 0;
		}

		public int checkTacticsBySprite(MyLayer l, short[] block) {
			return 0;
		}

		public boolean checkTacticsByBuild() {
			return true;
		}

		public boolean checkTacticsByMap() {
			return true;
		}

		public void paint(Graphics g) {
		}
	}

	@Test
	public void bulletStaysRegisteredUntilItHitsThenLeavesTheLayer() {
		T player = new T(MySprite.ST_PLAYER, 100, 100);
		Game.spriteLayer.addSprite(player);
		Ammo.addAmmoToArr(5, 10, MySprite.ST_ENEMY, 0, 200, 100, 95, 0, new T(MySprite.ST_ENEMY, 0, 0), player);
		assertTrue(Ammo.checkHavaEnemyBullet());
		// The bullet is added to the layer after the player, at index 1, with layer type 8.
		assertEquals(8, Game.spriteLayer.sprites[1].layerType);
		Ammo.runAmmo();
		// 13 is the shot's 10 plus ammo 5's extra 3; a single runAmmo step is enough for the hit.
		assertEquals(13, player.hit);
		assertFalse(Ammo.checkHavaEnemyBullet());
		assertArrayEquals(new MyLayer[] { player }, Game.spriteLayer.sprites);
	}

	@Test
	public void mineAndScatterAreRegisteredUntilClear() {
		T shooter = new T(MySprite.ST_ENEMY, 0, 0);
		Ammo.addAmmoToArr(7, 1, MySprite.ST_ENEMY, 0, 100, 50, 50, 0, shooter, null);
		assertTrue(Game.spriteLayer.sprites[0] instanceof Mine);
		// no target near: the mine waits
		Ammo.runAmmo();
		assertTrue(Ammo.checkHavaEnemyBullet());
		assertEquals(1, Game.spriteLayer.sprites.length);
		Ammo.addAmmoToArr(6, 1, MySprite.ST_PLAYER, 0, 100, 50, 50, 0, shooter, null);
		// The mine plus the scattered shots of ammo 6 bring the layer to 8 sprites.
		assertEquals(8, Game.spriteLayer.sprites.length);
		Ammo.clear();
		assertFalse(Ammo.checkHavaEnemyBullet());
	}

	@Test
	public void burstHitsLivingSpritesOfTheOtherSideInsideItsScope() {
		T near = new T(MySprite.ST_ENEMY, 110, 100);
		T far = new T(MySprite.ST_ENEMY, 200, 100);
		T ally = new T(MySprite.ST_PLAYER, 95, 100);
		T dead = new T(MySprite.ST_ENEMY, 100, 110);
		dead.actState = 10;
		SpriteLayer s = Game.spriteLayer;
		s.addSprite(near);
		s.addSprite(far);
		s.addSprite(ally);
		s.addSprite(dead);
		new Bullet(6, 10, MySprite.ST_PLAYER, 0, 200, 100, 95, 0, ally, null).checkAOE();
		// 12 is the shot's 10 plus ammo 6's extra 2. far lies outside scope 20, ally is on the
		// shooter's side, and dead is left out by its actState.
		assertEquals(12, near.hit);
		assertEquals(0, far.hit + ally.hit + dead.hit);
	}

	@Test
	public void skillsAndFirePoints() {
		assertTrue(Ammo.checkHaveSkill(6, (byte) 4));
		assertFalse(Ammo.checkHaveSkill(5, (byte) 4));
		assertFalse(Ammo.checkHaveSkill(99, (byte) 4));
		short[] box = { 10, 20, 8, 4 };
		// With box {10, 20, 8, 4}: dir 3 gives the middle of the right edge (10+8, 20+4/2), dir 0
		// the middle of the bottom edge (10+8/2, 20+4), and dir 6 the top left corner.
		assertArrayEquals(new short[] { 18, 22 }, Ammo.getFirePos((byte) 3, box));
		assertArrayEquals(new short[] { 14, 24 }, Ammo.getFirePos((byte) 0, box));
		assertArrayEquals(new short[] { 10, 20 }, Ammo.getFirePos((byte) 6, box));
	}
}
