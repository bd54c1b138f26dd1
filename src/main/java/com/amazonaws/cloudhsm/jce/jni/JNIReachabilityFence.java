package com.amazonaws.cloudhsm.jce.jni;

import java.lang.ref.Reference;

/**
 * Keeps the Java objects whose native handles a call has just used reachable until the call has returned,
 * so that their finalizers cannot free the handles during the call.
 */
final class JNIReachabilityFence {
    private JNIReachabilityFence() {
    }

    static void reachabilityFence1(Object ref1) {
        Reference.reachabilityFence(ref1);
    }

    static void reachabilityFence2(Object ref1, Object ref2) {
        Reference.reachabilityFence(ref1);
        Reference.reachabilityFence(ref2);
    }

    static void reachabilityFence3(Object ref1, Object ref2, Object ref3) {
        Reference.reachabilityFence(ref1);
        Reference.reachabilityFence(ref2);
        Reference.reachabilityFence(ref3);
    }
}
