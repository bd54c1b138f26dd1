package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmSignature;
import com.amazonaws.cloudhsm.jce.jni.CloudHsmVerify;
import com.amazonaws.cloudhsm.jce.jni.DigestMechanism;

import java.text.MessageFormat;
import java.util.Optional;

/*
 * Class that implements the Signature algorithms through the JNI library. The JNI code calls
 * the SDK implementation of the cryptographic primitives.
 */
public class ECDSASignature extends CloudHsmSignatureBase {

    // Digest mechanism passed to the sign and verify operations
    DigestMechanism digestMechanism;

    private ECDSASignature()
    {
    }

    protected ECDSASignature(DigestMechanism digestMechanism) {
        this.digestMechanism = digestMechanism;
    }

    /*
     * Fetches the sign instance through JNI as per the opMode.
     */
    @Override
    Optional<CloudHsmSignature> initSignatureInstance() {
        Optional<CloudHsmSignature> signInstance;

        switch (opMode) {
            case SIGN_MODE:
                signInstance = getSignInstance();
                break;
            default:
                throw new UnsupportedOperationException(
                        MessageFormat.format(
                                ErrorMessages.SIGNATURE_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                                opMode
                        )
                );
        }

        return signInstance;
    }

    /*
    Fetches the instance of the CloudHSMSignature class through JNI layer, which maps
    to the sdk cryptographic primitives.
     */
    private Optional<CloudHsmSignature> getSignInstance() {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmSignature> signInstance;

        try {
            signInstance = Optional.of(getOperationContext().ecdsaSign(key.getCoreKey(), digestMechanism));
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            signInstance = Optional.empty();
        }

        return signInstance;
    }

    /*
     * Fetches the verify instance through JNI as per the opMode.
     */
    @Override
    Optional<CloudHsmVerify> initVerifyInstance() {
        Optional<CloudHsmVerify> verifyInstance;

        switch (opMode) {
            case VERIFY_MODE:
                verifyInstance = getVerifyInstance();
                break;

            default:
                throw new UnsupportedOperationException(
                        MessageFormat.format(
                                ErrorMessages.SIGNATURE_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                                opMode
                        )
                );
        }

        return verifyInstance;
    }

    /*
    Fetches the instance of the CloudHSMVerify class through JNI layer, which maps
    to the sdk cryptographic primitives.
     */
    private Optional<CloudHsmVerify> getVerifyInstance() {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmVerify> verifyInstance;

        try {
            verifyInstance = Optional.of(getOperationContext().ecdsaVerify(key.getCoreKey(), digestMechanism));
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            verifyInstance = Optional.empty();
        }

        return verifyInstance;
    }
}
