package com.amazonaws.cloudhsm.jce.provider;

/**
 * RSA AES Cipher service implementation for Java Cryptographic Extensions.
 *
 */
public class RsaAesWithSHA384Cipher extends RsaAesCipher {
    public RsaAesWithSHA384Cipher() {
        super(Padding.OAEP_PADDING_SHA384);
    }
}
