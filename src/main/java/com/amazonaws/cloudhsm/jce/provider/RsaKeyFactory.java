package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidPkcs8EncodedKeyException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidX509EncodedKeyException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.lang.invoke.MethodHandles;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.Optional;

/**
 * Implements a factory for accepting RSA private and public key objects.
 */
public class RsaKeyFactory extends KeyFactorySpi {

    private static final CloudHsmLogger logger =
            new CloudHsmLogger(MethodHandles.lookup().lookupClass());

    /**
     * Constructs an RSA public key object from the provided key specification (key material).
     *
     * @param keySpec the specification
     * @return the RSA public key
     * @throws InvalidKeySpecException if the given key specification
     *                                 is inappropriate for this key factory to produce a public key.
     */
    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        logger.debug("Entering engineGeneratePublic.");

        if (keySpec == null) {
            throw new InvalidKeySpecException(ErrorMessages.SPEC_VALUE_PROVIDED_IS_NULL.getMessage());
        }

        KeyAttributesMap keyAttributesMap = new KeyAttributesMap();
        if (keySpec instanceof RSAPublicKeySpec) {
            RSAPublicKeySpec rsaPublicKeySpec = (RSAPublicKeySpec) keySpec;
            try {
                keyAttributesMap = ImportKey.getCloudHsmAttributesMapFromRsaPublicKeySpec(rsaPublicKeySpec);
            } catch (AddAttributeException e) {
                throw new InvalidKeySpecException(e.getCause());
            }
        } else if (keySpec instanceof KeyAttributesMap) {
            keyAttributesMap = (KeyAttributesMap) keySpec;
        } else if (keySpec instanceof X509EncodedKeySpec) {
            X509EncodedKeySpec x509EncodedKeySpec = (X509EncodedKeySpec) keySpec;
            try {
                keyAttributesMap = RsaUtils.createKeyAttributesMapFromX509EncodedBytes(x509EncodedKeySpec.getEncoded());
            } catch (InvalidX509EncodedKeyException | InvalidParameterException e) {
                throw new InvalidKeySpecException(e);
            }
        } else {
            throw new InvalidKeySpecException(
                    MessageFormat.format(
                            ErrorMessages.SPEC_PROVIDED_IS_NOT_AN_INSTANCE_OF_EXPECTED_TYPE.getMessage(),
                            RSAPublicKeySpec.class.getSimpleName()));
        }

        OperationContext operationContext = CloudHsmProvider.startOperation();
        try {
            CloudHsmRsaPublicKey rsaPublicKey = ImportKey.importRsaPublicKey(operationContext, keyAttributesMap);
            logger.debug("Successfully imported rsa public key. Returning key object.");
            return rsaPublicKey;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
        return null;
    }

    /**
     * Constructs an RSA private key object from the provided key specification (key material).
     *
     * @param keySpec the specification
     * @return the RSA private key
     * @throws InvalidKeySpecException if the given key specification
     *                                 is inappropriate for this key factory to produce a private key.
     */
    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        logger.debug("Entering engineGeneratePrivate.");

        if (keySpec == null) {
            throw new InvalidKeySpecException(ErrorMessages.SPEC_VALUE_PROVIDED_IS_NULL.getMessage());
        }

        KeyAttributesMap keyAttributesMap = new KeyAttributesMap();
        if (keySpec instanceof RSAPrivateCrtKeySpec) {
            RSAPrivateCrtKeySpec rsaPrivateKeySpec = (RSAPrivateCrtKeySpec) keySpec;
            try {
                keyAttributesMap = ImportKey.getCloudHsmAttributesMapFromRsaPrivateCrtKeySpec(rsaPrivateKeySpec);
            } catch (AddAttributeException e) {
                throw new InvalidKeySpecException(e.getCause());
            }
        } else if (keySpec instanceof KeyAttributesMap) {
            keyAttributesMap = (KeyAttributesMap) keySpec;
        } else if (keySpec instanceof PKCS8EncodedKeySpec) {
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = (PKCS8EncodedKeySpec) keySpec;
            try {
                keyAttributesMap = RsaUtils.createKeyAttributesMapFromPkcs8EncodedBytes(pkcs8EncodedKeySpec.getEncoded());
            } catch (InvalidPkcs8EncodedKeyException | InvalidParameterException e) {
                throw new InvalidKeySpecException(e);
            }
        } else {
            throw new InvalidKeySpecException(
                    MessageFormat.format(
                            ErrorMessages.SPEC_PROVIDED_IS_NOT_AN_INSTANCE_OF_EXPECTED_TYPE.getMessage(),
                            RSAPrivateCrtKeySpec.class.getSimpleName()));
        }

        OperationContext operationContext = CloudHsmProvider.startOperation();
        try {
            CloudHsmRsaPrivateCrtKey rsaPrivateKey = ImportKey.importRsaPrivateKey(operationContext, keyAttributesMap);
            logger.debug("Successfully imported rsa private key. Returning key object.");
            return rsaPrivateKey;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
        return null;
    }

    /**
     * Returns key specification containing key material contained from its provided CloudHsm key.
     *
     * <p>Not implemented.
     *
     * @param key      the key
     * @param keySpec  the specification
     * @param <T>      needs to be RSAPublicKeySpec for public key, RSAPrivateCrtKeySpec
     *                 for private key.
     * @return the RSA Key specification
     * @throws UnsupportedOperationException always, as this operation is not supported.
     */
    @Override
    protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec)
            throws InvalidKeySpecException {
        throw new UnsupportedOperationException(ErrorMessages.KEY_GET_SPEC_IS_NOT_SUPPORTED.getMessage());
    }

    /**
     * Translates a key object, whose provider may be unknown or potentially
     * untrusted, into a corresponding key object of this key factory.
     *
     * @param key the key whose provider is unknown or untrusted
     * @return the translated key
     * @throws InvalidKeyException if the given key cannot be processed
     *                             by this key factory.
     */
    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        logger.debug("Entering engineTranslateKey.");

        if (key == null) {
            throw new InvalidKeyException(ErrorMessages.KEY_TO_TRANSLATE_IS_NULL.getMessage());
        } else if (key instanceof CloudHsmKey) {
            logger.debug("Key translation is not required as it is already instance of CloudHsmKey type.");
            return key;
        } else if (!key.getAlgorithm().equalsIgnoreCase(Algorithm.RSA.toString())) {
            throw new InvalidKeyException(
                    MessageFormat.format(
                            ErrorMessages.KEY_ALGORITHM_VALUE_INVALID.getMessage(),
                            Algorithm.RSA.toString(),
                            key.getAlgorithm()));
        }

        OperationContext operationContext = CloudHsmProvider.startOperation();
        Key rsaKey = null;
        try {
            rsaKey = ImportKey.importRsaKey(operationContext, key, new KeyAttributesMap());
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }

        logger.debug("Successfully imported rsa key. Returning key object.");

        return rsaKey;
    }
}
