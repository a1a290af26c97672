/*
 * Encrypts and decrypts byte arrays using Bouncy Castle DES in CBC mode with block padding, under
 * a key fixed when the object is built. Each public call re-initialises the one shared cipher for
 * its direction, then process runs the whole input through it.
 */
package com.dallanex.huafubao.net;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public final class CipherUtil {


    /**
     * Shared by encrypt and decrypt, which is why both are synchronized: an init from another
     * thread between this call's init and doFinal would mix up the cipher state.
     */
    private BufferedBlockCipher engine;
    private KeyParameter keyParams;

    public CipherUtil() throws UnsupportedEncodingException {
        this("CHANGEME".getBytes("UTF-8"));
    }

    /**
     * init密钥
     * 
     * @param key
     *        密钥
     */
    private CipherUtil(byte[] key) {
        this.engine = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new DESEngine()));
        this.keyParams = new KeyParameter(key);
    }

    private byte[] process(byte[] in) throws CryptoException {
        // getOutputSize gives only an upper bound, so the array is trimmed to n afterwards; for
        // example, decrypting 16 bytes allocates 16, but removing the padding may leave 10.
        int actLen = engine.getOutputSize(in.length);
        byte[] actIn = new byte[actLen];
        int n = engine.processBytes(in, 0, in.length, actIn, 0);
        n += engine.doFinal(actIn, n);
        if (n < actIn.length) {
            byte[] buffer = new byte[n];
            System.arraycopy(actIn, 0, buffer, 0, n);
            actIn = buffer;
        }
        return actIn;
    }

    /**
     * 加密
     * 
     * @param in
     *        需要加密的字节数组
     * @return 加密结果
     */
    public synchronized byte[] encrypt(byte[] in) throws CryptoException {
        // Null or empty input returns an empty array without touching the cipher, so no
        // padding-only block is produced.
        if (in == null || in.length == 0)
            return new byte[0];
        engine.init(true, keyParams);
        return process(in);
    }

    /**
     * 解密
     * 
     * @param in
     *        需要解密的字节数组
     * @return 解密结果
     */
    public synchronized byte[] decrypt(byte[] in) throws CryptoException {
        if (in == null || in.length == 0)
            return new byte[0];
        engine.init(false, keyParams);
        return process(in);
    }
}
