/*
 * Unchecked CloudHsmRuntimeException tagged with one of the eight AttributeExceptionCause values,
 * plus a message and an optional wrapped Throwable.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class AttributeException extends CloudHsmRuntimeException {
    private final AttributeExceptionCause cause;

    public AttributeException(final AttributeExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    /**
     * Delegates to the three-argument constructor and reuses e's message, which may be null, as
     * this exception's message.
     */
    public AttributeException(final AttributeExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public AttributeException(final AttributeExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public AttributeExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
