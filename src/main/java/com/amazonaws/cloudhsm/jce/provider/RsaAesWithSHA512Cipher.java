package com.amazonaws.cloudhsm.jce.provider;

/**
 * RSA AES Cipher service implementation for Java Cryptographic Extensions.
 *
 */
public class RsaAesWithSHA512Cipher extends RsaAesCipher {
    public RsaAesWithSHA512Cipher() {
        super(Padding.OAEP_PADDING_SHA512);
    }
}
