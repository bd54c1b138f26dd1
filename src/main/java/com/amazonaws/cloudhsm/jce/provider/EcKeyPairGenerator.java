/*
 * Supplies the elliptic-curve details for a shared key-pair generator base: a builder from the
 * operation context, wrapping of the produced core key pair into EC public and private key
 * objects, and attribute maps for a requested key size. The size selects a curve parameter that is
 * placed on the public-key attribute map, while the private-key map stays empty.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.AsymmetricKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.CoreKeyPair;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeExceptionCause;
import com.amazonaws.cloudhsm.jce.provider.attributes.EcParams;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyPairAttributesMap;

import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.text.MessageFormat;

public class EcKeyPairGenerator extends CloudHsmKeyPairGeneratorBase {
    @Override
    protected AsymmetricKeyBuilder createBuilder(OperationContext context) throws Exception {
        return context.createEcKeyPairBuilder();
    }

    @Override
    protected KeyPair createKeyPairInstance(CoreKeyPair coreKeyPair) throws Exception{
        // Each half is taken out of the core pair separately and wrapped in its EC key type,
        // public first, to form the returned pair.
        return new KeyPair(new CloudHsmEcPublicKey(coreKeyPair.takePublicKey()), new CloudHsmEcPrivateKey(coreKeyPair.takePrivateKey()));
    }

    @Override
    protected KeyPairAttributesMap getAttributesMapForSize(int keysize) throws InvalidParameterException {
        KeyAttributesMap publicKeyAttributesMap = new KeyAttributesMap();
        KeyAttributesMap privateKeyAttributesMap = new KeyAttributesMap();
        byte[] ecParams = null;
        KeyPairAttributesMap keyPairParams = null;

        // Only 224, 256, 384 and 521 are accepted; for example 512 reaches the default branch and
        // throws InvalidParameterException with 512 formatted into the message.
        switch (keysize){
            case 224:
                ecParams = EcParams.EC_CURVE_SECP224;
                break;
            case 256:
                ecParams = EcParams.EC_CURVE_PRIME256;
                break;
            case 384:
                ecParams = EcParams.EC_CURVE_PRIME384;
                break;
            case 521:
                ecParams = EcParams.EC_CURVE_SECP521;
                break;
            default:
                throw new InvalidParameterException(MessageFormat.format(ErrorMessages.EC_KEYPAIR_GEN_KEY_SIZE_NOT_SUPPORTED.getMessage(), keysize));
        }

        try {
            // Curve parameters go on the public map only, yet the empty private map is still
            // passed so the pair object holds both.
            publicKeyAttributesMap.put(KeyAttribute.EC_PARAMS, ecParams);
            keyPairParams = new KeyPairAttributesMap(publicKeyAttributesMap, privateKeyAttributesMap);
        } catch (AddAttributeException e){
            // The add failure is rethrown as an invalid-value AttributeException without attaching
            // the original exception.
            throw new AttributeException(AttributeExceptionCause.INVALID_ATTRIBUTE_VALUE, ErrorMessages.UNABLE_TO_ADD_ATTRIBUTE_TO_MAP.getMessage());
        }

        return keyPairParams;
    }
}
