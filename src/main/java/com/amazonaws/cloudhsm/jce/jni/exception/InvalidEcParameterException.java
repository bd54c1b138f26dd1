/*
 * Checked CloudHsmException, so callers must declare or catch it, tagged with one of five
 * InvalidEcParameterExceptionCause values.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class InvalidEcParameterException extends CloudHsmException {
    private final InvalidEcParameterExceptionCause cause;

    public InvalidEcParameterException(final InvalidEcParameterExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public InvalidEcParameterException(final InvalidEcParameterExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    /**
     * Sets the message first, then chains e; initCause throws IllegalArgumentException if e is
     * this exception itself.
     */
    public InvalidEcParameterException(final InvalidEcParameterExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public InvalidEcParameterExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
