/*
 * Maps each BDK type to the integer code sent to native code. fromInt reverses the mapping and
 * throws Error for any other value, for example 3.
 */
package com.amazonaws.cloudhsm.jce.jni;

public enum BDKType {
  TYPE_1(0),
  TYPE_2(1),
  TYPE_3(2);
  private BDKType(int value) {
    this.value = value;
  }
  public final int getValue() {
    return value;
  }
  static BDKType fromInt(int x) {
    switch (x) {
      case 0:
        return TYPE_1;
      case 1:
        return TYPE_2;
      case 2:
        return TYPE_3;
      default:
        throw new Error("Invalid value for enum BDKType: " + x);
    }
  }
  private final int value;
}
