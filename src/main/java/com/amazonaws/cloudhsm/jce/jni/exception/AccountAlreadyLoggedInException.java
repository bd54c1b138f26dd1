/*
 * Checked JAAS AccountException that carries an AccountAlreadyLoggedInExceptionCause alongside its
 * message and an optional wrapped Throwable, read back through getCloudHsmExceptionCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import javax.security.auth.login.AccountException;

public class AccountAlreadyLoggedInException extends AccountException {
    /**
     * Kept apart from Throwable's own chained cause: getCause still returns the wrapped Throwable,
     * not this enum value.
     */
    private final AccountAlreadyLoggedInExceptionCause cause;

    public AccountAlreadyLoggedInException(final AccountAlreadyLoggedInExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public AccountAlreadyLoggedInException(final AccountAlreadyLoggedInExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public AccountAlreadyLoggedInException(final AccountAlreadyLoggedInExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    public AccountAlreadyLoggedInExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
