/*
 * Names each HSM operation kind and pairs it with a fixed integer code. The codes run from 0 to 79
 * with no gaps, in declaration order, so getValue equals ordinal() for every constant. getValue
 * turns a constant into its code, and fromInt turns a code back into the constant, throwing for
 * any code outside that range.
 */
package com.amazonaws.cloudhsm.jce.jni;

/** Supported operation types in the HSM. */
public enum OperationType {
  /**
   * Codes are positional. Renumbering to insert a constant in the middle would change the code of
   * every later constant, so a new operation goes at the end with the next code, 80, plus a
   * matching case in fromInt.
   */
  AES_CBC_ENCRYPT(0),
  AES_CBC_DECRYPT(1),
  AES_CBC_PKCS7_PADDING_ENCRYPT(2),
  AES_CBC_PKCS7_PADDING_DECRYPT(3),
  AES_CBC_UNWRAP(4),
  AES_CTR_ENCRYPT(5),
  AES_CTR_DECRYPT(6),
  AES_ECB_ENCRYPT(7),
  AES_ECB_DECRYPT(8),
  AES_ECB_PKCS7_PADDING_ENCRYPT(9),
  AES_ECB_PKCS7_PADDING_DECRYPT(10),
  AES_GCM_ENCRYPT(11),
  AES_GCM_DECRYPT(12),
  AES_GCM_WRAP(13),
  AES_GCM_UNWRAP(14),
  AES_GCM_CLOUD_HSM_ENCRYPT(15),
  AES_GCM_CLOUD_HSM_DECRYPT(16),
  AES_GCM_CLOUD_HSM_WRAP(17),
  AES_GCM_CLOUD_HSM_UNWRAP(18),
  AES_KEY_GENERATE(19),
  AES_KEY_IMPORT(20),
  AES_WRAP(21),
  AES_UNWRAP(22),
  AES_PKCS5_PADDING_WRAP(23),
  AES_PKCS5_PADDING_UNWRAP(24),
  AES_ZERO_PADDING_WRAP(25),
  AES_ZERO_PADDING_UNWRAP(26),
  CMAC_SIGN(27),
  CMAC_VERIFY(28),
  DES3_CBC_ENCRYPT(29),
  DES3_CBC_DECRYPT(30),
  DES3_CBC_PKCS7_PADDING_ENCRYPT(31),
  DES3_CBC_PKCS7_PADDING_DECRYPT(32),
  DES3_ECB_ENCRYPT(33),
  DES3_ECB_DECRYPT(34),
  DES3_ECB_PKCS7_PADDING_ENCRYPT(35),
  DES3_ECB_PKCS7_PADDING_DECRYPT(36),
  DES3_DUKPT_CBC_DECRYPT(37),
  DES3_DUKPT_ECB_DECRYPT(38),
  DES3_KEY_GENERATE(39),
  DES3_KEY_IMPORT(40),
  ECDH_DERIVE_AES(41),
  ECDH_DERIVE_GENERIC_SECRET(42),
  ECDH_DERIVE_DES3(43),
  ECDH_WITHOUT_DERIVATION(44),
  ECDSA_SIGN(45),
  ECDSA_VERIFY(46),
  EC_KEY_GENERATE(47),
  EC_KEY_IMPORT(48),
  GENERIC_SECRET_KEY_GENERATE(49),
  GENERIC_SECRET_KEY_IMPORT(50),
  HMAC_SIGN(51),
  HMAC_VERIFY(52),
  RANDOM_GENERATE(53),
  RSA_AES_WRAP(54),
  RSA_AES_UNWRAP(55),
  RSA_KEY_GENERATE(56),
  RSA_KEY_IMPORT(57),
  RSA_ENCRYPT(58),
  RSA_DECRYPT(59),
  RSA_PKCS_ENCRYPT(60),
  RSA_PKCS_DECRYPT(61),
  RSA_PKCS_WRAP(62),
  RSA_PKCS_UNWRAP(63),
  RSA_PKCS_SIGN(64),
  RSA_PKCS_VERIFY(65),
  /**
   * Most names begin with the algorithm, but ENCRYPT_RSA_NO_PADDING (66) and
   * DECRYPT_RSA_NO_PADDING (67) put the verb first, so a search for the RSA_ prefix misses them.
   */
  ENCRYPT_RSA_NO_PADDING(66),
  DECRYPT_RSA_NO_PADDING(67),
  RSA_PKCS_SIGN_RECOVER(68),
  RSA_PKCS_VERIFY_RECOVER(69),
  RSA_PKCS_OAEP_ENCRYPT(70),
  RSA_PKCS_OAEP_DECRYPT(71),
  RSA_PKCS_OAEP_WRAP(72),
  RSA_PKCS_OAEP_UNWRAP(73),
  RSA_PKCS_PSS_SIGN(74),
  RSA_PKCS_PSS_VERIFY(75),
  SHA_DIGEST(76),
  SP800_108_DERIVE_AES(77),
  SP800_108_DERIVE_GENERIC_SECRET(78),
  SP800_108_DERIVE_DES3(79),
  /**
   * The lone semicolon ends the constant list; the trailing comma before it lets a constant be
   * appended without touching the previous line.
   */
  ;

  /**
   * The constant's integer code, set once by the constructor and read by getValue; fromInt keys
   * its cases on the same numbers.
   */
  private final int value;

  private OperationType(int value) {
    this.value = value;
  }

  /**
   * Returns the explicit code rather than ordinal(). The two agree for every current constant, but
   * only the explicit code is what fromInt's cases match.
   */
  public final int getValue() {
    return this.value;
  }

