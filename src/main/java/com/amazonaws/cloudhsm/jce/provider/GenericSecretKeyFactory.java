/*
 * Lets the provider's SecretKeyFactory support accept generic secret and HMAC key algorithms and
 * import them onto the HSM. getSupportedAlgorithms reports the six algorithm names this factory
 * accepts. importWithAttributesMap passes the caller's operation context and attribute map
 * straight to ImportKey.importGenericSecretKey and returns the key it produces.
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

/** CloudHSM SecretKeyFactory implementation for generic secret type of keys.
 * @see GenericSecretKey
 */
public class GenericSecretKeyFactory extends SecretKeyFactory {

    /**
     * Static and built once when the class loads: the generic secret name plus five HMAC variants,
     * from SHA-1 to SHA-512. It is collected into a HashSet so the getter can clone it.
     */
    static final HashSet<String> supportedAlgorithms =
            Stream.of(
                            Algorithm.GENERIC_SECRET.toString(),
                            Algorithm.HMAC_SHA1.toString(),
                            Algorithm.HMAC_SHA224.toString(),
                            Algorithm.HMAC_SHA256.toString(),
                            Algorithm.HMAC_SHA384.toString(),
                            Algorithm.HMAC_SHA512.toString())
                    .collect(Collectors.toCollection(HashSet::new));

    @Override
    Set<String> getSupportedAlgorithms() {
        // Returns a clone rather than the shared static set, so a caller that changes the result
        // does not change the algorithms seen by other instances; the cast is unchecked because
        // HashSet.clone returns Object.
        return (Set<String>) this.supportedAlgorithms.clone();
    }

    @Override
    SecretKey importWithAttributesMap(
            OperationContext operationContext, KeyAttributesMap attributesMap)
            throws AttributeException, AuthenticationException, InternalException,
                    ProviderException {
        return ImportKey.importGenericSecretKey(operationContext, attributesMap);
    }
}
