/*
 * Sole initialization failure reason: the configuration is invalid.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum ProviderInitializationExceptionCause implements CloudHsmExceptionCause {
    INVALID_CONFIG
}
