/*
 * Wraps a native key by its address. isDestroyed asks native code for the key's state. delete
 * frees the native handle once and zeroes it, so later deletes and finalize do nothing.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class CoreKey {
	private CoreKey() {
	}

	public final boolean isDestroyed() {
		boolean result = do_isDestroyed(mNativeObj);
		return result;
	}

	private static native boolean do_isDestroyed(long nativeObj);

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

	CoreKey(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
