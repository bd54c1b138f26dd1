/*
 * Provides the AES hooks for the base key generator. It takes an AES key builder from the
 * operation context, wraps each resulting CoreKey in an AesKey, and reports 128 as the default key
 * size.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.SymmetricKeyBuilder;

import javax.crypto.SecretKey;

public class AesKeyGenerator extends CloudHsmKeyGeneratorBase {

    private static final int DEFAULT_KEY_SIZE = 128;

    @Override
    SymmetricKeyBuilder createBuilder(OperationContext operationContext) throws Exception {
        return operationContext.createAesKeyBuilder();
    }

    @Override
    SecretKey createKeyInstance(CoreKey key) throws Exception {
        return new AesKey(key);
    }

    @Override
    int getDefaultKeySize() {
        return DEFAULT_KEY_SIZE;
    }
}
