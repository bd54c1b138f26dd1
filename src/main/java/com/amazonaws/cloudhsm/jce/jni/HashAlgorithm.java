/*
 * Lists five hash algorithms, each with a fixed integer code. getValue exposes the code and the
 * package-private fromInt maps it back to the constant.
 */
package com.amazonaws.cloudhsm.jce.jni;

public enum HashAlgorithm {
    SHA1(0),
    SHA224(1),
    SHA256(2),
    SHA384(3),
    SHA512(4);
    private final int value;
    HashAlgorithm(int value) {
        this.value = value;
    }
    public final int getValue() {
        return value;
    }
    /*package*/ static HashAlgorithm fromInt(int x) {
        switch (x) {
        case 0:
            return HashAlgorithm.SHA1;
        case 1:
            return HashAlgorithm.SHA224;
        case 2:
            return HashAlgorithm.SHA256;
        case 3:
            return HashAlgorithm.SHA384;
        case 4:
            return HashAlgorithm.SHA512;
        // A code outside 0 to 4, such as 5, throws an Error rather than a checked exception.
        default:
            throw new Error("Invalid value for enum HashAlgorithm: " + x);
        }
    }
}
