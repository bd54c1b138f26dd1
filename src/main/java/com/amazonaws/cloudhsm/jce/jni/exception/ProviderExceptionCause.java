/*
 * Provider failure reasons: too busy to serve, or disconnected.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum ProviderExceptionCause implements CloudHsmExceptionCause {
    PROVIDER_BUSY,
    DISCONNECTED
}
