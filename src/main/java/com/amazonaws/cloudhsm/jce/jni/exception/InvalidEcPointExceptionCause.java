/*
 * Three cause tags for InvalidEcPointException: bad x or y coordinate and failed public key
 * creation.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum InvalidEcPointExceptionCause implements CloudHsmExceptionCause {
    INVALID_X_COORDINATE,
    INVALID_Y_COORDINATE,
    EC_PUBLIC_KEY_CREATION,
}
