/*
 * Subclass of the JAAS AccountLockedException, so catch blocks for that checked type also catch
 * it, with an AccountLockedExceptionCause tag added and read back through
 * getCloudHsmExceptionCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class AccountLockedException extends javax.security.auth.login.AccountLockedException {
    private final AccountLockedExceptionCause cause;

    public AccountLockedException(final AccountLockedExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public AccountLockedException(final AccountLockedExceptionCause cause, final Throwable e) {
        // Copies the wrapped Throwable's message, so a null e fails with NullPointerException here
        // before any cause is set.
        this(cause, e.getMessage(), e);
    }

    public AccountLockedException(final AccountLockedExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    public AccountLockedExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
