package com.amazonaws.cloudhsm.jce.provider.attributes;

/**
 * DER encoded object identifiers of the named curves, as values of {@link KeyAttribute#EC_PARAMS}.
 */
public final class EcParams {
    /** secp224r1, OID 1.3.132.0.33 */
    public static final byte[] EC_CURVE_SECP224 = {0x06, 0x05, 0x2b, (byte) 0x81, 0x04, 0x00, 0x21};
    /** prime256v1 (secp256r1), OID 1.2.840.10045.3.1.7 */
    public static final byte[] EC_CURVE_PRIME256 = {0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x03, 0x01, 0x07};
    /** secp384r1, OID 1.3.132.0.34 */
    public static final byte[] EC_CURVE_PRIME384 = {0x06, 0x05, 0x2b, (byte) 0x81, 0x04, 0x00, 0x22};
    /** secp521r1, OID 1.3.132.0.35 */
    public static final byte[] EC_CURVE_SECP521 = {0x06, 0x05, 0x2b, (byte) 0x81, 0x04, 0x00, 0x23};

    private EcParams() {
    }
}
