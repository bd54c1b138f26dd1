/*
 * Checked LoginException subtype carrying a LogoutExceptionCause, so it can be caught as a
 * standard JAAS login error.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import javax.security.auth.login.LoginException;

public class LogoutException extends LoginException {
    private final LogoutExceptionCause cause;

    public LogoutException(final LogoutExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public LogoutException(final LogoutExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public LogoutException(final LogoutExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        // LoginException offers only a message constructor, so the underlying error is attached
        // here through initCause.
        initCause(e);
    }

    public LogoutExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
