/*
 * Builds HSM-backed AES CBC ciphers with PKCS5 padding, for encryption and decryption only.
 * initAlgorithmParamSpecOrCreateDefault accepts only an IvParameterSpec, stores it in
 * ivParameterSpec and passes its bytes to setIv. initCipherInstance then requires that stored spec
 * and asks the operation context for a padded encrypt or decrypt session, using the key from
 * getCloudHsmKey. InvalidIvException reaches the caller unchanged, while other failures are passed
 * to ErrorHandling.throwCloudHsmRuntimeException.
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
 * Supports 'CBC' cipher with 'PKCS5Padding'.
 */
public class AesCbcPaddingCipher extends CloudHsmCipherBase {
    static final String ALGORITHM_STRING = "AES CBC Padding";
    static final HashSet<String> supportedModes = Stream.of(Mode.CBC.toString())
                                                        .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<String> supportedPaddings = Stream.of(Padding.PKCS5_PADDING.toString())
            .collect(Collectors.toCollection(HashSet::new));
    /**
     * UNWRAP_MODE is not listed, and initCipherInstance has no unwrap branch.
     */
    static final HashSet<Integer> supportedOpModes =
            Stream.of(
                    Cipher.ENCRYPT_MODE,Cipher.DECRYPT_MODE)
            .collect(Collectors.toCollection(HashSet::new));

    /**
     * Filled by initAlgorithmParamSpecOrCreateDefault; while it is empty, getSpecOrException
     * throws InternalException.
     */
    Optional<IvParameterSpec> ivParameterSpec = Optional.empty();

    /**
     * This constructor will initialize the algorithm and its properties.
     */
    public AesCbcPaddingCipher() {
        super(Mode.CBC, Padding.PKCS5_PADDING);
    }

    @Override
    synchronized HashSet<String> getSupportedModes() {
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
        // This check comes before the mode switch, so a missing spec shows up as InternalException
        // even when opMode is unsupported.
        IvParameterSpec spec = getSpecOrException();

        switch(opMode){
            case Cipher.ENCRYPT_MODE:
                return getPaddingEncryptInstance(spec);
            case Cipher.DECRYPT_MODE:
                return getPaddingDecryptInstance(spec);
            default:
                // Reached for any opMode other than encrypt or decrypt, including UNWRAP_MODE.
                throw new UnsupportedOperationException(
                    MessageFormat.format(
                        ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                        opMode));
        }
    }

    @Override
    protected void initAlgorithmParamSpecOrCreateDefault(
        Optional<AlgorithmParameterSpec> mayBeSpec)
        throws InvalidAlgorithmParameterException {
        // A missing spec is rejected because no default IV is generated.
        AlgorithmParameterSpec spec =
            mayBeSpec.orElseThrow(() -> new InvalidAlgorithmParameterException(
                ErrorMessages.CIPHER_IV_PARAMETER_SPEC_PROVIDED_IS_NULL.getMessage()));

        if (spec instanceof IvParameterSpec) {
            IvParameterSpec ivSpec = (IvParameterSpec)spec;
            ivParameterSpec = Optional.of(ivSpec);
            setIv(ivSpec.getIV());
        } else {
            // Any other spec type is rejected, including IvUnwrapKeySpec; unlike the unpadded CBC
            // cipher, the message has no CBC IV-required suffix.
            throw new InvalidAlgorithmParameterException(
                MessageFormat.format(
                    ErrorMessages.CIPHER_UNSUPPORTED_PARAM_SPEC.getMessage(),
                    ALGORITHM_STRING));
        }
    }

    private IvParameterSpec getSpecOrException() {

        return ivParameterSpec.orElseThrow(
            () -> new InternalException(
                InternalExceptionCause.UNEXPECTED_ERROR,
                MessageFormat.format(
                    ErrorMessages
                        .CIPHER_IMPLEMENTATION_ERROR_INIT_PARAM_SPEC_NOT_CALLED.getMessage(),
                    ALGORITHM_STRING)));
    }

    private Optional<CloudHsmCipher> getPaddingEncryptInstance(IvParameterSpec spec)
        throws InvalidIvException {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance = Optional.empty();
        // InvalidIvException is rethrown unchanged, and every other exception goes to
        // ErrorHandling; instance stays empty only if that handler returns.
        try {
            instance = Optional.of(
                getOperationContext().encryptAesCbcPadding(key.getCoreKey(), spec.getIV()));
        } catch(InvalidIvException e) {
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }

    private Optional<CloudHsmCipher> getPaddingDecryptInstance(IvParameterSpec spec)
        throws InvalidIvException {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance = Optional.empty();
        // Same error routing as the encrypt path, but the session is created with
        // decryptAesCbcPadding.
        try {
            instance = Optional.of(
                getOperationContext().decryptAesCbcPadding(key.getCoreKey(), spec.getIV()));
        } catch(InvalidIvException e) {
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }
}
