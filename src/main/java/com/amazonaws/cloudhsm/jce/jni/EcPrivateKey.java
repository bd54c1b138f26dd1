package com.amazonaws.cloudhsm.jce.jni;

public final class EcPrivateKey {
    private EcPrivateKey() {}
    /**
     * Get the raw key data associated with this ECC private key
     */
    public final byte[] getKeyData() {
        byte[] ret = do_getKeyData(mNativeObj);
        return ret;
    }
    private static native byte[] do_getKeyData(long self);
    /**
     * Get the EC parameters associated with this EC private key
     */
    public final EcParameter getEcParameter() {
        long ret = do_getEcParameter(mNativeObj);
        return new EcParameter(InternalPointerMarker.RAW_PTR, ret);
    }
    private static native long do_getEcParameter(long self);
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
    /*package*/ EcPrivateKey(InternalPointerMarker marker, long ptr) {
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
    /*package*/ long mNativeObj;
}
