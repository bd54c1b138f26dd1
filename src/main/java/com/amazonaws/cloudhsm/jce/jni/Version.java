/*
 * Holds a handle to a version object in native memory and reads its major number, minor number and
 * string form through static native functions. delete frees the native object once and zeroes the
 * handle, and finalize calls delete when the object is collected.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class Version {
  /* package private field */ long mNativeObj;

  private Version() {}

  /* package private constructor */
  Version(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;

    mNativeObj = ptr;
  }

  public final short getMajor() {
    short ret = do_getMajor(mNativeObj);

    return ret;
  }

  private static native short do_getMajor(long nativeObj);

  public final short getMinor() {
    short ret = do_getMinor(mNativeObj);

    return ret;
  }

  private static native short do_getMinor(long nativeObj);

  /**
   * The string comes from native code rather than being built here from getMajor and getMinor.
   */
  @Override
  public final String toString() {
    String ret = do_toString(mNativeObj);

    return ret;
  }

  private static native String do_toString(long nativeObj);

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
