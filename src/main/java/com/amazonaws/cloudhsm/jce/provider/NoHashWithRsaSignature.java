package com.amazonaws.cloudhsm.jce.provider;

/**
 * JCA Signature wrapper for RSA NONE signing.
 */
public class NoHashWithRsaSignature extends RsaSignature {

    public NoHashWithRsaSignature() {
        // No digest algorithm is given, matching RSA signing with no hash.
        super(null);
    }

}
