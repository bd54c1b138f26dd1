/*
 * Maps each curve name to the integer code passed to native code, in declaration order starting at
 * 0. fromInt reverses the mapping: fromInt(4) gives SECP384R1, while 6 or a negative value throws
 * Error.
 */
package com.amazonaws.cloudhsm.jce.jni;

public enum CurveId {
  PRIME192V1(0),
  PRIME256V1(1),
  SECP256K1(2),
  SECP224R1(3),
  SECP384R1(4),
  SECP521R1(5);
  private CurveId(int value) {
    this.value = value;
  }
  public final int getValue() {
    return value;
  }
  static CurveId fromInt(int x) {
    switch (x) {
      case 0:
        return PRIME192V1;
      case 1:
        return PRIME256V1;
      case 2:
        return SECP256K1;
      case 3:
        return SECP224R1;
      case 4:
        return SECP384R1;
      case 5:
        return SECP521R1;
      default:
        throw new Error("Invalid value for enum CurveId: " + x);
    }
  }
  private final int value;
}
