/*
 * Unchecked CloudHsmRuntimeException tagged with an AuthenticationExceptionCause; unlike the
 * JAAS-based login exceptions here, callers need not declare or catch it.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class AuthenticationException extends CloudHsmRuntimeException {
    private final AuthenticationExceptionCause cause;

    public AuthenticationException(final AuthenticationExceptionCause cause, final String message) {
        super(message);
        // Held apart from Throwable's chained cause: getCause returns the wrapped Throwable, while
        // getCloudHsmExceptionCause returns this tag.
        this.cause = cause;
    }

    public AuthenticationException(final AuthenticationExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public AuthenticationException(final AuthenticationExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public AuthenticationExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
