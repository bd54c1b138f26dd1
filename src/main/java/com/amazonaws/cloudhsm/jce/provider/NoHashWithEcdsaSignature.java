/*
 * ECDSA signature class built by passing null as the only argument to the ECDSASignature
 * constructor.
 */
package com.amazonaws.cloudhsm.jce.provider;

public class NoHashWithEcdsaSignature extends ECDSASignature {

    public NoHashWithEcdsaSignature() {
        super(null);
    }
}
