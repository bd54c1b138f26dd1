/*
 * Rejected OAEP settings: the message digest or the mask generation function.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum RsaPkcsOaepInvalidParametersExceptionCause implements CloudHsmExceptionCause {
    INVALID_MESSAGE_DIGEST,
    INVALID_MASK_GENERATION_FUNCTION
}
