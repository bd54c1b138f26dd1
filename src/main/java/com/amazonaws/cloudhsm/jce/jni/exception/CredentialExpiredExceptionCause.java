/*
 * Cause tag for CredentialExpiredException; CREDENTIAL_EXPIRED is its only value.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum CredentialExpiredExceptionCause implements CloudHsmExceptionCause {
    CREDENTIAL_EXPIRED,
}
