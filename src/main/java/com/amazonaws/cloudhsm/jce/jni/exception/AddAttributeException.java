/*
 * Checked CloudHsmException whose tag is one of the AddAttributeExceptionCause values, kept next
 * to the message and an optional wrapped Throwable.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class AddAttributeException extends CloudHsmException {
    private final AddAttributeExceptionCause cause;

    public AddAttributeException(final AddAttributeExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public AddAttributeException(final AddAttributeExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public AddAttributeException(final AddAttributeExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        // This works because super(message) leaves Throwable's cause unset; initCause may be
        // called only once per instance, so a second call throws IllegalStateException.
        initCause(e);
    }

    @Override
    public AddAttributeExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
