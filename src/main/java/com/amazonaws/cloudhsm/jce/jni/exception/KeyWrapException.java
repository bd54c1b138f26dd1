/*
 * Exception under CloudHsmRuntimeException tagged with a KeyWrapExceptionCause naming which key in
 * a wrap failed; the Throwable constructors chain the underlying error.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class KeyWrapException extends CloudHsmRuntimeException {
    private final KeyWrapExceptionCause cause;

    public KeyWrapException(final KeyWrapExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public KeyWrapException(final KeyWrapExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public KeyWrapException(final KeyWrapExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public KeyWrapExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
