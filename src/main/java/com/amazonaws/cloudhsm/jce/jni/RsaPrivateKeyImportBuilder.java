/*
 * Collects attributes for importing an RSA private key into the builder's native object, then runs
 * the import and returns the result as a CoreKey. addAttribute and importKey both pass the
 * builder's handle to native functions that may throw. delete frees the builder's native object
 * once and zeroes the handle. The returned CoreKey is a separate Java object holding its own
 * handle.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;

public final class RsaPrivateKeyImportBuilder {
  /* package private field */ long mNativeObj;

  private RsaPrivateKeyImportBuilder() {}

  /* package private constructor */
  RsaPrivateKeyImportBuilder(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;

    mNativeObj = ptr;
  }

  public final void addAttribute(CoreAttribute attribute)
      throws Exception {
    do_addAttribute(mNativeObj, attribute);
  }

  private static native void do_addAttribute(long nativeObj, CoreAttribute attribute)
      throws Exception;

  public final CoreKey importKey() throws Exception {
    long ret = do_importKey(mNativeObj);

    CoreKey convRet = new CoreKey(InternalPointerMarker.RAW_PTR, ret);

    return convRet;
  }

  private static native long do_importKey(long nativeObj) throws Exception;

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
