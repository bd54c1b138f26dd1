/*
 * Reasons a key operation is rejected, from permissions and size range to a type mismatch or a
 * missing key.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum KeyUsageExceptionCause implements CloudHsmExceptionCause {
    KEY_AVAILABILITY_CHECK_FAILED,
    KEY_FUNCTION_NOT_PERMITTED,
    KEY_SIZE_RANGE,
    KEY_TYPE_INCONSISTENT,
    UNSUPPORTED_KEY_TYPE,
    KEY_NOT_FOUND
}
