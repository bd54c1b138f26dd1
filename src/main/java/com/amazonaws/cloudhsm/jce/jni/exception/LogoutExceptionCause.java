/*
 * Sole logout failure reason: the session was not authenticated.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum LogoutExceptionCause implements CloudHsmExceptionCause {
    UNAUTHENTICATED
}
