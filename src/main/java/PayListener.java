/**
 * Receives the outcome of a purchase.
 */
public interface PayListener {
	/**
	 * result 0 is success, anything else failure; info is the text to show.
	 */
	void chargeResult(int result, String info);

	/**
	 * Grants the goods bought; info is the charge code.
	 */
	void saveBuyInfo(String info);
}
