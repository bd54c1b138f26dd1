/*
 * Wraps a native verification operation. update streams message bytes, then complete passes the
 * expected signature to native code and returns its boolean verdict. delete frees the native
 * object once and zeroes the address, with finalize falling back to delete.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class CloudHsmVerify {
	private CloudHsmVerify() {
	}

	public final void update(byte[] data) throws Exception {
		do_update(mNativeObj, data);
	}

	private static native void do_update(long nativeObj, byte[] data) throws Exception;

	public final boolean complete(byte[] signature) throws Exception {
		boolean result = do_complete(mNativeObj, signature);
		return result;
	}
	private static native boolean do_complete(long nativeObj, byte[] signature) throws Exception;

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

	/**
	 * Native address; it is 0 after delete.
	 */
	long mNativeObj;

	CloudHsmVerify(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
