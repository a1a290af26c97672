package com.dallanex.huafubao.net;

import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CBCModeCipher;

/**
 * CBC mode over a block cipher engine, a thin adapter over Bouncy Castle's CBCBlockCipher. Keyed
 * with plain KeyParams (no IV), the IV is all zero.
 */
public class CbcMode {
	final CBCModeCipher mode;

	public CbcMode(BlockCipherEngine engine) {
		mode = CBCBlockCipher.newInstance(engine.engine);
	}
}
