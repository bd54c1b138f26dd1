/*
 * Cause tag for AesCtrCounterException; EXHAUSTED is its only value.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum AesCtrCounterExceptionCause implements CloudHsmExceptionCause {
    EXHAUSTED,
}
