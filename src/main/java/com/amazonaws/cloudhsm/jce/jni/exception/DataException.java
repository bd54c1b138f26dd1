/*
 * Unchecked CloudHsmRuntimeException tagged with one of three DataExceptionCause values, with a
 * message and an optional wrapped Throwable.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class DataException extends CloudHsmRuntimeException {
    private final DataExceptionCause cause;

    public DataException(final DataExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public DataException(final DataExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    /**
     * A constructor may make only one this or super call, so after this(cause, message) the
     * wrapped Throwable is attached with initCause.
     */
    public DataException(final DataExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public DataExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