  // package private method
  static OperationType fromInt(int intValue) {
    // Each case returns the constant whose getValue equals the case label. For example,
    // fromInt(45) returns ECDSA_SIGN, and ECDSA_SIGN.getValue() is 45, so fromInt(x.getValue()) ==
    // x for every constant.
    switch (intValue) {
      case 0:
        return AES_CBC_ENCRYPT;

      case 1:
        return AES_CBC_DECRYPT;

      case 2:
        return AES_CBC_PKCS7_PADDING_ENCRYPT;

      case 3:
        return AES_CBC_PKCS7_PADDING_DECRYPT;

      case 4:
        return AES_CBC_UNWRAP;

      case 5:
        return AES_CTR_ENCRYPT;

      case 6:
        return AES_CTR_DECRYPT;

      case 7:
        return AES_ECB_ENCRYPT;

      case 8:
        return AES_ECB_DECRYPT;

      case 9:
        return AES_ECB_PKCS7_PADDING_ENCRYPT;

      case 10:
        return AES_ECB_PKCS7_PADDING_DECRYPT;

      case 11:
        return AES_GCM_ENCRYPT;

      case 12:
        return AES_GCM_DECRYPT;

      case 13:
        return AES_GCM_WRAP;

      case 14:
        return AES_GCM_UNWRAP;

      case 15:
        return AES_GCM_CLOUD_HSM_ENCRYPT;

      case 16:
        return AES_GCM_CLOUD_HSM_DECRYPT;

      case 17:
        return AES_GCM_CLOUD_HSM_WRAP;

      case 18:
        return AES_GCM_CLOUD_HSM_UNWRAP;

      case 19:
        return AES_KEY_GENERATE;

      case 20:
        return AES_KEY_IMPORT;

      case 21:
        return AES_WRAP;

      case 22:
        return AES_UNWRAP;

      case 23:
        return AES_PKCS5_PADDING_WRAP;

      case 24:
        return AES_PKCS5_PADDING_UNWRAP;

      case 25:
        return AES_ZERO_PADDING_WRAP;

      case 26:
        return AES_ZERO_PADDING_UNWRAP;

      case 27:
        return CMAC_SIGN;

      case 28:
        return CMAC_VERIFY;

      case 29:
        return DES3_CBC_ENCRYPT;

      case 30:
        return DES3_CBC_DECRYPT;

      case 31:
        return DES3_CBC_PKCS7_PADDING_ENCRYPT;

      case 32:
        return DES3_CBC_PKCS7_PADDING_DECRYPT;

      case 33:
        return DES3_ECB_ENCRYPT;

      case 34:
        return DES3_ECB_DECRYPT;

      case 35:
        return DES3_ECB_PKCS7_PADDING_ENCRYPT;

      case 36:
        return DES3_ECB_PKCS7_PADDING_DECRYPT;

      case 37:
        return DES3_DUKPT_CBC_DECRYPT;

      case 38:
        return DES3_DUKPT_ECB_DECRYPT;

      case 39:
        return DES3_KEY_GENERATE;

      case 40:
        return DES3_KEY_IMPORT;

      case 41:
        return ECDH_DERIVE_AES;

      case 42:
        return ECDH_DERIVE_GENERIC_SECRET;

      case 43:
        return ECDH_DERIVE_DES3;

      case 44:
        return ECDH_WITHOUT_DERIVATION;

      case 45:
        return ECDSA_SIGN;

      case 46:
        return ECDSA_VERIFY;

      case 47:
        return EC_KEY_GENERATE;

      case 48:
        return EC_KEY_IMPORT;

      case 49:
        return GENERIC_SECRET_KEY_GENERATE;

      case 50:
        return GENERIC_SECRET_KEY_IMPORT;

      case 51:
        return HMAC_SIGN;

      case 52:
        return HMAC_VERIFY;

      case 53:
        return RANDOM_GENERATE;

      case 54:
        return RSA_AES_WRAP;

      case 55:
        return RSA_AES_UNWRAP;

      case 56:
        return RSA_KEY_GENERATE;

      case 57:
        return RSA_KEY_IMPORT;

      case 58:
        return RSA_ENCRYPT;

      case 59:
        return RSA_DECRYPT;

      case 60:
        return RSA_PKCS_ENCRYPT;

      case 61:
        return RSA_PKCS_DECRYPT;

      case 62:
        return RSA_PKCS_WRAP;

      case 63:
        return RSA_PKCS_UNWRAP;

      case 64:
        return RSA_PKCS_SIGN;

      case 65:
        return RSA_PKCS_VERIFY;

      case 66:
        return ENCRYPT_RSA_NO_PADDING;

      case 67:
        return DECRYPT_RSA_NO_PADDING;

      case 68:
        return RSA_PKCS_SIGN_RECOVER;

      case 69:
        return RSA_PKCS_VERIFY_RECOVER;

      case 70:
        return RSA_PKCS_OAEP_ENCRYPT;

      case 71:
        return RSA_PKCS_OAEP_DECRYPT;

      case 72:
        return RSA_PKCS_OAEP_WRAP;

      case 73:
        return RSA_PKCS_OAEP_UNWRAP;

      case 74:
        return RSA_PKCS_PSS_SIGN;

      case 75:
        return RSA_PKCS_PSS_VERIFY;

      case 76:
        return SHA_DIGEST;

      case 77:
        return SP800_108_DERIVE_AES;

      case 78:
        return SP800_108_DERIVE_GENERIC_SECRET;

      case 79:
        return SP800_108_DERIVE_DES3;

      // Any code outside 0 to 79, negatives included, ends here, and so would the code of a
      // constant added without its own case. The failure is a java.lang.Error, not an Exception,
      // so a catch (Exception e) block around a caller does not stop it.
      default:
        throw new Error("Invalid value for enum OperationType: " + intValue);
    }
  }
}
