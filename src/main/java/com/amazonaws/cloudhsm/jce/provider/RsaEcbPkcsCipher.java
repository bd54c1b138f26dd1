package com.amazonaws.cloudhsm.jce.provider;

/**
 * RSA Cipher service implementation for Cloud HSM with PKCS#1 v1.5 padding scheme
 *
 */
public class RsaEcbPkcsCipher extends RsaEcbCipher {
    /**
     * Constructor that creates RSA cipher instance with PKCS#1 v1.5 padding scheme;
     */
    public RsaEcbPkcsCipher() {
        super(Padding.PKCS1_PADDING);
    }
}
