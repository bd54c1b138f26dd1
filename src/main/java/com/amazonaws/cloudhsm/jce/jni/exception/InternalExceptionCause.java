/*
 * Two cause tags for InternalException: UNEXPECTED_ERROR and INTERNAL_ERROR.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum InternalExceptionCause implements CloudHsmExceptionCause {
    UNEXPECTED_ERROR,
    INTERNAL_ERROR,
}
