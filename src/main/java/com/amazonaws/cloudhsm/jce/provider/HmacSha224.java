/*
 * HMAC with SHA-224, giving 28-byte MACs from a GenericSecretKey.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.HashAlgorithm;

public class HmacSha224 extends Hmac {
    public HmacSha224() {
        super(HashAlgorithm.SHA224);
    }
}
