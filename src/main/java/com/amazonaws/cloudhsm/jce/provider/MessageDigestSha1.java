/*
 * JCE MessageDigest for SHA-1 that binds the shared CloudHsmMessageDigest logic to
 * DigestMechanism.SHA1.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.DigestMechanism;

public class MessageDigestSha1 extends CloudHsmMessageDigest {
    public MessageDigestSha1() {
        super(DigestMechanism.SHA1);
    }
}
