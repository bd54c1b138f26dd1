/*
 * Names the eight components of an RSA key, each holding a camel-case label that toString returns
 * in place of the constant name.
 */
package com.amazonaws.cloudhsm.jce.provider;

/**
 * Enumerates the different parts of an RSA key.
 */
enum RsaPart {
    MODULUS("modulus"),
    PUBLIC_EXPONENT("publicExponent"),
    PRIVATE_EXPONENT("privateExponent"),
    PRIME_P("primeP"),
    PRIME_Q("primeQ"),
    PRIME_EXPONENT_P("primeExponentP"),
    PRIME_EXPONENT_Q("primeExponentQ"),
    CRT_COEFFICIENT("crtCoefficient");

    private String stringRepresentation;

    RsaPart(final String component) {
        this.stringRepresentation = component;
    }

    /**
     * String conversion yields the label, so PRIME_P prints as primeP rather than PRIME_P.
     */
    @Override
    public String toString() {
        return this.stringRepresentation;
    }
}
