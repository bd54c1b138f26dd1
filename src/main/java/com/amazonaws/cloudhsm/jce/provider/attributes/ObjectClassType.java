/*
 * Enumerates three object classes: secret, public and private keys.
 */
package com.amazonaws.cloudhsm.jce.provider.attributes;

public enum  ObjectClassType {
    SECRET_KEY,
    PUBLIC_KEY,
    PRIVATE_KEY
}
