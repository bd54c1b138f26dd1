/*
 * Builds an HSM-backed Triple-DES cipher in CBC mode without padding, which needs a
 * caller-supplied IV. initAlgorithmParamSpecOrCreateDefault must run first: it accepts only an
 * IvParameterSpec, stores it in ivParameterSpec and passes its bytes to setIv. initCipherInstance
 * later reads that stored spec and, depending on opMode, asks the operation context for an encrypt
 * or decrypt object bound to the key's core key and the IV. The supported-mode, padding and
 * op-mode sets are static, shared by all instances, and handed out only as copies.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidIvException;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple-DES cipher for use when CBC mode and No-Padding are used.
 */
public class DesedeCbcNoPadCipher extends CloudHsmCipherBase {
    /**
     * Fills the placeholder in the error messages raised by this class.
     */
    static final String ALGORITHM_STRING = "DESede CBC No Padding";

    static final HashSet<String> supportedModes =
            Stream.of(Mode.CBC.toString()).collect(Collectors.toCollection(HashSet::new));
    static final HashSet<String> supportedPaddings =
            Stream.of(Padding.NO_PADDING.toString()).collect(Collectors.toCollection(HashSet::new));
    static final HashSet<Integer> supportedOpModes = Stream.of(
            Cipher.ENCRYPT_MODE,
            Cipher.DECRYPT_MODE).collect(Collectors.toCollection(HashSet::new));

    /**
     * Stays empty until a spec is accepted; getSpecOrException turns an empty value into an
     * InternalException.
     */
    Optional<IvParameterSpec> ivParameterSpec = Optional.empty();

    public DesedeCbcNoPadCipher() {
        super(Mode.CBC, Padding.NO_PADDING);
    }

    @Override
    synchronized HashSet<String> getSupportedModes() {
        // Returns a clone, so a caller changing the set cannot alter the shared static set.
        return (HashSet<String>) supportedModes.clone();
    }

    @Override
    synchronized HashSet<String> getSupportedPaddings() {
        return (HashSet<String>) supportedPaddings.clone();
    }

    @Override
    synchronized HashSet<Integer> getSupportedOpModes() {
        return (HashSet<Integer>) supportedOpModes.clone();
    }

    @Override
    Optional<CloudHsmCipher> initCipherInstance() throws InvalidIvException {
        // Read before the switch, so a missing spec fails with InternalException even when opMode
        // is unsupported.
        IvParameterSpec spec = getSpecOrException();
        Optional<CloudHsmCipher> instance;

        // The User(JAVA) has set the Encrypt or Decrypt mode, which is as of now stored in opMode.
        // We call the corresponding private function to reach into the HSM for fetching the right type of object for this OpMode.
        switch (opMode) {
            case Cipher.ENCRYPT_MODE:
                instance = getNoPaddingEncryptInstance(spec);
                break;
            case Cipher.DECRYPT_MODE:
                instance = getNoPaddingDecryptInstance(spec);
                break;
            default:
                // Reached for any opMode other than encrypt or decrypt, for example
                // Cipher.WRAP_MODE.
                throw new UnsupportedOperationException(MessageFormat.format(
                        ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(), opMode));
        }

        return instance;
    }

    @Override
    protected void initAlgorithmParamSpecOrCreateDefault(Optional<AlgorithmParameterSpec> mayBeSpec)
            throws InvalidAlgorithmParameterException {
        // There is no default IV here: an absent spec is rejected rather than one being created.
        AlgorithmParameterSpec spec = mayBeSpec.orElseThrow(() -> {
            return new InvalidAlgorithmParameterException(ErrorMessages.CIPHER_IV_PARAMETER_SPEC_PROVIDED_IS_NULL
                    .getMessage());
        });

        // Throw the exception if the user is not providing a supported parameterSpec.
        if(spec instanceof IvParameterSpec) {
            IvParameterSpec ivSpec = (IvParameterSpec) spec;
            ivParameterSpec = Optional.of(ivSpec);
            // The spec object and its IV bytes are both kept; the spec later supplies the IV
            // passed to the HSM.
            setIv(ivSpec.getIV());
        } else {
            // Any other spec type is rejected, including a non-IV spec passed where an IV is
            // expected.
            throw new InvalidAlgorithmParameterException(MessageFormat.format(
                    ErrorMessages.CIPHER_UNSUPPORTED_PARAM_SPEC.getMessage(), DesedeCbcNoPadCipher.ALGORITHM_STRING));
        }
    }

    private IvParameterSpec getSpecOrException() {
        return ivParameterSpec.orElseThrow(() -> {
            return new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                    MessageFormat.format(ErrorMessages.CIPHER_IMPLEMENTATION_ERROR_INIT_PARAM_SPEC_NOT_CALLED
                            .getMessage(), DesedeCbcNoPadCipher.ALGORITHM_STRING));
        });
    }

    private Optional<CloudHsmCipher> getNoPaddingEncryptInstance(IvParameterSpec spec) throws InvalidIvException {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance;

        try {
            instance = Optional.of(getOperationContext().encryptDes3CbcNoPadding(key.getCoreKey(), spec.getIV()));
        } catch (InvalidIvException e) {
            // InvalidIvException is rethrown unchanged so the caller sees the IV-specific checked
            // error; every other failure goes through ErrorHandling.
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            // If throwCloudHsmRuntimeException returns instead of throwing, an empty Optional is
            // returned.
            instance = Optional.empty();
        }

        return instance;
    }

    private Optional<CloudHsmCipher> getNoPaddingDecryptInstance(IvParameterSpec spec) throws InvalidIvException {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance;

        try {
            instance = Optional.of(getOperationContext().decryptDes3CbcNoPadding(key.getCoreKey(), spec.getIV()));
        } catch (InvalidIvException e) {
            // Same handling as the encrypt path: IV errors pass through unchanged, and other
            // exceptions are converted.
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            instance = Optional.empty();
        }

        return instance;
    }
}
