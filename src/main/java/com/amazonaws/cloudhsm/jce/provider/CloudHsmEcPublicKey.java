/*
 * Exposes an elliptic-curve public key held by CloudHSM through the JCA ECPublicKey interface.
 * Each accessor starts a provider operation context, asks it for data about the wrapped core key,
 * turns any exception into a runtime exception through ErrorHandling, and ends the context in a
 * finally block.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.EcPoint;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.util.Optional;

/**
 * An implementation of {@link ECPublicKey}. <br>
 * All functionality corresponds with the ECPublicKey specification (defined in JCA).
 */
class CloudHsmEcPublicKey extends CloudHsmEcKey implements ECPublicKey {
    CloudHsmEcPublicKey(CoreKey key) {
        super(key);
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        OperationContext operationCtx = CloudHsmProvider.startOperation();

        byte[] encodedKey = null;

        try {
            encodedKey = operationCtx.getEncodedOfEcPoint(getCoreKey());
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        } finally {
            // Wrapping in ofNullable lets endOperation receive an empty Optional if startOperation
            // returned null.
            CloudHsmProvider.endOperation(Optional.ofNullable(operationCtx));
        }

        return encodedKey;
    }

    @Override
    public ECPoint getW() {
        OperationContext operationCtx = CloudHsmProvider.startOperation();

        ECPoint ecPointCoordianates;
        EcPoint ecPointCoordianatesInByteArrays;

        try {
            ecPointCoordianatesInByteArrays = operationCtx.getEcPointWithXAndYCoordinates(getCoreKey());

            // Signum 1 reads each coordinate's bytes as an unsigned big-endian magnitude, so a
            // leading byte 0x80 gives 128 rather than -128.
            ecPointCoordianates =
                    new ECPoint(
                            new BigInteger(1, ecPointCoordianatesInByteArrays.getXCoordinate()),
                            new BigInteger(1, ecPointCoordianatesInByteArrays.getYCoordinate()));
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            // The compiler cannot see that the helper throws, so this return keeps the result
            // definitely assigned.
            return null;
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationCtx));
        }

        return ecPointCoordianates;
    }
}
