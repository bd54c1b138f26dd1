/*
 * Builds HSM-backed AES ECB ciphers without padding for encryption and decryption. ECB takes no
 * IV, so initAlgorithmParamSpecOrCreateDefault only checks that no parameter spec was supplied and
 * stores nothing. initCipherInstance then asks the operation context for an encrypt or decrypt
 * session keyed only by getCloudHsmKey. Any failure from the operation context goes to
 * ErrorHandling.throwCloudHsmRuntimeException, because there is no checked IV error to pass
 * through.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;

/**
 * Supports 'ECB' cipher with 'NoPadding'.
 */
public class AesEcbCipher extends CloudHsmCipherBase {
    static final HashSet<String> supportedModes = Stream.of(Mode.ECB.toString())
            .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<String> supportedPaddings = Stream.of(Padding.NO_PADDING.toString())
            .collect(Collectors.toCollection(HashSet::new));
    /**
     * UNWRAP_MODE is not listed, and initCipherInstance rejects it in its default branch.
     */
    static final HashSet<Integer> supportedOpModes =
            Stream.of(
                    Cipher.ENCRYPT_MODE,Cipher.DECRYPT_MODE)
            .collect(Collectors.toCollection(HashSet::new));

    /**
     * This constructor will initialize the algorithm and its properties.
     */
    public AesEcbCipher() {
        super(Mode.ECB, Padding.NO_PADDING);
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
    Optional<CloudHsmCipher> initCipherInstance() {
        
        // Unlike the IV-based ciphers, there is no stored-spec check, so this works whether or not
        // a spec step ran.
        switch(opMode){
            case Cipher.ENCRYPT_MODE:
                return getEncryptInstance();
            case Cipher.DECRYPT_MODE:
                return getDecryptInstance();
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
        // Any spec that is present, even an IvParameterSpec, is rejected; an empty Optional is
        // accepted and nothing is recorded.
        if (mayBeSpec.isPresent()) {
            throw new InvalidAlgorithmParameterException(
                ErrorMessages.PARAMETER_SPEC_NOT_SUPPORTED.getMessage());
        }
    }

    private Optional<CloudHsmCipher> getEncryptInstance() {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            // Every exception goes to ErrorHandling; if that call returns, the empty Optional is
            // returned.
            instance = Optional.of(getOperationContext().encryptAesEcb(key.getCoreKey()));
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }

    private Optional<CloudHsmCipher> getDecryptInstance() {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            // Same handling as getEncryptInstance, but the session is created with decryptAesEcb.
            instance = Optional.of(getOperationContext().decryptAesEcb(key.getCoreKey()));
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }
}
