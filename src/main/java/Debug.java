/*
 * Holds static cheat switches and debug output helpers used by other code. The class is also a
 * form with one text field and confirm and back commands, and it registers itself as its own
 * command listener. The print and rectangle helpers do nothing unless Config.debug is set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class Debug extends Form implements CommandListener {
	/** 无限子弹 */
	public static boolean Cheat_InfiniteBul;
	/** 关闭敌人AI */
	public static boolean Cheat_CloseEnemyAi;
	public static boolean Cheat_God;
	public static boolean Cheat_GodDrive;
	/** 击杀 */
	public static boolean Cheat_Kill;
	public static boolean Cheat_Fsp;
	public static boolean Cheat_Free;

	private String C_AllEquip = "allequip";
	private String C_InfiniteBul = "nolimit";
	private String C_OpenAllModel = "allmode";
	private String C_OpenAllUI = "allui";
	private String C_CloseEnemyAi = "closeai";
	private String C_God = "god";
	private String C_Kill = "kill";
	private String C_Free = "free";
	private String C_RemoveEquip = "removeequip";
	private String C_AddTeamRole = "team";
	private String C_ShowFps = "fps";
	private String C_AddRemItem = "rem";
	private String C_Drive = "goddrive";
	private String C_passDN = "passstory";
	private String C_allBadge = "badge";
	private String C_openDN = "opendn";

	private Command okCmd = new Command("确定", Command.ITEM, 1);
	private Command cancelCmd = new Command("返回", Command.BACK, 1);
	private TextField input = new TextField("秘籍", "", 20,
			TextField.ANY);

	public Debug() {
		super("秘籍");
		addCommand(okCmd);
		addCommand(cancelCmd);
		append(input);
		setCommandListener(this);
	}

	@Override
	public void commandAction(Command cmd, Displayable disp) {

	}

	/**
	 * Resets only the bullet, enemy-AI, god and kill switches; Cheat_GodDrive, Cheat_Fsp and
	 * Cheat_Free keep their values.
	 */
	public static void clear() {
		Cheat_InfiniteBul = false;
		Cheat_CloseEnemyAi = false;
		Cheat_God = false;
		Cheat_Kill = false;
	}

	public static void println(String str) {
		if (Config.debug) {
			System.out.println(str);
		}
	}

	public static void print(String str) {
		if (Config.debug) {
			System.out.print(str);
		}
	}

	public static void deBugRect(Graphics g, int x, int y, int w, int h) {
		if (Config.debug) {
			g.setColor(0xff0000);
			MyTools.drawRect(g, x, y, w, h);
		}
	}

	/**
	 * Reads rect as runs of x, y, width, height and draws each one in red through the single-box
	 * overload; a null array or a trailing group shorter than four draws nothing.
	 */
	public static void deBugRect(Graphics g, short[] rect) {
		for (int i = 0; rect != null && i < rect.length - 3; i += 4) {
			deBugRect(g, rect[i], rect[i + 1], rect[i + 2], rect[i + 3]);
		}
	}
}
