/*
 * Answers, with one getter per HSM operation, which JCE service the provider offers for that
 * operation. Each getter either wraps a newly built CoreTransformation in an Optional or returns
 * Optional.empty(). A CoreTransformation is built from five values: an Algorithm, a Mode, a
 * Padding, a ServiceType and the Class that implements the service. It is returned as a
 * SupportedTransformation, which exposes the transformation string and that class. The getters
 * keep no state and call nothing but constructors, so they can run in any order and any number of
 * times, and each non-empty call yields a new object.
 */
package com.amazonaws.cloudhsm.jce.provider;

import java.util.Optional;

/**
 * Maps each operation the HSM supports to the transformation the provider registers for it.
 * A getter returns {@link Optional#empty()} when the provider has no implementation for it.
 * A class named SideLoadedTransformationFactory extending this one replaces it when present.
 */
class SupportedTransformationFactory {

    /**
     * Every getter is package-private and not final, so a subclass in this package can override
     * only the operations it changes and inherit the rest. The constructor arguments keep the same
     * order in every getter: algorithm, mode, padding, service type, then implementing class.
     */
    Optional<SupportedTransformation> getAesCbcNoPadding() {
        return Optional.of(new CoreTransformation(Algorithm.AES, Mode.CBC, Padding.NO_PADDING,
                ServiceType.CIPHER, AesCbcNoPaddingCipher.class));
    }

    /**
     * The two AES CBC getters differ only in Padding and implementing class. NO_PADDING in
     * getAesCbcNoPadding and PKCS5_PADDING here select two separate Cipher classes rather than
     * setting a flag on one class.
     */
    Optional<SupportedTransformation> getAesCbcPadding() {
        return Optional.of(new CoreTransformation(Algorithm.AES, Mode.CBC, Padding.PKCS5_PADDING,
                ServiceType.CIPHER, AesCbcPaddingCipher.class));
    }

    /**
     * CTR is paired with Padding.NO_PADDING, the same value the unpadded block modes use, because
     * the constructor takes a Padding in every call.
     */
    Optional<SupportedTransformation> getAesCtr() {
        return Optional.of(new CoreTransformation(Algorithm.AES, Mode.CTR, Padding.NO_PADDING,
                ServiceType.CIPHER, AesCtrCipher.class));
    }

    Optional<SupportedTransformation> getAesEcb() {
        return Optional.of(new CoreTransformation(Algorithm.AES, Mode.ECB, Padding.NO_PADDING,
                ServiceType.CIPHER, AesEcbCipher.class));
    }

    Optional<SupportedTransformation> getAesEcbPkcs5() {
        return Optional.of(new CoreTransformation(Algorithm.AES, Mode.ECB, Padding.PKCS5_PADDING,
                ServiceType.CIPHER, AesEcbPkcs5PaddingCipher.class));
    }

    Optional<SupportedTransformation> getAesGcm() {
        return Optional.of(new CoreTransformation(Algorithm.AES, Mode.GCM, Padding.NO_PADDING,
                ServiceType.CIPHER, AesGcmCipher.class));
    }

    /**
     * Non-cipher services such as this key generator pass Mode.NONE and Padding.NONE.
     * getAesKeyImport uses the same Algorithm.AES, Mode.NONE and Padding.NONE, so only the
     * ServiceType argument and the class tell AesKeyGenerator and AesKeyFactory apart.
     */
    Optional<SupportedTransformation> getAesKeyGen() {
        return Optional.of(new CoreTransformation(Algorithm.AES, Mode.NONE, Padding.NONE,
                ServiceType.KEY_GENERATOR, AesKeyGenerator.class));
    }

    Optional<SupportedTransformation> getAesKeyImport() {
        return Optional.of(new CoreTransformation(Algorithm.AES, Mode.NONE, Padding.NONE,
                ServiceType.SECRET_KEY_FACTORY, AesKeyFactory.class));
    }

