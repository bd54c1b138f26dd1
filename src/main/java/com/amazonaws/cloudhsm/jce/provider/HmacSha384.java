/*
 * HMAC with SHA-384, giving 48-byte MACs from a GenericSecretKey.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.HashAlgorithm;

public class HmacSha384 extends Hmac {
    public HmacSha384() {
        super(HashAlgorithm.SHA384);
    }
}
