/*
 * Maps the two HSM user kinds to the integer codes 0 and 1; fromInt reverses getValue and throws
 * java.lang.Error for any other code.
 */
package com.amazonaws.cloudhsm.jce.jni;

/** HSM user type. */
public enum UserType {
  CRYPTO_USER(0),
  ADMIN(1),
  ;

  private final int value;

  private UserType(int value) {
    this.value = value;
  }

  public final int getValue() {
    return this.value;
  }

  // package private method
  static UserType fromInt(int intValue) {
    switch (intValue) {
      case 0:
        return CRYPTO_USER;

      case 1:
        return ADMIN;

      default:
        throw new Error("Invalid value for enum UserType: " + intValue);
    }
  }
}
