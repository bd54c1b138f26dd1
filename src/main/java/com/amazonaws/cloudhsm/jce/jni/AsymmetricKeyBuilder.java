/*
 * Wraps a native key-pair builder that is held by its address. Callers add attributes to the
 * public and private templates, then call generate to get the native key pair wrapped as a
 * CoreKeyPair. delete releases the native memory, and finalize calls delete if the caller never
 * did. delete zeroes the address, so a second call does nothing.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;

public final class AsymmetricKeyBuilder {
	private AsymmetricKeyBuilder() {
	}

	public final CoreKeyPair generate() throws Exception {
		// The native result is a raw address handed to the new CoreKeyPair, which frees it in its
		// own delete.
		long result = do_generate(mNativeObj);
		CoreKeyPair converted = new CoreKeyPair(InternalPointerMarker.RAW_PTR, result);
		return converted;
	}

	private static native long do_generate(long nativeObj) throws Exception;

	public final void addAttributeToPublicTemplate(CoreAttribute attribute) throws Exception {
		do_addAttributeToPublicTemplate(mNativeObj, attribute);
	}

	private static native void do_addAttributeToPublicTemplate(long nativeObj, CoreAttribute attribute)
			throws Exception;

	public final void addAttributeToPrivateTemplate(CoreAttribute attribute) throws Exception {
		do_addAttributeToPrivateTemplate(mNativeObj, attribute);
	}

	private static native void do_addAttributeToPrivateTemplate(long nativeObj, CoreAttribute attribute)
			throws Exception;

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

	AsymmetricKeyBuilder(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
