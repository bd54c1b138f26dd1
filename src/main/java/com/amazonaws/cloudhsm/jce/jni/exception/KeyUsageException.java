/*
 * Exception under CloudHsmRuntimeException that carries a KeyUsageExceptionCause; all constructors
 * funnel into the (cause, message) one, which stores the reason after super(message).
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class KeyUsageException extends CloudHsmRuntimeException {
    private final KeyUsageExceptionCause cause;

    public KeyUsageException(final KeyUsageExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public KeyUsageException(final KeyUsageExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public KeyUsageException(final KeyUsageExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        // Allowed because super(message) left the Throwable cause unset; initCause may run only
        // once per Throwable.
        initCause(e);
    }

    @Override
    public KeyUsageExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
