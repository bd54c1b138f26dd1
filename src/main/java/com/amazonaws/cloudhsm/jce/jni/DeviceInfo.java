/*
 * Wraps a native device-information object obtained from Connection.getDeviceInfo. Every getter
 * fetches its value through its own native call on the stored address, so nothing is cached on the
 * Java side. Version results are wrapped fresh from native addresses. delete frees the native
 * object once and zeroes the address, and finalize falls back to delete.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class DeviceInfo {
	private DeviceInfo() {
	}

	public final String getDeviceLabel() {
		String result = do_getDeviceLabel(mNativeObj);
		return result;
	}

	private static native String do_getDeviceLabel(long nativeObj);

	public final String getDeviceManufacturerID() {
		String result = do_getDeviceManufacturerID(mNativeObj);
		return result;
	}

	private static native String do_getDeviceManufacturerID(long nativeObj);

	public final String getDeviceModel() {
		String result = do_getDeviceModel(mNativeObj);
		return result;
	}

	private static native String do_getDeviceModel(long nativeObj);

	public final long getMaxPinLen() {
		long result = do_getMaxPinLen(mNativeObj);
		return result;
	}

	private static native long do_getMaxPinLen(long nativeObj);

	public final long getMinPinLen() {
		long result = do_getMinPinLen(mNativeObj);
		return result;
	}

	private static native long do_getMinPinLen(long nativeObj);

	public final Version getHardwareVersion() {
		// Every call builds a new Version around the address that native code returns, so two
		// calls give two distinct wrappers that each free their own address.
		long result = do_getHardwareVersion(mNativeObj);
		Version converted = new Version(InternalPointerMarker.RAW_PTR, result);
		return converted;
	}

	private static native long do_getHardwareVersion(long nativeObj);

	public final Version getFirmwareVersion() {
		long result = do_getFirmwareVersion(mNativeObj);
		Version converted = new Version(InternalPointerMarker.RAW_PTR, result);
		return converted;
	}

	private static native long do_getFirmwareVersion(long nativeObj);

	public final boolean getIsHardware() {
		boolean result = do_getIsHardware(mNativeObj);
		return result;
	}

	private static native boolean do_getIsHardware(long nativeObj);

	/**
	 * Overrides Object.toString, so string concatenation or logging of a DeviceInfo calls into
	 * native code.
	 */
	public final String toString() {
		String result = do_toString(mNativeObj);
		return result;
	}

	private static native String do_toString(long nativeObj);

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

	DeviceInfo(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
