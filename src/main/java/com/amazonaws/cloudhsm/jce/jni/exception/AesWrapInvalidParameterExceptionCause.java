/*
 * Cause tag for AesWrapInvalidParameterException; INVALID_IV is its only value.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum AesWrapInvalidParameterExceptionCause implements CloudHsmExceptionCause {
    INVALID_IV,
}
