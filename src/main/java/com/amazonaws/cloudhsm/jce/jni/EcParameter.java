/*
 * Wraps native elliptic-curve parameters, and each getter fetches its value through a native call
 * on the stored address. Byte values come back as arrays, the cofactor as an int, and the point as
 * a new EcPoint wrapper. delete frees the native parameters once and zeroes the address, and
 * finalize serves as a fallback.
 */
package com.amazonaws.cloudhsm.jce.jni;

import java.util.Optional;

public final class EcParameter {
	private EcParameter() {
	}

	public final Optional<byte[]> getSeed() {
		// Only the seed is wrapped in Optional: a null from native code means there is no seed and
		// becomes Optional.empty. The other byte getters return the native results unchanged.
		byte[] result = do_getSeed(mNativeObj);
		Optional<byte[]> converted;
		if (result != null) {
			converted = Optional.of(result);
		} else {
			converted = Optional.empty();
		}
		return converted;
	}

	private static native byte[] do_getSeed(long nativeObj);

	public final byte[] getP() {
		byte[] result = do_getP(mNativeObj);
		return result;
	}

	private static native byte[] do_getP(long nativeObj);

	public final byte[] getA() {
		byte[] result = do_getA(mNativeObj);
		return result;
	}

	private static native byte[] do_getA(long nativeObj);

	public final byte[] getB() {
		byte[] result = do_getB(mNativeObj);
		return result;
	}

	private static native byte[] do_getB(long nativeObj);

	public final byte[] getOrder() {
		byte[] result = do_getOrder(mNativeObj);
		return result;
	}

	private static native byte[] do_getOrder(long nativeObj);

	public final int getCofactor() {
		int result = do_getCofactor(mNativeObj);
		return result;
	}

	private static native int do_getCofactor(long nativeObj);

	public final EcPoint getEcPoint() {
		// A new EcPoint is built around the returned address on every call, and that wrapper frees
		// the address in its own delete.
		long result = do_getEcPoint(mNativeObj);
		EcPoint converted = new EcPoint(InternalPointerMarker.RAW_PTR, result);
		return converted;
	}

	private static native long do_getEcPoint(long nativeObj);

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

	EcParameter(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
