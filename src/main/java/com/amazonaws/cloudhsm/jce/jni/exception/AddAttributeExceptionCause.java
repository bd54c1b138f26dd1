/*
 * Cause tags for AddAttributeException: read-only, unsupported, duplicate, invalid-value and
 * incomplete-map attribute failures.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum AddAttributeExceptionCause implements CloudHsmExceptionCause {
    ATTRIBUTE_READ_ONLY,
    UNSUPPORTED_ATTRIBUTE,
    DUPLICATE_ATTRIBUTE,
    INVALID_ATTRIBUTE_VALUE,
    INCOMPLETE_ATTRIBUTE_MAP,
}
