/*
 * Checked CloudHsmException tagged with an InvalidEcPointExceptionCause, keeping the message and
 * any wrapped Throwable passed to its constructors.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class InvalidEcPointException extends CloudHsmException {
    private final InvalidEcPointExceptionCause cause;

    public InvalidEcPointException(final InvalidEcPointExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    /**
     * Uses e's own message, so wrapping a Throwable that has no message leaves getMessage
     * returning null.
     */
    public InvalidEcPointException(final InvalidEcPointExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public InvalidEcPointException(final InvalidEcPointExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public InvalidEcPointExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
