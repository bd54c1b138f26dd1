/*
 * Cause tag for AccountAlreadyLoggedInException; ACCOUNT_ALREADY_LOGGED_IN is its only value.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum AccountAlreadyLoggedInExceptionCause implements CloudHsmExceptionCause {
    ACCOUNT_ALREADY_LOGGED_IN,
}
