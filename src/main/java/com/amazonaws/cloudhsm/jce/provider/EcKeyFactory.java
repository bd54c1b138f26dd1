package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.EcPrivateKey;
import com.amazonaws.cloudhsm.jce.jni.JniUtility;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcParameterException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcPointException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidPkcs8EncodedKeyException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidX509EncodedKeyException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.lang.invoke.MethodHandles;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.Optional;

public class EcKeyFactory extends KeyFactorySpi {

    private static final CloudHsmLogger logger =
            new CloudHsmLogger(MethodHandles.lookup().lookupClass());

    /**
     * Generates a public key object from the provided key specification (key material).
     *
     * @param keySpec a {@code java.security.spec.ECPublicKeySpec} corresponding to the public key to be
     * generated. Alternatively an instance of {@code java.security.spec.X509EncodedKeySpec} or {@code
     * com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap} containing the {@code
     * com.amazonaws.cloudhsm.jce.provider.attributes.EcParams} can be passed to generate a public key.
     *
     * @return a public key object generated from the provided key specification.
     *
     * @throws InvalidKeySpecException if the provided key specification is {@code null};
     * or if it is not an instance of {@code java.security.spec.ECPublicKeySpec} or {@code
     * java.security.spec.X509EncodedKeySpec}; or if invalid element values are provided in the provided
     * {@code java.security.spec.ECPublicKeySpec} or {@code java.security.spec.X509EncodedKeySpec}.
     */
    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        logger.debug("Entering engineGeneratePublic.");
        if (keySpec == null) {
            throw new InvalidKeySpecException(ErrorMessages.SPEC_VALUE_PROVIDED_IS_NULL.getMessage());
        }

        KeyAttributesMap keyAttributesMap = new KeyAttributesMap();
        if (keySpec instanceof ECPublicKeySpec) {
            ECPublicKeySpec ecPublicKeySpec = (ECPublicKeySpec) keySpec;
            try {
                keyAttributesMap.put(KeyAttribute.EC_PARAMS, ecPublicKeySpec.getParams());
                keyAttributesMap.put(KeyAttribute.EC_POINT, ecPublicKeySpec.getW());
            } catch (AddAttributeException | InvalidParameterException e) {
                throw new InvalidKeySpecException(e);
            }
        } else if (keySpec instanceof X509EncodedKeySpec) {
            X509EncodedKeySpec x509EncodedKeySpec = (X509EncodedKeySpec) keySpec;
            try {
                AbstractMap.SimpleImmutableEntry<ECParameterSpec, ECPoint>
                        ecParameterSpecAndPointPair = EcUtils.getEcPublicKeyFromX509Encoding(x509EncodedKeySpec.getEncoded());
                keyAttributesMap.put(KeyAttribute.EC_PARAMS, ecParameterSpecAndPointPair.getKey());
                keyAttributesMap.put(KeyAttribute.EC_POINT, ecParameterSpecAndPointPair.getValue());
            } catch (AddAttributeException | InvalidParameterException | InvalidX509EncodedKeyException e) {
                throw new InvalidKeySpecException(e);
            }
        } else if (keySpec instanceof KeyAttributesMap) {
            keyAttributesMap = (KeyAttributesMap) keySpec;
        } else {
            throw new InvalidKeySpecException(MessageFormat.format(ErrorMessages.SPEC_PROVIDED_IS_NOT_AN_INSTANCE_OF_EXPECTED_TYPE.getMessage(), ECPublicKeySpec.class.getSimpleName()));
        }

