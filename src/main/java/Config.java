/**
 * Phone settings from /data/config.txt (key=value lines). A missing file or key keeps the default.
 */
public class Config {
	public static boolean debug = false;

	// translucent ARGB images; false draws opaque fallbacks
	public static boolean alphaFill = true;

	// text drawn with a shadow
	public static boolean outline = true;

	public static boolean isClearPool = true;

	// ask whether to play music after the logos
	public static boolean allowMusic = true;

	// forced {width, height}, used when both are positive
	public static short[] screenSize;

	// number of story save slots
	public static byte rmsCount = 3;

	// [0] prefixes the names of the record stores
	public static String[] rmsName = { "game" };

	public static void readPhoneConfig(String path) {
		String text = Tools.readUTFFile(path);
		// Testing for presence first keeps the default for a missing key, whatever the typed
		// getter would give for it.
		if (Tools.getStrProperty(text, "debug") != null) {
			debug = Tools.getBooleanProperty(text, "debug");
		}
		if (Tools.getStrProperty(text, "alphaFill") != null) {
			alphaFill = Tools.getBooleanProperty(text, "alphaFill");
		}
		if (Tools.getStrProperty(text, "outline") != null) {
			outline = Tools.getBooleanProperty(text, "outline");
		}
		if (Tools.getStrProperty(text, "isClearPool") != null) {
			isClearPool = Tools.getBooleanProperty(text, "isClearPool");
		}
		if (Tools.getStrProperty(text, "allowMusic") != null) {
			allowMusic = Tools.getBooleanProperty(text, "allowMusic");
		}
		if (Tools.getStrProperty(text, "rmsCount") != null) {
			rmsCount = Tools.getByteProperty(text, "rmsCount");
		}
		// Replaces the whole array, although only [0] is read as the prefix.
		if (Tools.getStrProperty(text, "rmsName") != null) {
			rmsName = Tools.getStrArrProperty(text, "rmsName");
		}
		if (Tools.getStrProperty(text, "screenSize") != null) {
			// Stays null when the key is absent; the size is forced only when both values are
			// positive.
			screenSize = Tools.getShortArrProperty(text, "screenSize");
		}
	}
}
