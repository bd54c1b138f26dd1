/*
 * Opens a native connection from an optional path and hands out wrappers for device information,
 * supported operation configs and operation contexts. A context is borrowed with
 * borrowOperationContext and given back with returnOperationContext on the same connection, which
 * passes only the context's native address. The connection's native object is freed once by
 * delete, or by finalize if delete was never called.
 */
package com.amazonaws.cloudhsm.jce.jni;

import java.util.Optional;

public final class Connection {
	public Connection(Optional<String> path) throws Exception {
		// The public constructor calls native init directly. An empty Optional is passed through
		// unchanged, and native init decides what it means.
		mNativeObj = init(path);
	}
	private static native long init(Optional<String> path) throws Exception;

	public final DeviceInfo getDeviceInfo() throws Exception {
		long result = do_getDeviceInfo(mNativeObj);
		DeviceInfo converted = new DeviceInfo(InternalPointerMarker.RAW_PTR, result);
		return converted;
	}

	private static native long do_getDeviceInfo(long nativeObj) throws Exception;

	public final OperationConfig[] getSupportedOperationConfigs() throws Exception {
		OperationConfig[] result = do_getSupportedOperationConfigs(mNativeObj);
		return result;
	}

	private static native OperationConfig[] do_getSupportedOperationConfigs(long nativeObj) throws Exception;

	public final OperationContext borrowOperationContext() throws Exception {
		long result = do_borrowOperationContext(mNativeObj);
		OperationContext converted = new OperationContext(InternalPointerMarker.RAW_PTR, result);
		return converted;
	}

	private static native long do_borrowOperationContext(long nativeObj) throws Exception;

	public final void returnOperationContext(OperationContext java_session) throws Exception {
		// Using java_session after the native call keeps it referenced, so its finalizer cannot
		// free the context while native code is still using it.
		long javaSessionObj = java_session.mNativeObj;
		do_returnOperationContext(mNativeObj, javaSessionObj);
		JNIReachabilityFence.reachabilityFence1(java_session);
	}

	private static native void do_returnOperationContext(long nativeObj, long javaSessionObj) throws Exception;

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

	Connection(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
