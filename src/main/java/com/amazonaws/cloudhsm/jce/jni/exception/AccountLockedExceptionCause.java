/*
 * Cause tag for AccountLockedException; ACCOUNT_LOCKED is its only value.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum AccountLockedExceptionCause implements CloudHsmExceptionCause {
    ACCOUNT_LOCKED,
}
