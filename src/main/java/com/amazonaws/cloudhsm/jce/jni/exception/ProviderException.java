/*
 * Exception under CloudHsmRuntimeException tagged with a ProviderExceptionCause; its simple name
 * matches java.security.ProviderException, so imports decide which one code catches.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class ProviderException extends CloudHsmRuntimeException {
    private final ProviderExceptionCause cause;

    public ProviderException(final ProviderExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public ProviderException(final ProviderExceptionCause cause, final Throwable e) {
        // The message is copied from e; a null e throws NullPointerException before any field is
        // set.
        this(cause, e.getMessage(), e);
    }

    public ProviderException(final ProviderExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public ProviderExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
