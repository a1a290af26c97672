package com.dallanex.huafubao.net;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES block cipher (8-byte block and key), a thin adapter over Bouncy Castle's DESEngine.
 */
public class BlockCipherEngine {
	final DESEngine engine;

	public BlockCipherEngine() {
		engine = new DESEngine();
	}
}
