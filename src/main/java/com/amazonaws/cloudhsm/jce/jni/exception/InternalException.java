/*
 * Unchecked CloudHsmRuntimeException tagged with UNEXPECTED_ERROR or INTERNAL_ERROR, holding a
 * message and an optional wrapped Throwable.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class InternalException extends CloudHsmRuntimeException {
    private final InternalExceptionCause cause;

    public InternalException(final InternalExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public InternalException(final InternalExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public InternalException(final InternalExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    /**
     * Public covariant override of the package-private abstract getter, so code outside this
     * package can read the tag.
     */
    @Override
    public InternalExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
