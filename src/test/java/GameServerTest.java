import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;

import server.GameServer;

/**
 * The server stand-in's protocol, through real HTTP: it is used as a proxy with the game's
 * absolute URL, as the emulator uses it. Each test has a fresh server.
 */
public class GameServerTest
{
	private Proxy proxy;

	/** Reply: result (1 ok / 0 failed) and text; the act is checked to be echoed. */
	private int result;
	private String text;

	@Before
	public void startServer() throws IOException
	{
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", GameServer.start(0)));
	}

	/** Sends act followed by fields: String = UTF, Byte = byte, Short = short, Integer = int. */
	private void send(int act, Object... fields) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeShort(act);
		for (Object f : fields)
		{
			if (f instanceof String)
				dos.writeUTF((String) f);
			else if (f instanceof Byte)
				dos.writeByte((Byte) f);
			else if (f instanceof Short)
				dos.writeShort((Short) f);
			else
				dos.writeInt((Integer) f);
		}
		HttpURLConnection con = (HttpURLConnection) new URL("http://wap.gamepay.example/payServer.do").openConnection(proxy);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		OutputStream os = con.getOutputStream();
		os.write(baos.toByteArray());
		os.close();
		assertEquals(200, con.getResponseCode());
		DataInputStream in = new DataInputStream(con.getInputStream());
		assertEquals(act, in.readShort());
		result = in.readByte();
		text = in.readUTF();
		in.close();
	}

	private void register(String user, String pwd, String nickname) throws IOException
	{
		send(4, user, pwd, "13800000000", nickname);
		assertEquals(1, result);
	}

	private void upload(String user, String pwd, int type, int score) throws IOException
	{
		send(14, user, pwd, "070", (byte) type, score, "00", "data:\r\ndataEnd\r\n", 4);
	}

	@Test
	public void registerThenLoginGivesTheProfile() throws IOException
	{
		register("alice", "secret1", "Al");
		send(3, "alice", "secret1");
		assertEquals(1, result);
		assertEquals("nickname=Al\r\nphonenumber=13800000000\r\n", text);

		send(3, "alice", "wrong12");
		assertEquals(0, result);
		send(4, "alice", "other12", "", "");
		assertEquals(0, result);
	}

	@Test
	public void onlyAHigherScoreIsStored() throws IOException
	{
		register("bob", "secret2", "");
		upload("bob", "secret2", 1, 120);
		assertEquals(1, result);

		upload("bob", "secret2", 1, 120);
		assertEquals(0, result);
		send(9, "070", "bob", "secret2", (byte) 1);
		assertEquals("120", text);

		upload("bob", "secret2", 1, 121);
		assertEquals(1, result);
		send(9, "070", "bob", "secret2", (byte) 1);
		assertEquals("121", text);
		// the other score type is kept apart
		send(9, "070", "bob", "secret2", (byte) 2);
		assertEquals("0", text);
	}

	@Test
	public void rankingIsByDescendingScoreWithYourRank() throws IOException
	{
		register("a", "pw1234", "");
		register("b", "pw1234", "Bee");
		register("c", "pw1234", "Cee");
		upload("a", "pw1234", 1, 100);
		upload("b", "pw1234", 1, 300);
		upload("c", "pw1234", 1, 200);
		upload("a", "pw1234", 2, 999);

		send(8, "070", (byte) 1, "c", (short) 1, (short) 2);
		assertEquals(1, result);
		assertEquals("rank:\r\n1\tb\tBee\t300\r\n2\tc\tCee\t200\r\nrankEnd\r\n"
				+ "yourRank=2\r\nyourScore=200\r\n", text);

		// page 2 holds the third row; an empty nickname is sent as 0
		send(8, "070", (byte) 1, "nobody", (short) 2, (short) 2);
		assertEquals("rank:\r\n3\ta\t0\t100\r\nrankEnd\r\nyourRank=0\r\nyourScore=0\r\n", text);
	}

	@Test
	public void downloadAndUnknownActsFail() throws IOException
	{
		send(16, "00", "070", "13800000000", "scene9", (byte) 1);
		assertEquals(0, result);
		send(5, "u", "p");
		assertEquals(0, result);
	}

	@Test
	public void orderNumberCarriesTodaysDate() throws IOException
	{
		send(17, 200, "100", "18", "01", "5", "00", "");
		assertEquals(1, result);
		String date = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		assertTrue(text, text.matches("orderno=\\d+\r\ndate=" + date + "\r\n"));
	}
}