    /**
     * Key wrapping has its own Algorithm.AES_WRAP, so these three ECB getters share no algorithm
     * value with the plain AES ECB ciphers. Among themselves they differ only in padding,
     * NO_PADDING, PKCS5_PADDING and ZERO_PADDING, and each has its own class.
     */
    Optional<SupportedTransformation> getAesWrapEcbNoPadding() {
        return Optional.of(new CoreTransformation(Algorithm.AES_WRAP, Mode.ECB, Padding.NO_PADDING,
                ServiceType.CIPHER, AesWrapEcbNoPaddingCipher.class));
    }

    Optional<SupportedTransformation> getAesWrapEcbPkcs5Padding() {
        return Optional.of(new CoreTransformation(Algorithm.AES_WRAP, Mode.ECB, Padding.PKCS5_PADDING,
                ServiceType.CIPHER, AesWrapEcbPkcs5PaddingCipher.class));
    }

    Optional<SupportedTransformation> getAesWrapEcbZeroPadding() {
        return Optional.of(new CoreTransformation(Algorithm.AES_WRAP, Mode.ECB, Padding.ZERO_PADDING,
                ServiceType.CIPHER, AesWrapEcbZeroPaddingCipher.class));
    }

    /**
     * The four DES_EDE cipher getters cover CBC and ECB, each with NO_PADDING or PKCS5_PADDING,
     * and every combination names its own class.
     */
    Optional<SupportedTransformation> getDesedeCbcNoPadding() {
        return Optional.of(new CoreTransformation(Algorithm.DES_EDE, Mode.CBC, Padding.NO_PADDING,
                ServiceType.CIPHER, DesedeCbcNoPadCipher.class));
    }

    Optional<SupportedTransformation> getDesedeCbcPadding() {
        return Optional.of(new CoreTransformation(Algorithm.DES_EDE, Mode.CBC, Padding.PKCS5_PADDING,
                ServiceType.CIPHER, DesedeCbcPaddingCipher.class));
    }

    Optional<SupportedTransformation> getDesedeEcb() {
        return Optional.of(new CoreTransformation(Algorithm.DES_EDE, Mode.ECB, Padding.NO_PADDING,
                ServiceType.CIPHER, DesedeEcbCipher.class));
    }

    Optional<SupportedTransformation> getDesedeEcbPadding() {
        return Optional.of(new CoreTransformation(Algorithm.DES_EDE, Mode.ECB, Padding.PKCS5_PADDING,
                ServiceType.CIPHER, DesedeEcbPkcs5PaddingCipher.class));
    }

    /**
     * The four getters from here through getTripleDesKeyImport return Optional.empty(). A DUKPT
     * cipher, a DESede key generator or a DESede key factory therefore gets a transformation only
     * from an overriding subclass. The DESede ciphers above are separate getters and are not
     * affected.
     */
    Optional<SupportedTransformation> getDesedeDukptCbcZeroPadding() {
        // No DUKPT cipher in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getDesedeDukptEcbZeroPadding() {
        // No DUKPT cipher in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getTripleDesKeyGen() {
        // No DESede key generator in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getTripleDesKeyImport() {
        // No DESede secret key factory in this provider.
        return Optional.empty();
    }

    /**
     * EC key pair generation and EC key import both use Algorithm.EC, Mode.NONE and Padding.NONE.
     * ServiceType KEY_PAIR_GENERATOR here and KEY_FACTORY in getEcKeyImport tell them apart.
     */
    Optional<SupportedTransformation> getEcKeyPairGen() {
        return Optional.of(new CoreTransformation(Algorithm.EC, Mode.NONE, Padding.NONE,
                ServiceType.KEY_PAIR_GENERATOR, EcKeyPairGenerator.class));
    }

    Optional<SupportedTransformation> getEcKeyImport() {
        return Optional.of(new CoreTransformation(Algorithm.EC, Mode.NONE, Padding.NONE,
                ServiceType.KEY_FACTORY, EcKeyFactory.class));
    }