        PublicKey publicKey = null;
        OperationContext context = CloudHsmProvider.startOperation();
        try {
            publicKey = ImportKey.importEcPublicKey(context, keyAttributesMap);
        } catch (AttributeException | AddAttributeException | InvalidEcParameterException | InvalidEcPointException e) {
            throw new InvalidKeySpecException(e);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(context));
        }

        return publicKey;
    }

    /**
     * Generates a private key object from the provided key specification (key material).
     *
     * @param keySpec a {@code java.security.spec.ECPrivateKeySpec} corresponding to the private key to be
     * generated. Alternatively an instance of {@code java.security.spec.PKCS8EncodedKeySpec} or {@code
     * com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap} containing the {@code
     * com.amazonaws.cloudhsm.jce.provider.attributes.EcParams} and {@code
     * com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute.VALUE} can be passed to generate a
     * private key.
     *
     * @return a private key object generated from the provided key specification.
     *
     * @throws InvalidKeySpecException if the provided key specification is {@code null};
     * or if it is not an instance of {@code java.security.spec.ECPrivateKeySpec} or {@code
     * java.security.spec.PKCS8EncodedKeySpec}; or if invalid element values are provided in the
     * provided {@code java.security.spec.ECPrivateKeySpec} or {@code java.security.spec.PKCS8EncodedKeySpec}.
     */
    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        logger.debug("Entering engineGeneratePrivate.");
        if (keySpec == null) {
            throw new InvalidKeySpecException(ErrorMessages.SPEC_VALUE_PROVIDED_IS_NULL.getMessage());
        }

        KeyAttributesMap keyAttributesMap = new KeyAttributesMap();
        if (keySpec instanceof ECPrivateKeySpec) {
            ECPrivateKeySpec ecPrivateKeySpec = (ECPrivateKeySpec) keySpec;
            try {
                keyAttributesMap.put(KeyAttribute.EC_PARAMS, ecPrivateKeySpec.getParams());
                keyAttributesMap.put(KeyAttribute.VALUE, ecPrivateKeySpec.getS().toByteArray());
            } catch (AddAttributeException | InvalidParameterException e) {
                throw new InvalidKeySpecException(e);
            }
        } else if (keySpec instanceof PKCS8EncodedKeySpec) {
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = (PKCS8EncodedKeySpec) keySpec;
            try {
                EcPrivateKey privateKey = JniUtility.ecPrivateKeyFromPkcs8EncodedBytes(pkcs8EncodedKeySpec.getEncoded());
                keyAttributesMap.put(KeyAttribute.EC_PARAMS,
                        EcUtils.createECParameterSpecFromCoreEcParameter(privateKey.getEcParameter()));
                keyAttributesMap.put(KeyAttribute.VALUE, privateKey.getKeyData());
            } catch (AddAttributeException | InvalidParameterException | InvalidPkcs8EncodedKeyException e) {
                throw new InvalidKeySpecException(e);
            } catch (Exception e) {
                ErrorHandling.throwCloudHsmRuntimeException(e);
            }
        } else if (keySpec instanceof KeyAttributesMap) {
            keyAttributesMap = (KeyAttributesMap) keySpec;
        } else {
            throw new InvalidKeySpecException(MessageFormat.format(ErrorMessages.SPEC_PROVIDED_IS_NOT_AN_INSTANCE_OF_EXPECTED_TYPE.getMessage(), ECPrivateKeySpec.class.getSimpleName()));
        }

        PrivateKey privateKey = null;
        OperationContext context = CloudHsmProvider.startOperation();
        try {
            privateKey = ImportKey.importEcPrivateKey(context, keyAttributesMap);
        } catch (AttributeException | AddAttributeException | InvalidEcParameterException | InvalidEcPointException e) {
            throw new InvalidKeySpecException(e);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(context));
        }

        return privateKey;
    }

    /**
     * Retrieves key specification for provided key and key specification type.
     *
     * @param <T> type of key specification.
     *
     * @param key the input key used for retrieval of key specification
     * @param keySpecClass specifies type of key specification that must be retrieved.
     *
     * @return specified instance of key specification for the provided key.
     *
     * @throws UnsupportedOperationException This is an unsupported operation implemented
     * only for implementing the java.security.KeyFactorySpi abstract class.
     */
    @Override
    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass)
            throws InvalidKeySpecException {
        throw new UnsupportedOperationException(ErrorMessages.KEY_GET_SPEC_IS_NOT_SUPPORTED.getMessage());
    }

    /**
     * Translates an input key of any type into a CloudHSM key of EC type if it is not already instance
     * of CloudHsm key. Otherwise returns the key itself.
     *
     * @param key  the input key that needs to be translated.
     *
     * @return the translated CloudHSM key.
     *
     * @throws InvalidKeyException if provided <code>Key</code> cannot be converted into a CloudHSM key of EC type.
     */
    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        logger.debug("Entering engineTranslateKey.");
        if (key == null) {
            throw new InvalidKeyException(ErrorMessages.KEY_TO_TRANSLATE_IS_NULL.getMessage());
        }
        if (!key.getAlgorithm().equalsIgnoreCase(Algorithm.EC.toString())) {
            throw new InvalidKeyException(MessageFormat.format(ErrorMessages.KEY_ALGORITHM_VALUE_INVALID.getMessage(),
                    Algorithm.EC.toString(), key.getAlgorithm()));
        }
        if (key instanceof CloudHsmKey) {
            logger.debug("Key translation is not required as it is already instance of CloudHsmKey type.");
            return key;
        }

        OperationContext context = CloudHsmProvider.startOperation();
        try {
            return ImportKey.importEcKey(context, key, new KeyAttributesMap());
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(context));
        }
    }
}
