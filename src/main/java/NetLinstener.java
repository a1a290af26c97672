/**
 * Results come back as one action code and one result code, both bytes, plus a message or data
 * string.
 */
public interface NetLinstener {
	
	/**
	 * 上传积分
	 */
	public final static byte ACTION_UPLOAD_SCORE = 0;
	
	/**
	 * 查询排名
	 */
	public final static byte ACTION_QUERY_RANKING = 1;
	
	
	/**
	 * 下载文件
	 */
	public final static byte ACTION_DOWNLOAD_FILE = 2;
	
	public final static byte RESULT_SUCCESS = 0;
	public final static byte RESULT_NOLOGIN = 1;
	public final static byte RESULT_NOPHONE = 2;
	/**
	 * General failure, also used when the user cancels the download check or the score is too low.
	 */
	public final static byte RESULT_FIAL = 3;
	public final static byte RESULT_NETERROR = 4;
	/**
	 * Download only: NetPay result 1 is reported with this code.
	 */
	public final static byte RESULT_ACCESSNET = 5;
	/**
	 * 所有请求发出后，均会调用此函数进行返回
	 * @param action 代表请求的类型
	 * @param result 代表返回的类型
	 * @param strData 代表返回的字符串数据
	 */
	public void netCallBack(byte action,byte result,String strData);

}
