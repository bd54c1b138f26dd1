/*
 * Cause tag for FailedLoginException; INCORRECT_CREDENTIALS is its only value.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum FailedLoginExceptionCause implements CloudHsmExceptionCause {
    INCORRECT_CREDENTIALS,
}
