/*
 * Checked InvalidAlgorithmParameterException that adds an InvalidKsnExceptionCause tag to the
 * usual message and optional chained Throwable.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import java.security.InvalidAlgorithmParameterException;

public class InvalidKsnException extends InvalidAlgorithmParameterException {
    private final InvalidKsnExceptionCause cause;

    public InvalidKsnException(final InvalidKsnExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public InvalidKsnException(final InvalidKsnExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    /**
     * Chains e after the message is set; because Throwable(String) leaves the cause unset, this
     * single initCause call succeeds.
     */
    public InvalidKsnException(final InvalidKsnExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    public InvalidKsnExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
