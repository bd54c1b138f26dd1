/*
 * Checked CloudHsmException with one possible tag, INVALID_ENCODED_KEY, kept alongside the message
 * and an optional wrapped Throwable.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class InvalidPkcs8EncodedKeyException extends CloudHsmException {
    private final InvalidPkcs8EncodedKeyExceptionCause cause;

    public InvalidPkcs8EncodedKeyException(final InvalidPkcs8EncodedKeyExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public InvalidPkcs8EncodedKeyException(final InvalidPkcs8EncodedKeyExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    /**
     * The Throwable-only constructor delegates here with e's message; getCause then reports e,
     * separately from the enum tag.
     */
    public InvalidPkcs8EncodedKeyException(final InvalidPkcs8EncodedKeyExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public InvalidPkcs8EncodedKeyExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
