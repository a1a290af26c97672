/**
 * Stand-in for the coin billing service of the phone's billing SDK. No coin account is reached:
 * every purchase answers unpaid (chargeResult 1) and nothing is granted. Only a test's own code
 * may set testPaid, which makes a purchase answer paid (saveBuyInfo, then chargeResult 0).
 */
public class CoinService {
	/** Set only by tests; nothing in the game writes it. */
	public static boolean testPaid;

	public CoinService(Browser browser) {
	}

	public void coinPay(int price, String chargeCode, String subChargeCode, String payInfo, PayListener l) {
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
