/*
 * Turns a KeyAttributesMap spec into a secret key imported into the HSM. engineGenerateSecret
 * checks the spec, starts an operation context, and passes that context and the map to the
 * subclass's importWithAttributesMap. It ends the context whether the import returns or throws.
 * Requests to get a key spec back or to translate a key are refused with
 * UnsupportedOperationException.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.lang.invoke.MethodHandles;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Optional;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

/**
 * CloudHSM SecretKeyFactory: imports a secret key described by a {@link KeyAttributesMap} into the HSM.
 * Each subclass imports one kind of secret key.
 */
abstract class SecretKeyFactory extends SecretKeyFactorySpi {

    private static final CloudHsmLogger logger = new CloudHsmLogger(MethodHandles.lookup().lookupClass());

    /**
     * @return the names of the algorithms whose keys this factory imports
     */
    abstract Set<String> getSupportedAlgorithms();

    /**
     * Imports the key described by {@code attributesMap} within {@code operationContext}.
     */
    abstract SecretKey importWithAttributesMap(OperationContext operationContext, KeyAttributesMap attributesMap)
            throws AttributeException, AuthenticationException, InternalException, ProviderException;

    @Override
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        logger.debug("Entering engineGenerateSecret.");

        // Null is checked first so that it gets its own message; the instanceof test alone would
        // also reject null, but with the wrong-type message.
        if (keySpec == null) {
            throw new InvalidKeySpecException(ErrorMessages.SPEC_VALUE_PROVIDED_IS_NULL.getMessage());
        }
        if (!(keySpec instanceof KeyAttributesMap)) {
            throw new InvalidKeySpecException(ErrorMessages.KEYSTORE_KEY_SPEC_WRONG_TYPE.getMessage());
        }

        // The context is started outside the try, so if startOperation throws, endOperation is not
        // reached for it.
        OperationContext operationContext = CloudHsmProvider.startOperation();
        try {
            return importWithAttributesMap(operationContext, (KeyAttributesMap) keySpec);
        } finally {
            // Runs both when the import succeeds and when it throws, so the context is released
            // either way; ofNullable lets a null context through as empty.
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
    }

    @Override
    protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
        // Always throws, so no key spec is produced for any key or any requested spec class.
        throw new UnsupportedOperationException(ErrorMessages.KEY_GET_SPEC_IS_NOT_SUPPORTED.getMessage());
    }

    @Override
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        // Always throws, so a key from another provider cannot be converted through this factory.
        throw new UnsupportedOperationException(ErrorMessages.KEY_TO_TRANSLATE_IS_NOT_SUPPORTED.getMessage());
    }
}
