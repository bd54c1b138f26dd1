package com.amazonaws.cloudhsm.jce.provider;

/**
 * Rsa Cipher with OAEPWithSHA512 Padding.
 */
public class RsaOaepWithSHA512Cipher extends RsaOaepCipher {

    /**
     * Constructor for RSA Cipher with OAEPWithSHA512 Padding.
     */
    public RsaOaepWithSHA512Cipher() {
        super(Padding.OAEP_PADDING_SHA512);
    }
}
