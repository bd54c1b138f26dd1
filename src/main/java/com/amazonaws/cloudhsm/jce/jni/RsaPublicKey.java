/*
 * Holds a handle to an RSA public key in native memory and returns its public exponent and modulus
 * as byte arrays from static native functions keyed by that handle. delete frees the native object
 * once and zeroes the handle, and finalize calls delete when the object is collected.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class RsaPublicKey {
  /* package private field */ long mNativeObj;

  private RsaPublicKey() {}

  /* package private constructor */
  RsaPublicKey(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;

    mNativeObj = ptr;
  }

  public final byte[] getPublicExponent() {
    byte[] ret = do_getPublicExponent(mNativeObj);

    return ret;
  }

  private static native byte[] do_getPublicExponent(long nativeObj);

  public final byte[] getModulus() {
    byte[] ret = do_getModulus(mNativeObj);

    return ret;
  }

  private static native byte[] do_getModulus(long nativeObj);

  public synchronized void delete() {
    if (mNativeObj != 0) {
      do_delete(mNativeObj);
      mNativeObj = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      delete();
    } finally {
      super.finalize();
    }
  }

  private static native void do_delete(long nativeObj);
}
