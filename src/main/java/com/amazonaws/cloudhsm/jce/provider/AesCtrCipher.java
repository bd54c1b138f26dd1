/*
 * Builds HSM-backed AES CTR ciphers without padding for encryption and decryption.
 * initAlgorithmParamSpecOrCreateDefault first checks opMode, then requires an IvParameterSpec,
 * which validateAndSetSpec stores in ivParameterSpec and passes to setIv. initCipherInstance reads
 * that spec and the key from getCloudHsmKey once, and hands both to the encrypt or decrypt helper,
 * which opens a CTR session through the operation context. InvalidIvException reaches the caller
 * unchanged, and other failures go to ErrorHandling.throwCloudHsmRuntimeException.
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
 * Supports 'CTR' cipher with 'NoPadding'.
 */
public class AesCtrCipher extends CloudHsmCipherBase {
    static final String ALGORITHM_STRING = "AES CTR No Padding";
    static final HashSet<String> supportedModes = Stream.of(Mode.CTR.toString())
                                                        .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<String> supportedPaddings = Stream.of(Padding.NO_PADDING.toString())
            .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<Integer> supportedOpModes =
            Stream.of(
                    Cipher.ENCRYPT_MODE,Cipher.DECRYPT_MODE)
            .collect(Collectors.toCollection(HashSet::new));


    /**
     * Set only by validateAndSetSpec; while it is empty, initCipherInstance fails with
     * InternalException.
     */
    Optional<IvParameterSpec> ivParameterSpec = Optional.empty();

    /**
     * This constructor will initialize the algorithm and its properties.
     */
    public AesCtrCipher() {
        super(Mode.CTR, Padding.NO_PADDING);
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
        // The spec and key are fetched once, before the switch, and passed to whichever helper is
        // chosen.
        IvParameterSpec spec = getSpecOrException();
        CloudHsmKey key = getCloudHsmKey();
        switch(opMode){
            case Cipher.ENCRYPT_MODE:
                return getEncryptInstance(key, spec);
            case Cipher.DECRYPT_MODE:
                return getDecryptInstance(key, spec);
            default:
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
        // opMode is checked before the spec, so a mode other than encrypt or decrypt fails with
        // UnsupportedOperationException rather than InvalidAlgorithmParameterException.
        switch (opMode) {
            case Cipher.ENCRYPT_MODE: {
                // An empty spec is rejected because no default counter block is generated.
                AlgorithmParameterSpec encryptSpec =
                    mayBeSpec.orElseThrow(() -> new InvalidAlgorithmParameterException(
                        ErrorMessages.CIPHER_IV_PARAMETER_SPEC_PROVIDED_IS_NULL.getMessage()));
                validateAndSetSpec(encryptSpec);
            }
            break;
            case Cipher.DECRYPT_MODE: {
                // The decrypt branch applies exactly the same rule as the encrypt branch.
                AlgorithmParameterSpec decryptSpec =
                    mayBeSpec.orElseThrow(() -> new InvalidAlgorithmParameterException(
                        ErrorMessages.CIPHER_IV_PARAMETER_SPEC_PROVIDED_IS_NULL.getMessage()));
                validateAndSetSpec(decryptSpec);
            }
            break;
            default:
                throw new UnsupportedOperationException(
                    MessageFormat.format(
                        ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                        opMode));
        }
    }

    /**
     * Shared by both modes: it records the IV both as the spec and through setIv, so later reads
     * through either route see the same bytes.
     */
    private void validateAndSetSpec(AlgorithmParameterSpec spec)
        throws InvalidAlgorithmParameterException {
        if (spec instanceof IvParameterSpec) {
            IvParameterSpec ivSpec = (IvParameterSpec)spec;
            ivParameterSpec = Optional.of(ivSpec);
            setIv(ivSpec.getIV());
        } else {
            // Any spec that is not an IvParameterSpec is rejected, with the algorithm name placed
            // in the message.
            throw new InvalidAlgorithmParameterException(
                MessageFormat
                    .format(ErrorMessages.CIPHER_UNSUPPORTED_PARAM_SPEC
                        .getMessage(), ALGORITHM_STRING));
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

    /**
     * The key comes from the caller rather than from getCloudHsmKey, so both helpers use the key
     * that initCipherInstance read once.
     */
    private Optional<CloudHsmCipher> getEncryptInstance(CloudHsmKey key, IvParameterSpec spec)
        throws InvalidIvException {

        Optional<CloudHsmCipher> instance = Optional.empty();
        // InvalidIvException is rethrown as is; any other exception goes to ErrorHandling, and
        // instance stays empty only if that call returns.
        try {
            instance = Optional.of(
                getOperationContext().encryptAesCtr(key.getCoreKey(), spec.getIV()));
        } catch(InvalidIvException e) {
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }

    private Optional<CloudHsmCipher> getDecryptInstance(CloudHsmKey key, IvParameterSpec spec)
        throws InvalidIvException {
        // Same error routing as getEncryptInstance, but the session is created with decryptAesCtr.
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            instance = Optional.of(
                getOperationContext().decryptAesCtr(key.getCoreKey(), spec.getIV()));
        } catch(InvalidIvException e) {
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }
}
