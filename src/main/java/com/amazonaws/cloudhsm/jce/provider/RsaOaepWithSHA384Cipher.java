package com.amazonaws.cloudhsm.jce.provider;

/**
 * Rsa Cipher with OAEPWithSHA384 Padding.
 */
public class RsaOaepWithSHA384Cipher extends RsaOaepCipher {

    /**
     * Constructor for RSA Cipher with OAEPWithSHA384 Padding.
     */
    public RsaOaepWithSHA384Cipher() {
        super(Padding.OAEP_PADDING_SHA384);
    }
}
