/*
 * Gives a shared key generator base the generic-secret pieces it needs: a generic secret key
 * builder taken from the operation context, a GenericSecretKey wrapper around each core key
 * produced, and a default key size.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.SymmetricKeyBuilder;

import javax.crypto.SecretKey;

/**
 * CloudHSM implementation for generating generic secret keys.
 *
 * @see GenericSecretKey
 */
public class GenericSecretKeyGenerator extends CloudHsmKeyGeneratorBase {

    /**
     * Value returned by getDefaultKeySize for the base class to use.
     */
    private static final int DEFAULT_KEY_SIZE = 512;

    @Override
    SymmetricKeyBuilder createBuilder(OperationContext operationContext) throws Exception {
        return operationContext.createGenericSecretKeyBuilder();
    }

    @Override
    SecretKey createKeyInstance(CoreKey key) throws Exception {
        return new GenericSecretKey(key);
    }

    @Override
    int getDefaultKeySize() {
        return DEFAULT_KEY_SIZE;
    }
}
