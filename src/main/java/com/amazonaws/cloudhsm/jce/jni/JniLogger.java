/*
 * Static native functions forward log messages at five levels, each tagged with a target string.
 * The class also has the same pointer ownership as the builders: a package-private constructor
 * stores a native pointer, and delete or finalize frees it once.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class JniLogger {
    private JniLogger() {}
    public static native void trace(String target, String msg);
    public static native void debug(String target, String msg);
    public static native void info(String target, String msg);
    public static native void warn(String target, String msg);
    public static native void error(String target, String msg);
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
        }
        finally {
            super.finalize();
        }
    }
    private static native void do_delete(long me);
    /*package*/ JniLogger(InternalPointerMarker marker, long ptr) {
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
    /*package*/ long mNativeObj;
}
