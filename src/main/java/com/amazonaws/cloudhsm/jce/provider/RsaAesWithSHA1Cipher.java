package com.amazonaws.cloudhsm.jce.provider;

/**
 * RSA AES Cipher service implementation for Java Cryptographic Extensions.
 *
 */
public class RsaAesWithSHA1Cipher extends RsaAesCipher {
    public RsaAesWithSHA1Cipher() {
        super(Padding.OAEP_PADDING_SHA1);
    }
}
