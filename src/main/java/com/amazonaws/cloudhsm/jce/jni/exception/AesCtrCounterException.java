/*
 * Unchecked CloudHsmRuntimeException tagged with an AesCtrCounterExceptionCause, so it can
 * propagate without a throws clause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class AesCtrCounterException extends CloudHsmRuntimeException {
    private final AesCtrCounterExceptionCause cause;

    public AesCtrCounterException(final AesCtrCounterExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public AesCtrCounterException(final AesCtrCounterExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public AesCtrCounterException(final AesCtrCounterExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    /**
     * Widens the package-private abstract method of CloudHsmRuntimeException to public, with the
     * narrower AesCtrCounterExceptionCause as a covariant return type.
     */
    @Override
    public AesCtrCounterExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
