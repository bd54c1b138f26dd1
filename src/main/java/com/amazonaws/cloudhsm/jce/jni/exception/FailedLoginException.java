/*
 * Subclass of the JAAS FailedLoginException, caught wherever that checked login failure is, with a
 * FailedLoginExceptionCause tag added.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class FailedLoginException extends javax.security.auth.login.FailedLoginException {
    private final FailedLoginExceptionCause cause;

    public FailedLoginException(final FailedLoginExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    /**
     * e must be non-null, since its message is read before delegating; the new exception reuses
     * that message.
     */
    public FailedLoginException(final FailedLoginExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public FailedLoginException(final FailedLoginExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    public FailedLoginExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
