package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.AsymmetricKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.CoreKeyPair;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeExceptionCause;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyPairAttributesMap;

import java.security.InvalidParameterException;
import java.security.KeyPair;

/**
 * This class implements the Key Pair Generator interface for RSA Keys.
 * RSA Keys can be generated using different key sizes.
 */
public class RsaKeyPairGenerator extends CloudHsmKeyPairGeneratorBase {

    /**
     * Retrieve a builder for RSA key pair creation.
     *
     * @param ctx The operation context for the key pair generator.
     * @return RSA key pair builder.
     * @throws Exception Thrown when a builder can't be created for the key pair generator.
     */
    @Override
    protected AsymmetricKeyBuilder createBuilder(OperationContext ctx) throws Exception {
        return ctx.createRsaKeyPairBuilder();
    }

    /**
     * Create a KeyPair from the core key pair.
     *
     * @param coreKeyPair A pair of core Public and private keys.
     * @return Key pair instance comprising of CloudHsmRsaPublicKey and CloudHsmRsaPrivateCrtKey.
     * @throws Exception Thrown when the method fails to create a KeyPair instance.
     */
    @Override
    protected KeyPair createKeyPairInstance(CoreKeyPair coreKeyPair) throws Exception {
        return new KeyPair(new CloudHsmRsaPublicKey(coreKeyPair.takePublicKey()),
                new CloudHsmRsaPrivateCrtKey(coreKeyPair.takePrivateKey()));
    }

    /**
     * Retrieve RSA key pair attributes specific to key pair size and generation.
     *
     * @param keySize the size of the key in number of bits.
     * @return Key pair attributes specific to RSA.
     * @throws InvalidParameterException If invalid key pair attributes are provided.
     */
    @Override
    protected KeyPairAttributesMap getAttributesMapForSize(final int keySize)
            throws InvalidParameterException {
        final KeyAttributesMap privateAttributes = new KeyAttributesMap();
        KeyAttributesMap publicAttributes = new KeyAttributesMap();
        KeyPairAttributesMap keyPairAttributesMap = null;

        try {
            publicAttributes.put(KeyAttribute.MODULUS_BITS, keySize);
            publicAttributes.put(KeyAttribute.PUBLIC_EXPONENT, new byte[] {1, 0, 1});
            keyPairAttributesMap = new KeyPairAttributesMap(publicAttributes, privateAttributes);
        } catch (AddAttributeException e) {
            throw new AttributeException(AttributeExceptionCause.INVALID_ATTRIBUTE_VALUE,
                    ErrorMessages.UNABLE_TO_ADD_ATTRIBUTE_TO_MAP.getMessage());
        }
        return keyPairAttributesMap;
    }
}
