/*
 * Two cause tags for InvalidKsnException: KSN_SIZE_INVALID and KSN_REQUIRED.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum InvalidKsnExceptionCause implements CloudHsmExceptionCause {
    KSN_SIZE_INVALID,
    KSN_REQUIRED,
}
