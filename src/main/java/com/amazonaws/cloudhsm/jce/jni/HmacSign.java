package com.amazonaws.cloudhsm.jce.jni;

public final class HmacSign {
    private HmacSign() {}
    
/**
 * Perform an HMAC operation
 **/
    public final void update(byte[] data) throws Exception {
        do_update(mNativeObj, data);
    }
    private static native void do_update(long self, byte[] data) throws Exception;
    
/**
 * Finish the HMAC operation and return the HMAC of all the
 * data provided in previous calls to `update`
 **/
    public final byte[] doFinal() throws Exception {
        byte[] ret = do_doFinal(mNativeObj);
        return ret;
    }
    private static native byte[] do_doFinal(long self) throws Exception;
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
    /*package*/ HmacSign(InternalPointerMarker marker, long ptr) {
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
    /*package*/ long mNativeObj;
}
