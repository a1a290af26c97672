// Stand-in for the game's server (payServer.do), on 127.0.0.1 only.
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's server (payServer.do, the server NetPay talks to). It listens on
 * 127.0.0.1 only and is reached as the emulator JVM's HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so requests arrive with absolute URIs such as
 * POST http://wap.gamepay.example/payServer.do; it answers them itself and never forwards
 * anything anywhere. Accounts and best scores live in memory only.
 *
 * Request body: short act + that act's fields (DataOutputStream). Reply: short act (echoed),
 * byte result (1 = ok, 0 = failed), UTF text.
 */
public class GameServer implements HttpHandler {
	private static final String WRONG_LOGIN = "用户名或密码错误";

	static class Account {
		String password;
		String phone;
		String nickname;
	}

	/** username -> account */
	private final Map<String, Account> accounts = new HashMap<String, Account>();

	/** score type -> (username -> best score), users in the order they first scored */
	private final Map<Integer, Map<String, Integer>> bests = new HashMap<Integer, Map<String, Integer>>();

	private int orders;

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
		System.out.println("GameServer listening on 127.0.0.1:" + port);
	}

	/**
	 * Starts a server with empty accounts and scores on 127.0.0.1:port (0 = any free port) and
	 * returns the bound port.
	 */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new GameServer());
		server.start();
		return server.getAddress().getPort();
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] reply = new byte[0];
		int status = 404;
		if ("POST".equals(ex.getRequestMethod())
				&& ("/payServer.do".equals(path) || "/billing/payServer.do".equals(path))) {
			try {
				reply = answer(readAll(ex.getRequestBody()));
				status = 200;
			} catch (IOException e) {
				// a body too short for its act
				status = 400;
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply);
		os.close();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[256];
		int len;
		while ((len = is.read(buff)) != -1) {
			baos.write(buff, 0, len);
		}
		return baos.toByteArray();
	}

	private byte[] answer(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		short act = in.readShort();
		boolean ok = false;
		String text;
		switch (act) {
			case 3: { // login: user, password
				Account a = check(in.readUTF(), in.readUTF());
				ok = a != null;
				text = ok ? "nickname=" + a.nickname + "\r\nphonenumber=" + a.phone + "\r\n" : WRONG_LOGIN;
				break;
			}
			case 4: { // register: user, password, phone, nickname
				String user = in.readUTF();
				Account a = new Account();
				a.password = in.readUTF();
				a.phone = in.readUTF();
				a.nickname = in.readUTF();
				ok = !accounts.containsKey(user);
				if (ok) {
					accounts.put(user, a);
				}
				text = ok ? "注册成功" : "用户名已存在";
				break;
			}
			case 15: { // update profile: user, password, phone, nickname
				Account a = check(in.readUTF(), in.readUTF());
				ok = a != null;
				if (ok) {
					a.phone = in.readUTF();
					a.nickname = in.readUTF();
				}
				text = ok ? "操作已成功" : WRONG_LOGIN;
				break;
			}
			case 9: { // best score: gameCode, user, password, byte type
				in.readUTF();
				String user = in.readUTF();
				ok = check(user, in.readUTF()) != null;
				text = ok ? String.valueOf(best(in.readByte(), user)) : WRONG_LOGIN;
				break;
			}
			case 14: { // upload: user, password, gameCode, byte type, int score, cid, detail, int ver
				String user = in.readUTF();
				if (check(user, in.readUTF()) == null) {
					text = WRONG_LOGIN;
					break;
				}
				in.readUTF();
				int type = in.readByte();
				int score = in.readInt();
				int best = best(type, user);
				ok = score > best;
				if (ok) {
					board(type).put(user, score);
				}
				text = ok ? "积分" + score + "上传成功" : "积分" + score + "未高于您的最高积分" + best + "，未上传";
				break;
			}
			case 8: { // ranking: gameCode, byte type, user, short page, short rows
				in.readUTF();
				int type = in.readByte();
				String user = in.readUTF();
				int page = in.readShort();
				int rows = in.readShort();
				text = ranking(type, user, page, rows);
				ok = true;
				break;
			}
			case 17: { // order number: int money, gameId, cid, pid, chargeCode, subChargeCode, subcid
				Date now = new Date();
				text = "orderno=" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + (1000 + ++orders)
						+ "\r\ndate=" + new SimpleDateFormat("yyyyMMdd").format(now) + "\r\n";
				ok = true;
				break;
			}
			case 16: // download: no file is served
				text = "文件下载失败，";
				break;
			default:
				text = "未知请求" + act;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeShort(act);
		dos.writeByte(ok ? 1 : 0);
		dos.writeUTF(text);
		return baos.toByteArray();
	}

	/** The account if the password matches, else null. */
	private Account check(String user, String password) {
		Account a = accounts.get(user);
		return a != null && a.password.equals(password) ? a : null;
	}

	private Map<String, Integer> board(int type) {
		Map<String, Integer> board = bests.get(type);
		if (board == null) {
			board = new LinkedHashMap<String, Integer>();
			bests.put(type, board);
		}
		return board;
	}

	private int best(int type, String user) {
		Integer best = board(type).get(user);
		return best == null ? 0 : best;
	}

	/**
	 * Rows of the page by descending score (equal scores keep the order users first scored); an
	 * empty nickname is sent as "0". yourRank is 0 for a user without a score.
	 */
	private String ranking(int type, String user, int page, int rows) {
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(board(type).entrySet());
		list.sort((x, y) -> y.getValue() - x.getValue());
		StringBuilder sb = new StringBuilder("rank:\r\n");
		int yourRank = 0;
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).getKey();
			if (name.equals(user)) {
				yourRank = i + 1;
			}
			if (i >= (page - 1) * rows && i < page * rows) {
				String nickname = accounts.get(name).nickname;
				sb.append(i + 1).append('\t').append(name).append('\t')
						.append(nickname.equals("") ? "0" : nickname).append('\t')
						.append(list.get(i).getValue()).append("\r\n");
			}
		}
		sb.append("rankEnd\r\n");
		sb.append("yourRank=").append(yourRank).append("\r\n");
		sb.append("yourScore=").append(best(type, user)).append("\r\n");
		return sb.toString();
	}
}
