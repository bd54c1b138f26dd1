package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmSignature;
import com.amazonaws.cloudhsm.jce.jni.CloudHsmVerify;
import com.amazonaws.cloudhsm.jce.jni.DigestMechanism;

import java.text.MessageFormat;
import java.util.Optional;

/*
 * Class that implements the RSA PKCS #1 v1.5 Signature algorithms through the JNI library.
 * The RSA twin of ECDSASignature.
 */
public class RsaSignature extends CloudHsmSignatureBase {

    // Digest mechanism passed to the sign and verify operations, null to sign the data as it is
    DigestMechanism digestMechanism;

    protected RsaSignature(DigestMechanism digestMechanism) {
        this.digestMechanism = digestMechanism;
    }

    /*
     * Fetches the sign instance through JNI as per the opMode.
     */
    @Override
    Optional<CloudHsmSignature> initSignatureInstance() {
        checkOpMode(Mode.SIGN_MODE);
        try {
            return Optional.of(getOperationContext().rsaPkcsSign(getCloudHsmKey().getCoreKey(), digestMechanism));
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            return Optional.empty();
        }
    }

    /*
     * Fetches the verify instance through JNI as per the opMode.
     */
    @Override
    Optional<CloudHsmVerify> initVerifyInstance() {
        checkOpMode(Mode.VERIFY_MODE);
        try {
            return Optional.of(getOperationContext().rsaPkcsVerify(getCloudHsmKey().getCoreKey(), digestMechanism));
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            return Optional.empty();
        }
    }

    private void checkOpMode(Mode expected) {
        if (opMode != expected) {
            throw new UnsupportedOperationException(
                    MessageFormat.format(ErrorMessages.SIGNATURE_OPERATION_MODE_NOT_SUPPORTED.getMessage(), opMode));
        }
    }
}
