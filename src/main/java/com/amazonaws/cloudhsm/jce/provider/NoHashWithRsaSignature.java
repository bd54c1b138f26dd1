package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.DigestMechanism;

/**
 * JCA Signature wrapper for RSA NONE signing.
 */
public class NoHashWithRsaSignature extends RsaSignature {

    public NoHashWithRsaSignature() {
        super((DigestMechanism) null);
    }

}
