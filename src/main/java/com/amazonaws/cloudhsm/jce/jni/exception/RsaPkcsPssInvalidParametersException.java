/*
 * Unlike the OAEP and RSA-AES parameter exceptions, this one extends CloudHsmException rather than
 * InvalidAlgorithmParameterException; it carries an RsaPkcsPssInvalidParametersExceptionCause and
 * chains any underlying error through initCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class RsaPkcsPssInvalidParametersException extends CloudHsmException {
    private final RsaPkcsPssInvalidParametersExceptionCause cause;

    public RsaPkcsPssInvalidParametersException(final RsaPkcsPssInvalidParametersExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public RsaPkcsPssInvalidParametersException(final RsaPkcsPssInvalidParametersExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public RsaPkcsPssInvalidParametersException(final RsaPkcsPssInvalidParametersExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        // Runs after this(cause, message), so the reason is already stored when the Throwable is
        // attached.
        initCause(e);
    }

    @Override
    public RsaPkcsPssInvalidParametersExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
