/**
 * Copy protection: the game runs only on the phone host it was built for (the Android J2ME
 * runner). It fails anywhere else, such as in MicroEmulator.
 */
public class CopyRight {
	public static boolean check() {
		try {
			// This class exists only on Android; Throwable also covers linkage errors, not just
			// ClassNotFoundException.
			Class.forName("android.app.Activity");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
