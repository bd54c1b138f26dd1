/*
 * Checked InvalidAlgorithmParameterException tagged with an InvalidIvExceptionCause, so JCA
 * callers catching bad algorithm parameters also catch it.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import java.security.InvalidAlgorithmParameterException;

public class InvalidIvException extends InvalidAlgorithmParameterException {
    private final InvalidIvExceptionCause cause;

    public InvalidIvException(final InvalidIvExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public InvalidIvException(final InvalidIvExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public InvalidIvException(final InvalidIvExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    /**
     * Standalone getter, not an override, because the superclass comes from java.security rather
     * than from the CloudHsm bases.
     */
    public InvalidIvExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
