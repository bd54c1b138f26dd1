package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.exception.AccountAlreadyLoggedInException;
import com.amazonaws.cloudhsm.jce.jni.exception.AesCtrCounterException;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.DataException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.KeyUsageException;
import com.amazonaws.cloudhsm.jce.jni.exception.KeyWrapException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderException;

import java.text.MessageFormat;

/** Helper class for throwing exceptions related to cloudhsm implementation */
class ErrorHandling {

  /**
   * Utility function to throw the appropriate CloudHsm runtime exception based on the exception
   * thrown by the jni layer
   *
   * @param e Runtime Exception thrown by the jni layer
   */
  protected static void throwCloudHsmRuntimeException(Exception e) {
    // The below block of conditionals ensures the called code throws the correct
    // runtime exception as expected based on the case instead of throwing a base RuntimeException.
    if (e instanceof InternalException) {
      throw (InternalException) e;
    } else if (e instanceof ProviderException) {
      throw (ProviderException) e;
    } else if (e instanceof AuthenticationException) {
      throw (AuthenticationException) e;
    } else if (e instanceof AttributeException) {
      throw (AttributeException) e;
      // An "Account already logged in" error is reported as an AuthenticationException
      // rather than as an InternalException.
    } else if (e instanceof AccountAlreadyLoggedInException) {
      throw (AuthenticationException) e;
    } else if (e instanceof DataException) {
      throw (DataException) e;
    } else if (e instanceof IllegalStateException) {
      throw (IllegalStateException) e;
    } else if (e instanceof KeyUsageException) {
      throw (KeyUsageException) e;
    } else if (e instanceof AesCtrCounterException) {
      throw (AesCtrCounterException) e;
    } else if (e instanceof KeyWrapException) {
      throw (KeyWrapException) e;
    } else {
      throw new InternalException(
          InternalExceptionCause.UNEXPECTED_ERROR,
          MessageFormat.format(ErrorMessages.UNKNOWN_EXCEPTION.getMessage(), e),
          e);
    }
  }
}
