/*
 * Wraps one native operation context, held as a raw address in mNativeObj, and forwards each Java
 * call to a private static native method. Each public operation reads mNativeObj and turns its
 * arguments into native form: wrapper objects become their own mNativeObj, enum-like values become
 * getValue() ints, and arrays, boxed Longs and attribute objects pass through as they are. Every
 * long that comes back is put into a new Java wrapper (cipher, signature, verify, digest, builder
 * or EC object) through that type's RAW_PTR marker constructor; byte and String arrays are
 * returned directly. A reachability fence follows any native call that used a handle read from
 * another wrapper. The context lives from the package constructor until delete(), which either the
 * caller or finalize() invokes; it frees the native object once and then zeroes the handle.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;

/**
 * Final class with no setters: mNativeObj is assigned only by the constructors and by delete().
 * The field is package-private because sibling wrapper classes read it the same way this class
 * reads key.mNativeObj. A value of 0 means there is no native object.
 */
public final class OperationContext {

    /*package*/ long mNativeObj;

    /**
     * Private so code outside the class cannot create a context without a native pointer; an
     * instance made here would keep mNativeObj at 0, which delete() treats as already released.
     */
    private OperationContext() {
    }

    /**
     * Reads the strategy's raw handle before the native call, so a null strategy fails with a
     * NullPointerException and the native side is never reached. Neither this context nor the
     * strategy changes its Java-side handle here.
     */
    public final void login(AuthenticationStrategy java_authentication_strategy) throws Exception {
        long strategyHandle = java_authentication_strategy.mNativeObj;
        do_login(mNativeObj, strategyHandle);
        // After mNativeObj has been read, the strategy object has no further use in this method,
        // so the JVM may treat it as unreachable while the native call is still running. A
        // finalizer like this class's own could then free the native object behind strategyHandle.
        // Keeping the strategy referenced until after the call returns closes that gap; the same
        // pattern follows every other call below that passes a handle read from a wrapper.
        JNIReachabilityFence.reachabilityFence1(java_authentication_strategy);
    }
    private static native void do_login(long handle, long strategyHandle) throws Exception;

    /**
     * Passes only the context handle, and mNativeObj is left unchanged, so the same context object
     * can still be used or deleted afterwards.
     */
    public final void logout() throws Exception {
        do_logout(mNativeObj);
    }
    private static native void do_logout(long handle) throws Exception;

