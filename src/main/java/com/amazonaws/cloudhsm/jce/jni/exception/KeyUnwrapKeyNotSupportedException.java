/*
 * Checked NoSuchAlgorithmException subtype that carries a KeyUnwrapKeyNotSupportedExceptionCause
 * alongside its message, so callers catching the standard JCA type still receive it; the Throwable
 * constructors attach the underlying error through initCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import java.security.NoSuchAlgorithmException;

public class KeyUnwrapKeyNotSupportedException extends NoSuchAlgorithmException {
    private final KeyUnwrapKeyNotSupportedExceptionCause cause;

    public KeyUnwrapKeyNotSupportedException(KeyUnwrapKeyNotSupportedExceptionCause cause, String message) {
        super(message);
        this.cause = cause;
    }

    public KeyUnwrapKeyNotSupportedException(KeyUnwrapKeyNotSupportedExceptionCause cause, Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public KeyUnwrapKeyNotSupportedException(KeyUnwrapKeyNotSupportedExceptionCause cause, String message, Throwable e) {
        this(cause, message);
        initCause(e);
    }

    /**
     * Returns the enum reason, separate from getCause, which holds the chained Throwable.
     */
    public KeyUnwrapKeyNotSupportedExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
