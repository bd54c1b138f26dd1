/*
 * Unchecked CloudHsmRuntimeException tagged with a KeyCreationExceptionCause, with a message and
 * an optional wrapped Throwable.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class KeyCreationException extends CloudHsmRuntimeException {
    private final KeyCreationExceptionCause cause;

    public KeyCreationException(final KeyCreationExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    /**
     * Shortcut for wrapping another Throwable: its message becomes this one's, and it is chained
     * as the cause; a null e throws NullPointerException.
     */
    public KeyCreationException(final KeyCreationExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public KeyCreationException(final KeyCreationExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public KeyCreationExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
