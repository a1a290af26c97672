// Stand-in for the phone billing SDK's SMS service: it answers unpaid.
import javax.microedition.lcdui.Display;

/**
 * Stand-in for the SMS billing service of the phone's billing SDK. No SMS is ever sent: every
 * purchase answers unpaid (chargeResult 1) and nothing is granted. Only a test's own code may set
 * testPaid, which makes a purchase answer paid (saveBuyInfo, then chargeResult 0).
 */
public class SmsService {
	/** Set only by tests; nothing in the game writes it. */
	public static boolean testPaid;

	private Browser browser;

	public SmsService(Browser browser) {
		this.browser = browser;
	}

	/** Answers after the pay screen is shown, as the real service answers from its own screen. */
	public void smsPay(int price, final String chargeCode, String subChargeCode, String payInfo, final PayListener l) {
		Display.getDisplay(browser.getMIDlet()).callSerially(new Runnable() {
			public void run() {
				answer(chargeCode, l);
			}
		});
	}

	public void smsPay(String[] cmd, String[] phonenumber, String[] fixedSendInfo, String payInfo, String chargeCode, PayListener l) {
		answer(chargeCode, l);
	}

	private static void answer(String chargeCode, PayListener l) {
		if (testPaid) {
			l.saveBuyInfo(chargeCode);
			l.chargeResult(0, "购买成功");
		} else {
			l.chargeResult(1, "购买失败");
		}
	}

	public void compBack(BComponent comp) {
	}
}
