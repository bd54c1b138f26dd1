/*
 * Wraps a native digest. update feeds bytes across any number of calls, and doFinal returns the
 * digest bytes computed by native code. delete frees the native object once and zeroes its
 * address, and finalize calls delete as a fallback.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class CloudHsmDigest {
	private CloudHsmDigest() {
	}

	public final void update(byte[] data) throws Exception {
		do_update(mNativeObj, data);
	}

	private static native void do_update(long nativeObj, byte[] data) throws Exception;

	public final byte[] doFinal() throws Exception {
		byte[] result = do_doFinal(mNativeObj);
		return result;
	}

	private static native byte[] do_doFinal(long nativeObj) throws Exception;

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

	CloudHsmDigest(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
