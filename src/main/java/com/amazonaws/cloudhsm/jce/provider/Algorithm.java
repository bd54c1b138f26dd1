/*
 * Maps each algorithm the provider names to the standard JCA name string that toString returns, so
 * a constant can stand wherever a name string is needed.
 */
package com.amazonaws.cloudhsm.jce.provider;

enum Algorithm {
    AES("AES"),
    AES_WRAP("AESWrap"),
    AES_CTR_DRBG("AES-CTR-DRBG"),
    DES_EDE("DESede"),
    RSA("RSA"),
    RSA_AES_WRAP("RSAAESWrap"),
    EC("EC"),
    ECDH("ECDH"),
    GENERIC_SECRET("GenericSecret"),
    HMAC_SHA1("HmacSHA1"),
    HMAC_SHA224("HmacSHA224"),
    HMAC_SHA256("HmacSHA256"),
    HMAC_SHA384("HmacSHA384"),
    HMAC_SHA512("HmacSHA512"),
    SHA1("SHA-1"),
    SHA224("SHA-224"),
    SHA256("SHA-256"),
    SHA384("SHA-384"),
    SHA512("SHA-512"),
    NONE_WITH_ECDSA("NONEwithECDSA"),
    NONE_WITH_RSA("NONEwithRSA"),
    CLOUDHSM_KEYSTORE(CloudHsmProvider.CLOUDHSM_KEYSTORE_TYPE);

    private String stringRepresentation;

    Algorithm(final String algorithm) {
        this.stringRepresentation = algorithm;
    }

    /**
     * Returns the JCA name, not the constant name: HMAC_SHA256 gives "HmacSHA256" and DES_EDE
     * gives "DESede".
     */
    @Override
    public String toString() {
        return this.stringRepresentation;
    }
}
