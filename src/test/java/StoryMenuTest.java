/*
 * Goes from the main menu into the story's difficulty list with model 0. It checks that the second
 * row shows a locked prompt and that the first row starts play at difficulty 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J4: Story -> New game -> difficulty list, begun behind CopyRight.check. */
public class StoryMenuTest extends GameHarness {
	@Test
	public void j04LockedRowPromptsAndOpenRowStartsTheStory() throws Exception {
		Menu menu = toMainMenu();
		Data.setModel(0);
		call(menu, "setMenu", byte.class, new Byte((byte) 1));
		tap(95, 250);
		ScrollPan list = (ScrollPan) field(menu, "dlcSp");
		tapRow(list, 1);
		tapRow(list, 1);
		assertTrue(shows("通关普通难度后开启"));
		// A centre tap closes the prompt before the open row is tried.
		tap(240, 160);
		tapRow(list, 0);
		tapRow(list, 0);
		assertTrue(until(SceneCanvas.STATE_PLAY));
		for (int i = 0; i < 1000 && SceneCanvas.self.game.state != Game.STATE_GAMEING; i++)
			sleep(30);
		assertEquals(Game.STATE_GAMEING, SceneCanvas.self.game.state);
		assertEquals(1, Data.storyDifficuityNumber);
	}
}
