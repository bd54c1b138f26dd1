/*
 * Names the JCE padding schemes; toString returns the exact text used in a transformation string
 * rather than the constant name, e.g. OAEP_PADDING_SHA256 gives "OAEPWithSHA-256ANDMGF1Padding".
 */
package com.amazonaws.cloudhsm.jce.provider;

enum Padding {
    NO_PADDING("NoPadding"),
    ZERO_PADDING("ZeroPadding"),
    PKCS1_PADDING("PKCS1Padding"),
    PKCS5_PADDING("PKCS5Padding"),
    OAEP_PADDING("OAEPPadding"),
    OAEP_PADDING_SHA1("OAEPWithSHA-1ANDMGF1Padding"),
    OAEP_PADDING_SHA224("OAEPWithSHA-224ANDMGF1Padding"),
    OAEP_PADDING_SHA256("OAEPWithSHA-256ANDMGF1Padding"),
    OAEP_PADDING_SHA384("OAEPWithSHA-384ANDMGF1Padding"),
    OAEP_PADDING_SHA512("OAEPWithSHA-512ANDMGF1Padding"),
    /**
     * Its text is empty, so it stands for no padding segment at all.
     */
    NONE("");

    private String stringRepresentation;

    Padding(final String padding) {
        this.stringRepresentation = padding;
    }

    @Override
    public String toString() {
        return this.stringRepresentation;
    }
}
