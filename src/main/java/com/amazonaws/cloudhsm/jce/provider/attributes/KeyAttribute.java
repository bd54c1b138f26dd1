/*
 * Lists HSM key attributes, each with the classes its value may have. acceptsValue tests a value
 * against those classes, and CoreAttribute relies on it to refuse mismatched pairs.
 */
package com.amazonaws.cloudhsm.jce.provider.attributes;

import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * The attributes of a key object in the HSM, each with the types of value it accepts.
 */
public enum KeyAttribute {
    LABEL(String.class),
    VALUE(byte[].class),
    KCV(byte[].class),
    SIZE(Integer.class),
    MODULUS_BITS(Integer.class),
    KEY_TYPE(KeyType.class),
    OBJECT_CLASS(ObjectClassType.class),
    TOKEN(Boolean.class),
    ENCRYPT(Boolean.class),
    DECRYPT(Boolean.class),
    WRAP(Boolean.class),
    UNWRAP(Boolean.class),
    SIGN(Boolean.class),
    VERIFY(Boolean.class),
    DERIVE(Boolean.class),
    EXTRACTABLE(Boolean.class),
    /**
     * EC_PARAMS and EC_POINT each accept either a byte array or the matching JCA type, so two
     * value classes are listed for them.
     */
    EC_PARAMS(byte[].class, ECParameterSpec.class),
    EC_POINT(byte[].class, ECPoint.class),
    MODULUS(byte[].class),
    PUBLIC_EXPONENT(byte[].class),
    PRIVATE_EXPONENT(byte[].class),
    PRIME_P(byte[].class),
    PRIME_Q(byte[].class),
    PRIME_EXPONENT_P(byte[].class),
    PRIME_EXPONENT_Q(byte[].class),
    CRT_COEFFICIENT(byte[].class);

    private final Class<?>[] valueTypes;

    KeyAttribute(final Class<?>... valueTypes) {
        this.valueTypes = valueTypes;
    }

    /**
     * Returns true at the first listed class the value is an instance of, and subclasses of that
     * class count. Null always gives false.
     */
    boolean acceptsValue(final Object value) {
        for (Class<?> valueType : valueTypes) {
            if (valueType.isInstance(value)) {
                return true;
            }
        }
        return false;
    }
}
