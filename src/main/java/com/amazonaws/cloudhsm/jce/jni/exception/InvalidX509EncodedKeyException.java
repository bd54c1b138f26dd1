/*
 * Checked CloudHsmException tagged with InvalidX509EncodedKeyExceptionCause, a separate enum even
 * though its single value shares a name with the PKCS8 one.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public class InvalidX509EncodedKeyException extends CloudHsmException {
    private final InvalidX509EncodedKeyExceptionCause cause;

    public InvalidX509EncodedKeyException(final InvalidX509EncodedKeyExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public InvalidX509EncodedKeyException(final InvalidX509EncodedKeyExceptionCause cause, final Throwable e) {
        this(cause, e.getMessage(), e);
    }

    public InvalidX509EncodedKeyException(final InvalidX509EncodedKeyExceptionCause cause, final String message, final Throwable e) {
        this(cause, message);
        initCause(e);
    }

    /**
     * Returns the tag given at construction; the field is final, so it never changes after the
     * exception is built.
     */
    @Override
    public InvalidX509EncodedKeyExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
