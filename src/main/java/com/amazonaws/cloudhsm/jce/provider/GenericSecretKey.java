package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;

import javax.crypto.SecretKey;

/** CloudHSM implementation for generic secret type of key */
class GenericSecretKey extends CloudHsmKey implements SecretKey {

  GenericSecretKey(CoreKey key) {
    super(key, Algorithm.GENERIC_SECRET);
  }
}
