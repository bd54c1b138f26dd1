/*
 * Holds a handle to an RSA private key in native memory and reads its exponents and modulus
 * through static native functions keyed by that handle. Each getter passes mNativeObj straight
 * through, so after delete sets it to 0 they pass 0 instead. finalize also calls delete when the
 * object is collected.
 */
package com.amazonaws.cloudhsm.jce.jni;

import java.util.Optional;

public final class RsaPrivateKey {
  /* package private field */ long mNativeObj;

  private RsaPrivateKey() {}

  /* package private constructor */
  RsaPrivateKey(InternalPointerMarker marker, long ptr) {
    // Only a RAW_PTR marker is expected, and the check runs only when assertions are enabled with
    // -ea.
    assert marker == InternalPointerMarker.RAW_PTR;

    mNativeObj = ptr;
  }

  public final byte[] getPrivateExponent() {
    byte[] ret = do_getPrivateExponent(mNativeObj);

    return ret;
  }

  private static native byte[] do_getPrivateExponent(long nativeObj);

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

  public final Optional<RsaPrivateKeyCrtComponents> getCrtComponents() {
    long _originalOut = do_getCrtComponents(mNativeObj);

    Optional<RsaPrivateKeyCrtComponents> _convertedOut;

    // A zero handle from native code gives an empty Optional; any other value is wrapped in a new
    // RsaPrivateKeyCrtComponents.
    if (_originalOut != 0L) {
      _convertedOut = Optional.of(new RsaPrivateKeyCrtComponents(InternalPointerMarker.RAW_PTR, _originalOut));
    } else {
      _convertedOut = Optional.empty();
    }

    return _convertedOut;
  }

  private static native long do_getCrtComponents(long nativeObj);

  /**
   * synchronized plus the zero check make a second call, or a race with finalize, a no-op rather
   * than a second do_delete.
   */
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
