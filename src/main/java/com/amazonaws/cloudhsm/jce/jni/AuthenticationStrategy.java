/*
 * Builds native authentication strategies, either from a PIN or from a username and password. Each
 * strategy is kept as a native address that delete or finalize frees once. The user type reaches
 * native code as its integer value.
 */
package com.amazonaws.cloudhsm.jce.jni;

public final class AuthenticationStrategy {
	private AuthenticationStrategy() {
	}

	public static AuthenticationStrategy createPinStrategy(UserType user_type, char[] pin) throws Exception {
		// The enum travels to native code as getValue, so the native side depends on those integer
		// codes staying stable.
		int userTypeValue = user_type.getValue();
		long result = do_createPinStrategy(userTypeValue, pin);
		AuthenticationStrategy converted = new AuthenticationStrategy(InternalPointerMarker.RAW_PTR, result);
		// Using user_type after the native call keeps the enum referenced until that call has
		// returned.
		JNIReachabilityFence.reachabilityFence1(user_type);
		return converted;
	}

	private static native long do_createPinStrategy(int userType, char[] pin) throws Exception;

	public static AuthenticationStrategy createUsernamePasswordStrategy(UserType user_type, String username, char[] password)
			throws Exception {
		int userTypeValue = user_type.getValue();
		long result = do_createUsernamePasswordStrategy(userTypeValue, username, password);
		AuthenticationStrategy converted = new AuthenticationStrategy(InternalPointerMarker.RAW_PTR, result);
		JNIReachabilityFence.reachabilityFence1(user_type);
		return converted;
	}

	private static native long do_createUsernamePasswordStrategy(int userType, String username, char[] password)
			throws Exception;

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
	 * Address of the native strategy; it is zero after delete.
	 */
	long mNativeObj;

	AuthenticationStrategy(InternalPointerMarker marker, long ptr) {
		assert marker == InternalPointerMarker.RAW_PTR;
		mNativeObj = ptr;
	}
}
