/*
 * Reasons a KeyRemovalException can carry; the only one is a missing key.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum KeyRemovalExceptionCause implements CloudHsmExceptionCause {
    KEY_NOT_FOUND
}
