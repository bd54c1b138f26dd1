/*
 * Eight cause tags for AttributeException; compared with AddAttributeExceptionCause it adds
 * INVALID_ATTRIBUTE, INCONSISTENT_TEMPLATE and SENSITIVE_ATTRIBUTE.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum AttributeExceptionCause implements CloudHsmExceptionCause {
    ATTRIBUTE_READ_ONLY,
    UNSUPPORTED_ATTRIBUTE,
    DUPLICATE_ATTRIBUTE,
    INVALID_ATTRIBUTE,
    INVALID_ATTRIBUTE_VALUE,
    INCONSISTENT_TEMPLATE,
    INCOMPLETE_ATTRIBUTE_MAP,
    SENSITIVE_ATTRIBUTE,
}
