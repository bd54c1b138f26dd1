package com.amazonaws.cloudhsm.jce.provider;

/**
 * Rsa Cipher with OAEPWithSHA1 Padding.
 */
public class RsaOaepWithSHA1Cipher extends RsaOaepCipher {

    /**
     * Constructor for RSA Cipher with OAEPWithSHA1 Padding.
     */
    public RsaOaepWithSHA1Cipher() {
        super(Padding.OAEP_PADDING_SHA1);
    }
}