    Optional<SupportedTransformation> getEcdhKeyAgreement() {
        return Optional.of(new CoreTransformation(Algorithm.ECDH, Mode.NONE, Padding.NONE,
                ServiceType.KEY_AGREEMENT, EcdhKeyAgreement.class));
    }

    /**
     * Of the ECDSA signature getters, only this one returns a transformation, pairing
     * NONE_WITH_ECDSA with NoHashWithEcdsaSignature. The five SHA-based ECDSA getters below all
     * return Optional.empty().
     */
    Optional<SupportedTransformation> getNoneWithEcdsa() {
        return Optional.of(new CoreTransformation(Algorithm.NONE_WITH_ECDSA, Mode.NONE, Padding.NONE,
                ServiceType.SIGNATURE, NoHashWithEcdsaSignature.class));
    }

    Optional<SupportedTransformation> getSha1WithEcdsa() {
        // No SHA-1 with ECDSA signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha224WithEcdsa() {
        // No SHA-224 with ECDSA signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha256WithEcdsa() {
        // No SHA-256 with ECDSA signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha384WithEcdsa() {
        // No SHA-384 with ECDSA signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha512WithEcdsa() {
        // No SHA-512 with ECDSA signature in this provider.
        return Optional.empty();
    }

