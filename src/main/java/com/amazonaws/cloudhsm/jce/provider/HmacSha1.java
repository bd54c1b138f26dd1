/*
 * HMAC with SHA-1, giving 20-byte MACs from a GenericSecretKey.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.HashAlgorithm;

public class HmacSha1 extends Hmac {
    public HmacSha1() {
        super(HashAlgorithm.SHA1);
    }
}
