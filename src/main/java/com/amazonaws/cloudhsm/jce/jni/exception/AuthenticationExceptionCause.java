/*
 * Two cause tags for AuthenticationException: AUTHENTICATION_EXPIRED and UNAUTHENTICATED.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum AuthenticationExceptionCause implements CloudHsmExceptionCause {
    AUTHENTICATION_EXPIRED,
    UNAUTHENTICATED,
}
