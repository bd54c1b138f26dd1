/*
 * Wraps a CoreKey as a JCA RSAPublicKey whose exponent is read as a key attribute and whose DER
 * encoding is produced through a per-call OperationContext from CloudHsmProvider.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Optional;

/**
 * Implements the {@link RSAPublicKey} interface using CloudHSM.
 */
class CloudHsmRsaPublicKey extends CloudHsmRsaKey implements RSAPublicKey {
    CloudHsmRsaPublicKey(final CoreKey key) {
        super(key);
    }

    /**
     * Returns the DER encoding of this public key, obtained from the HSM.
     */
    @Override
    public byte[] getEncoded() {
        // Each getEncoded call opens its own context, and the finally block passes it to
        // endOperation whether encoding succeeds or fails.
        OperationContext operationContext = CloudHsmProvider.startOperation();

        try {
            return operationContext.rsaToPublicKeyDer(getCoreKey());
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        } finally {
            // A null context reaches endOperation as an empty Optional instead of failing here.
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
        // Reached only if throwCloudHsmRuntimeException returns normally, in which case getEncoded
        // yields null.
        return null;
    }

    @Override
    public BigInteger getPublicExponent() {
        logger.debug("Calling getPublicExponent");
        return getRsaComponentOfRsaKey(KeyAttribute.PUBLIC_EXPONENT);
    }
}
