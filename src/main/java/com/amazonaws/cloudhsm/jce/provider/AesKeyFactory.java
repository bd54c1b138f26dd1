/*
 * Narrows the generic secret key factory to the AES algorithm only. Key import from an attribute
 * map is passed straight to ImportKey.importAesKey, using the operation context the caller
 * provides. The supported-algorithm set is static and shared, and a copy is given out on request.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.SecretKey;

/**
 * AES instantiation as AES algorithm is supported by the CloudHSM.
 */
public class AesKeyFactory extends SecretKeyFactory {

    /**
     * getSupportedAlgorithms returns a clone, so callers that change the result leave this shared
     * set unchanged.
     */
    static final HashSet<String> supportedAlgorithms = Stream.of(Algorithm.AES.toString())
            .collect(Collectors.toCollection(HashSet::new));

    @Override
    Set<String> getSupportedAlgorithms() {
        return (Set<String>) supportedAlgorithms.clone();
    }

    @Override
    SecretKey importWithAttributesMap(OperationContext operationContext, KeyAttributesMap attributesMap)
            throws AttributeException, AuthenticationException, InternalException, ProviderException {
        // The caller's context and attribute map are passed through unchanged, and every listed
        // checked exception from the import propagates.
        return ImportKey.importAesKey(operationContext, attributesMap);

    }
}
