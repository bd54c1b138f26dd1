package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.stream.Stream;

import javax.crypto.Cipher;

/**
 * Utility used to get the required CloudHsm Key types
 */
class KeyUtil {

    /**
     * Create CloudHsm Key types based on supplied arguments
     *
     * @param key core key
     * @param keyType type of the key
     * @param objectClass class type given key
     *
     * @return returns CloudHsm Key instance
     *
     * @throws NoSuchAlgorithmException if key type or object class forms an invalid combination
     */
    public static Key getCloudHsmKey(final CoreKey key, final KeyType keyType, final ObjectClassType objectClass)
            throws NoSuchAlgorithmException {
        switch (keyType) {
            case AES:
                return new AesKey(key);
            case GENERIC_SECRET:
                return new GenericSecretKey(key);
            case RSA:
                switch (objectClass) {
                    case PUBLIC_KEY:
                        return new CloudHsmRsaPublicKey(key);
                    case PRIVATE_KEY:
                        return new CloudHsmRsaPrivateCrtKey(key);
                    default:
                        throw new NoSuchAlgorithmException(ErrorMessages.EC_RSA_OBJECT_CLASS_TYPE_INVALID
                                .getMessage());
                }
            case EC:
                switch (objectClass) {
                    case PUBLIC_KEY:
                        return new CloudHsmEcPublicKey(key);
                    case PRIVATE_KEY:
                        return new CloudHsmEcPrivateKey(key);
                    default:
                        throw new NoSuchAlgorithmException(ErrorMessages.EC_RSA_OBJECT_CLASS_TYPE_INVALID
                                .getMessage());
                }
            case DESEDE:
                return new TripleDesKey(key);
            default:
                throw new NoSuchAlgorithmException(ErrorMessages.KEY_TYPE_INVALID.getMessage());
        }
    }

    /**
     * Get Key type based on algorithm name
     *
     * @param algorithmName algorithm name
     *
     * @return supported key type
     *
     * @throws IllegalArgumentException if algorithm name does not map to supported key type
     */
    public static KeyType getKeyType(final String algorithmName) {
        if (Algorithm.AES.toString().equalsIgnoreCase(algorithmName)) {
            return KeyType.AES;
        }
        if (Algorithm.EC.toString().equalsIgnoreCase(algorithmName)) {
            return KeyType.EC;
        }
        if (Algorithm.DES_EDE.toString().equalsIgnoreCase(algorithmName)) {
            return KeyType.DESEDE;
        }
        if (Algorithm.RSA.toString().equalsIgnoreCase(algorithmName)) {
            return KeyType.RSA;
        }

        final boolean genericSecret = Stream
                .of(Algorithm.GENERIC_SECRET, Algorithm.HMAC_SHA1, Algorithm.HMAC_SHA224, Algorithm.HMAC_SHA256,
                        Algorithm.HMAC_SHA384, Algorithm.HMAC_SHA512)
                .anyMatch(algorithm -> algorithm.toString().equalsIgnoreCase(algorithmName));
        if (genericSecret) {
            return KeyType.GENERIC_SECRET;
        }

        throw new IllegalArgumentException(ErrorMessages.KEY_TYPE_INVALID.getMessage());
    }

    /**
     * Get object class type based on JCE cipher constants
     * @param jceCipherConstant Jce cipher constants
     *
     * @return supported object class type
     *
     * @throws IllegalArgumentException if jceCipherConstant does not map to supported object class type
     */
    public static ObjectClassType getObjectClass(final int jceCipherConstant) {
        switch (jceCipherConstant) {
            case Cipher.PUBLIC_KEY:
                return ObjectClassType.PUBLIC_KEY;
            case Cipher.PRIVATE_KEY:
                return ObjectClassType.PRIVATE_KEY;
            case Cipher.SECRET_KEY:
                return ObjectClassType.SECRET_KEY;
            default:
                throw new IllegalArgumentException(ErrorMessages.KEY_TYPE_INVALID.getMessage());
        }
    }
}
