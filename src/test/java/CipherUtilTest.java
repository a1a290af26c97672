import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.bouncycastle.crypto.CryptoException;
import org.junit.Test;

import com.dallanex.huafubao.net.CipherUtil;

/**
 * CipherUtil's cipher: DES-CBC with PKCS5 padding.
 */
public class CipherUtilTest {
	@Test
	public void encryptThenDecryptGivesTheTextBack() throws Exception {
		byte[] plain = "orderId=20240101&amount=200 话付宝".getBytes("UTF-8");
		// The text is 37 bytes of UTF-8 (each Chinese character takes 3), so the sealed length is
		// 40; a whole multiple of 8 gains a full pad block.
		byte[] sealed = new CipherUtil().encrypt(plain);
		// padded up to the next whole 8-byte block
		assertEquals((plain.length / 8 + 1) * 8, sealed.length);
		assertFalse(Arrays.equals(plain, Arrays.copyOf(sealed, plain.length)));
		// A second instance decrypts it, so the key and IV do not depend on the instance.
		assertArrayEquals(plain, new CipherUtil().decrypt(sealed));
	}

	@Test
	public void badPaddingIsACryptoException() throws Exception {
		CipherUtil cipher = new CipherUtil();
		// the first block of "ABCDEFGH" alone decrypts to a last byte 'H', not a pad length
		byte[] firstBlock = Arrays.copyOf(cipher.encrypt("ABCDEFGH".getBytes("UTF-8")), 8);
		try {
			cipher.decrypt(firstBlock);
			fail("corrupt padding accepted");
		} catch (CryptoException e) {
			// expected
		}
	}
}
