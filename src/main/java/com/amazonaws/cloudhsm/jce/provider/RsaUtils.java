package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.JniUtility;
import com.amazonaws.cloudhsm.jce.jni.RsaPrivateKey;
import com.amazonaws.cloudhsm.jce.jni.RsaPrivateKeyCrtComponents;
import com.amazonaws.cloudhsm.jce.jni.RsaPublicKey;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidPkcs8EncodedKeyException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidX509EncodedKeyException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.util.Optional;

class RsaUtils {

    /**
     * Retrieves the modulus and public exponent from the provided X.509 DER encoding of the RSA public key.
     *
     * @param x509EncodedBytes X.509 DER encoding of the RSA public key.
     *
     * @return {@code KeyAttributesMap} holding the key's modulus and public exponent.
     *
     * @throws InvalidX509EncodedKeyException if the key encoding is corrupted or invalid.
     */
    static KeyAttributesMap createKeyAttributesMapFromX509EncodedBytes(byte[] x509EncodedBytes)
            throws InvalidX509EncodedKeyException {
        KeyAttributesMap keyAttributesMap = new KeyAttributesMap();
        try {
            RsaPublicKey rsaPublicKey = JniUtility.rsaPublicKeyFromX509EncodedBytes(x509EncodedBytes);
            keyAttributesMap.put(KeyAttribute.MODULUS, rsaPublicKey.getModulus());
            keyAttributesMap.put(KeyAttribute.PUBLIC_EXPONENT, rsaPublicKey.getPublicExponent());
        } catch (InvalidX509EncodedKeyException e) {
            throw e;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        return keyAttributesMap;
    }

    /**
     * Retrieves the components of the RSA private key from the provided PKCS #8 DER encoding.
     *
     * @param pkcs8EncodedBytes PKCS #8 DER encoding of the RSA private key.
     *
     * @return {@code KeyAttributesMap} holding the key's components, the CRT ones where the encoding has them.
     *
     * @throws InvalidPkcs8EncodedKeyException if the key encoding is corrupted or invalid.
     */
    static KeyAttributesMap createKeyAttributesMapFromPkcs8EncodedBytes(byte[] pkcs8EncodedBytes)
            throws InvalidPkcs8EncodedKeyException {
        KeyAttributesMap keyAttributesMap = new KeyAttributesMap();
        try {
            RsaPrivateKey rsaPrivateKey = JniUtility.rsaPrivateKeyFromPkcs8EncodedBytes(pkcs8EncodedBytes);
            keyAttributesMap.put(KeyAttribute.MODULUS, rsaPrivateKey.getModulus());
            keyAttributesMap.put(KeyAttribute.PUBLIC_EXPONENT, rsaPrivateKey.getPublicExponent());
            keyAttributesMap.put(KeyAttribute.PRIVATE_EXPONENT, rsaPrivateKey.getPrivateExponent());
            Optional<RsaPrivateKeyCrtComponents> crtComponents = rsaPrivateKey.getCrtComponents();
            if (crtComponents.isPresent()) {
                keyAttributesMap.put(KeyAttribute.PRIME_P, crtComponents.get().getPrimeP());
                keyAttributesMap.put(KeyAttribute.PRIME_Q, crtComponents.get().getPrimeQ());
                keyAttributesMap.put(KeyAttribute.PRIME_EXPONENT_P, crtComponents.get().getPrimeExponentP());
                keyAttributesMap.put(KeyAttribute.PRIME_EXPONENT_Q, crtComponents.get().getPrimeExponentQ());
                keyAttributesMap.put(KeyAttribute.CRT_COEFFICIENT, crtComponents.get().getCoefficient());
            }
        } catch (InvalidPkcs8EncodedKeyException e) {
            throw e;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        return keyAttributesMap;
    }
}
