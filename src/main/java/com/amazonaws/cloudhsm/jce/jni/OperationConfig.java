/*
 * Wraps a native operation configuration. getOperationType reads an integer code from native code
 * and maps it through OperationType.fromInt, and toString returns a description built in native
 * code. Both pass mNativeObj without checking it, so after delete they hand native code a zero
 * pointer.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class OperationConfig {
    private OperationConfig() {}
    /**
     * Get the operation type of this configuration
     **/
    public final OperationType getOperationType() {
        int ret = do_getOperationType(mNativeObj);
        OperationType tmp = OperationType.fromInt(ret);
        return tmp;
    }
    private static native int do_getOperationType(long self);
    @Override
    public final String toString() {
        String ret = do_toString(mNativeObj);
        return ret;
    }
    private static native String do_toString(long self);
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
    /*package*/ OperationConfig(InternalPointerMarker marker, long ptr) {
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
    /*package*/ long mNativeObj;
}
