/*
 * Names JCA service types, and toString returns each one's exact type string; for example,
 * KEY_PAIR_GENERATOR gives "KeyPairGenerator".
 */
package com.amazonaws.cloudhsm.jce.provider;

enum ServiceType {
    CIPHER("Cipher"),
    KEY_AGREEMENT("KeyAgreement"),
    KEY_FACTORY("KeyFactory"),
    KEY_GENERATOR("KeyGenerator"),
    KEY_PAIR_GENERATOR("KeyPairGenerator"),
    KEY_STORE("KeyStore"),
    MAC("Mac"),
    MESSAGE_DIGEST("MessageDigest"),
    SECRET_KEY_FACTORY("SecretKeyFactory"),
    SECURE_RANDOM("SecureRandom"),
    SIGNATURE("Signature");

    private String stringRepresentation;

    ServiceType(final String serviceType) {
        this.stringRepresentation = serviceType;
    }

    /**
     * Gives the service string rather than the constant name.
     */
    @Override
    public String toString() {
        return this.stringRepresentation;
    }
}
