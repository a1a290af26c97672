/*
 * Sends binary requests to a payment and game-service HTTP server and reports each outcome through
 * the abstract callBack. Each public request method writes an action code followed by its fields
 * with DataOutputStream, hands the bytes to a new NetSender and calls sendData. sendData starts
 * the sender thread and a Watcher thread. The sender POSTs the bytes, first directly and then
 * through the proxy address, parses the reply and calls callBack; the Watcher calls callBack with
 * RESULT_NETFAILURE if sixty seconds pass first. Both threads share the instance's allowWatch
 * flag, and either one clears it to stop the Watcher.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public abstract class NetPay {
	/**
	 * Action codes are written as the first short of every request body, and the reply carries one
	 * in its first short as well.
	 */
	public static final short ACT_CHECK_CMNET = 1;
	public static final short ACT_CHECK_CMWAP = 2;
	public static final short ACT_LOGIN = 3;
	public static final short ACT_REGISTER = 4;
	public static final short ACT_PAY = 5;
	public static final short ACT_QUERY_MONEY = 6;
	public static final short ACT_UPLOAD_SCORE = 7;
	public static final short ACT_QUERY_RANKING = 8;
	public static final short ACT_QUERY_SCORE = 9;
	public static final short ACT_QUERY_SMSCMD = 10;
	public static final short ACT_QUERY_SMS_ACTIVITY = 11;
	public static final short ACT_QUERY_SMSCMD2 = 12;
	public static final short ACT_QUERY_SMSCMD3 = 13;
	public static final short ACT_UPLOAD_SCORE_EX = 14;
	public static final short ACT_UPDATE_USERDATA = 15;
	public static final short ACT_DOWNLOAD_FILE = 16;
	public static final short ACT_GET_LDYS_ORDERNO = 17;

	/**
	 * Values passed to callBack as result; a reply byte of 1 maps to RESULT_SUCCESS and any other
	 * reply byte to RESULT_OTHERERROR.
	 */
	public static final byte RESULT_SUCCESS = 0;// 成功
	public static final byte RESULT_ACCESSDENIED = 1;// 用户拒绝
	public static final byte RESULT_NETFAILURE = 2;// 联网失败
	public static final byte RESULT_OTHERERROR = 3;// 其他异常
	/**
	 * Static, so every NetPay instance shares these endpoints, and each constructor call assigns
	 * them again.
	 */
	private static String serverIP;
	private static String proxyAddress;
	private static String address;

	/**
	 * Used only for ACT_GET_LDYS_ORDERNO; every other action goes to address and proxyAddress.
	 */
	private static String ldysOrderServerProxyAddress;
	private static String ldysOrderServerAddress;
	/**
	 * Shared by all Watchers and senders of this instance: sendData sets it, and the sender or the
	 * Watcher clears it, which ends every Watcher loop on the instance.
	 */
	boolean allowWatch;
	/**
	 * Assigned only by the methods that use this.netSender; the other request methods keep their
	 * sender in a local variable.
	 */
	NetSender netSender;

	/**
	 * Polls every 2000 ms and fires once more than overtime milliseconds have passed since run
	 * began; with overtime at 60000 the timeout is reported at the first poll after 60 s, so about
	 * 60 to 62 s after start.
	 */
	class Watcher implements Runnable {
		long startTime;
		long overtime = 60000;
		// the request this watcher reports a timeout for
		NetSender sender;

		public void run() {
			startTime = System.currentTimeMillis();
			while (allowWatch) {
				System.out.println("监控是否超时"
						+ (System.currentTimeMillis() - startTime));
				if (System.currentTimeMillis() - startTime > overtime) {
					sender.listener.callBack(sender.act, RESULT_NETFAILURE,
							"连接超时");
					// Clearing the flag ends this loop, so this Watcher reports the timeout only
					// once.
					allowWatch = false;
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Holds one request: listener receives the outcome, act selects the endpoint and is reported
	 * on failures, and sendBytes is the POST body.
	 */
	class NetSender implements Runnable {
		public NetPay listener;

		public int act;
		byte[] sendBytes;
		private HttpConnection httpCon;

		public NetSender() {
		}

		public void run() {
			try {
				// sendData sets allowWatch to true only after starting this thread, so this pause
				// keeps that assignment ahead of the point where this thread clears the flag.
				Thread.sleep(500);
				boolean linksuccess = false;
				try {
					// ACT_GET_LDYS_ORDERNO goes to its own server; any other action goes to the
					// shared address.
					if (act == ACT_GET_LDYS_ORDERNO) {
						httpCon = openLink(false, ldysOrderServerAddress,
								ldysOrderServerProxyAddress, serverIP);
					} else {
						httpCon = openLink(false, address, proxyAddress,
								serverIP);
					}
					OutputStream os = httpCon.openOutputStream();
					os.write(sendBytes);
					os.close();
					// Reached only when the connection opened and the body was written; any
					// exception above leaves linksuccess false and triggers the proxy retry.
					linksuccess = true;
				} catch (Exception e) {

				}
				if (!linksuccess) {
					// direct connection failed, retry through the proxy
					try {
						if (act == ACT_GET_LDYS_ORDERNO) {
							httpCon = openLink(true, ldysOrderServerAddress,
									ldysOrderServerProxyAddress, serverIP);
						} else {
							httpCon = openLink(true, address, proxyAddress,
									serverIP);
						}
						OutputStream os = httpCon.openOutputStream();
						os.write(sendBytes);
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
						// Both attempts failed, so the Watcher is stopped and the failure
						// reported; the return still runs the finally block, which closes httpCon.
						allowWatch = false;
						listener.callBack(act, RESULT_NETFAILURE, "联网失败");
						return;
					}

				}
				int responseCode = httpCon.getResponseCode();
				// The flag is cleared once the status has arrived, so time spent reading the body
				// does not count toward the Watcher's timeout.
				allowWatch = false;
				if (responseCode == HttpConnection.HTTP_OK) {
					InputStream is = httpCon.openInputStream();
					// The whole body is read in 256-byte chunks and then parsed from memory.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int readLen;
					byte[] buff = new byte[256];
					while ((readLen = is.read(buff)) != -1) {
						baos.write(buff, 0, readLen);
					}
					buff = baos.toByteArray();
					// The reply is a short action code, a result byte and a writeUTF string; a
					// shorter body throws EOFException, an IOException, which is reported below as
					// RESULT_NETFAILURE.
					DataInputStream dis = new DataInputStream(
							new ByteArrayInputStream(buff));
					// This local act shadows the field, so on HTTP 200 callBack receives the
					// action code the server sent back rather than the one requested.
					short act = dis.readShort();
					byte result = dis.readByte();
					String strData = dis.readUTF();
					is.close();
					listener.callBack(act, result == 1 ? RESULT_SUCCESS
							: RESULT_OTHERERROR, strData);
				} else {
					System.out.println("联网失败 responseCode=" + responseCode);
					// Any status other than 200 is reported as a network failure with the code in
					// the message.
					listener.callBack(act, RESULT_NETFAILURE, "联网失败 responseCode="
							+ responseCode);
				}
			} catch (IOException e) {
				e.printStackTrace();
				listener.callBack(act, RESULT_NETFAILURE, "联网IO异常");
			} catch (SecurityException e) {
				e.printStackTrace();
				listener.callBack(act, RESULT_ACCESSDENIED, "用户拒绝联网");
			} catch (Exception e) {
				e.printStackTrace();
				listener.callBack(act, RESULT_OTHERERROR, "其他异常");
			} finally {
				// finally runs on every path, including the early return above, so the flag is
				// cleared and the last opened connection is closed.
				allowWatch = false;
				try {
					if (httpCon != null) {
						httpCon.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Opens either the direct or the proxy URL as a POST, with timeout exceptions requested by
		 * the third Connector.open argument. On the proxy route the X-Online-Host header carries
		 * serverIP as the target host. The connection is also stored in the httpCon field, so the
		 * finally in run closes the most recent one.
		 */
		private HttpConnection openLink(boolean wap, String address,
				String proxyAddress, String serverIP) throws Exception {
			httpCon = (HttpConnection) Connector.open(wap ? proxyAddress
					: address, Connector.READ_WRITE, true);
			httpCon.setRequestMethod(HttpConnection.POST);
			httpCon.setRequestProperty("Connection", "close");
			httpCon.setRequestProperty("Pragma", "no-cache");
			httpCon.setRequestProperty("User-Agent",
					"Profile/MIDP-2.0 Configuration/CLDC-1.0");
			httpCon.setRequestProperty("Content-Language", "zh-cn");
			httpCon.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpCon.setRequestProperty("Accept", "text/plain");
			if (wap) {
				httpCon.setRequestProperty("X-Online-Host", serverIP);
			}
			return httpCon;
		}

		/**
		 * The request thread starts only when there is a body, but the flag is always raised and a
		 * Watcher always started; with a null body nothing else clears the flag, so the Watcher
		 * reports a timeout after about 60 s.
		 */
		public void sendData() {
			if (sendBytes != null) {
				new Thread(this).start();
			}
			allowWatch = true;
			Watcher watcher = new Watcher();
			watcher.sender = this;
			new Thread(watcher).start();
		}
	}

	/**
	 * The direct address is built from serverIP, so it names the same host that openLink puts in
	 * X-Online-Host for the proxy route.
	 */
	public NetPay() {
		serverIP = "wap.gamepay.example";
		proxyAddress = "http://10.0.0.172:80/payServer.do";
		address = "http://" + serverIP + "/payServer.do";
		ldysOrderServerProxyAddress = "http://10.0.0.172:82/billing/payServer.do";
		ldysOrderServerAddress = "http://www.gamepay.example:82/billing/payServer.do";
	}

	/**
	 * Body is ACT_LOGIN, then username and password as writeUTF strings. Each string is a two-byte
	 * length followed by modified UTF-8, so "ab" becomes 00 02 61 62. A null argument makes
	 * writeUTF throw NullPointerException, which the IOException catch does not handle.
	 */
	public void login(String username, String password) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_LOGIN;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
		} catch (IOException e) {
			// A byte-array target leaves UTFDataFormatException, for a string over 65535 encoded
			// bytes, as the expected IOException; it is only printed, and whatever bytes were
			// written are still sent.
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Body order differs from parameter order: chargeCode and the four-byte coin come before cid,
	 * pid and subChargeCode, and those three pass through Tools.strNull first.
	 */
	public void pay(String username, String password, String gameCode,
			String cid, String pid, String chargeCode, String subChargeCode,
			int coin) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_PAY;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(gameCode);
			dos.writeUTF(chargeCode);
			dos.writeInt(coin);
			dos.writeUTF(Tools.strNull(cid));
			dos.writeUTF(Tools.strNull(pid));
			dos.writeUTF(Tools.strNull(subChargeCode));
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * price goes out as a short, keeping only its low 16 bits: 70000 is sent as 4464, and 40000
	 * reads back as -25536 with a signed readShort.
	 */
	public void queryGameSmsCmd(String gameCode, String channelCode, int price) {
		this.netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMSCMD;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(channelCode);
			dos.writeShort(price);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * ver is written with writeByte, so only its low 8 bits are sent: 300 arrives as 44.
	 */
	public void downloadFileByPhone(String cid, String gameCode, String phone,
			String filename, int ver) {
		this.netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_DOWNLOAD_FILE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(cid);
			dos.writeUTF(gameCode);
			dos.writeUTF(phone);
			dos.writeUTF(filename);
			dos.writeByte(ver);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Same body layout as queryGameSmsCmd; only the action code differs.
	 */
	public void queryGameSmsCmd2(String gameCode, String channelCode, int price) {
		this.netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMSCMD2;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(channelCode);
			dos.writeShort(price);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * This action goes to the LDYS order endpoints; money is written right after the action code
	 * as a four-byte int.
	 */
	public void getLDYSOrderNo(int money, String gameId, String cid,
			String pid, String chargeCode, String subChargeCode, String subcid) {
		this.netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_GET_LDYS_ORDERNO;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeInt(money);
			dos.writeUTF(gameId);
			dos.writeUTF(cid);
			dos.writeUTF(pid);
			dos.writeUTF(Tools.strNull(chargeCode));
			dos.writeUTF(Tools.strNull(subChargeCode));
			dos.writeUTF(Tools.strNull(subcid));
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Same body layout as queryGameSmsCmd under ACT_QUERY_SMSCMD3.
	 */
	public void queryGameSmsCmd3(String gameCode, String channelCode, int price) {
		this.netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMSCMD3;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(channelCode);
			dos.writeShort(price);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Same layout as login with ACT_QUERY_MONEY as the action code.
	 */
	public void queryMoney(String username, String password) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_MONEY;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * scoreType is written as one byte and page and rowsPerPage as shorts, so only their low 8 and
	 * 16 bits reach the server.
	 */
	public void queryRanking(String gameCode, int scoreType, String username,
			int page, int rowsPerPage) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_RANKING;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeByte(scoreType);
			dos.writeUTF(username);
			dos.writeShort(page);
			dos.writeShort(rowsPerPage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Here scoreType comes last, as one byte, after the credentials.
	 */
	public void queryScore(String gameCode, String username, String password,
			int scoreType) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SCORE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeByte(scoreType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Neither string passes through Tools.strNull, so a null for either ends in writeUTF's
	 * NullPointerException.
	 */
	public void querySmsActivity(String gatecode, String phonenumber) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMS_ACTIVITY;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gatecode);
			dos.writeUTF(phonenumber);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Only phone and nickname pass through Tools.strNull; username and password are written as
	 * given.
	 */
	public void register(String username, String password, String phone,
			String nickname) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_REGISTER;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(Tools.strNull(phone));
			dos.writeUTF(Tools.strNull(nickname));
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * score is written as a full four-byte int after the one-byte scoreType.
	 */
	public void uploadScore(String username, String password, String gameCode,
			int scoreType, int score) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_UPLOAD_SCORE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(gameCode);
			dos.writeByte(scoreType);
			dos.writeInt(score);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Extends the uploadScore layout with cid, detail and ver; ver is a four-byte int here, unlike
	 * the single byte in downloadFileByPhone.
	 */
	public void uploadScoreEx(String username, String password,
			String gameCode, int scoreType, int score, String cid,
			String detail, int ver) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_UPLOAD_SCORE_EX;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(gameCode);
			dos.writeByte(scoreType);
			dos.writeInt(score);
			dos.writeUTF(Tools.strNull(cid));
			dos.writeUTF(Tools.strNull(detail));
			dos.writeInt(ver);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Same field layout as register, under ACT_UPDATE_USERDATA.
	 */
	public void updateUserData(String username, String pwd,
			String phonenumber, String nickname) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_UPDATE_USERDATA;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(pwd);
			dos.writeUTF(Tools.strNull(phonenumber));
			dos.writeUTF(Tools.strNull(nickname));
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Runs on a sender or Watcher thread, not on the thread that made the request; act is the
	 * reply's action code on HTTP 200 and the requested one otherwise, and result is one of the
	 * RESULT_ constants.
	 */
	public abstract void callBack(int act, int result, String strData);
}
