/*
 * Wraps a native cipher operation addressed by mNativeObj. Data goes in through update and is
 * finished with doFinal. cloneIv, getBlockSize and getOutputSize query the operation, and wrap
 * exports one key under another. A null from native code becomes Optional.empty, so callers check
 * for presence instead of null. delete frees the native object once and zeroes the address, and
 * finalize calls delete if the caller did not.
 */
package com.amazonaws.cloudhsm.jce.jni;

import java.util.Optional;

public final class CloudHsmCipher {
	private CloudHsmCipher() {
	}

	/**
	 * Only a null array from native code becomes Optional.empty. An empty array is returned as
	 * Optional.of an empty array.
	 */
	public final Optional<byte[]> update(byte[] data) throws Exception {
		byte[] result = do_update(mNativeObj, data);
		Optional<byte[]> converted;
		if (result != null) {
			converted = Optional.of(result);
		} else {
			converted = Optional.empty();
		}
		return converted;
	}

	private static native byte[] do_update(long nativeObj, byte[] data) throws Exception;

	public final Optional<byte[]> doFinal() throws Exception {
		byte[] result = do_doFinal(mNativeObj);
		Optional<byte[]> converted;
		if (result != null) {
			converted = Optional.of(result);
		} else {
			converted = Optional.empty();
		}
		return converted;
	}

	private static native byte[] do_doFinal(long nativeObj) throws Exception;

	public final Optional<byte[]> cloneIv() {
		byte[] result = do_cloneIv(mNativeObj);
		Optional<byte[]> converted;
		if (result != null) {
			converted = Optional.of(result);
		} else {
			converted = Optional.empty();
		}
		return converted;
	}

	private static native byte[] do_cloneIv(long nativeObj);

	public final int getBlockSize() {
		int result = do_getBlockSize(mNativeObj);
		return result;
	}

	private static native int do_getBlockSize(long nativeObj);

	/**
	 * is_final tells native code whether the size is wanted for a final call or a mid-stream
	 * update; the size itself is computed natively.
	 */
	public final int getOutputSize(int input_length, boolean is_final) throws Exception {
		int result = do_getOutputSize(mNativeObj, input_length, is_final);
		return result;
	}

	private static native int do_getOutputSize(long nativeObj, int inputLength, boolean isFinal) throws Exception;

	public final byte[] wrap(CoreKey wrapping_key, CoreKey payload_key) throws Exception {
		// Only the keys' native addresses are passed. The key objects are used again after the
		// call so they stay referenced until the native call returns.
		long wrappingKeyObj = wrapping_key.mNativeObj;
		long payloadKeyObj = payload_key.mNativeObj;
		byte[] result = do_wrap(mNativeObj, wrappingKeyObj, payloadKeyObj);
		JNIReachabilityFence.reachabilityFence2(wrapping_key, payload_key);
		return result;
	}

	private static native byte[] do_wrap(long nativeObj, long wrappingKeyObj, long payloadKeyObj) throws Exception;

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

	CloudHsmCipher(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
