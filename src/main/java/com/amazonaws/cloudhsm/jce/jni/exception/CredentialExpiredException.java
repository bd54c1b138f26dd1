/*
 * Extends the JAAS CredentialExpiredException under the same simple name, so the superclass is
 * written fully qualified, and adds a CredentialExpiredExceptionCause tag.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class CredentialExpiredException extends javax.security.auth.login.CredentialExpiredException {
    private final CredentialExpiredExceptionCause cause;

    public CredentialExpiredException(final CredentialExpiredExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public CredentialExpiredException(final CredentialExpiredExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public CredentialExpiredException(final CredentialExpiredExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    /**
     * Not an override, since the superclass lies outside the CloudHsm bases; callers reach it only
     * through this concrete type.
     */
    public CredentialExpiredExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
