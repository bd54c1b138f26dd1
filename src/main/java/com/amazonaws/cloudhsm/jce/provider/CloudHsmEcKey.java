package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.EcParameter;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;

import java.security.interfaces.ECKey;
import java.security.spec.ECParameterSpec;
import java.util.Optional;

/*
 * This class supports JCE functionality for the EC private and public key classes.
 */
abstract class CloudHsmEcKey extends CloudHsmKey implements ECKey {
    /**
     * Constructs the EC key implementation with {@link CoreKey}
     *
     * @param coreKey objects that provides PKCS#11-like interface operations
     *                to jni calls to be performed.
     */
    CloudHsmEcKey(CoreKey coreKey) {
        super(coreKey, Algorithm.EC);
    }

    /**
     * Returns the domain parameters for the key. The domain
     * parameters may be used as the inputs to other cryptographic primitives,
     * such as the elliptic curve cryptographic operations.
     *
     * @return non-null ECParameterSpec object
     */
    @Override
    public ECParameterSpec getParams() {
        OperationContext operationContext = CloudHsmProvider.startOperation();
        ECParameterSpec ecParameterSpec = null;
        try {
            EcParameter coreEcParameter = operationContext.getEcParameter(getCoreKey());
            ecParameterSpec = EcUtils.createECParameterSpecFromCoreEcParameter(coreEcParameter);
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
        return ecParameterSpec;
    }

}
