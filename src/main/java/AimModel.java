import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Aim mode (script "瞄准模式"): the scene stands still under a scope whose cross-hair the
 * direction keys move (1 up, 6 down, 2 left, 5 right, held or tapped). Fire (8) or the left soft
 * key shoots once: the first living enemy under the cross-hair takes the player's weapon attack.
 * Then the mode ends, the game state is restored and the script goes on.
 */
public class AimModel {
	/**
	 * The aim mode now running, null outside it; start replaces it, and finish or end clears it.
	 */
	private static AimModel aim;
	private static final byte Step = 6;
	private static final short Radius = 60;
	// up, down, left, right
	private static final byte[] Dirs = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT };

	private byte rememberState;
	// cross-hair in screen pixels
	private short aimX, aimY;
	private boolean fire;

	public static AimModel getIns() {
		return aim;
	}

	public static void start() {
		aim = new AimModel();
		Game game = SceneCanvas.self.game;
		// Kept so finish can restore the state that was running before the scope opened.
		aim.rememberState = game.gameState;
		aim.aimX = (short) (SceneCanvas.self.width / 2);
		aim.aimY = (short) (SceneCanvas.self.height / 2);
		game.gameState = Game.GAME_AIMMODEL;
		Game.startFlash();
	}

	/**
	 * Unlike finish, this leaves gameState as it is and does not advance the script.
	 */
	public static void end() {
		aim = null;
	}

	public static boolean checkIn() {
		return aim != null;
	}

	/**
	 * The per-frame hook: moves by held keys, draws the frozen scene and the scope, and shoots
	 * once fire was pressed.
	 */
	public void paint(Graphics g) {
		SceneCanvas canvas = SceneCanvas.self;
		// Held keys move Step (6 px) every frame; keyPressed also moves once on the press, so a
		// tap still moves.
		for (int i = 0; i < Dirs.length; i++) {
			if (canvas.checkPressedKey(Dirs[i])) {
				move(Dirs[i]);
			}
		}
		canvas.game.scene.paint(g);
		paintScope(g);
		// Shooting comes after painting, so the frame the shot is fired on still shows the scope.
		if (fire) {
			shoot();
			finish();
		}
	}

	public void keyPressed(int gameAction) {
		if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
			fire = true;
		} else {
			move(gameAction);
		}
	}

	private void move(int gameAction) {
		if (gameAction == Canvas.UP) {
			aimY = (short) Math.max(0, aimY - Step);
		} else if (gameAction == Canvas.DOWN) {
			aimY = (short) Math.min(SceneCanvas.self.height - 1, aimY + Step);
		} else if (gameAction == Canvas.LEFT) {
			aimX = (short) Math.max(0, aimX - Step);
		} else if (gameAction == Canvas.RIGHT) {
			aimX = (short) Math.min(SceneCanvas.self.width - 1, aimX + Step);
		}
	}

	/**
	 * Darkens all but the scope square, then the ring and the cross-hair.
	 */
	private void paintScope(Graphics g) {
		int w = SceneCanvas.self.width;
		int h = SceneCanvas.self.height;
		// The scope square has side 2 * Radius = 120 around the cross-hair; with aimX 30 its left
		// edge is -30.
		int left = aimX - Radius;
		int top = aimY - Radius;
		int size = Radius * 2;
		// The four strips above, below, left and right of the square darken the rest; Math.max
		// keeps a strip at size 0 when the square runs off that side.
		MyTools.fillAlphaRect(g, 0, 0, w, Math.max(0, top), 0, 60);
		MyTools.fillAlphaRect(g, 0, top + size, w, Math.max(0, h - top - size), 0, 60);
		MyTools.fillAlphaRect(g, 0, top, Math.max(0, left), size, 0, 60);
		MyTools.fillAlphaRect(g, left + size, top, Math.max(0, w - left - size), size, 0, 60);
		g.setColor(0);
		g.drawArc(left, top, size, size, 0, 360);
		g.setColor(0xff0000);
		g.drawLine(aimX - Radius, aimY, aimX + Radius, aimY);
		g.drawLine(aimX, aimY - Radius, aimX, aimY + Radius);
	}

	private void shoot() {
		// Screen to map: subtract the screen position of the map origin.
		int wx = aimX - Scene.mapPosToScreenPosX(0);
		int wy = aimY - Scene.mapPosToScreenPosY(0);
		short[] point = new short[] { (short) wx, (short) wy, 1, 1 };
		Weapon weapon = Data.player.getAtkWeapon();
		int atk = weapon != null ? weapon.atk : 0;
		MyLayer[] arr = Game.spriteLayer.sprites;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null && arr[i].visible && arr[i].layerType == 1) {
				MySprite s = (MySprite) arr[i];
				// Only the first matching enemy in layer order is hit.
				if (s.st == MySprite.ST_ENEMY && s.actState != MySprite.STATE_DIED && MyTools.checkBlocks(point, s.getBlock(MySprite.Block_Beatk))) {
					s.beAtk(atk, wx, wy, 0, 0, point);
					break;
				}
			}
		}
	}

	private void finish() {
		Game game = SceneCanvas.self.game;
		game.gameState = rememberState;
		aim = null;
		Game.startFlash();
		game.eventManager.nextScript(0, 150);
	}
}
