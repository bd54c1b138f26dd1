/*
 * Wraps a native builder for importing an EC public key, held as a raw pointer. Callers add
 * attributes with addAttribute, then call importKey, which returns the new native key handle
 * wrapped in a CoreKey. The native object is released by delete, or by finalize if delete was
 * never called.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;

public final class EcPublicKeyImportBuilder {
    private EcPublicKeyImportBuilder() {}
    
/**
 * Add `attribute` to an import EC public key attribute builder
 **/
    public final void addAttribute(CoreAttribute attribute) throws Exception {
        do_addAttribute(mNativeObj, attribute);
    }
    private static native void do_addAttribute(long self, CoreAttribute attribute) throws Exception;
    public final CoreKey importKey() throws Exception {
        long ret = do_importKey(mNativeObj);
        return new CoreKey(InternalPointerMarker.RAW_PTR, ret);
    }
    private static native long do_importKey(long self) throws Exception;
    /**
     * Frees the native object at most once and then zeroes the pointer, so later calls, including
     * the one from finalize, do nothing.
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
        }
        finally {
            super.finalize();
        }
    }
    private static native void do_delete(long me);
    /*package*/ EcPublicKeyImportBuilder(InternalPointerMarker marker, long ptr) {
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
    /*package*/ long mNativeObj;
}
