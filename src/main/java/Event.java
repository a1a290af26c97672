/** 脚本事件 */
public class Event {
	public byte type;
	public short id;
	public short[] area;
	public String name;
	public short[] tempPosition;
	public boolean isAuto;
	public short[] focus;
	public MySprite chatSprite;
	public String[][] script;
	public boolean loop;
	public boolean enable;
}
