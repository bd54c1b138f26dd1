/*
 * Maps BITS128 and BITS192 to codes 0 and 1 for native code. fromInt reverses the mapping and
 * throws Error for any other integer.
 */
package com.amazonaws.cloudhsm.jce.jni;

public enum DukptDes3KeySize {
  BITS128(0),
  BITS192(1);
  private DukptDes3KeySize(int value) {
    this.value = value;
  }
  public final int getValue() {
    return value;
  }
  static DukptDes3KeySize fromInt(int x) {
    switch (x) {
      case 0:
        return BITS128;
      case 1:
        return BITS192;
      default:
        throw new Error("Invalid value for enum DukptDes3KeySize: " + x);
    }
  }
  private final int value;
}
