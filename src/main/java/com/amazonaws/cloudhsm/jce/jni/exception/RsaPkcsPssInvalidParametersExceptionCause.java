/*
 * Sole PSS parameter rejection reason: an invalid salt length.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum RsaPkcsPssInvalidParametersExceptionCause implements CloudHsmExceptionCause {
    INVALID_SALT_LENGTH
}
