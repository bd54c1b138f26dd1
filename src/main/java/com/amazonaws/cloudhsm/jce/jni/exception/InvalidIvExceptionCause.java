/*
 * Three cause tags for InvalidIvException: wrong IV size, invalid IV and missing IV.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum InvalidIvExceptionCause implements CloudHsmExceptionCause {
    IV_SIZE_INVALID,
    IV_INVALID,
    IV_REQUIRED,
}
