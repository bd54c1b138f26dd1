/*
 * Builds a symmetric key in native memory. Attributes go to the builder's native object through
 * addAttribute, and generate returns the new key as a CoreKey. Both calls pass the builder's
 * handle to native functions that may throw.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;

public final class SymmetricKeyBuilder {
  /* package private field */ long mNativeObj;

  private SymmetricKeyBuilder() {}

  /* package private constructor */
  SymmetricKeyBuilder(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;

    mNativeObj = ptr;
  }

  public final CoreKey generate()
      throws Exception {
    long ret = do_generate(mNativeObj);

    CoreKey convRet = new CoreKey(InternalPointerMarker.RAW_PTR, ret);

    return convRet;
  }

  private static native long do_generate(long nativeObj)
      throws Exception;

  public final void addAttribute(CoreAttribute attribute)
      throws Exception {
    do_addAttribute(mNativeObj, attribute);
  }

  private static native void do_addAttribute(long nativeObj, CoreAttribute attribute)
      throws Exception;

  /**
   * synchronized plus the zero check let delete run from both user code and finalize without
   * freeing the builder's native object twice.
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
