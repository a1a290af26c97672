import static org.junit.Assert.*;

import org.junit.*;
import org.microemu.DisplayAccess;

/** J8 Exist -> Start: a challenge game in scene 3 scores kills; death offers upload and restart. */
public class ExistTest extends GameHarness {
	@BeforeClass
	public static void start() throws Exception {
		Menu menu = toMainMenu();
		// What the exist button does once CopyRight.check passes (it fails here by design).
		Data.openModel((byte) 2);
		Data.setModel(2);
		call(menu, "setMenu", byte.class, new Byte((byte) 2));
	}

	private static Game playing() {
		Game game = SceneCanvas.self.game;
		// Re-reads SceneCanvas.self.game on each poll, since a restart replaces the game object.
		for (int i = 0; i < 1000 && (game == null || game.state != Game.STATE_GAMEING); i++, game = SceneCanvas.self.game)
			sleep(30);
		return game;
	}

	@Test
	public void j08ExistStartScoresKillsAndDeathOffersUploadAndRestart() throws Exception {
		tap(95, 250);
		Game game = playing();
		assertEquals(3, ((Number) field(game.scene, "curSceneNum")).intValue());
		assertTrue(shows("挑战积分：0"));
		DisplayAccess d = display();
		// Holds -5 until a score appears; after that, the upload string must carry item data.
		d.keyPressed(-5);
		for (int i = 0; i < 400 && UploadData.getScore() == 0; i++)
			frames(1);
		d.keyReleased(-5);
		assertTrue(UploadData.getScore() > 0);
		assertTrue(UploadData.getUploadScoreData().indexOf("\r\nitemData=") > 0);
		assertTrue(screen().indexOf("挑战积分：0\n") < 0);

		kill(game);
		String menu = screen();
		assertTrue(menu, menu.indexOf("上传积分") >= 0 && menu.indexOf("重新开始") >= 0);
		// Moves the death menu's selection to the upload entry with at most four -2 presses.
		for (int i = 0; i < 4 && !((MyTools.SelectPan) field(game.scene, "diedSp")).getSelect().equals("上传积分"); i++)
			key(-2);
		key(-6);
		assertTrue(shows("确定上传吗？"));
		key(-6);
		assertTrue(shows("您尚未登录，是否马上登录？"));
		key(-6);
		for (int i = 0; i < 100 && !(Main.disp.getCurrent() instanceof UserZone); i++)
			sleep(30);
		assertTrue(Main.disp.getCurrent() instanceof UserZone);
		// The tap in the bottom-right corner leaves the user zone and returns to the canvas.
		tap(460, 300);
		assertSame(SceneCanvas.self, Main.disp.getCurrent());

		key(-2);
		assertEquals("重新开始", ((MyTools.SelectPan) field(game.scene, "diedSp")).getSelect());
		key(-6);
		Game again = playing();
		assertNotSame(game, again);
		assertEquals(0, UploadData.getScore());
		assertEquals(Game.GAME_WALK, again.gameState);
	}
}
