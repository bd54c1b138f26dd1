/*
 * HMAC with SHA-512, giving 64-byte MACs from a GenericSecretKey.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.HashAlgorithm;

public class HmacSha512 extends Hmac {
    public HmacSha512() {
        super(HashAlgorithm.SHA512);
    }
}
