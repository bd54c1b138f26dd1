/*
 * Sole reason for KeyUnwrapKeyNotSupportedException: the key type or object class is unsupported.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum KeyUnwrapKeyNotSupportedExceptionCause implements CloudHsmExceptionCause {
    KEY_TYPE_OBJECT_CLASS_NOT_SUPPORTED
}