    /**
     * The three symmetric key builder factories have the same shape and differ only in which
     * native entry point they call. Each call asks the native side for a new builder and wraps the
     * returned address in a new SymmetricKeyBuilder, so repeated calls never share one builder.
     */
    public final SymmetricKeyBuilder createAesKeyBuilder() throws Exception {
        long ret = do_createAesKeyBuilder(mNativeObj);
        SymmetricKeyBuilder convRet = new SymmetricKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createAesKeyBuilder(long handle) throws Exception;

    /**
     * Same flow as the AES factory, using the generic-secret native entry point.
     */
    public final SymmetricKeyBuilder createGenericSecretKeyBuilder() throws Exception {
        long ret = do_createGenericSecretKeyBuilder(mNativeObj);
        SymmetricKeyBuilder convRet = new SymmetricKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createGenericSecretKeyBuilder(long handle) throws Exception;

    /**
     * Same flow as the AES factory, using the triple-DES native entry point.
     */
    public final SymmetricKeyBuilder createTripleDesKeyBuilder() throws Exception {
        long ret = do_createTripleDesKeyBuilder(mNativeObj);
        SymmetricKeyBuilder convRet = new SymmetricKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createTripleDesKeyBuilder(long handle) throws Exception;

    /**
     * The key-pair factories (RSA, EC and payment preview) all return the same
     * AsymmetricKeyBuilder type, so a caller cannot tell the algorithm from the return type alone.
     */
    public final AsymmetricKeyBuilder createRsaKeyPairBuilder() throws Exception {
        long ret = do_createRsaKeyPairBuilder(mNativeObj);
        AsymmetricKeyBuilder convRet = new AsymmetricKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createRsaKeyPairBuilder(long handle) throws Exception;

    public final AsymmetricKeyBuilder createEcKeyPairBuilder() throws Exception {
        long ret = do_createEcKeyPairBuilder(mNativeObj);
        AsymmetricKeyBuilder convRet = new AsymmetricKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createEcKeyPairBuilder(long handle) throws Exception;

    /**
     * Uses the same wrapping as the RSA and EC pair factories, with its own native entry point.
     */
    public final AsymmetricKeyBuilder createPaymentPreviewKeyPairBuilder() throws Exception {
        long ret = do_createPaymentPreviewKeyPairBuilder(mNativeObj);
        AsymmetricKeyBuilder convRet = new AsymmetricKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createPaymentPreviewKeyPairBuilder(long handle) throws Exception;

    /**
     * The native object is deleted through its handle, but key.mNativeObj is not changed here, so
     * the Java CoreKey still holds its old handle after this returns.
     */
    public final void deleteObject(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        do_deleteObject(mNativeObj, keyHandle);
        JNIReachabilityFence.reachabilityFence1(key);
    }
    private static native void do_deleteObject(long handle, long keyHandle) throws Exception;

    /**
     * iv and aad are passed as array references and are not copied or length-checked on this side.
     * The tag length is a boxed Long, so null reaches the native side unchanged, and it decides
     * what an absent tag length means.
     */
    public final CloudHsmCipher encryptAesGcm(CoreKey key, byte[] iv, byte[] aad, Long tag_length_in_bits_maybe) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptAesGcm(mNativeObj, keyHandle, iv, aad, tag_length_in_bits_maybe);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        // The fence comes after the CloudHsmCipher has been built, so the key stays referenced
        // until the returned wrapper exists.
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptAesGcm(long handle, long keyHandle, byte[] iv, byte[] aad, Long tag_length_in_bits_maybe) throws Exception;

    /**
     * No key and no iv are taken here; only aad and the optional boxed tag length go to the native
     * side with the context handle.
     */
    public final CloudHsmCipher aesGcmWrap(byte[] aad, Long tag_length_in_bits_mabye) throws Exception {
        long ret = do_aesGcmWrap(mNativeObj, aad, tag_length_in_bits_mabye);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesGcmWrap(long handle, byte[] aad, Long tag_length_in_bits) throws Exception;

    /**
     * Mirrors encryptAesGcm argument for argument, calling the decrypt entry point instead; the
     * same null-passing of the boxed tag length applies.
     */
    public final CloudHsmCipher decryptAesGcm(CoreKey key, byte[] iv, byte[] aad, Long tag_length_in_bits_maybe) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptAesGcm(mNativeObj, keyHandle, iv, aad, tag_length_in_bits_maybe);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptAesGcm(long handle, long keyHandle, byte[] iv, byte[] aad, Long tag_length_in_bits_maybe) throws Exception;

    /**
     * Takes only the iv; no key handle is read, so no fence is needed.
     */
    public final CloudHsmCipher aesGcmUnwrapInit(byte[] iv) throws Exception {
        long ret = do_aesGcmUnwrapInit(mNativeObj, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesGcmUnwrapInit(long handle, byte[] iv) throws Exception;

    /**
     * KeyType and ObjectClassType are passed as Java objects rather than as getValue() ints.
     * Because they are arguments of the native call itself, they stay referenced for its whole
     * duration and need no fence. All the unwrap-builder factories in this class follow this rule.
     */
    public final UnwrapKeyBuilder aesGcmUnwrapBuilder(KeyType wrapped_key_type, ObjectClassType wrapped_key_object_class, byte[] iv, byte[] aad, Long tag_len_in_bits_maybe) throws Exception {
        long ret = do_aesGcmUnwrapBuilder(mNativeObj, wrapped_key_type, wrapped_key_object_class, iv, aad, tag_len_in_bits_maybe);
        UnwrapKeyBuilder convRet = new UnwrapKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesGcmUnwrapBuilder(long handle, KeyType wrappedKeyType, ObjectClassType wrappedKeyObjectClass, byte[] iv, byte[] aad, Long tagLenInBits) throws Exception;

    /**
     * ECB takes no iv, so the key handle is the only input besides the context.
     */
    public final CloudHsmCipher encryptAesEcb(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptAesEcb(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptAesEcb(long handle, long keyHandle) throws Exception;

    /**
     * Same flow as encryptAesEcb, using the PKCS7-padded native entry point.
     */
    public final CloudHsmCipher encryptAesEcbPkcs7Padded(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptAesEcbPkcs7Padded(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptAesEcbPkcs7Padded(long handle, long keyHandle) throws Exception;

    /**
     * random_length is passed unchanged with no range check here. The returned array comes
     * straight from the native side, so its length and any failure for zero or negative input are
     * decided there.
     */
    public final byte[] generateRandom(long random_length) throws Exception {
        byte[] ret = do_generateRandom(mNativeObj, random_length);
        return ret;
    }
    private static native byte[] do_generateRandom(long handle, long randomLength) throws Exception;

    /**
     * Decrypt counterpart of encryptAesEcb, with the same single key handle and fence.
     */
    public final CloudHsmCipher decryptAesEcb(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptAesEcb(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptAesEcb(long handle, long keyHandle) throws Exception;

    /**
     * The unpadded, zero-padded and PKCS5-padded families each have three methods: a wrap cipher
     * and an unwrap-init cipher that take only an iv, and an unwrap builder that takes the wrapped
     * key's type and object class but no iv.
     */
    public final CloudHsmCipher aesWrapNoPadding(byte[] iv) throws Exception {
        long ret = do_aesWrapNoPadding(mNativeObj, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesWrapNoPadding(long handle, byte[] iv) throws Exception;

    /**
     * Takes the same iv argument as aesWrapNoPadding but returns the cipher made by the
     * unwrap-init entry point.
     */
    public final CloudHsmCipher aesWrapNoPaddingUnwrapInit(byte[] iv) throws Exception {
        long ret = do_aesWrapNoPaddingUnwrapInit(mNativeObj, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesWrapNoPaddingUnwrapInit(long handle, byte[] iv) throws Exception;

    /**
     * Unlike the GCM and CBC unwrap builders, this one receives no iv from the Java side.
     */
    public final UnwrapKeyBuilder aesWrapNoPaddingUnwrapBuilder(KeyType wrapped_key_type, ObjectClassType wrapped_key_object_class) throws Exception {
        long ret = do_aesWrapNoPaddingUnwrapBuilder(mNativeObj, wrapped_key_type, wrapped_key_object_class);
        UnwrapKeyBuilder convRet = new UnwrapKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesWrapNoPaddingUnwrapBuilder(long handle, KeyType wrappedKeyType, ObjectClassType wrappedKeyObjectClass) throws Exception;

    /**
     * Zero-padding variant of the wrap cipher; the iv is passed through unchanged.
     */
    public final CloudHsmCipher aesWrapZeroPadding(byte[] iv) throws Exception {
        long ret = do_aesWrapZeroPadding(mNativeObj, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesWrapZeroPadding(long handle, byte[] iv) throws Exception;

    /**
     * Zero-padding counterpart of the unwrap-init cipher.
     */
    public final CloudHsmCipher aesWrapZeroPaddingUnwrapInit(byte[] iv) throws Exception {
        long ret = do_aesWrapZeroPaddingUnwrapInit(mNativeObj, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesWrapZeroPaddingUnwrapInit(long handle, byte[] iv) throws Exception;

    /**
     * Zero-padding unwrap builder; like the unpadded one, it takes no iv.
     */
    public final UnwrapKeyBuilder aesWrapZeroPaddingUnwrapBuilder(KeyType wrapped_key_type, ObjectClassType wrapped_key_object_class) throws Exception {
        long ret = do_aesWrapZeroPaddingUnwrapBuilder(mNativeObj, wrapped_key_type, wrapped_key_object_class);
        UnwrapKeyBuilder convRet = new UnwrapKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesWrapZeroPaddingUnwrapBuilder(long handle, KeyType wrappedKeyType, ObjectClassType wrappedKeyObjectClass) throws Exception;

    /**
     * PKCS5-padding variant of the wrap cipher.
     */
    public final CloudHsmCipher aesWrapPkcs5Padding(byte[] iv) throws Exception {
        long ret = do_aesWrapPkcs5Padding(mNativeObj, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesWrapPkcs5Padding(long handle, byte[] iv) throws Exception;

    /**
     * PKCS5-padding counterpart of the unwrap-init cipher.
     */
    public final CloudHsmCipher aesWrapPkcs5PaddingUnwrapInit(byte[] iv) throws Exception {
        long ret = do_aesWrapPkcs5PaddingUnwrapInit(mNativeObj, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesWrapPkcs5PaddingUnwrapInit(long handle, byte[] iv) throws Exception;

    /**
     * PKCS5-padding unwrap builder, with the same type and object-class arguments as the other
     * two.
     */
    public final UnwrapKeyBuilder aesWrapPkcs5PaddingUnwrapBuilder(KeyType wrapped_key_type, ObjectClassType wrapped_key_object_class) throws Exception {
        long ret = do_aesWrapPkcs5PaddingUnwrapBuilder(mNativeObj, wrapped_key_type, wrapped_key_object_class);
        UnwrapKeyBuilder convRet = new UnwrapKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesWrapPkcs5PaddingUnwrapBuilder(long handle, KeyType wrappedKeyType, ObjectClassType wrappedKeyObjectClass) throws Exception;

    /**
     * Decrypt counterpart of encryptAesEcbPkcs7Padded.
     */
    public final CloudHsmCipher decryptAesEcbPkcs7Padded(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptAesEcbPkcs7Padded(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptAesEcbPkcs7Padded(long handle, long keyHandle) throws Exception;

    /**
     * The triple-DES ECB and CBC methods copy the AES ones: the key handle is read first (so a
     * null key throws before any native call), the result is wrapped, and the key is fenced.
     */
    public final CloudHsmCipher encryptDes3Ecb(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptDes3Ecb(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptDes3Ecb(long handle, long keyHandle) throws Exception;

    /**
     * Padded triple-DES ECB encryption, with the same single key handle and fence.
     */
    public final CloudHsmCipher encryptDes3EcbPkcs7Padded(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptDes3EcbPkcs7Padded(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptDes3EcbPkcs7Padded(long handle, long keyHandle) throws Exception;

    /**
     * Padded triple-DES ECB decryption.
     */
    public final CloudHsmCipher decryptDes3EcbPkcs7Padded(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptDes3EcbPkcs7Padded(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptDes3EcbPkcs7Padded(long handle, long keyHandle) throws Exception;

    /**
     * Unpadded triple-DES ECB decryption.
     */
    public final CloudHsmCipher decryptDes3Ecb(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptDes3Ecb(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptDes3Ecb(long handle, long keyHandle) throws Exception;

    /**
     * The CBC variants add an iv that is passed through without any length check here.
     */
    public final CloudHsmCipher encryptDes3CbcPadding(CoreKey key, byte[] iv) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptDes3CbcPadding(mNativeObj, keyHandle, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptDes3CbcPadding(long handle, long keyHandle, byte[] iv) throws Exception;

    /**
     * Decrypt counterpart of encryptDes3CbcPadding, with the same key and iv arguments.
     */
    public final CloudHsmCipher decryptDes3CbcPadding(CoreKey key, byte[] iv) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptDes3CbcPadding(mNativeObj, keyHandle, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptDes3CbcPadding(long handle, long keyHandle, byte[] iv) throws Exception;

    /**
     * Unpadded triple-DES CBC encryption.
     */
    public final CloudHsmCipher encryptDes3CbcNoPadding(CoreKey key, byte[] iv) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptDes3CbcNoPadding(mNativeObj, keyHandle, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptDes3CbcNoPadding(long handle, long keyHandle, byte[] iv) throws Exception;

    /**
     * Unpadded triple-DES CBC decryption.
     */
    public final CloudHsmCipher decryptDes3CbcNoPadding(CoreKey key, byte[] iv) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptDes3CbcNoPadding(mNativeObj, keyHandle, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptDes3CbcNoPadding(long handle, long keyHandle, byte[] iv) throws Exception;

    /**
     * The import factories take no arguments. The three symmetric ones share
     * SymmetricKeyImportBuilder, while RSA and EC have separate public and private builder types.
     */
    public final SymmetricKeyImportBuilder createImportAesKeyBuilder() throws Exception {
        long ret = do_createImportAesKeyBuilder(mNativeObj);
        SymmetricKeyImportBuilder convRet = new SymmetricKeyImportBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createImportAesKeyBuilder(long handle) throws Exception;

    /**
     * Same as the AES import factory, using the triple-DES native entry point.
     */
    public final SymmetricKeyImportBuilder createImportTripleDesKeyBuilder() throws Exception {
        long ret = do_createImportTripleDesKeyBuilder(mNativeObj);
        SymmetricKeyImportBuilder convRet = new SymmetricKeyImportBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createImportTripleDesKeyBuilder(long handle) throws Exception;

    /**
     * Same as the AES import factory, using the generic-secret native entry point.
     */
    public final SymmetricKeyImportBuilder createImportGenericSecretKeyBuilder() throws Exception {
        long ret = do_createImportGenericSecretKeyBuilder(mNativeObj);
        SymmetricKeyImportBuilder convRet = new SymmetricKeyImportBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createImportGenericSecretKeyBuilder(long handle) throws Exception;

    /**
     * Returns an RSA public-key import builder, distinct from the private-key one.
     */
    public final RsaPublicKeyImportBuilder createImportRsaPublicKeyBuilder() throws Exception {
        long ret = do_createImportRsaPublicKeyBuilder(mNativeObj);
        RsaPublicKeyImportBuilder convRet = new RsaPublicKeyImportBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createImportRsaPublicKeyBuilder(long handle) throws Exception;

    /**
     * Returns an RSA private-key import builder.
     */
    public final RsaPrivateKeyImportBuilder createImportRsaPrivateKeyBuilder() throws Exception {
        long ret = do_createImportRsaPrivateKeyBuilder(mNativeObj);
        RsaPrivateKeyImportBuilder convRet = new RsaPrivateKeyImportBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createImportRsaPrivateKeyBuilder(long handle) throws Exception;

    /**
     * Returns an EC public-key import builder.
     */
    public final EcPublicKeyImportBuilder createImportEcPublicKeyBuilder() throws Exception {
        long ret = do_createImportEcPublicKeyBuilder(mNativeObj);
        EcPublicKeyImportBuilder convRet = new EcPublicKeyImportBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createImportEcPublicKeyBuilder(long handle) throws Exception;

    /**
     * Returns an EC private-key import builder.
     */
    public final EcPrivateKeyImportBuilder createImportEcPrivateKeyBuilder() throws Exception {
        long ret = do_createImportEcPrivateKeyBuilder(mNativeObj);
        EcPrivateKeyImportBuilder convRet = new EcPrivateKeyImportBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createImportEcPrivateKeyBuilder(long handle) throws Exception;

    /**
     * The mechanism becomes an int through getValue(), so a null mechanism throws a
     * NullPointerException before the native call. Unlike the sign and verify methods, there is no
     * -1 fallback here.
     */
    public final CloudHsmDigest createDigest(DigestMechanism mechanism) throws Exception {
        int mechanismValue = mechanism.getValue();
        long ret = do_createDigest(mNativeObj, mechanismValue);
        CloudHsmDigest convRet = new CloudHsmDigest(InternalPointerMarker.RAW_PTR, ret);
        // Only the int crossed into native code, but the mechanism object is still fenced,
        // following the rule used for every converted argument in this class.
        JNIReachabilityFence.reachabilityFence1(mechanism);
        return convRet;
    }
    private static native long do_createDigest(long handle, int mechanism) throws Exception;

    /**
     * AES CBC without padding; the key handle and iv go to the native side unchanged.
     */
    public final CloudHsmCipher encryptAesCbcNoPadding(CoreKey key, byte[] iv) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptAesCbcNoPadding(mNativeObj, keyHandle, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptAesCbcNoPadding(long handle, long keyHandle, byte[] iv) throws Exception;

    /**
     * Decrypt counterpart of encryptAesCbcNoPadding.
     */
    public final CloudHsmCipher decryptAesCbcNoPadding(CoreKey key, byte[] iv) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptAesCbcNoPadding(mNativeObj, keyHandle, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptAesCbcNoPadding(long handle, long keyHandle, byte[] iv) throws Exception;

    /**
     * Padded AES CBC encryption, with the same argument handling as the unpadded variant.
     */
    public final CloudHsmCipher encryptAesCbcPadding(CoreKey key, byte[] iv) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptAesCbcPadding(mNativeObj, keyHandle, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptAesCbcPadding(long handle, long keyHandle, byte[] iv) throws Exception;

    /**
     * Padded AES CBC decryption.
     */
    public final CloudHsmCipher decryptAesCbcPadding(CoreKey key, byte[] iv) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptAesCbcPadding(mNativeObj, keyHandle, iv);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptAesCbcPadding(long handle, long keyHandle, byte[] iv) throws Exception;

    /**
     * The iv may be null and is passed through as it is; no key is involved.
     */
    public final CloudHsmCipher aesCbcNoPaddingUnwrapInit(byte[] iv_maybe) throws Exception {
        long ret = do_aesCbcNoPaddingUnwrapInit(mNativeObj, iv_maybe);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesCbcNoPaddingUnwrapInit(long handle, byte[] iv) throws Exception;

    /**
     * Like the GCM unwrap builder, this passes the attribute objects directly and adds the
     * possibly-null iv.
     */
    public final UnwrapKeyBuilder aesCbcNoPaddingUnwrapBuilder(KeyType wrapped_key_type, ObjectClassType wrapped_key_object_class, byte[] iv_maybe) throws Exception {
        long ret = do_aesCbcNoPaddingUnwrapBuilder(mNativeObj, wrapped_key_type, wrapped_key_object_class, iv_maybe);
        UnwrapKeyBuilder convRet = new UnwrapKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_aesCbcNoPaddingUnwrapBuilder(long handle, KeyType wrappedKeyType, ObjectClassType wrappedKeyObjectClass, byte[] iv) throws Exception;

    /**
     * Three conversions happen before the native call: the key handle, the key size int and the
     * BDK type int. A null in any of these three throws before native code runs; iv and ksn arrays
     * are passed unchecked.
     */
    public final CloudHsmCipher decryptDes3DukptCbc(CoreKey key, byte[] iv, DukptDes3KeySize key_size, byte[] ksn, BDKType bdk_type) throws Exception {
        long keyHandle = key.mNativeObj;
        int keySizeValue = key_size.getValue();
        int bdkTypeValue = bdk_type.getValue();
        long ret = do_decryptDes3DukptCbc(mNativeObj, keyHandle, iv, keySizeValue, ksn, bdkTypeValue);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        // All three objects that were turned into primitives are fenced together, after the result
        // wrapper has been built.
        JNIReachabilityFence.reachabilityFence3(key, key_size, bdk_type);
        return convRet;
    }
    private static native long do_decryptDes3DukptCbc(long handle, long keyHandle, byte[] iv, int keySize, byte[] ksn, int bdkType) throws Exception;

    /**
     * Same as the CBC DUKPT variant, except that no iv is passed.
     */
    public final CloudHsmCipher decryptDes3DukptEcb(CoreKey key, DukptDes3KeySize key_size, byte[] ksn, BDKType bdk_type) throws Exception {
        long keyHandle = key.mNativeObj;
        int keySizeValue = key_size.getValue();
        int bdkTypeValue = bdk_type.getValue();
        long ret = do_decryptDes3DukptEcb(mNativeObj, keyHandle, keySizeValue, ksn, bdkTypeValue);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence3(key, key_size, bdk_type);
        return convRet;
    }
    private static native long do_decryptDes3DukptEcb(long handle, long keyHandle, int keySize, byte[] ksn, int bdkType) throws Exception;

    /**
     * RSA PKCS encryption from a single key handle; the returned cipher is wrapped like the
     * symmetric ones.
     */
    public final CloudHsmCipher encryptRsaPkcs(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptRsaPkcs(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptRsaPkcs(long handle, long keyHandle) throws Exception;

    /**
     * Decrypt counterpart of encryptRsaPkcs.
     */
    public final CloudHsmCipher decryptRsaPkcs(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptRsaPkcs(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptRsaPkcs(long handle, long keyHandle) throws Exception;

    /**
     * RSA encryption without padding, same single-handle flow.
     */
    public final CloudHsmCipher encryptRsaNoPadding(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptRsaNoPadding(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptRsaNoPadding(long handle, long keyHandle) throws Exception;

    /**
     * Decrypt counterpart of encryptRsaNoPadding.
     */
    public final CloudHsmCipher decryptRsaNoPadding(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptRsaNoPadding(mNativeObj, keyHandle);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptRsaNoPadding(long handle, long keyHandle) throws Exception;

    /**
     * Takes no key and no parameters; only the context handle is sent.
     */
    public final CloudHsmCipher rsaPkcsWrap() throws Exception {
        long ret = do_rsaPkcsWrap(mNativeObj);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_rsaPkcsWrap(long handle) throws Exception;

    /**
     * Both this native method and its Java wrapper are declared without checked exceptions, so
     * callers need no try/catch for them. The same holds for the other two unwrap-init methods
     * without arguments.
     */
    public final CloudHsmCipher rsaPkcsUnwrapInit() {
        long ret = do_rsaPkcsUnwrapInit(mNativeObj);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_rsaPkcsUnwrapInit(long handle);

    /**
     * RSA PKCS unwrap builder, taking only the wrapped key's type and object class.
     */
    public final UnwrapKeyBuilder rsaPkcsUnwrapBuilder(KeyType wrapped_key_type, ObjectClassType wrapped_key_object_class) throws Exception {
        long ret = do_rsaPkcsUnwrapBuilder(mNativeObj, wrapped_key_type, wrapped_key_object_class);
        UnwrapKeyBuilder convRet = new UnwrapKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_rsaPkcsUnwrapBuilder(long handle, KeyType wrappedKeyType, ObjectClassType wrappedKeyObjectClass) throws Exception;

    /**
     * Returns a CloudHsmSignature, not a cipher, using the same handle-and-wrap flow.
     */
    public final CloudHsmSignature rsaPkcsSign(CoreKey key, DigestMechanism digest) throws Exception {
        long keyHandle = key.mNativeObj;
        // a null digest is passed to the native side as -1
        int digestValue = digest != null ? digest.getValue() : -1;
        long ret = do_rsaPkcsSign(mNativeObj, keyHandle, digestValue);
        CloudHsmSignature convRet = new CloudHsmSignature(InternalPointerMarker.RAW_PTR, ret);
        // digest may be null here, and the fence is still called with it as passed.
        JNIReachabilityFence.reachabilityFence2(key, digest);
        return convRet;
    }
    private static native long do_rsaPkcsSign(long handle, long keyHandle, int digest) throws Exception;

    /**
     * Uses the same -1 convention as rsaPkcsSign: for example, a null digest sends -1, and any
     * non-null digest sends its getValue().
     */
    public final CloudHsmVerify rsaPkcsVerify(CoreKey key, DigestMechanism digest) throws Exception {
        long keyHandle = key.mNativeObj;
        int digestValue = digest != null ? digest.getValue() : -1;
        long ret = do_rsaPkcsVerify(mNativeObj, keyHandle, digestValue);
        CloudHsmVerify convRet = new CloudHsmVerify(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(key, digest);
        return convRet;
    }
    private static native long do_rsaPkcsVerify(long handle, long keyHandle, int digest) throws Exception;

    /**
     * Unlike rsaPkcsSign, digest has no null fallback: a null digest throws a NullPointerException
     * from getValue() before the native call. salt_length is passed as given, with no range check.
     */
    public final CloudHsmSignature rsaPkcsPssSign(CoreKey key, long salt_length, DigestMechanism digest) throws Exception {
        long keyHandle = key.mNativeObj;
        int digestValue = digest.getValue();
        long ret = do_rsaPkcsPssSign(mNativeObj, keyHandle, salt_length, digestValue);
        CloudHsmSignature convRet = new CloudHsmSignature(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(key, digest);
        return convRet;
    }
    private static native long do_rsaPkcsPssSign(long handle, long keyHandle, long saltLength, int digest) throws Exception;

    /**
     * Same rules as rsaPkcsPssSign: the digest is required, and the salt length is passed
     * unchanged.
     */
    public final CloudHsmVerify rsaPkcsPssVerify(CoreKey key, long salt_length, DigestMechanism digest) throws Exception {
        long keyHandle = key.mNativeObj;
        int digestValue = digest.getValue();
        long ret = do_rsaPkcsPssVerify(mNativeObj, keyHandle, salt_length, digestValue);
        CloudHsmVerify convRet = new CloudHsmVerify(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(key, digest);
        return convRet;
    }
    private static native long do_rsaPkcsPssVerify(long handle, long keyHandle, long saltLength, int digest) throws Exception;

    /**
     * Uses the same null-to -1 digest rule as the RSA PKCS sign and verify methods.
     */
    public final CloudHsmSignature ecdsaSign(CoreKey key, DigestMechanism digest) throws Exception {
        long keyHandle = key.mNativeObj;
        int digestValue = digest != null ? digest.getValue() : -1;
        long ret = do_ecdsaSign(mNativeObj, keyHandle, digestValue);
        CloudHsmSignature convRet = new CloudHsmSignature(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(key, digest);
        return convRet;
    }
    private static native long do_ecdsaSign(long handle, long keyHandle, int digest) throws Exception;

    /**
     * Verify counterpart of ecdsaSign, with the same -1 rule for a null digest.
     */
    public final CloudHsmVerify ecdsaVerify(CoreKey key, DigestMechanism digest) throws Exception {
        long keyHandle = key.mNativeObj;
        int digestValue = digest != null ? digest.getValue() : -1;
        long ret = do_ecdsaVerify(mNativeObj, keyHandle, digestValue);
        CloudHsmVerify convRet = new CloudHsmVerify(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(key, digest);
        return convRet;
    }
    private static native long do_ecdsaVerify(long handle, long keyHandle, int digest) throws Exception;

    /**
     * CTR mode takes a counter block in place of an iv; the array is passed without any length
     * check.
     */
    public final CloudHsmCipher encryptAesCtr(CoreKey key, byte[] counter_block) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_encryptAesCtr(mNativeObj, keyHandle, counter_block);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_encryptAesCtr(long handle, long keyHandle, byte[] counterBlock) throws Exception;

    /**
     * Decrypt counterpart of encryptAesCtr.
     */
    public final CloudHsmCipher decryptAesCtr(CoreKey key, byte[] counter_block) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_decryptAesCtr(mNativeObj, keyHandle, counter_block);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_decryptAesCtr(long handle, long keyHandle, byte[] counterBlock) throws Exception;

    /**
     * Returns a new object-finder wrapper built only from the context handle.
     */
    public final CloudHsmObjectFinder createFindObjectsBuilder() throws Exception {
        long ret = do_createFindObjectsBuilder(mNativeObj);
        CloudHsmObjectFinder convRet = new CloudHsmObjectFinder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_createFindObjectsBuilder(long handle) throws Exception;

    /**
     * Like deleteObject, only the native state changes; the CoreKey's Java handle is left as it
     * was.
     */
    public final void persistKey(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        do_persistKey(mNativeObj, keyHandle);
        JNIReachabilityFence.reachabilityFence1(key);
    }
    private static native void do_persistKey(long handle, long keyHandle) throws Exception;

    /**
     * Takes a HashAlgorithm rather than a DigestMechanism, and a null algorithm throws a
     * NullPointerException from getValue() before the native call.
     */
    public final HmacSign hmacSign(CoreKey key, HashAlgorithm algorithm) throws Exception {
        long keyHandle = key.mNativeObj;
        int algorithmValue = algorithm.getValue();
        long ret = do_hmacSign(mNativeObj, keyHandle, algorithmValue);
        HmacSign convRet = new HmacSign(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(key, algorithm);
        return convRet;
    }
    private static native long do_hmacSign(long handle, long keyHandle, int algorithm) throws Exception;

    /**
     * The returned builder is created from this key's handle, with the key fenced until the
     * wrapper exists.
     */
    public final GetAttributesBuilder createGetAttributesBuilder(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_createGetAttributesBuilder(mNativeObj, keyHandle);
        GetAttributesBuilder convRet = new GetAttributesBuilder(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_createGetAttributesBuilder(long handle, long keyHandle) throws Exception;

    /**
     * The String array comes straight from the native side, with no copy or filtering here.
     */
    public final String[] findAllLabels() throws Exception {
        String[] ret = do_findAllLabels(mNativeObj);
        return ret;
    }
    private static native String[] do_findAllLabels(long handle) throws Exception;

    /**
     * Both hash choices have the same type, so passing them in swapped order still compiles; the
     * first goes to the message-digest slot and the second to the MGF slot. Each one must be
     * non-null.
     */
    public final CloudHsmCipher encryptRsaPkcsOaep(CoreKey key, HashAlgorithm message_digest_algorithm, HashAlgorithm mgf_algorithm) throws Exception {
        long keyHandle = key.mNativeObj;
        int messageDigestAlgorithmValue = message_digest_algorithm.getValue();
        int mgfAlgorithmValue = mgf_algorithm.getValue();
        long ret = do_encryptRsaPkcsOaep(mNativeObj, keyHandle, messageDigestAlgorithmValue, mgfAlgorithmValue);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence3(key, message_digest_algorithm, mgf_algorithm);
        return convRet;
    }
    private static native long do_encryptRsaPkcsOaep(long handle, long keyHandle, int messageDigestAlgorithm, int mgfAlgorithm) throws Exception;

    /**
     * Decrypt counterpart of encryptRsaPkcsOaep, with the same argument order and null rules.
     */
    public final CloudHsmCipher decryptRsaPkcsOaep(CoreKey key, HashAlgorithm message_digest_algorithm, HashAlgorithm mgf_algorithm) throws Exception {
        long keyHandle = key.mNativeObj;
        int messageDigestAlgorithmValue = message_digest_algorithm.getValue();
        int mgfAlgorithmValue = mgf_algorithm.getValue();
        long ret = do_decryptRsaPkcsOaep(mNativeObj, keyHandle, messageDigestAlgorithmValue, mgfAlgorithmValue);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence3(key, message_digest_algorithm, mgf_algorithm);
        return convRet;
    }
    private static native long do_decryptRsaPkcsOaep(long handle, long keyHandle, int messageDigestAlgorithm, int mgfAlgorithm) throws Exception;

    /**
     * Takes no key; only the two hash ints are sent, and both hash objects are fenced.
     */
    public final CloudHsmCipher wrapRsaPkcsOaep(HashAlgorithm message_digest_algorithm, HashAlgorithm mgf_algorithm) throws Exception {
        int messageDigestAlgorithmValue = message_digest_algorithm.getValue();
        int mgfAlgorithmValue = mgf_algorithm.getValue();
        long ret = do_wrapRsaPkcsOaep(mNativeObj, messageDigestAlgorithmValue, mgfAlgorithmValue);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(message_digest_algorithm, mgf_algorithm);
        return convRet;
    }
    private static native long do_wrapRsaPkcsOaep(long handle, int messageDigestAlgorithm, int mgfAlgorithm) throws Exception;

    /**
     * Like rsaPkcsUnwrapInit, this takes no arguments and declares no checked exceptions.
     */
    public final CloudHsmCipher rsaPkcsOaepUnwrapInit() {
        long ret = do_rsaPkcsOaepUnwrapInit(mNativeObj);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_rsaPkcsOaepUnwrapInit(long handle);

    /**
     * The hash choices are converted to ints and fenced, while the key type and object class pass
     * through as objects.
     */
    public final UnwrapKeyBuilder rsaPkcsOaepUnwrapBuilder(HashAlgorithm message_digest_algorithm, HashAlgorithm mgf_algorithm, KeyType wrapped_key_type, ObjectClassType wrapped_key_object_class) throws Exception {
        int messageDigestAlgorithmValue = message_digest_algorithm.getValue();
        int mgfAlgorithmValue = mgf_algorithm.getValue();
        long ret = do_rsaPkcsOaepUnwrapBuilder(mNativeObj, messageDigestAlgorithmValue, mgfAlgorithmValue, wrapped_key_type, wrapped_key_object_class);
        UnwrapKeyBuilder convRet = new UnwrapKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(message_digest_algorithm, mgf_algorithm);
        return convRet;
    }
    private static native long do_rsaPkcsOaepUnwrapBuilder(long handle, int messageDigestAlgorithm, int mgfAlgorithm, KeyType wrappedKeyType, ObjectClassType wrappedKeyObjectClass) throws Exception;

    /**
     * Returns an UnwrapKeyBuilder from the same two OAEP hash choices plus a BDK type int; all
     * three converted objects are fenced.
     */
    public final UnwrapKeyBuilder importBdkKeyBuilder(HashAlgorithm message_digest_algorithm, HashAlgorithm mgf_algorithm, BDKType bdk_type) throws Exception {
        int messageDigestAlgorithmValue = message_digest_algorithm.getValue();
        int mgfAlgorithmValue = mgf_algorithm.getValue();
        int bdkTypeValue = bdk_type.getValue();
        long ret = do_importBdkKeyBuilder(mNativeObj, messageDigestAlgorithmValue, mgfAlgorithmValue, bdkTypeValue);
        UnwrapKeyBuilder convRet = new UnwrapKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence3(message_digest_algorithm, mgf_algorithm, bdk_type);
        return convRet;
    }
    private static native long do_importBdkKeyBuilder(long handle, int messageDigestAlgorithm, int mgfAlgorithm, int bdkType) throws Exception;

    /**
     * aes_key_size_bits is passed as a long without any check. The two hash choices follow the
     * same conversion and fence rules as the OAEP methods.
     */
    public final CloudHsmCipher rsaAesWrap(HashAlgorithm message_digest_algorithm, HashAlgorithm mgf_algorithm, long aes_key_size_bits) throws Exception {
        int messageDigestAlgorithmValue = message_digest_algorithm.getValue();
        int mgfAlgorithmValue = mgf_algorithm.getValue();
        long ret = do_rsaAesWrap(mNativeObj, messageDigestAlgorithmValue, mgfAlgorithmValue, aes_key_size_bits);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(message_digest_algorithm, mgf_algorithm);
        return convRet;
    }
    private static native long do_rsaAesWrap(long handle, int messageDigestAlgorithm, int mgfAlgorithm, long aesKeySizeBits) throws Exception;

    /**
     * Takes no arguments and declares no checked exceptions, like the other unwrap-init methods
     * without arguments.
     */
    public final CloudHsmCipher rsaAesUnwrapInit() {
        long ret = do_rsaAesUnwrapInit(mNativeObj);
        CloudHsmCipher convRet = new CloudHsmCipher(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_rsaAesUnwrapInit(long handle);

    /**
     * Combines the OAEP-style hash conversions with the AES key size and the attribute objects.
     * Only the two converted hash objects need the fence.
     */
    public final UnwrapKeyBuilder rsaAesUnwrapBuilder(HashAlgorithm message_digest_algorithm, HashAlgorithm mgf_algorithm, long aes_key_size_bits, KeyType wrapped_key_type, ObjectClassType wrapped_key_object_class) throws Exception {
        int messageDigestAlgorithmValue = message_digest_algorithm.getValue();
        int mgfAlgorithmValue = mgf_algorithm.getValue();
        long ret = do_rsaAesUnwrapBuilder(mNativeObj, messageDigestAlgorithmValue, mgfAlgorithmValue, aes_key_size_bits, wrapped_key_type, wrapped_key_object_class);
        UnwrapKeyBuilder convRet = new UnwrapKeyBuilder(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence2(message_digest_algorithm, mgf_algorithm);
        return convRet;
    }
    private static native long do_rsaAesUnwrapBuilder(long handle, int messageDigestAlgorithm, int mgfAlgorithm, long aesKeySizeBits, KeyType wrappedKeyType, ObjectClassType wrappedKeyObjectClass) throws Exception;

    /**
     * Wraps the returned address in an EcParameter through its RAW_PTR constructor, fencing the
     * key afterwards.
     */
    public final EcParameter getEcParameter(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_getEcParameter(mNativeObj, keyHandle);
        EcParameter convRet = new EcParameter(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_getEcParameter(long handle, long keyHandle) throws Exception;

    /**
     * Returns an EcPoint wrapper, built in the same way as getEcParameter.
     */
    public final EcPoint getEcPointWithXAndYCoordinates(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        long ret = do_getEcPointWithXAndYCoordinates(mNativeObj, keyHandle);
        EcPoint convRet = new EcPoint(InternalPointerMarker.RAW_PTR, ret);
        JNIReachabilityFence.reachabilityFence1(key);
        return convRet;
    }
    private static native long do_getEcPointWithXAndYCoordinates(long handle, long keyHandle) throws Exception;

    /**
     * Returns the native byte array directly, without building a wrapper.
     */
    public final byte[] getEncodedOfEcPoint(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        byte[] ret = do_getEncodedOfEcPoint(mNativeObj, keyHandle);
        JNIReachabilityFence.reachabilityFence1(key);
        return ret;
    }
    private static native byte[] do_getEncodedOfEcPoint(long handle, long keyHandle) throws Exception;

    /**
     * The x and y arrays are passed as they are; only the private key's handle is read and fenced.
     */
    public final byte[] ecdhWithoutDerivation(CoreKey private_key, byte[] x, byte[] y) throws Exception {
        long privateKeyHandle = private_key.mNativeObj;
        byte[] ret = do_ecdhWithoutDerivation(mNativeObj, privateKeyHandle, x, y);
        JNIReachabilityFence.reachabilityFence1(private_key);
        return ret;
    }
    private static native byte[] do_ecdhWithoutDerivation(long handle, long privateKeyHandle, byte[] x, byte[] y) throws Exception;

    /**
     * The KeyType is passed as an object, so it needs no fence.
     */
    public final EcdhKeyDerivationBuilder initEcdhDerivedKeyBuilder(KeyType algorithm) throws Exception {
        long ret = do_initEcdhDerivedKeyBuilder(mNativeObj, algorithm);
        EcdhKeyDerivationBuilder convRet = new EcdhKeyDerivationBuilder(InternalPointerMarker.RAW_PTR, ret);
        return convRet;
    }
    private static native long do_initEcdhDerivedKeyBuilder(long handle, KeyType algorithm) throws Exception;

    /**
     * Returns the native byte array directly, with the key fenced until after the call.
     */
    public final byte[] rsaToPublicKeyDer(CoreKey key) throws Exception {
        long keyHandle = key.mNativeObj;
        byte[] ret = do_rsaToPublicKeyDer(mNativeObj, keyHandle);
        JNIReachabilityFence.reachabilityFence1(key);
        return ret;
    }
    private static native byte[] do_rsaToPublicKeyDer(long handle, long keyHandle) throws Exception;

    /**
     * Synchronized so that two callers, or a caller and the finalizer, cannot both see a nonzero
     * handle and free it twice. The operation methods do not check mNativeObj, so after delete()
     * they pass 0 to the native side.
     */
    public synchronized void delete() {
        // For example, after a first delete() frees the object and stores 0, a second delete() or
        // a later finalize() finds 0 and does nothing.
        if (mNativeObj != 0) {
            do_delete(mNativeObj);
            // The handle is cleared only after do_delete returns; if do_delete throws, mNativeObj
            // keeps its old value.
            mNativeObj=0;
        }
    }
    /**
     * Lets garbage collection release the native context when the caller never calls delete().
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // Goes through delete() so the zero check and the lock also protect this path.
            delete();
        }
        finally {
             // Placed in finally so that the superclass finalizer still runs when delete() throws.
             super.finalize();
        }
    }
    /**
     * Takes the raw address as its only argument and is called only from delete(), after the
     * nonzero check.
     */
    private static native void do_delete(long me);
    /*package*/ OperationContext(InternalPointerMarker marker, long ptr) {
        // The marker check runs only when assertions are enabled; otherwise any marker is accepted
        // and the pointer is stored as it is.
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
}
