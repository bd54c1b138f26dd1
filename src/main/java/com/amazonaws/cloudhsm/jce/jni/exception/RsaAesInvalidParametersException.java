/*
 * Checked InvalidAlgorithmParameterException subtype carrying an
 * RsaAesInvalidParametersExceptionCause, so JCA code that catches the standard type also catches
 * it; constructors chain to the (cause, message) form and attach any underlying error through
 * initCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import java.security.InvalidAlgorithmParameterException;

public class RsaAesInvalidParametersException extends InvalidAlgorithmParameterException {
    private final RsaAesInvalidParametersExceptionCause cause;

    public RsaAesInvalidParametersException(final RsaAesInvalidParametersExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public RsaAesInvalidParametersException(final RsaAesInvalidParametersExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public RsaAesInvalidParametersException(final RsaAesInvalidParametersExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    /**
     * Not an override: the standard superclass has no such method.
     */
    public RsaAesInvalidParametersExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
