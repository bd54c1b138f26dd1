/*
 * Rejected RSA-AES parameters: AES key size, mask generation function or message digest.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum RsaAesInvalidParametersExceptionCause implements CloudHsmExceptionCause {
    INVALID_AES_KEY_SIZE,
    INVALID_MASK_GENERATION_FUNCTION,
    INVALID_MESSAGE_DIGEST
}
