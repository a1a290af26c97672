package com.dallanex.huafubao.net;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;

/**
 * Buffered block cipher, a thin adapter over Bouncy Castle's BufferedBlockCipher.
 */
public class BufferedCipher {
	private final BufferedBlockCipher cipher;

	protected BufferedCipher(BufferedBlockCipher cipher) {
		this.cipher = cipher;
	}

	public void init(boolean forEncryption, KeyParams params) {
		cipher.init(forEncryption, params.key);
	}

	public int getOutputSize(int len) {
		return cipher.getOutputSize(len);
	}

	public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
		return cipher.processBytes(in, inOff, len, out, outOff);
	}

	public int doFinal(byte[] out, int outOff) throws CipherException {
		try {
			return cipher.doFinal(out, outOff);
		} catch (CryptoException e) {
			throw new CipherException(e.getMessage());
		}
	}
}
