/*
 * Cause tag for InvalidX509EncodedKeyException; INVALID_ENCODED_KEY is its only value.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum InvalidX509EncodedKeyExceptionCause implements CloudHsmExceptionCause {
    INVALID_ENCODED_KEY,
}
