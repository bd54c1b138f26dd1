/*
 * Unwraps a wrapped key into a new CoreKey. Attributes go to the builder's native object through
 * addAttribute. unwrap then passes the builder's handle, the wrapping key's handle and the wrapped
 * bytes to native code. delete frees the builder's native object once, and finalize calls it when
 * the object is collected.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;

public final class UnwrapKeyBuilder {
  /* package private field */ long mNativeObj;

  private UnwrapKeyBuilder() {}

  /* package private constructor */
  UnwrapKeyBuilder(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;

    mNativeObj = ptr;
  }

  public final void addAttribute(CoreAttribute attribute)
      throws Exception {
    do_addAttribute(mNativeObj, attribute);
  }

  private static native void do_addAttribute(long nativeObj, CoreAttribute attribute)
      throws Exception;

  public final CoreKey unwrap(CoreKey wrapping_key, byte[] wrapped_key)
      throws Exception {
    long wrappingKeyObj = wrapping_key.mNativeObj;
    long ret = do_unwrap(mNativeObj, wrappingKeyObj, wrapped_key);

    CoreKey convRet = new CoreKey(InternalPointerMarker.RAW_PTR, ret);
    // Keeps wrapping_key reachable until do_unwrap has returned. This means it cannot be
    // finalized, and the handle read above freed, while native code still uses that handle.
    JNIReachabilityFence.reachabilityFence1(wrapping_key);

    return convRet;
  }

  private static native long do_unwrap(long nativeObj, long wrappingKeyObj, byte[] wrappedKey)
      throws Exception;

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
