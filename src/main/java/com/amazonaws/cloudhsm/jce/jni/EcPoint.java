/*
 * Wraps a native curve point by its address, with getters that return the X and Y coordinates as
 * byte arrays from native code. delete frees the native point once and zeroes the address, so
 * finalize then does nothing.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class EcPoint {
	private EcPoint() {
	}

	public final byte[] getXCoordinate() {
		byte[] result = do_getXCoordinate(mNativeObj);
		return result;
	}

	private static native byte[] do_getXCoordinate(long nativeObj);

	public final byte[] getYCoordinate() {
		byte[] result = do_getYCoordinate(mNativeObj);
		return result;
	}

	private static native byte[] do_getYCoordinate(long nativeObj);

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

	EcPoint(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
