/*
 * An InvalidAlgorithmParameterException that also carries an
 * AesGcmInvalidParametersExceptionCause, fixed at construction and read back through
 * getCloudHsmExceptionCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import java.security.InvalidAlgorithmParameterException;

public class AesGcmInvalidParametersException extends InvalidAlgorithmParameterException {
    /**
     * Kept apart from Throwable's chained cause, so getCause() returns the wrapped Throwable, not
     * this value.
     */
    private final AesGcmInvalidParametersExceptionCause cause;

    public AesGcmInvalidParametersException(final AesGcmInvalidParametersExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public AesGcmInvalidParametersException(final AesGcmInvalidParametersExceptionCause cause, final Throwable e) {
        // Reuses the wrapped throwable's message, which may be null.
        this(cause, e.getMessage(), e);
    }

    public AesGcmInvalidParametersException(final AesGcmInvalidParametersExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        // Chaining after construction works because super(message) leaves the cause unset, and
        // initCause accepts only one call.
        initCause(e);
    }

    public AesGcmInvalidParametersExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
