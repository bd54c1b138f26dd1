/*
 * Maps each SHA digest to the integer code passed to native code, from 0 for SHA1 through 4 for
 * SHA512. fromInt reverses the mapping and throws Error for 5 or any other unknown code.
 */
package com.amazonaws.cloudhsm.jce.jni;

public enum DigestMechanism {
  SHA1(0),
  SHA224(1),
  SHA256(2),
  SHA384(3),
  SHA512(4);
  private DigestMechanism(int value) {
    this.value = value;
  }
  public final int getValue() {
    return value;
  }
  static DigestMechanism fromInt(int x) {
    switch (x) {
      case 0:
        return SHA1;
      case 1:
        return SHA224;
      case 2:
        return SHA256;
      case 3:
        return SHA384;
      case 4:
        return SHA512;
      default:
        throw new Error("Invalid value for enum DigestMechanism: " + x);
    }
  }
  private final int value;
}
