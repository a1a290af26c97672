package com.dallanex.huafubao.net;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Cipher key, a thin adapter over Bouncy Castle's KeyParameter.
 */
public class KeyParams {
	final KeyParameter key;

	public KeyParams(byte[] key) {
		this.key = new KeyParameter(key);
	}
}
