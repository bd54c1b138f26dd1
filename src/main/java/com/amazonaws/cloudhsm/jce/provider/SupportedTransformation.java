package com.amazonaws.cloudhsm.jce.provider;

/**
 * A service the provider registers: its JCE transformation string and the class implementing it.
 */
abstract class SupportedTransformation {

    /**
     * @return the transformation string under which the service is registered, e.g. "Cipher.AES/GCM/NoPadding".
     */
    public abstract String getTransformationString();

    /**
     * @return the class implementing the service.
     */
    abstract Class<?> getServiceImplementation();
}
