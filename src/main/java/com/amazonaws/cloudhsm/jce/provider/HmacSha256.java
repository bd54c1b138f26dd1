/*
 * HMAC with SHA-256, giving 32-byte MACs from a GenericSecretKey.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.HashAlgorithm;

public class HmacSha256 extends Hmac {
    public HmacSha256() {
        super(HashAlgorithm.SHA256);
    }
}
