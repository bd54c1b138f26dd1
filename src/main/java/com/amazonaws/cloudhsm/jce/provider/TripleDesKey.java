/*
 * Wraps an HSM core key as a SecretKey whose algorithm is DESede.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;

import javax.crypto.SecretKey;

class TripleDesKey extends CloudHsmKey implements SecretKey {

    TripleDesKey(CoreKey coreKey) {
        super(coreKey, Algorithm.DES_EDE);
    }
}
