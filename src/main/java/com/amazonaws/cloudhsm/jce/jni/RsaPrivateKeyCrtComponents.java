/*
 * Holds a handle to the CRT parts of an RSA private key in native memory, as returned by
 * RsaPrivateKey.getCrtComponents when that handle is non-zero. Each getter returns one part as a
 * byte array from a static native function keyed by the handle. delete frees the native object and
 * zeroes the handle so later calls skip do_delete, and finalize calls delete when the object is
 * collected.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class RsaPrivateKeyCrtComponents {
  /* package private field */ long mNativeObj;

  private RsaPrivateKeyCrtComponents() {}

  /* package private constructor */
  RsaPrivateKeyCrtComponents(InternalPointerMarker marker, long ptr) {
    // The marker only tags this constructor as taking a raw handle; the assert is skipped unless
    // assertions are enabled.
    assert marker == InternalPointerMarker.RAW_PTR;

    mNativeObj = ptr;
  }

  public final byte[] getPrimeP() {
    byte[] ret = do_getPrimeP(mNativeObj);

    return ret;
  }

  private static native byte[] do_getPrimeP(long nativeObj);

  public final byte[] getPrimeQ() {
    byte[] ret = do_getPrimeQ(mNativeObj);

    return ret;
  }

  private static native byte[] do_getPrimeQ(long nativeObj);

  public final byte[] getPrimeExponentP() {
    byte[] ret = do_getPrimeExponentP(mNativeObj);

    return ret;
  }

  private static native byte[] do_getPrimeExponentP(long nativeObj);

  public final byte[] getPrimeExponentQ() {
    byte[] ret = do_getPrimeExponentQ(mNativeObj);

    return ret;
  }

  private static native byte[] do_getPrimeExponentQ(long nativeObj);

  public final byte[] getCoefficient() {
    byte[] ret = do_getCoefficient(mNativeObj);

    return ret;
  }

  private static native byte[] do_getCoefficient(long nativeObj);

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
