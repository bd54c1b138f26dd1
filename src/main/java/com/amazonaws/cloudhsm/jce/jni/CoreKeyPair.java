/*
 * Wraps a native key pair, from which takePrivateKey and takePublicKey build CoreKey objects out
 * of the native addresses. delete frees the pair once and zeroes its address, and finalize calls
 * delete if the caller has not.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class CoreKeyPair {
	private CoreKeyPair() {
	}

	public final CoreKey takePrivateKey() {
		// Each call wraps whatever address native code returns in a new CoreKey; no zero check is
		// made here.
		long result = do_takePrivateKey(mNativeObj);
		CoreKey converted = new CoreKey(InternalPointerMarker.RAW_PTR, result);
		return converted;
	}

	private static native long do_takePrivateKey(long nativeObj);

	public final CoreKey takePublicKey() {
		long result = do_takePublicKey(mNativeObj);
		CoreKey converted = new CoreKey(InternalPointerMarker.RAW_PTR, result);
		return converted;
	}

	private static native long do_takePublicKey(long nativeObj);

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

	CoreKeyPair(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
