package com.amazonaws.cloudhsm.jce.provider;

/**
 * Rsa Cipher with OAEPWithSHA224 Padding.
 */

public class RsaOaepWithSHA224Cipher extends RsaOaepCipher {

    /**
     * Constructor for RSA Cipher with OAEPWithSHA224 Padding.
     */
    public RsaOaepWithSHA224Cipher() {
        super(Padding.OAEP_PADDING_SHA224);
    }
}
