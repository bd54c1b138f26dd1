/*
 * Wraps a native CoreKey as a JCA SecretKey labelled with the AES algorithm.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;

import javax.crypto.SecretKey;

class AesKey extends CloudHsmKey implements SecretKey {

    AesKey(CoreKey coreKey) {
        super(coreKey, Algorithm.AES);
    }
}