    /**
     * The five HMAC key generator getters all name GenericSecretKeyGenerator and differ only in
     * the Algorithm value, HMAC_SHA1 through HMAC_SHA512. One class therefore backs five
     * transformations, and any change to it affects all five.
     */
    Optional<SupportedTransformation> getGenericKeySha1Gen() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA1, Mode.NONE, Padding.NONE,
                ServiceType.KEY_GENERATOR, GenericSecretKeyGenerator.class));
    }

    Optional<SupportedTransformation> getGenericKeySha224Gen() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA224, Mode.NONE, Padding.NONE,
                ServiceType.KEY_GENERATOR, GenericSecretKeyGenerator.class));
    }

    Optional<SupportedTransformation> getGenericKeySha256Gen() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA256, Mode.NONE, Padding.NONE,
                ServiceType.KEY_GENERATOR, GenericSecretKeyGenerator.class));
    }

    Optional<SupportedTransformation> getGenericKeySha384Gen() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA384, Mode.NONE, Padding.NONE,
                ServiceType.KEY_GENERATOR, GenericSecretKeyGenerator.class));
    }

    Optional<SupportedTransformation> getGenericKeySha512Gen() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA512, Mode.NONE, Padding.NONE,
                ServiceType.KEY_GENERATOR, GenericSecretKeyGenerator.class));
    }

    /**
     * Secret key import is shared the same way. This getter and the five HMAC key import getters
     * below all name GenericSecretKeyFactory, using Algorithm.GENERIC_SECRET here and HMAC_SHA1 to
     * HMAC_SHA512 below.
     */
    Optional<SupportedTransformation> getGenericSecretKeyImport() {
        return Optional.of(new CoreTransformation(Algorithm.GENERIC_SECRET, Mode.NONE, Padding.NONE,
                ServiceType.SECRET_KEY_FACTORY, GenericSecretKeyFactory.class));
    }

    Optional<SupportedTransformation> getHmacSha1KeyImport() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA1, Mode.NONE, Padding.NONE,
                ServiceType.SECRET_KEY_FACTORY, GenericSecretKeyFactory.class));
    }

    Optional<SupportedTransformation> getHmacSha224KeyImport() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA224, Mode.NONE, Padding.NONE,
                ServiceType.SECRET_KEY_FACTORY, GenericSecretKeyFactory.class));
    }

    Optional<SupportedTransformation> getHmacSha256KeyImport() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA256, Mode.NONE, Padding.NONE,
                ServiceType.SECRET_KEY_FACTORY, GenericSecretKeyFactory.class));
    }

    Optional<SupportedTransformation> getHmacSha384KeyImport() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA384, Mode.NONE, Padding.NONE,
                ServiceType.SECRET_KEY_FACTORY, GenericSecretKeyFactory.class));
    }

    Optional<SupportedTransformation> getHmacSha512KeyImport() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA512, Mode.NONE, Padding.NONE,
                ServiceType.SECRET_KEY_FACTORY, GenericSecretKeyFactory.class));
    }

    /**
     * Unlike key generation and import, each HMAC MAC getter names its own class, HmacSha1 through
     * HmacSha512. They reuse the HMAC algorithm values of the key getters, with ServiceType.MAC in
     * place of KEY_GENERATOR or SECRET_KEY_FACTORY.
     */
    Optional<SupportedTransformation> getHmacSha1() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA1, Mode.NONE, Padding.NONE,
                ServiceType.MAC, HmacSha1.class));
    }

    Optional<SupportedTransformation> getHmacSha224() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA224, Mode.NONE, Padding.NONE,
                ServiceType.MAC, HmacSha224.class));
    }

    Optional<SupportedTransformation> getHmacSha256() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA256, Mode.NONE, Padding.NONE,
                ServiceType.MAC, HmacSha256.class));
    }

    Optional<SupportedTransformation> getHmacSha384() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA384, Mode.NONE, Padding.NONE,
                ServiceType.MAC, HmacSha384.class));
    }

    Optional<SupportedTransformation> getHmacSha512() {
        return Optional.of(new CoreTransformation(Algorithm.HMAC_SHA512, Mode.NONE, Padding.NONE,
                ServiceType.MAC, HmacSha512.class));
    }

    /**
     * The random generator uses Algorithm.AES_CTR_DRBG with ServiceType.SECURE_RANDOM, and
     * RandomGenerator is its implementation.
     */
    Optional<SupportedTransformation> getAesCtrDrbg() {
        return Optional.of(new CoreTransformation(Algorithm.AES_CTR_DRBG, Mode.NONE, Padding.NONE,
                ServiceType.SECURE_RANDOM, RandomGenerator.class));
    }

    /**
     * Among the RSA_AES_WRAP getters, the one with no named digest returns Optional.empty(). The
     * five below each pair Mode.ECB with an OAEP padding for one digest, SHA1 to SHA512, and name
     * a class for that digest.
     */
    Optional<SupportedTransformation> getRsaAesOaep() {
        // No RSAAESWrap cipher with plain OAEPPadding in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getRsaAesOaepSha1() {
        return Optional.of(new CoreTransformation(Algorithm.RSA_AES_WRAP, Mode.ECB, Padding.OAEP_PADDING_SHA1,
                ServiceType.CIPHER, RsaAesWithSHA1Cipher.class));
    }

    Optional<SupportedTransformation> getRsaAesOaepSha224() {
        return Optional.of(new CoreTransformation(Algorithm.RSA_AES_WRAP, Mode.ECB, Padding.OAEP_PADDING_SHA224,
                ServiceType.CIPHER, RsaAesWithSHA224Cipher.class));
    }

    Optional<SupportedTransformation> getRsaAesOaepSha256() {
        return Optional.of(new CoreTransformation(Algorithm.RSA_AES_WRAP, Mode.ECB, Padding.OAEP_PADDING_SHA256,
                ServiceType.CIPHER, RsaAesWithSHA256Cipher.class));
    }

    Optional<SupportedTransformation> getRsaAesOaepSha384() {
        return Optional.of(new CoreTransformation(Algorithm.RSA_AES_WRAP, Mode.ECB, Padding.OAEP_PADDING_SHA384,
                ServiceType.CIPHER, RsaAesWithSHA384Cipher.class));
    }

    Optional<SupportedTransformation> getRsaAesOaepSha512() {
        return Optional.of(new CoreTransformation(Algorithm.RSA_AES_WRAP, Mode.ECB, Padding.OAEP_PADDING_SHA512,
                ServiceType.CIPHER, RsaAesWithSHA512Cipher.class));
    }

    /**
     * RSA key pair generation, RSA key import and the two non-OAEP RSA ciphers all use
     * Algorithm.RSA. Generation and import use Mode.NONE and Padding.NONE and differ by
     * ServiceType. The ciphers use Mode.ECB and differ by Padding: PKCS1_PADDING in getRsaCipher
     * and NO_PADDING in getRsaNoPadding.
     */
    Optional<SupportedTransformation> getRsaKeyPairGen() {
        return Optional.of(new CoreTransformation(Algorithm.RSA, Mode.NONE, Padding.NONE,
                ServiceType.KEY_PAIR_GENERATOR, RsaKeyPairGenerator.class));
    }

    Optional<SupportedTransformation> getRsaKeyImport() {
        return Optional.of(new CoreTransformation(Algorithm.RSA, Mode.NONE, Padding.NONE,
                ServiceType.KEY_FACTORY, RsaKeyFactory.class));
    }

    Optional<SupportedTransformation> getRsaCipher() {
        return Optional.of(new CoreTransformation(Algorithm.RSA, Mode.ECB, Padding.PKCS1_PADDING,
                ServiceType.CIPHER, RsaEcbPkcsCipher.class));
    }

    /**
     * As with ECDSA, only the no-hash RSA signature returns a transformation, naming
     * NoHashWithRsaSignature. The five SHA-based RSA signature getters that follow return
     * Optional.empty().
     */
    Optional<SupportedTransformation> getNoneWithRsa() {
        return Optional.of(new CoreTransformation(Algorithm.NONE_WITH_RSA, Mode.NONE, Padding.NONE,
                ServiceType.SIGNATURE, NoHashWithRsaSignature.class));
    }

    Optional<SupportedTransformation> getSha1WithRsa() {
        // No SHA-1 with RSA signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha224WithRsa() {
        // No SHA-224 with RSA signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha256WithRsa() {
        // No SHA-256 with RSA signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha384WithRsa() {
        // No SHA-384 with RSA signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha512WithRsa() {
        // No SHA-512 with RSA signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getRsaNoPadding() {
        return Optional.of(new CoreTransformation(Algorithm.RSA, Mode.ECB, Padding.NO_PADDING,
                ServiceType.CIPHER, RsaEcbNoPaddingCipher.class));
    }

    /**
     * Plain RSA OAEP returns Optional.empty(). The five digest-specific RSA OAEP getters below
     * return ciphers with Algorithm.RSA, Mode.ECB and OAEP_PADDING_SHA1 through
     * OAEP_PADDING_SHA512. Those padding values match the RSA_AES_WRAP getters, but the algorithm
     * differs and each getter has its own class.
     */
    Optional<SupportedTransformation> getRsaOaep() {
        // No RSA cipher with plain OAEPPadding in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getRsaOaepSha1() {
        return Optional.of(new CoreTransformation(Algorithm.RSA, Mode.ECB, Padding.OAEP_PADDING_SHA1,
                ServiceType.CIPHER, RsaOaepWithSHA1Cipher.class));
    }

    Optional<SupportedTransformation> getRsaOaepSha224() {
        return Optional.of(new CoreTransformation(Algorithm.RSA, Mode.ECB, Padding.OAEP_PADDING_SHA224,
                ServiceType.CIPHER, RsaOaepWithSHA224Cipher.class));
    }

    Optional<SupportedTransformation> getRsaOaepSha256() {
        return Optional.of(new CoreTransformation(Algorithm.RSA, Mode.ECB, Padding.OAEP_PADDING_SHA256,
                ServiceType.CIPHER, RsaOaepWithSHA256Cipher.class));
    }

    Optional<SupportedTransformation> getRsaOaepSha384() {
        return Optional.of(new CoreTransformation(Algorithm.RSA, Mode.ECB, Padding.OAEP_PADDING_SHA384,
                ServiceType.CIPHER, RsaOaepWithSHA384Cipher.class));
    }

    Optional<SupportedTransformation> getRsaOaepSha512() {
        return Optional.of(new CoreTransformation(Algorithm.RSA, Mode.ECB, Padding.OAEP_PADDING_SHA512,
                ServiceType.CIPHER, RsaOaepWithSHA512Cipher.class));
    }

    /**
     * All eleven PSS and MGF1 signature getters, from here through getSha512WithRsaAndMgf1, return
     * Optional.empty().
     */
    Optional<SupportedTransformation> getRsaPss() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha1WithRsaPss() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha224WithRsaPss() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha256WithRsaPss() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha384WithRsaPss() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha512WithRsaPss() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha1WithRsaAndMgf1() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha224WithRsaAndMgf1() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha256WithRsaAndMgf1() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha384WithRsaAndMgf1() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    Optional<SupportedTransformation> getSha512WithRsaAndMgf1() {
        // No RSA PSS signature in this provider.
        return Optional.empty();
    }

    /**
     * The five message digest getters each name a class for one hash, SHA1 to SHA512, with
     * ServiceType.MESSAGE_DIGEST, Mode.NONE and Padding.NONE.
     */
    Optional<SupportedTransformation> getSha1Digest() {
        return Optional.of(new CoreTransformation(Algorithm.SHA1, Mode.NONE, Padding.NONE,
                ServiceType.MESSAGE_DIGEST, MessageDigestSha1.class));
    }

    Optional<SupportedTransformation> getSha224Digest() {
        return Optional.of(new CoreTransformation(Algorithm.SHA224, Mode.NONE, Padding.NONE,
                ServiceType.MESSAGE_DIGEST, MessageDigestSha224.class));
    }

    Optional<SupportedTransformation> getSha256Digest() {
        return Optional.of(new CoreTransformation(Algorithm.SHA256, Mode.NONE, Padding.NONE,
                ServiceType.MESSAGE_DIGEST, MessageDigestSha256.class));
    }

    Optional<SupportedTransformation> getSha384Digest() {
        return Optional.of(new CoreTransformation(Algorithm.SHA384, Mode.NONE, Padding.NONE,
                ServiceType.MESSAGE_DIGEST, MessageDigestSha384.class));
    }

    Optional<SupportedTransformation> getSha512Digest() {
        return Optional.of(new CoreTransformation(Algorithm.SHA512, Mode.NONE, Padding.NONE,
                ServiceType.MESSAGE_DIGEST, MessageDigestSha512.class));
    }

    /**
     * The key store uses Algorithm.CLOUDHSM_KEYSTORE with ServiceType.KEY_STORE, and
     * CloudHsmKeyStore is its implementation.
     */
    Optional<SupportedTransformation> getCloudhsmKeystore() {
        return Optional.of(new CoreTransformation(Algorithm.CLOUDHSM_KEYSTORE, Mode.NONE, Padding.NONE,
                ServiceType.KEY_STORE, CloudHsmKeyStore.class));
    }

    /**
     * Builds its transformation from the same five arguments as getCloudhsmKeystore, so both
     * getters return separate objects that carry the same algorithm, mode, padding, service type
     * and implementing class.
     */
    Optional<SupportedTransformation> getCloudhsmKeystoreWithAttributes() {
        // KeyStoreWithAttributes wraps the CloudHsmKeyStore registered as KeyStore.CloudHSM.
        return Optional.of(new CoreTransformation(Algorithm.CLOUDHSM_KEYSTORE, Mode.NONE, Padding.NONE,
                ServiceType.KEY_STORE, CloudHsmKeyStore.class));
    }
}
