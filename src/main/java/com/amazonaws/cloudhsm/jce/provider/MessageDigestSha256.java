/*
 * JCE MessageDigest for SHA-256 that binds the shared CloudHsmMessageDigest logic to
 * DigestMechanism.SHA256.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.DigestMechanism;

public class MessageDigestSha256 extends CloudHsmMessageDigest {
    public MessageDigestSha256() {
        super(DigestMechanism.SHA256);
    }
}
