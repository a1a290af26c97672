/**
 * Resource package set-up, called first in Main() with the icon folder. The resources are read
 * straight from the jar, so nothing needs to be prepared.
 */
public class Package {
	/**
	 * Does nothing, and path is ignored.
	 */
	public static void init(String path) {
	}
}
