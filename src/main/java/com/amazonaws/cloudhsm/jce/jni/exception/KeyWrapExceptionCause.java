/*
 * Wrap failures split by key: wrapped or wrapping key invalid, or unextractable.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum KeyWrapExceptionCause implements CloudHsmExceptionCause {
    WRAPPED_KEY_INVALID,
    WRAPPING_KEY_INVALID,
    WRAPPED_KEY_UNEXTRACTABLE
}
