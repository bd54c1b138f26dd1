package com.amazonaws.cloudhsm.jce.provider;

/**
 * RSA AES Cipher service implementation for Java Cryptographic Extensions.
 *
 */
public class RsaAesWithSHA256Cipher extends RsaAesCipher {
    public RsaAesWithSHA256Cipher() {
        super(Padding.OAEP_PADDING_SHA256);
    }
}
