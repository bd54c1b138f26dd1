/*
 * Five cause tags for InvalidEcParameterException: unsupported parameter or field, invalid
 * cofactor, missing field and null parameter.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum InvalidEcParameterExceptionCause implements CloudHsmExceptionCause {
    UNSUPPORTED_EC_PARAMETER,
    UNSUPPORTED_EC_FIELD,
    INVALID_COFACTOR,
    MISSING_REQUIRED_FIELD,
    NULL_EC_PARAMETER,
}
