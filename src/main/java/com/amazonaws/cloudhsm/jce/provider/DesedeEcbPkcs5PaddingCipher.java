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
 * Triple-DES cipher for use when ECB mode and PKCS7 padding are used together.
 */
public class DesedeEcbPkcs5PaddingCipher extends CloudHsmCipherBase {

    static final HashSet<String> supportedModes =
            Stream.of(Mode.ECB.toString()).collect(Collectors.toCollection(HashSet::new));
    static final HashSet<String> supportedPaddings =
            Stream.of(Padding.PKCS5_PADDING.toString()).collect(Collectors.toCollection(HashSet::new));
    static final HashSet<Integer> supportedOpModes = Stream.of(
            Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE).collect(Collectors.toCollection(HashSet::new));

    public DesedeEcbPkcs5PaddingCipher() {
        super(Mode.ECB, Padding.PKCS5_PADDING);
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
        Optional<CloudHsmCipher> instance;

        switch (opMode) {
            case Cipher.ENCRYPT_MODE:
                instance = getEncryptInstance();
                break;
            case Cipher.DECRYPT_MODE:
                instance = getDecryptInstance();
                break;
            default:
                throw new UnsupportedOperationException(MessageFormat.format(
                        ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(), opMode));
        }

        return instance;
    }

    @Override
    protected void initAlgorithmParamSpecOrCreateDefault(Optional<AlgorithmParameterSpec> mayBeSpec)
            throws InvalidAlgorithmParameterException {

        if (mayBeSpec.isPresent()) {
            throw new InvalidAlgorithmParameterException(ErrorMessages.PARAMETER_SPEC_NOT_SUPPORTED.getMessage());
        }
    }


    /*
    Fetch a reference to this key from the java layer.
    Accessing the DES3 keys on the HSM, and fetching an object of CloudHSMCipher.java representing the mode "ECB".
    All this is done in the HSM - only the handle to this object is brought back into the Java userspace library.
     */
    private Optional<CloudHsmCipher> getEncryptInstance() {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance;

        try {
            instance = Optional.of(getOperationContext().encryptDes3EcbPkcs7Padded(key.getCoreKey()));
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            instance = Optional.empty();
        }

        return instance;
    }

    /*
    Accessing the DES3 keys on the HSM, and fetching an object of CloudHSMCipher.java representing the mode "ECB".
    All this is done in the HSM - only the handle to this object is brought back into the Java userspace library.
     */
    private Optional<CloudHsmCipher> getDecryptInstance() {
        CloudHsmKey key = getCloudHsmKey();

        Optional<CloudHsmCipher> instance;

        try {
            instance = Optional.of(getOperationContext().decryptDes3EcbPkcs7Padded(key.getCoreKey()));
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            instance = Optional.empty();
        }

        return instance;
    }
}
