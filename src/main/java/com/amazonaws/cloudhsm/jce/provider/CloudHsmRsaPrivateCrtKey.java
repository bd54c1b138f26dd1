/*
 * Wraps a CoreKey as a JCA RSAPrivateCrtKey. The public exponent is read as a key attribute
 * through the lookup inherited from CloudHsmRsaKey. Each of the six private CRT accessors throws
 * UnsupportedOperationException built from the NOT_SUPPORTED message template, so code reading
 * private components through this interface gets an exception rather than a value.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.text.MessageFormat;

/**
 * Implements the {@link RSAPrivateCrtKey} interface using CloudHSM.
 * Only the public exponent and the modulus can be read; the private components are unsupported.
 */
class CloudHsmRsaPrivateCrtKey extends CloudHsmRsaKey implements RSAPrivateCrtKey {

    /**
     * The CoreKey handle goes straight to CloudHsmRsaKey; this class keeps no fields of its own,
     * so all key state lives in the superclass.
     */
    CloudHsmRsaPrivateCrtKey(final CoreKey key) {
        super(key);
    }

    @Override
    public BigInteger getPublicExponent() {
        logger.debug("Calling getPublicExponent");
        // Same attribute lookup as the public-key class, so both key types report the exponent the
        // HSM stores for the underlying key.
        return this.getRsaComponentOfRsaKey(KeyAttribute.PUBLIC_EXPONENT);
    }

    /**
     * @return Unsupported.
     */
    @Override
    public BigInteger getPrivateExponent() {
        // The template is filled with the method name and the runtime class's simple name, so a
        // subclass would appear under its own name in the message.
        throw new UnsupportedOperationException(MessageFormat.format(
                ErrorMessages.NOT_SUPPORTED.toString(),
                "getPrivateExponent", this.getClass().getSimpleName()));
    }

    /**
     * @return Unsupported.
     */
    @Override
    public BigInteger getPrimeP() {

        // Each remaining accessor repeats this pattern and changes only the method name passed to
        // the template.
        throw new UnsupportedOperationException(MessageFormat.format(
                ErrorMessages.NOT_SUPPORTED.toString(), "getPrimeP",
                this.getClass().getSimpleName()));
    }

    /**
     * @return Unsupported.
     */
    @Override
    public BigInteger getPrimeQ() {

        throw new UnsupportedOperationException(MessageFormat.format(
                ErrorMessages.NOT_SUPPORTED.toString(), "getPrimeQ",
                this.getClass().getSimpleName()));
    }

    /**
     * @return Unsupported.
     */
    @Override
    public BigInteger getPrimeExponentP() {

        throw new UnsupportedOperationException(MessageFormat.format(
                ErrorMessages.NOT_SUPPORTED.toString(), "getPrimeExponentP",
                this.getClass().getSimpleName()));

    }

    /**
     * @return Unsupported.
     */
    @Override
    public BigInteger getPrimeExponentQ() {

        throw new UnsupportedOperationException(MessageFormat.format(
                ErrorMessages.NOT_SUPPORTED.toString(), "getPrimeExponentQ",
                this.getClass().getSimpleName()));
    }

    /**
     * @return Unsupported.
     */
    @Override
    public BigInteger getCrtCoefficient() {

        throw new UnsupportedOperationException(MessageFormat.format(
                ErrorMessages.NOT_SUPPORTED.toString(), "getCrtCoefficient",
                this.getClass().getSimpleName()));
    }
}
