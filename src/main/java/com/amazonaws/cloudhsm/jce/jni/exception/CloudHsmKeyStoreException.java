/*
 * Checked KeyStoreException carrying a CloudHsmKeyStoreExceptionCause; it has only a message
 * constructor, so the caller must attach any underlying Throwable with initCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

import java.security.KeyStoreException;

public class CloudHsmKeyStoreException extends KeyStoreException {
    private final CloudHsmKeyStoreExceptionCause cause;

    public CloudHsmKeyStoreException(final CloudHsmKeyStoreExceptionCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    public CloudHsmKeyStoreExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}
