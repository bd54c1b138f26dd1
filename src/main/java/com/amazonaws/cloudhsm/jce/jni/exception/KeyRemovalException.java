/*
 * Exception tagged with a KeyRemovalExceptionCause; each constructor chains to the (cause,
 * message) one, and the Throwable variants attach the underlying error through initCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class KeyRemovalException extends CloudHsmException {
    private final KeyRemovalExceptionCause cause;

    public KeyRemovalException(final KeyRemovalExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public KeyRemovalException(final KeyRemovalExceptionCause cause, final Throwable e) {
        // Reuses the wrapped error's message; a null e fails here with NullPointerException.
        this(cause, e.getMessage(), e);
    }

    public KeyRemovalException(final KeyRemovalExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public KeyRemovalExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
