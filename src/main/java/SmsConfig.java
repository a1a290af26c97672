/**
 * Loads the application settings from the bundled UTF text file "/data/sms.txt" into static
 * fields. It extracts named properties and the about text. readConfig must run before any field is
 * read, since they stay null until it runs.
 */
public class SmsConfig {
    public static String addMenu;
    public static String addMenuLink;
    public static String[] logos;
    public static short[] logoTime;
    public static int[] logoBgColor;
    public static String aboutus;


    public static void readConfig() {
        String file = Tools.readUTFFile("/data/sms.txt");

        addMenu = Tools.getStrProperty(file, "addMenu");
        addMenuLink = Tools.getStrProperty(file, "addMenuLink");

        logos = Tools.getStrArrProperty(file, "logo");
        logoTime = Tools.getShortArrProperty(file, "logoTime");
        logoBgColor = Tools.getIntArrProperty(file, "logoBgColor");

        aboutus = Tools.getSubString(file, "aboutus:", "aboutusEnd");
        // Appends a version label and the MIDlet-Version attribute from the application descriptor
        // to the about text.
        StringBuffer sb = new StringBuffer();
        sb.append(aboutus);
        sb.append("版本号：");
        sb.append(Main.self.getAppProperty("MIDlet-Version"));
        aboutus = sb.toString();
    }

}
