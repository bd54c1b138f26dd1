/*
 * Wraps a native signing operation. update streams message bytes, and complete returns the
 * signature bytes produced by native code. delete releases the native object once and zeroes its
 * address, and finalize calls delete in case the caller did not.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class CloudHsmSignature {
	private CloudHsmSignature() {
	}

	public final void update(byte[] data) throws Exception {
		do_update(mNativeObj, data);
	}

	private static native void do_update(long nativeObj, byte[] data) throws Exception;

	public final byte[] complete() throws Exception {
		byte[] result = do_complete(mNativeObj);
		return result;
	}

	private static native byte[] do_complete(long nativeObj) throws Exception;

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

	CloudHsmSignature(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
