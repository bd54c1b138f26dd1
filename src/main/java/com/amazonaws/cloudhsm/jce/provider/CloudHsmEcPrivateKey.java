package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.text.MessageFormat;

/**
 * This class supports JCE functionality required for an EC Private Key.
 */
class CloudHsmEcPrivateKey extends CloudHsmEcKey implements ECPrivateKey {
    /**
     * Constructs the EC private key implementation with {@link CoreKey}
     *
     * @param coreKey objects that provides PKCS#11-like interface operations
     *                to jni calls to be performed.
     */
    CloudHsmEcPrivateKey(CoreKey coreKey) {
        super(coreKey);
    }

    @Override
    public BigInteger getS() {
        throw new UnsupportedOperationException(MessageFormat.format(ErrorMessages.NOT_SUPPORTED.toString(), "getS", getClass().getSimpleName()));
    }
}
