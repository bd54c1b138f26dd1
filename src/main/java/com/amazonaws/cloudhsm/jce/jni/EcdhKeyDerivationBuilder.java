/*
 * Wraps a native ECDH key derivation builder. Attributes are added first. Then ecdhDeriveKey
 * passes the native code four things: the builder pointer, the private key's native pointer, and
 * the peer point coordinates x and y. It wraps the returned handle as a new CoreKey. delete and
 * finalize release the builder's native object.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;

public final class EcdhKeyDerivationBuilder {
    private EcdhKeyDerivationBuilder() {}
    
/**
 * Add `attribute` to an ECDH key derivation builder
 **/
    public final void addAttribute(CoreAttribute attribute) throws Exception {
        do_addAttribute(mNativeObj, attribute);
    }
    private static native void do_addAttribute(long self, CoreAttribute attribute) throws Exception;
    public final CoreKey ecdhDeriveKey(CoreKey private_key, byte[] x, byte[] y) throws Exception {
        // Once the pointer field is read, nothing else refers to private_key, which is why the
        // fence is placed after the native call and not before it.
        long private_keyPtr = private_key.mNativeObj;
        long ret = do_ecdhDeriveKey(mNativeObj, private_keyPtr, x, y);
        // Prevent private_key from being garbage collected while the called method is running.
        JNIReachabilityFence.reachabilityFence1(private_key);
        return new CoreKey(InternalPointerMarker.RAW_PTR, ret);
    }
    private static native long do_ecdhDeriveKey(long self, long private_keyPtr, byte[] x, byte[] y) throws Exception;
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
    /*package*/ EcdhKeyDerivationBuilder(InternalPointerMarker marker, long ptr) {
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
    /*package*/ long mNativeObj;
}
