/*
 * Cause tag for InvalidPkcs8EncodedKeyException; INVALID_ENCODED_KEY is its only value.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum InvalidPkcs8EncodedKeyExceptionCause implements CloudHsmExceptionCause {
    INVALID_ENCODED_KEY,
}
