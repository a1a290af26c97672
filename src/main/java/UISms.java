/*
 * Runs the paid-purchase screen: a menu of purchase and shop entries, a note page that confirms
 * one chosen purchase, and the callbacks that apply and persist what was bought. Choosing an entry
 * either loads a purchase note through setBuyInfo or hands keys and painting to a child shop UI
 * until commonCall returns to the menu. Confirming the note calls send, which starts a payment; on
 * success saveBuyInfo grants the purchase and writes the record store, and chargeResult then shows
 * the outcome. The static AlreadyBuy and buyRecord arrays are shared by all instances and are
 * written and read by saveSmsData and loadSmsData in one fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class UISms extends UI implements PayListener, CommonBackListener {
	private final byte state_main = 0;
	private final byte state_menuitemui = 1;
	private final byte state_smsnote = 2;

	public static final boolean haveBuyOpenExist = true;

	public static byte Buy_CopyRight = 1;
	public static byte Buy_Money = 2;
	public static byte Buy_SMRelive = 3;
	public static byte Buy_OpenRecom = 4;
	public static byte Buy_OpenExist = 5;
	public static byte Buy_OpenDrive = 6;
	public static byte Buy_EMRelive = 7;
	public static byte Buy_DMRelive = 8;

	private static final short BUY_MONEY_COUNT = 20000;

	private ScrollPan smsPan;
	private ScrollText noteSt;
	private UI menuItemUi;
	private byte state;
	private byte buyNum;
	private byte buyIndex;
	/**
	 * Purchase numbers kept as bought; in this class only Buy_CopyRight is added, and the list is
	 * stored with the record store.
	 */
	public static byte[] AlreadyBuy;
	/**
	 * Pairs of {save slot index, purchase number} for purchases made in model 0, so their goods
	 * can be granted again or dropped per save slot.
	 */
	private static byte[][] buyRecord;
	public static boolean buyReliveInv;

	private final static String SmsRecordName = Config.rmsName[0] + "sms";

	private int monBgX;
	private int monBgW;
	private int monBgY;
	private int monBgH;

	/**
	 * Builds the main menu; the money entry is dropped when GameData.useSms is false, and two
	 * weapon entries are appended in the exist model. The list sits 10 pixels below a 13-pixel
	 * money strip under the title and is inset 10 pixels more than the background margin on each
	 * side.
	 */
	public UISms() {
		String[] menu = { "购买金钱", "随身商店" };
		if (!GameData.useSms) {
			menu = Tools.removeOneFromStrArr(menu, 0);
		}
		if (Data.checkCurModel(Data.MODELTYPE_EXIST)) {
			menu = Tools.addToStrArr(menu, "购买武器");
			menu = Tools.addToStrArr(menu, "改造武器");
		}

		monBgX = getBgSpW();
		monBgW = SceneCanvas.self.width - monBgX * 2;
		monBgY = getTitleH() + 12;
		monBgH = 13;

		int x = getBgSpW() + 10;
		int y = monBgY + monBgH + 10;
		int w = SceneCanvas.self.width - x * 2;
		int h = SceneCanvas.self.height - y - getBottomH();

		smsPan = new ScrollPan(ScrollPan.Type_RectList, x, y, w, h, 5, Tools.FONT_ROW_SPACE + 10,
				Graphics.TOP | Graphics.HCENTER);
		smsPan.addCommonStrItemArr(menu);

		state = state_main;
	}

	/**
	 * Opens straight on the purchase note for the given purchase number, without building the menu
	 * list.
	 */
	public UISms(byte num) {
		setBuyInfo(num);
		state = state_smsnote;
	}

	@Override

	public void paint(Graphics g) {
		if (state == state_main) {
			drawBg(g);
			drawTitle(g, TITLE_SMS);
			g.setColor(7698294);
			g.fillRect(monBgX, monBgY, monBgW, monBgH);
			drawMoney(g, Data.teamMoney, monBgX + 10, monBgY + monBgH, Graphics.BOTTOM | Graphics.LEFT);
			smsPan.paint(g);
			drawBottom(g, OR_OkReturn);
		} else if (state == state_smsnote) {
			drawBg(g);
			drawTitle(g, TITLE_SMS);
			drawStrTitle(g, "购买信息");
			noteSt.paint(g);
			noteSt.refershPage();
			drawBottom(g, OR_OkReturn);
		} else if (state == state_menuitemui) {
			menuItemUi.paint(g);
		}
	}

	@Override

	public void keyPressed(int key) {
		if (state == state_main) {
			// Keys 8, 1 and 6 match the MIDP Canvas values for FIRE, UP and DOWN. Entries are
			// matched by their label text, so these strings must equal the ones added in the
			// constructor.
			if (key == 8 || key == Key.LEFT_SOFT) {
				if (smsPan.getSelectItemName().equals("购买金钱")) {
					setBuyInfo(Buy_Money);
					state = state_smsnote;
				} else {
					if (smsPan.getSelectItemName().equals("随身商店")) {
						menuItemUi = new UIShop(UIShop.Type_Item, GameData.smsItemShopNum);
					} else if (smsPan.getSelectItemName().equals("购买武器")) {
						menuItemUi = new UIShop(UIShop.Type_Weapon, GameData.existWeaponShopNum);
					} else if (smsPan.getSelectItemName().equals("改造武器")) {
						menuItemUi = new UIRemould();
					}
					// Each of the remaining labels the constructor can add assigns menuItemUi
					// above, so the listener is set on a fresh child.
					menuItemUi.setListener(this);
					state = state_menuitemui;
				}
			} else if (key == Key.RIGHT_SOFT) {
				commCallBack();
			} else if (key == 1 || key == 6) {
				smsPan.itemAction(key, true);
			}
		} else if (state == state_smsnote) {
			if (key == 8 || key == Key.LEFT_SOFT) {
				send();
			} else if (key == Key.RIGHT_SOFT) {
				// Backing out of the note is reported as a failed charge, so the failure prompt
				// shows and the screen leaves the note the same way a refused payment does.
				chargeResult(1, null);
			}
		} else if (state == state_menuitemui) {
			menuItemUi.keyPressed(key);
		}
	}

	@Override

	public void commonCall() {
		menuItemUi = null;
		state = state_main;
	}

	/**
	 * Finds the row of buyNum in GameData.Sms_Num; that row index selects the note, type, subtype,
	 * price and success text in the parallel GameData arrays. The note text area is built once and
	 * then cleared and refilled on each call.
	 */
	private void setBuyInfo(byte num) {
		StringBuffer sb = new StringBuffer();
		buyNum = num;
		buyIndex = (byte) GameData.getIndexByByte(GameData.Sms_Num, buyNum);
		sb.append(GameData.Sms_BuyNote[buyIndex]);
		sb.append("，点击确认进入购买界面。");
		if (noteSt == null) {
			int x = 10;
			int y = getStrTitleH();
			int w = SceneCanvas.self.width - 20;
			int h = SceneCanvas.self.height - y - (getBottomH() + 3) - 5;
			noteSt = new ScrollText((byte) 1, x, y, w, h, 5);
		}
		noteSt.clearData();
		noteSt.addString(sb.toString(), null, 20, 16777215);
	}

	private void send() {
		String buyType = GameData.Sms_Type[buyIndex];
		String buySub = GameData.Sms_SubType[buyIndex];
		int price = GameData.Sms_Price[buyIndex];
		String note = updateSendStr(GameData.Sms_BuyNote[buyIndex], price);

		// With Debug.Cheat_Free the payment step is skipped and the purchase is applied and
		// reported as successful at once.
		if (Debug.Cheat_Free) {
			saveBuyInfo(null);
			chargeResult(0, null);
		} else {
			SceneCanvas.self.isDisplayableChange = true;
			JzyService js = new JzyService(Main.self, SceneCanvas.self.width, SceneCanvas.self.height, false, this);
			// The price is multiplied by 100 before the pay call, so a price of 2 is passed as
			// 200, while the note text shows the unscaled value.
			js.pay(price * 100, buyType, buySub, note);
		}
	}

	/**
	 * Applies a successful purchase: unlocks or revives according to buyNum, records it for the
	 * current save slot in model 0, grants any money and items, then writes the record store.
	 */
	@Override
	public void saveBuyInfo(String info) {
		if (buyNum == Buy_CopyRight) {
			addAlreadBuyToArr(buyNum);

		} else if (buyNum == Buy_Money) {
			// the money itself is granted in addSmsItme
		} else if (buyNum == Buy_SMRelive || buyNum == Buy_EMRelive || buyNum == Buy_DMRelive) {
			// A revive inside drive mode uses the drive revive; otherwise the player is revived in
			// the scene and uiRememberState is reset to 0.
			if (Drive.inDrive()) {
				Drive.driveRelive();
			} else {
				buyReliveInv = true;

				Scene.playerRelive();

				SceneCanvas.self.game.uiRememberState = 0;
			}

			if (Data.checkCurModel(2) || Data.checkCurModel(1)) {
				UploadData.addReliveCount();
				UploadData.reliveClearData();
			}
		} else if (buyNum == Buy_OpenRecom) {
			Data.openDNByNum(4);
		} else if (buyNum == Buy_OpenExist) {
			Data.openModel((byte) 2);
		} else if (buyNum == Buy_OpenDrive) {
			Data.openModel((byte) 1);
		}

		if (Data.checkCurModel(0)) {
			addBuyRecord(buyNum);
		}

		addSmsItme(buyNum);

		saveSmsData();
	}

	@Override
	public void chargeResult(int result, String message) {
		String promptStr;
		boolean midlet = false;

		if (buyNum == Buy_CopyRight) {
			commCallBack();
			midlet = true;
		} else if (buyNum == Buy_Money) {
			state = state_main;
		} else if (buyNum == Buy_SMRelive || buyNum == Buy_EMRelive || buyNum == Buy_DMRelive) {
			commCallBack();
		} else if (buyNum == Buy_OpenRecom) {
			commCallBack();
		} else if (buyNum == Buy_OpenExist) {
			commCallBack();
		} else if (buyNum == Buy_OpenDrive) {
			commCallBack();
		}

		if (result == 0) {
			promptStr = GameData.Sms_SuccessNote[buyIndex];
		} else {
			promptStr = "购买失败";
		}
		if (midlet) {
			Message.showInfoMsgEvent(promptStr);
		} else {
			Message.showInfoMsg(promptStr);
		}
	}

	private void addAlreadBuyToArr(byte num) {
		AlreadyBuy = Tools.addToByteArr(AlreadyBuy, num);
	}

	private static void addBuyRecord(byte smsType) {
		if (smsType == Buy_CopyRight || smsType == Buy_Money || smsType == Buy_SMRelive) {
			buyRecord = Tools.addToByteArr2(buyRecord, new byte[] { Data.useRecordIndex, smsType });
		}
	}

	private static void addSmsItme(byte smsType) {
		if (smsType == Buy_CopyRight) {
			Data.teamMoney += 3000;
		} else if (smsType == Buy_Money) {
			Data.teamMoney += BUY_MONEY_COUNT;
			if (Data.checkCurModel(2)) {
				UploadData.buycoin += BUY_MONEY_COUNT;
			}
		} else if (smsType == Buy_SMRelive) {
			Item.addItem(4, 1);
			Item.addItem(5, 100);
			Data.teamMoney += 1000;
		}
	}

	/**
	 * Re-grants each recorded purchase whose slot matches Data.useRecordIndex, so a slot's bought
	 * goods can be restored.
	 */
	public static void addBuyRecordSmsItem() {
		for (int i = 0; buyRecord != null && i < buyRecord.length; i++) {
			if (buyRecord[i][0] == Data.useRecordIndex) {
				addSmsItme(buyRecord[i][1]);
			}
		}
		System.out.println("添加当前使用存档下购买记录的相关物品");
	}

	public static void removeBuyRecord() {
		for (int i = 0; buyRecord != null && i < buyRecord.length; i++) {
			if (buyRecord[i][0] == Data.useRecordIndex) {
				buyRecord = Tools.removeOneFromByteArr2(buyRecord, i);
				// Stepping i back after a removal keeps the row that shifted into position i from
				// being skipped; with matching rows at 0 and 1, both are removed.
				i--;
			}
		}
		saveSmsData();
		System.out.println("清除当前使用存档下购买记录");
	}

	/**
	 * Joins a purchase note with its price. A note ending in a full-width exclamation mark,
	 * question mark or comma is kept as is, a trailing full-width full stop becomes a comma, and
	 * any other ending gets a comma added; a note ending in '。' with price 2 ends in '，价格2元'. An
	 * empty note makes charAt throw StringIndexOutOfBoundsException.
	 */
	public static String updateSendStr(String baseNote, int price) {
		StringBuffer sb = new StringBuffer();

		if (baseNote.charAt(baseNote.length() - 1) == '！'
				|| baseNote.charAt(baseNote.length() - 1) == '？'
				|| baseNote.charAt(baseNote.length() - 1) == '，') {
			sb.append(baseNote);
		} else if (baseNote.charAt(baseNote.length() - 1) == '。') {
			sb.append(baseNote.substring(0, baseNote.length() - 1));
			sb.append("，");
		} else {
			sb.append(baseNote);
			sb.append("，");
		}

		sb.append("价格" + price + "元");

		return sb.toString();

	}

	/**
	 * Writes a byte count and the AlreadyBuy bytes, then a short count and each buyRecord pair as
	 * two bytes; loadSmsData reads in the same order, so both must change together. A null array
	 * is stored as a zero count, and exceptions are printed, not rethrown.
	 */
	public static void saveSmsData() {
		try {
			System.out.println("------Sms 存档-------");

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			Data.writeByte(dos, (byte) (AlreadyBuy != null ? AlreadyBuy.length : 0), "Sms");
			for (int i = 0; AlreadyBuy != null && i < AlreadyBuy.length; i++) {
				Data.writeByte(dos, AlreadyBuy[i], "Sms");
			}

			Data.writeShort(dos, (short) (buyRecord != null ? buyRecord.length : 0), "buyRecord");
			for (int i = 0; buyRecord != null && i < buyRecord.length; i++) {
				Data.writeByte(dos, buyRecord[i][0], "buyRecord");
				Data.writeByte(dos, buyRecord[i][1], "buyRecord");
			}

			byte[] data = bos.toByteArray();
			if (data != null) {
				Data.writeByteToRms(SmsRecordName, data);
				System.out.println("------存档完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("获取存储数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds both arrays in the order saveSmsData writes them. When nothing is stored both keep
	 * their current values, and a read failure is only printed, which can leave AlreadyBuy
	 * replaced while buyRecord is not.
	 */
	public static void loadSmsData() {
		try {
			System.out.println("------Sms 取挡-------");

			byte[] data = Data.readByteFromRms(SmsRecordName);

			if (data != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);

				byte smsLength = Data.readByte(dis, "Sms");
				AlreadyBuy = new byte[smsLength];
				for (int i = 0; i < smsLength; i++) {
					AlreadyBuy[i] = Data.readByte(dis, "Sms");
				}

				short buyRecordLength = Data.readShort(dis, "buyRecord");
				buyRecord = new byte[buyRecordLength][2];
				for (int i = 0; i < buyRecordLength; i++) {
					buyRecord[i][0] = Data.readByte(dis, "buyRecord");
					buyRecord[i][1] = Data.readByte(dis, "buyRecord");
				}

				System.out.println("------取挡完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("读取存档数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
