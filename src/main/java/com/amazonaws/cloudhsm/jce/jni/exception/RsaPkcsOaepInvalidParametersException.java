/*
 * Checked InvalidAlgorithmParameterException subtype carrying an
 * RsaPkcsOaepInvalidParametersExceptionCause for rejected OAEP settings; the Throwable
 * constructors reuse the (cause, message) path and then attach the underlying error through
 * initCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import java.security.InvalidAlgorithmParameterException;

public class RsaPkcsOaepInvalidParametersException extends InvalidAlgorithmParameterException {
    private final RsaPkcsOaepInvalidParametersExceptionCause cause;

    public RsaPkcsOaepInvalidParametersException(final RsaPkcsOaepInvalidParametersExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public RsaPkcsOaepInvalidParametersException(final RsaPkcsOaepInvalidParametersExceptionCause cause, final Throwable e) {
        // Takes the message from e, which must be non-null or e.getMessage() throws
        // NullPointerException.
        this(cause, e.getMessage(), e);
    }

    public RsaPkcsOaepInvalidParametersException(final RsaPkcsOaepInvalidParametersExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    public RsaPkcsOaepInvalidParametersExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
