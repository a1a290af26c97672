package com.dallanex.huafubao.net;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * Buffered block cipher with PKCS7 (PKCS5 for 8-byte blocks) padding, a thin adapter over Bouncy
 * Castle's PaddedBufferedBlockCipher.
 */
public class PaddedBufferedCipher extends BufferedCipher {
	public PaddedBufferedCipher(CbcMode mode) {
		super(new PaddedBufferedBlockCipher(mode.mode));
	}
}
