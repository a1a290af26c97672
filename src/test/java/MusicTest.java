import org.junit.Test;

/**
 * A missing file or a device without sound must not stop the game: no Music call may throw.
 */
public class MusicTest {
	private void playThrough(String path) {
		Music m = new Music();
		m.setSound(path);
		m.setLoopCount(-1);
		m.setVolume(50);
		m.playSound();
		m.stopSound();
		m.playSound();
		m.close();
		m.stopSound();
	}

	@Test
	public void missingFileIsSilent() {
		playThrough("/music/none.mid");
	}

	@Test
	public void silentMidiPlaysWithoutThrowing() {
		playThrough("/music/cover.mid");
	}
}
