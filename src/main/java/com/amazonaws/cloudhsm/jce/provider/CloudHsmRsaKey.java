package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;

import java.math.BigInteger;
import java.security.interfaces.RSAKey;

/**
 * Implements the {@link RSAKey} interface using CloudHSM.
 */
class CloudHsmRsaKey extends CloudHsmKey implements RSAKey {

    CloudHsmRsaKey(final CoreKey key) {
        super(key, Algorithm.RSA);
    }

    @Override
    public BigInteger getModulus() {
        logger.debug("Calling getModulus");
        return getRsaComponentOfRsaKey(KeyAttribute.MODULUS);
    }

    /**
     * Reads the specified property of RSA key and returns its value as a positive BigInteger.
     * @param attributeToGet property to read
     * @return required RSA component
     */
    BigInteger getRsaComponentOfRsaKey(final KeyAttribute attributeToGet) {
        try {
            final CoreAttribute coreAttributeToGet = new CoreAttribute(attributeToGet,
                                                                       new byte[0]);

            return new BigInteger(1,
                                  getSingleAttributeValue(coreAttributeToGet,
                                                          byte[].class));
        } catch (AddAttributeException e) {
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                                        e);
        }
    }
}
