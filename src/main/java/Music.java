import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One MMAPI player for a sound resource. No method throws: a device without sound, or a missing
 * file, leaves the player null (or failing) and the game goes on silent.
 */
public class Music {
	private Player player;

	private String path;

	private int loopCount = 1;

	/** Last volume set in percent, -1 when never set. */
	private int volume = -1;

	/**
	 * Loads the resource at path (type by extension: .wav, .mp3, otherwise MIDI), realized and
	 * prefetched.
	 */
	public void setSound(String path) {
		this.path = path;
		// Cleared first, so a failed load leaves no earlier player to play.
		player = null;
		// Lowercased only to match the extension; the resource path keeps its case.
		String name = path.toLowerCase();
		String type = "audio/midi";
		if (name.endsWith(".wav")) {
			type = "audio/x-wav";
		} else if (name.endsWith(".mp3")) {
			type = "audio/mpeg";
		}
		try {
			// Relative to this class; a leading '/' resolves from the jar root.
			InputStream in = Music.class.getResourceAsStream(path);
			if (in == null) {
				System.out.println("音乐文件不存在：" + path);
				return;
			}
			Player p = Manager.createPlayer(in, type);
			if (p != null) {
				// Realizing and prefetching now keeps the delay out of the first start.
				p.realize();
				p.prefetch();
				player = p;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * -1 repeats without end. 0 is not a valid count and a playing player cannot take a new one;
	 * both are skipped.
	 */
	public void setLoopCount(int n) {
		// Kept even when the player cannot take it yet, so playSound can apply it again after a
		// reload.
		loopCount = n;
		if (player != null && n != 0) {
			try {
				// MMAPI rejects a loop count on a started player.
				if (player.getState() != Player.STARTED) {
					player.setLoopCount(n);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public void setVolume(int percent) {
		// Remembered before applying, so a reloaded player gets it back.
		volume = percent;
		if (player != null) {
			try {
				// A device may offer no volume control; the level then stays as it is.
				VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
				if (vc != null) {
					vc.setLevel(percent);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts, or resumes after stopSound. A sound that played to its end starts again from the
	 * beginning; MicroEmulator closes a MIDI player at its end, so a closed player is loaded again.
	 */
	public void playSound() {
		// The reload keeps the path, loop count and volume last set.
		if (player != null && player.getState() == Player.CLOSED) {
			setSound(path);
			setLoopCount(loopCount);
			if (volume >= 0) {
				setVolume(volume);
			}
		}
		if (player == null) {
			return;
		}
		try {
			long duration = player.getDuration();
			// An unknown duration is negative, and then the player is never rewound.
			if (duration > 0 && player.getMediaTime() >= duration) {
				player.setMediaTime(0);
			}
			player.start();
		} catch (MediaException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void stopSound() {
		if (player != null) {
			try {
				// stop keeps the media time, so the next playSound resumes from there.
				player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public void close() {
		if (player != null) {
			// After close, playSound does nothing until setSound is called again.
			player.close();
			player = null;
		}
	}
}
