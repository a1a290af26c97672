package com.dallanex.huafubao.net;

/**
 * Failure of a cipher operation (Bouncy Castle's CryptoException, e.g. a corrupt pad block when
 * decrypting).
 */
public class CipherException extends Exception {
	public CipherException(String message) {
		super(message);
	}
}
