/*
 * JCE MessageDigest for SHA-512 that binds the shared CloudHsmMessageDigest logic to
 * DigestMechanism.SHA512.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.DigestMechanism;

public class MessageDigestSha512 extends CloudHsmMessageDigest {
    public MessageDigestSha512() {
        super(DigestMechanism.SHA512);
    }
}
