/**
 * Told when a child screen closes, so the screen that opened it can restore itself.
 */
public interface CommonBackListener {
	/**
	 * Called once the child screen has closed; the opener restores its own state here.
	 */
	void commonCall();
}
