package com.amazonaws.cloudhsm.jce.provider;

/**
 * RSA Cipher service implementation for Cloud HSM with NoPadding scheme.
 *
 */
public class RsaEcbNoPaddingCipher extends RsaEcbCipher {
    /**
     * Constructor that creates RSA cipher instance with NoPadding scheme.
     */
    public RsaEcbNoPaddingCipher() {
        super(Padding.NO_PADDING);
    }
}
