/*
 * Package-private checked base whose subclasses must expose a CloudHsmExceptionCause through
 * getCloudHsmExceptionCause.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

abstract class CloudHsmException extends Exception {
    CloudHsmException(final String message) {
        super(message);
    }

    abstract CloudHsmExceptionCause getCloudHsmExceptionCause();
}
