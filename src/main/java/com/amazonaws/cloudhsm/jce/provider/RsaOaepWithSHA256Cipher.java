package com.amazonaws.cloudhsm.jce.provider;

/**
 * Rsa Cipher with OAEPWithSHA256 Padding.
 */
public class RsaOaepWithSHA256Cipher extends RsaOaepCipher {

    /**
     * Constructor for RSA Cipher with OAEPWithSHA256 Padding.
     */
    public RsaOaepWithSHA256Cipher() {
        super(Padding.OAEP_PADDING_SHA256);
    }
}
