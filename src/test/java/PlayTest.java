/*
 * Drives one game, created once, through scene-one play in method-name order, so each test starts
 * from the state the one before left. Tests set positions with place before acting. Input goes to
 * the emulated display as pointer and key events, and frames advances the game by a given number
 * of ticks. Private game fields, such as the touch controls, the live ammo list and scene
 * animations, are read through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J17-J24 in the story's scene 1 (places: /work/dev/story-map.txt), with issue 4 (bullet hits, wall stops). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameHarness {
	private static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = newGame(0);
	}

	/** Holds a finger on x,y for n frames. */
	private static void hold(int x, int y, int n) {
		// The press and release bracket n frames so the game sees a held touch, and the two
		// trailing frames let it handle the release before the next input.
		display().pointerPressed(x, y);
		frames(n);
		display().pointerReleased(x, y);
		frames(2);
	}

	private static void place(MySprite s, int x, int y, int dir) {
		// Holding the canvas lock makes the position, direction and state changes one step for any
		// code that locks the same object.
		synchronized (SceneCanvas.self) {
			s.setPosition(x, y);
			s.changeDirect(dir);
			s.setState((byte) 0);
		}
		frames(2);
	}

	/** Holds the fire button until the enemy is hit (or 2 s); returns the hero's attacking weapon type then. */
	private static int fireAt(Enemy e, Vector seen) throws Exception {
		MyTouchButton fire = (MyTouchButton) field(game, "fireBut");
		// The ammo list is a private static field, read on each frame to record the x of the first
		// live bullet.
		java.lang.reflect.Field f = Ammo.class.getDeclaredField("ammoVc");
		f.setAccessible(true);
		display().pointerPressed(fire.centerX, fire.centerY);
		// Stops as soon as the enemy has lost any hit points, or after 70 frames.
		for (int i = 0; i < 70 && e.hp == e.maxHp; i++) {
			Vector v = (Vector) f.get(null);
			if (v.size() > 0)
				seen.addElement(new Integer(((Ammo) v.elementAt(0)).xPosition));
			frames(1);
		}
		int type = Data.player.getAtkWeaponType();
		display().pointerReleased(fire.centerX, fire.centerY);
		frames(2);
		return type;
	}

	@Test
	public void t1j17PadMovesRollsWallStopsBulletAndKnifeHit() throws Exception {
		MyTouchDir pad = (MyTouchDir) field(game, "dirPan");
		// Half the pad radius right of its centre is inside the pad and off to the right side.
		int right = pad.centerX + pad.touchR / 2;
		place(Data.player, 240, 200, 0);
		hold(right, pad.centerY, 20);
		// Starting from x 240, twenty held frames must carry the player more than 30 pixels.
		assertTrue(Data.player.xPosition > 270);
		// Two short holds in a row make the double tap.
		hold(right, pad.centerY, 2);
		hold(right, pad.centerY, 2);
		assertTrue("double tap rolls for 30 stamina", Data.player.data[MyPlayer.Data_CurPhysical] < 90);
		frames(20);
		place(Data.player, 240, 60, 1);
		hold(pad.centerX, pad.centerY - pad.touchR / 2, 20);
		assertEquals("top wall 32 + move box 6", 38, Data.player.yPosition);

		Enemy shot = (Enemy) Enemy.enemyVc.elementAt(0);
		Enemy stabbed = (Enemy) Enemy.enemyVc.elementAt(1);
		// The third enemy is parked at y 720, off both test rows at y 800 and 1000.
		place((Enemy) Enemy.enemyVc.elementAt(2), 420, 720, 0);
		place(stabbed, 300, 1000, 2);
		place(shot, 220, 800, 2);
		// The player is 80 pixels from the shot enemy in the same row, beyond the knife's 35
		// pixels, so the gun is the attacking weapon.
		place(Data.player, 140, 800, 3);
		Vector xs = new Vector();
		assertEquals("pistol", 2, fireAt(shot, xs));
		assertTrue(shot.hp < shot.maxHp);
		// The recorded x of the first bullet must grow, so the bullet travels before it hits.
		assertTrue("the bullet flies", ((Integer) xs.lastElement()).intValue() > ((Integer) xs.firstElement()).intValue());
		// At x 275 the player is 25 pixels from the enemy at 300, inside knife reach.
		place(Data.player, 275, 1000, 3);
		assertEquals("knife within 35 px", 1, fireAt(stabbed, new Vector()));
		assertTrue(stabbed.hp < stabbed.maxHp);
		// right of the wall at x 480-496, the stab reaches into it but not through it
		Enemy near = (Enemy) Enemy.enemyVc.elementAt(2);
		int hp = shot.hp;
		// Speed 0 keeps this enemy where it is put, so an unchanged hp shows the stab stopped at
		// the wall.
		shot.speed = 0;
		place(shot, 430, 1000, 3);
		place(near, 505, 1000, 2);
		place(Data.player, 481, 1000, 3);
		assertEquals(1, fireAt(near, new Vector()));
		assertTrue(near.hp < near.maxHp);
		assertEquals(hp, shot.hp);
		// left of it, the stab reaches the wall's far side
		hp = stabbed.hp;
		stabbed.speed = 0;
		// With atk 0 this enemy cannot hurt the player during the ten held frames.
		stabbed.atk = 0;
		place(stabbed, 490, 700, 2);
		place(Data.player, 470, 700, 3);
		MyTouchButton fire = (MyTouchButton) field(game, "fireBut");
		hold(fire.centerX, fire.centerY, 10);
		assertTrue(stabbed.hp < hp);
		place(Data.player, 240, 200, 0);
	}

	@Test
	public void t2j18ReloadAreaRefillsTheClip() throws Exception {
		MyTouchButton fire = (MyTouchButton) field(game, "fireBut");
		place(Data.player, 240, 200, 0);
		// Twelve frames of fire spend bullets, so the clip is below its maximum and the reload has
		// something to refill.
		hold(fire.centerX, fire.centerY, 12);
		Gun gun = (Gun) Data.player.getUseEquipWeapon();
		assertTrue(gun.getBulAm() < gun.maxAmmoAm);
		tap(240, 300);
		assertTrue(gun.inAddBul());
		// Sixty frames are allowed for the refill to finish.
		frames(60);
		assertEquals(gun.maxAmmoAm, gun.getBulAm());
	}

	@Test
	public void t3j19CornerRChangesTheWeapon() {
		Weapon before = Data.player.getUseEquipWeapon();
		tap(460, 300);
		// Polls up to 100 frames, since the switch need not happen on the tap's own frame.
		for (int i = 0; i < 100 && Data.player.getUseEquipWeapon() == before; i++)
			frames(1);
		// Weapon numbers are compared to prove a different weapon is in use.
		assertTrue(before.number != Data.player.getUseEquipWeapon().number);
	}

	@Test
	public void t4j20RadarSquareTogglesTheRadar() {
		boolean before = Data.allowShowRadar;
		tap(440, 40);
		// The tap flips the flag and key 49 flips it back, so the radar ends as it began.
		assertEquals(!before, Data.allowShowRadar);
		key(49);
		assertEquals(before, Data.allowShowRadar);
	}

	@Test
	public void t5j21ShortcutKeyUsesAFirstAidKit() {
		place(Data.player, 240, 200, 0);
		// With hp 40, the kit's 50 gives the asserted 90.
		Data.player.data[MyPlayer.Data_CurHp] = 40;
		int kits = Item.getItemCount(4);
		key(55);
		assertEquals(kits - 1, Item.getItemCount(4));
		assertEquals(90, Data.player.data[MyPlayer.Data_CurHp]);
		assertTrue(shows("生命 +50"));
	}

	/** Waits for the text, then taps until it is gone (a typing chat takes one tap to finish, one to close). */
	private static void read(String text) {
		assertTrue(text, shows(text));
		// At most nine taps, so a text that never closes cannot loop forever.
		for (int i = 0; i < 9 && screen().indexOf(text) >= 0; i++)
			tap(240, 160);
	}

	@Test
	public void t6j22FindShowsTheNotice() throws Exception {
		MyTouchButton find = (MyTouchButton) field(game, "findBut");
		place(Data.player, 752, 272, 0);
		tap(find.centerX, find.centerY);
		read("告示：幸存者请到基地集合。");
		// Once the notice closes, no message may remain open.
		assertFalse(Message.inMsg());
	}

	@Test
	public void t7j23TalkToLaoWangAndChoose() throws Exception {
		MyTouchButton find = (MyTouchButton) field(game, "findBut");
		place(Data.player, 408, 440, 3);
		tap(find.centerX, find.centerY);
		read("你好，小心外面的丧尸。");
		assertTrue(shows("我会小心的"));
		key(-6);
		read("祝你好运！");
		assertFalse(Chat.inChat());
		assertEquals(Game.GAME_WALK, game.gameState);
		// A choose chat with no data must not leave a chat open.
		synchronized (SceneCanvas.self) {
			Chat.doChat(Chat.Type_Choose, null);
		}
		assertFalse(Chat.inChat());
	}

	@Test
	public void t8j24CutSceneEndsInWalking() {
		// No tap starts this scene; reaching the spot is enough, and read then waits for each
		// line.
		place(Data.player, 112, 112, 0);
		read("你终于来了。");
		read("这里还算安全……");
		read("我们该怎么办？");
		assertTrue(shows("一小时后"));
		assertEquals(Game.GAME_BLACKSCENE, game.gameState);
		assertTrue(shows("天快黑了"));
		read("四处调查一下，也许能找到有用的东西。");
		assertTrue(shows("第一章 序幕"));
		assertEquals(Game.GAME_CHAPTER, game.gameState);
		// Waits up to 1000 frames for the scripted event to stop auto-playing.
		for (int i = 0; i < 1000 && game.eventManager.inEventAutoPlay; i++)
			frames(1);
		assertEquals(Game.GAME_WALK, game.gameState);
		assertFalse(game.eventManager.inEventAutoPlay);
	}

	@Test
	public void t9WaveFadeOutEndsWithTheWholeScreenBlack() throws Exception {
		Fade f = new Fade();
		// setFadeOut is called repeatedly until the private type field reads 3, at most 200 times.
		for (int i = 0; i < 200 && ((Byte) field(f, "type")).byteValue() != 3; i++)
			f.setFadeOut();
		Image img = Image.createImage(480, 320);
		Graphics g = img.getGraphics();
		synchronized (SceneCanvas.self) {
			// Each pass paints white first, so only the fade's own paint decides the pixel read.
			while (!f.checkFadeEnd()) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 480, 320);
				f.paint(g);
			}
		}
		int[] px = new int[1];
		// Reads the pixel at (0, 319), the bottom row; with alpha masked off, it must be black.
		img.getRGB(px, 0, 1, 0, 319, 1, 1);
		assertEquals(0, px[0] & 0xffffff);
	}

	/** Runs script lines as an event; true when it has ended within 3 s. */
	private static boolean script(String[][] lines) {
		Event e = new Event();
		e.name = "test";
		e.script = lines;
		synchronized (SceneCanvas.self) {
			game.eventManager.startEvent(e);
		}
		for (int i = 0; i < 100 && game.eventManager.inEventAutoPlay; i++)
			frames(1);
		return !game.eventManager.inEventAutoPlay;
	}

	@Test
	public void t9ScriptChecksMustLoseTimeAndEmotions() throws Exception {
		// The check line names the player by id, and the script must finish within the 100 frames.
		assertTrue(script(new String[][] { { "判断属性", String.valueOf(Data.player.id), "1", "<", "99999" } }));
		// Cleared so that null after the next script shows it raised nothing.
		SceneCanvas.ExceptionInfo = null;
		assertTrue(script(new String[][] { { "必败战斗", "1" } }));
		assertNull(SceneCanvas.ExceptionInfo);
		// emotions (the data has none): two at their last frame, one just begun
		Animate[] em = new Animate[3];
		for (int i = 0; i < 3; i++) {
			// The same death animation is loaded three times to stand in for emotions the scene
			// data lacks.
			em[i] = MyTools.loadAni(null, "/battle/died.av", -1, true);
			// The first two are set to their last frame and the third to frame 0, so only the
			// third is unfinished.
			em[i].setFrame(i < 2 ? em[i].getFrameLength() - 1 : 0);
		}
		java.lang.reflect.Field f = Scene.class.getDeclaredField("emAniArr");
		f.setAccessible(true);
		synchronized (SceneCanvas.self) {
			Game.clearMustLoseBattleData();
			// Clearing the battle data and installing the array happen under one lock, so the game
			// sees both at once.
			f.set(null, em);
		}
		// Polls every 5 ms, about one second in all, until the game replaces the array.
		for (int i = 0; i < 200 && f.get(null) == em; i++)
			sleep(5);
		// The new array must begin with the unfinished animation, so the ended ones were dropped.
		assertSame(em[2], ((Animate[]) f.get(null))[0]);
	}
}
