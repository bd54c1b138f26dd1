/*
 * JCE MessageDigest for SHA-384 that binds the shared CloudHsmMessageDigest logic to
 * DigestMechanism.SHA384.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.DigestMechanism;

public class MessageDigestSha384 extends CloudHsmMessageDigest {
    public MessageDigestSha384() {
        super(DigestMechanism.SHA384);
    }
}
