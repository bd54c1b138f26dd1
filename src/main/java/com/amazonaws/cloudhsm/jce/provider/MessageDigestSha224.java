/*
 * Passes DigestMechanism.SHA224 to CloudHsmMessageDigest, which supplies all of the digest
 * behaviour.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.DigestMechanism;

/**
 * JCE MessageDigest class for SHA-224.
 */
public class MessageDigestSha224 extends CloudHsmMessageDigest {

    public MessageDigestSha224() {
        super(DigestMechanism.SHA224);
    }
}
