/*
 * Exception under CloudHsmException tagged with a ProviderInitializationExceptionCause; the two
 * Throwable constructors delegate inward so that the reason is stored once and the underlying
 * error is attached through initCause afterwards.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class ProviderInitializationException extends CloudHsmException {
    private final ProviderInitializationExceptionCause cause;

    public ProviderInitializationException(final ProviderInitializationExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public ProviderInitializationException(final ProviderInitializationExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public ProviderInitializationException(final ProviderInitializationExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    @Override
    public ProviderInitializationExceptionCause getCloudHsmExceptionCause() {
        // Returns the enum reason, distinct from getCause, which returns the chained Throwable.
        return cause;
    }
}
