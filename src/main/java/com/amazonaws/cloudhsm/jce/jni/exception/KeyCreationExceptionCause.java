/*
 * Cause tag for KeyCreationException; KEY_AVAILABILITY_NOT_MET is its only value.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum KeyCreationExceptionCause implements CloudHsmExceptionCause {
    KEY_AVAILABILITY_NOT_MET,
}
