/*
 * Cause tags TAG_LENGTH_INVALID and AAD_INVALID, marked as CloudHsmExceptionCause values.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum AesGcmInvalidParametersExceptionCause implements CloudHsmExceptionCause {
    TAG_LENGTH_INVALID,
    AAD_INVALID,
}
