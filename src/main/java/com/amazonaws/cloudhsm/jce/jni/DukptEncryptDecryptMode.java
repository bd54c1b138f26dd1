/*
 * Maps CBC to code 0 and ECB to code 1 for native code. fromInt returns the constant for a code
 * and throws Error for any other integer.
 */
package com.amazonaws.cloudhsm.jce.jni;

public enum DukptEncryptDecryptMode {
  CBC(0),
  ECB(1);
  private DukptEncryptDecryptMode(int value) {
    this.value = value;
  }
  public final int getValue() {
    return value;
  }
  static DukptEncryptDecryptMode fromInt(int x) {
    switch (x) {
      case 0:
        return CBC;
      case 1:
        return ECB;
      default:
        throw new Error("Invalid value for enum DukptEncryptDecryptMode: " + x);
    }
  }
  private final int value;
}
