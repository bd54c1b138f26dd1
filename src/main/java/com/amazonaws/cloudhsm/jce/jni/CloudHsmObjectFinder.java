/*
 * Wraps a native object search. addAttribute collects search criteria in the native finder, and
 * find returns the matching keys as CoreKey objects built by native code. delete frees the finder
 * once and zeroes the address, so a later finalize does nothing.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;

public final class CloudHsmObjectFinder {
	private CloudHsmObjectFinder() {
	}

	public final CoreKey[] find() throws Exception {
		// The array comes straight from native code and is not checked for null here.
		CoreKey[] result = do_find(mNativeObj);
		return result;
	}

	private static native CoreKey[] do_find(long nativeObj) throws Exception;

	public final void addAttribute(CoreAttribute attribute) throws Exception {
		do_addAttribute(mNativeObj, attribute);
	}

	private static native void do_addAttribute(long nativeObj, CoreAttribute attribute) throws Exception;
	public synchronized void delete() {
		if (mNativeObj != 0) {
			do_delete(mNativeObj);
			mNativeObj = 0;
		}
	}
	protected void finalize() throws Throwable {
		try {
			delete();
		} finally {
			super.finalize();
		}
	}
	private static native void do_delete(long nativeObj);
	long mNativeObj;

	CloudHsmObjectFinder(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
