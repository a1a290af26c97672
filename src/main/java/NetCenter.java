/*
 * Runs the game's network requests (score upload, ranking query, file download) through an inner
 * NetPay subclass, and keeps the user's login details in static fields persisted to RMS. Each
 * request first shows a shared "in service" prompt and stores the caller's listener. The NetPay
 * replies arrive in callBack, which maps them to NetLinstener action and result codes. Every reply
 * passes through listenerNetCallBack, which notifies the listener and then clears the prompt.
 * Score upload takes two server round trips: the stored best score is queried first, and the
 * upload is sent only if the new score beats it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class NetCenter {
	private static final String gameID = "070";
	private static String NetRecordName = Config.rmsName[0] + "net";//保存的文件名
	private static String DownloadFileName = Config.rmsName[0] + "3";
	private static String username = "";
	private static String password = "";
	private static String nickName="";
	private static String phonenumber = "";
	
	private int uploadScoreType;
	private int uploadScoreScore;
	private String uploadScoreData;
	private NetLinstener netListener;
	
	private NetCenterNetPay netCenterNetPay = new NetCenterNetPay();
	
	
	private class NetCenterNetPay extends NetPay{

		public void callBack(int action, int result, String strData) {
			if(action==ACT_QUERY_SCORE){
				//以下是上传积分时的查询
				if(result==RESULT_SUCCESS){
					//查询成功
					int queryScore = 0;
					try{
						// If the reply is not a number, queryScore stays 0, so any positive score
						// goes on to upload; for example, an unparsable reply with a score of 120
						// still uploads.
						queryScore = Tools.str2int(strData);
					}catch (Exception e) {
						System.out.println("返回积分异常，字符串无法转换为数字：" + strData);
					}
					// Only a strictly higher score is sent; 500 against a stored 500 is reported
					// as a failure.
					if(uploadScoreScore>queryScore){
						//可以提交积分
						String cid = Main.self.getAppProperty("cid");
						if(cid == null){
							// "00" is used when the application property "cid" is absent.
							cid = "00";
						}
						// No listener call happens here; the prompt stays up until this upload's
						// reply returns as ACT_UPLOAD_SCORE_EX.
						netCenterNetPay.uploadScoreEx(username,password,gameID, uploadScoreType, uploadScoreScore,cid, uploadScoreData, 4);			
					}else{
						listenerNetCallBack(NetLinstener.ACTION_UPLOAD_SCORE,NetLinstener.RESULT_FIAL,"当前挑战积分"+uploadScoreScore+"，未高于您之前的最高积分"+queryScore+"，无法上传");
					}
				}else{
					//查询失败
					listenerNetCallBack(NetLinstener.ACTION_UPLOAD_SCORE,NetLinstener.RESULT_FIAL,strData);
				}
			}else if(action==ACT_UPLOAD_SCORE_EX){
				//这是查询上传积分之后的返回
				if(result == RESULT_SUCCESS){
					//上传积分成功
					listenerNetCallBack(NetLinstener.ACTION_UPLOAD_SCORE,NetLinstener.RESULT_SUCCESS,strData);
				}else{
					//上传积分失败
					listenerNetCallBack(NetLinstener.ACTION_UPLOAD_SCORE,NetLinstener.RESULT_FIAL,strData);
				}
				
			}else if(action==ACT_QUERY_RANKING){
				//以下是查询排名
				if(result == RESULT_SUCCESS){
					listenerNetCallBack(NetLinstener.ACTION_QUERY_RANKING,NetLinstener.RESULT_SUCCESS,strData);
				}else{
					listenerNetCallBack(NetLinstener.ACTION_QUERY_RANKING,NetLinstener.RESULT_FIAL,strData);
				}
			}else if(action==ACT_DOWNLOAD_FILE){
				//以下是下载文件
				if(result == RESULT_SUCCESS){
					// Download results get finer codes than the other actions: network failure and
					// access denied map to their own result codes, and anything else maps to
					// RESULT_FIAL.
					listenerNetCallBack(NetLinstener.ACTION_DOWNLOAD_FILE,NetLinstener.RESULT_SUCCESS,strData);
				}else if(result == RESULT_NETFAILURE){
					listenerNetCallBack(NetLinstener.ACTION_DOWNLOAD_FILE,NetLinstener.RESULT_NETERROR,strData);
				}else if(result == RESULT_ACCESSDENIED){
					listenerNetCallBack(NetLinstener.ACTION_DOWNLOAD_FILE,NetLinstener.RESULT_ACCESSNET,strData);
				}else{
					listenerNetCallBack(NetLinstener.ACTION_DOWNLOAD_FILE,NetLinstener.RESULT_FIAL,strData);
				}
				
			}
			
		}
		
	}
	
	
	/**
	 * 上传积分
	 */
	public void uploadScore(int type,int score,String data,NetLinstener listener){
		// The prompt is shown before any check, but early failures below go through
		// listenerNetCallBack, which clears it straight away.
		startService();
		// Must be set before any reply, since listenerNetCallBack calls this listener.
		netListener = listener;
		// Checks run in order: login, then phone number, then score value, each with its own
		// result code.
		if(checkLogin()){
			if(!phonenumber.equals("")){
				if(score < 0){
					listenerNetCallBack(NetLinstener.ACTION_UPLOAD_SCORE,NetLinstener.RESULT_FIAL,"当前挑战积分无效，无法上传");
				}else if(score==0){
					listenerNetCallBack(NetLinstener.ACTION_UPLOAD_SCORE,NetLinstener.RESULT_FIAL,"当前挑战积分为0，无法上传");
				}else{
					// Kept in instance fields because callBack needs them for the second round
					// trip after the score query returns.
					uploadScoreType = type;
					uploadScoreScore = score;
					uploadScoreData = data;
					netCenterNetPay.queryScore(gameID, username, password, uploadScoreType);			
				}
			}else{
				listenerNetCallBack(NetLinstener.ACTION_UPLOAD_SCORE,NetLinstener.RESULT_NOPHONE,"您个人资料中的电话号码尚未填写，无法上传积分");
			}
		}else{
			listenerNetCallBack(NetLinstener.ACTION_UPLOAD_SCORE,NetLinstener.RESULT_NOLOGIN,"登录逍遥游后才可上传积分，您尚未登录");
		}
	}
	
	
	public void queryRanking(int type,NetLinstener listener){
		startService();
		netListener = listener;
		// The ranking reply comes back in callBack as ACT_QUERY_RANKING.
		netCenterNetPay.queryRanking(gameID, type, username,1,10);
	}
	
	
	
	public void downloadFile(String fileName,NetLinstener listener){
		startService();
		netListener = listener;
		SceneCanvas.self.isDisplayableChange = true;
		// The form asks for a phone number; the request is sent only if it is confirmed.
		Main.disp.setCurrent(new DownloadChecking(fileName));
	}

	/**
	 * Phone number form for download verification. It remembers the screen shown before it so it
	 * can restore that screen afterwards.
	 */
	private class DownloadChecking extends Form implements CommandListener{
		private Command okCmd = new Command("确定", Command.ITEM, 1);
		private Command cancelCmd = new Command("返回", Command.BACK, 1);
		private TextField input = new TextField("当前手机号码", "", 20,TextField.ANY);
		
		private MIDlet midlet;
		private Displayable  displayable;
		
		private String fileName;
		
		public DownloadChecking(String fileName) {
			super("下载验证");
			addCommand(okCmd);
			addCommand(cancelCmd);
			append(input);
			setCommandListener(this);
			midlet = Main.self;
			// Read in the constructor, before setCurrent shows this form, so it captures the
			// previous screen.
			displayable = Display.getDisplay(midlet).getCurrent();
			this.fileName = fileName;
		}
		
		
		public void commandAction(Command cmd, Displayable disp) {
			if(cmd.equals(okCmd)){
				String cid = Main.self.getAppProperty("cid");
				if(cid == null){
					cid = "00";
				}
				String number = input.getString();
				// A null entry becomes "" so the download request always gets a string.
				if(number == null){
					number = "";
				}
				// The result arrives later in callBack as ACT_DOWNLOAD_FILE, which ends the
				// service prompt.
				netCenterNetPay.downloadFileByPhone(cid, gameID, number, fileName, 1);
			}else if(cmd.equals(cancelCmd)){
				listenerNetCallBack(NetLinstener.ACTION_DOWNLOAD_FILE,NetLinstener.RESULT_FIAL,"验证失败");
			}
			// Both commands return to the screen that was current before the form appeared.
			Display.getDisplay(midlet).setCurrent(displayable);
		}
	}
	
	/**
	 * Every reply to the caller goes through here, so the prompt is cleared only after the
	 * listener has run.
	 */
	private void listenerNetCallBack(byte action,byte result,String strData){
		netListener.netCallBack(action, result, strData);
		endService();
	}
	
	
	
	
	
	
	
	
	private NetCenter(){}
	
	/**
	 * 网络中心类
	 * @return 返回的是一个NetCenter实例，网络请求都需要使用此对象
	 */
	public static NetCenter getInstance(){
		// Each call returns a new object with its own listener and pending upload fields, while
		// the user details are static and shared by all of them.
		return new NetCenter();
	}
	
	/**
	 * 为网络中心赋予用户信息，并将信息保存到rms
	 * @param username 用户名
	 * @param password 密码
	 * @param nickName 昵称
	 * @param phonenumber 手机号码
	 */
	public static void setUserInfo(String username,String password,String nickName,String phonenumber){
		NetCenter.username = username;
		NetCenter.password = password;
		NetCenter.nickName = nickName;
		NetCenter.phonenumber = phonenumber;
		// Every change to the user details is written to RMS at once.
		NetCenter.save();
	}
	
	/**
	 * 获取用户的用户名，密码，昵称，电话号码
	 */
	public static String[] getUserInfo(){
		// Order is username, password, nickname, phone number.
		return new String[]{username,password,nickName,NetCenter.phonenumber};
	}
	
	public static boolean checkLogin(){
		// Logged in means a non-empty username; with no saved record, the fields keep their ""
		// defaults.
		return !username.equals("");
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * 此处处理遮罩绘图部分
	 */
	private static MyTools.OperationPrompt servicePrompt;
	/**
	 * Paints the prompt only while a request is pending.
	 */
	public static void drawService(Graphics g){
		//提示层
		if(servicePrompt != null){
			servicePrompt.paint(g);
		}
	}
	
	private static void startService(){
		// Replaces any prompt already showing, so overlapping requests share one indicator.
		servicePrompt = new MyTools.OperationPrompt("服务器交互中");
	}
	
	private static void endService(){
		servicePrompt = null;
	}
	
	
	public static boolean inService(){
		return servicePrompt != null;
	}
	
	
	
	
	
	/**
	 * Field order here must match the read order in load.
	 */
	public static void save() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			Data.writeUTF(dos, username, "username");
			Data.writeUTF(dos, password, "password");
			Data.writeUTF(dos, nickName, "nickName");
			Data.writeUTF(dos, phonenumber, "phonenumber");
			System.out.println("------Net 存档-------");
			byte[] data = bos.toByteArray();
			if (data != null) {
				Data.writeByteToRms(NetRecordName, data);
				System.out.println("------存档完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("获取存储数据失败,数据为空！");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	public static void load() {
		try {
			System.out.println("------Net 取挡-------");
			byte[] data = Data.readByteFromRms(NetRecordName);
			// With no saved record, the current values are left unchanged.
			if (data != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				username = Data.readUTF(dis,"username");
				password = Data.readUTF(dis,"password");
				nickName = Data.readUTF(dis,"nickName");
				phonenumber = Data.readUTF(dis,"phonenumber");
				System.out.println("------取挡完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("读取存档数据失败,数据为空！");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	
	
	
	/**
	 * Stores one string as the whole content of its own RMS record, apart from the user details
	 * record.
	 */
	public static void saveDownloadFile(String strData){
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			Data.writeUTF(dos, strData, "");
			byte[] data = bos.toByteArray();
			if (data != null) {
				Data.writeByteToRms(DownloadFileName, data);
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public static String loadDownloadFile(){
		String strData = null;
		try {
			byte[] data = Data.readByteFromRms(DownloadFileName);
			if (data != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				strData = Data.readUTF(dis,"");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when there is no record or reading fails.
		return strData;
	}

	
	
	
	
	
}
