/*
 * Checked InvalidAlgorithmParameterException carrying an AesWrapInvalidParameterExceptionCause, so
 * standard JCA handling of bad algorithm parameters also catches it.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import java.security.InvalidAlgorithmParameterException;

public class AesWrapInvalidParameterException extends InvalidAlgorithmParameterException {
    private final AesWrapInvalidParameterExceptionCause cause;

    public AesWrapInvalidParameterException(final AesWrapInvalidParameterExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public AesWrapInvalidParameterException(final AesWrapInvalidParameterExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public AesWrapInvalidParameterException(final AesWrapInvalidParameterExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    /**
     * Not an override: the class extends neither CloudHsmException nor CloudHsmRuntimeException,
     * so this getter stands alone and callers need the concrete type to reach it.
     */
    public AesWrapInvalidParameterExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
