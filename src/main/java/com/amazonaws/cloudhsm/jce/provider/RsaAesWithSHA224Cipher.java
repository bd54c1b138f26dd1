package com.amazonaws.cloudhsm.jce.provider;

/**
 * RSA AES Cipher service implementation for Java Cryptographic Extensions.
 *
 */
public class RsaAesWithSHA224Cipher extends RsaAesCipher {
    public RsaAesWithSHA224Cipher() {
        super(Padding.OAEP_PADDING_SHA224);
    }
}
