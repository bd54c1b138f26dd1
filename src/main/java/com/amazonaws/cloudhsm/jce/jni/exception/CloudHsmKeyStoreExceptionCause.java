/*
 * Four cause tags for CloudHsmKeyStoreException: invalid alias, key or chain, and unsupported.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum CloudHsmKeyStoreExceptionCause implements CloudHsmExceptionCause {
    INVALID_ALIAS,
    INVALID_KEY,
    INVALID_CHAIN,
    UNSUPPORTED,
}
