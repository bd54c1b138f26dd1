/*
 * Package-private unchecked base; subclasses supply a message, optionally a chained Throwable, and
 * must implement getCloudHsmExceptionCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

abstract class CloudHsmRuntimeException extends RuntimeException {
    CloudHsmRuntimeException(final String message) {
        super(message);
    }

    CloudHsmRuntimeException(final String message, final Throwable e) {
        super(message, e);
    }

    abstract CloudHsmExceptionCause getCloudHsmExceptionCause();
}
