/*
 * Wraps a native EC public key, held as a handle in mNativeObj. getCurveId maps the native integer
 * through CurveId.fromInt, and getEcPoint wraps the returned handle in a new EcPoint. delete frees
 * the native key once and zeroes the handle, and finalize calls it.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class EcPublicKey {
    private EcPublicKey() {}
    /**
     * Get the curve id associated with this ECC public key
     */
    public final CurveId getCurveId() {
        int ret = do_getCurveId(mNativeObj);
        CurveId tmp = CurveId.fromInt(ret);
        return tmp;
    }
    private static native int do_getCurveId(long self);
    /**
     * Get the raw point associated with this ECC public key
     */
    public final EcPoint getEcPoint() {
        long ret = do_getEcPoint(mNativeObj);
        return new EcPoint(InternalPointerMarker.RAW_PTR, ret);
    }
    private static native long do_getEcPoint(long self);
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
    /*package*/ EcPublicKey(InternalPointerMarker marker, long ptr) {
        // Only package code passing RAW_PTR builds a wrapper from a raw handle; this check runs
        // only when assertions are enabled.
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
    /*package*/ long mNativeObj;
}
