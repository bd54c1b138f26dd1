/*
 * Wraps a native builder that reads attributes. The caller adds each attribute to query with
 * addAttribute, then fetch returns the native results as a CoreAttribute array. The native object
 * lives until delete runs, whether called directly or from finalize.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;

public final class GetAttributesBuilder {
    private GetAttributesBuilder() {}
    
/**
 * Fetch the list of attributes
 **/
    public final CoreAttribute[] fetch() throws Exception {
        CoreAttribute[] ret = do_fetch(mNativeObj);
        return ret;
    }
    private static native CoreAttribute[] do_fetch(long self) throws Exception;
    
/**
 * Adds an attribute to the GetAttributes builder
 **/
    public final void addAttribute(CoreAttribute attribute) throws Exception {
        do_addAttribute(mNativeObj, attribute);
    }
    private static native void do_addAttribute(long self, CoreAttribute attribute) throws Exception;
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
    /*package*/ GetAttributesBuilder(InternalPointerMarker marker, long ptr) {
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
    /*package*/ long mNativeObj;
}
