/*
 * Three cause tags for DataException: null pointer, invalid data and length out of range.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum DataExceptionCause implements CloudHsmExceptionCause {
    DATA_POINTER_NULL,
    DATA_INVALID,
    DATA_LEN_RANGE,
}
