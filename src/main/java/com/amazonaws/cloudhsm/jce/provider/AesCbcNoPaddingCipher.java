/*
 * Builds HSM-backed AES CBC ciphers without padding for encryption, decryption and key unwrapping.
 * initAlgorithmParamSpecOrCreateDefault stores the caller's IV spec in ivParameterSpec and passes
 * the IV bytes to the base through setIv. initCipherInstance then reads that stored spec and,
 * according to opMode, asks the operation context for an encrypt, decrypt or unwrap session.
 * Unwrapping reads its IV from getIv rather than from the stored spec, both when the session is
 * created and in getUnwrapKeyBuilder. A checked InvalidIvException reaches the caller unchanged,
 * while other failures are handed to ErrorHandling.throwCloudHsmRuntimeException.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.jni.UnwrapKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidIvException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidIvExceptionCause;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;
import com.amazonaws.cloudhsm.jce.provider.spec.IvUnwrapKeySpec;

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
 * Supports 'CBC' cipher with 'NoPadding'.
 */
public class AesCbcNoPaddingCipher extends CloudHsmCipherBase {
    /**
     * Name substituted into error messages, such as the unsupported-spec and spec-not-initialised
     * messages below.
     */
    static final String ALGORITHM_STRING = "AES CBC No Padding";
    /**
     * Each set holds one shared static value; the getters below return clones, so callers can
     * change their copy without touching these sets.
     */
    static final HashSet<String> supportedModes = Stream.of(Mode.CBC.toString())
        .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<String> supportedPaddings = Stream.of(Padding.NO_PADDING.toString())
            .collect(Collectors.toCollection(HashSet::new));
    /**
     * Unlike the padded CBC cipher, UNWRAP_MODE is listed here, which matches the unwrap branch in
     * initCipherInstance.
     */
    static final HashSet<Integer> supportedOpModes =
        Stream.of(
                Cipher.ENCRYPT_MODE,Cipher.DECRYPT_MODE,Cipher.UNWRAP_MODE)
            .collect(Collectors.toCollection(HashSet::new));

    /**
     * Stays empty until initAlgorithmParamSpecOrCreateDefault accepts a spec; while it is empty,
     * initCipherInstance fails with InternalException.
     */
    Optional<IvParameterSpec> ivParameterSpec = Optional.empty();

    /**
     * This constructor will initialize the algorithm and its properties.
     */
    public AesCbcNoPaddingCipher() {
        super(Mode.CBC, Padding.NO_PADDING);
    }

    @Override
    synchronized HashSet<String> getSupportedModes() {
        // The clone is a shallow copy of the shared set, so additions or removals by the caller do
        // not affect supportedModes.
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
        // This runs before the switch, so the unwrap path also needs a stored spec, even though it
        // takes its IV from getIv instead.
        IvParameterSpec spec = getSpecOrException();

        switch(opMode){
            case Cipher.ENCRYPT_MODE:
                return getNoPaddingEncryptInstance(spec);
            case Cipher.DECRYPT_MODE:
                return getNoPaddingDecryptInstance(spec);
            case Cipher.UNWRAP_MODE:
                // No key is passed to the unwrap session; only the IV from getIv is used.
                return getNoPaddingUnwrapInstance();
            default:
                // Any opMode outside the three cases above is rejected, with the numeric mode
                // value placed in the message.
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
        // A missing spec is an error because this cipher never generates a default IV.
        AlgorithmParameterSpec spec =
            mayBeSpec.orElseThrow(() -> new InvalidAlgorithmParameterException(
                ErrorMessages.CIPHER_IV_PARAMETER_SPEC_PROVIDED_IS_NULL.getMessage()));

        // A plain IvParameterSpec is accepted in every mode; the IV is kept both as the spec and
        // through setIv.
        if (spec instanceof IvParameterSpec) {
            ivParameterSpec = Optional.of((IvParameterSpec) spec);
            setIv(((IvParameterSpec) spec).getIV());
        } else if (spec instanceof IvUnwrapKeySpec) {
            // IvUnwrapKeySpec carries an IV and attributes for the key being unwrapped, so it is
            // accepted only in UNWRAP_MODE; in encrypt or decrypt mode it gets the same error as
            // an unknown spec type.
            if(opMode == Cipher.UNWRAP_MODE) {
                ivParameterSpec = Optional.of(((IvUnwrapKeySpec) spec).getIvParameterSpec());
                setIv(((IvUnwrapKeySpec) spec).getIvParameterSpec().getIV());
                // The key attributes are recorded only on this path, so unwrapping with a plain
                // IvParameterSpec leaves them unset here.
                setKeyAttributes(((IvUnwrapKeySpec) spec).getKeySpec());
            } else {
                throw new InvalidAlgorithmParameterException(
                    MessageFormat.format(
                        ErrorMessages.CIPHER_UNSUPPORTED_PARAM_SPEC.getMessage(),
                        ALGORITHM_STRING)
                        + ErrorMessages.CIPHER_CBC_IV_SPEC_REQUIRED.getMessage());
            }
        } else {
            throw new InvalidAlgorithmParameterException(
                MessageFormat.format(
                    ErrorMessages.CIPHER_UNSUPPORTED_PARAM_SPEC.getMessage(),
                    ALGORITHM_STRING)
                    + ErrorMessages.CIPHER_CBC_IV_SPEC_REQUIRED.getMessage());
        }
    }

    @Override
    protected UnwrapKeyBuilder getUnwrapKeyBuilder(KeyType keyType,
                                                   ObjectClassType objectClassType) throws Exception {
        // An absent IV becomes InvalidIvException with cause IV_REQUIRED instead of a runtime
        // error.
        byte[] iv =
            getIv().orElseThrow(
                () -> new InvalidIvException(
                    InvalidIvExceptionCause.IV_REQUIRED,
                    ErrorMessages.CIPHER_IV_REQUIRED_FOR_THIS_OPERATION.getMessage()));
        return getOperationContext().aesCbcNoPaddingUnwrapBuilder(keyType, objectClassType, iv);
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


    private Optional<CloudHsmCipher> getNoPaddingEncryptInstance(IvParameterSpec spec)
        throws InvalidIvException {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance = Optional.empty();
        // InvalidIvException is rethrown as is, so the caller still gets the checked IV error;
        // every other exception goes to ErrorHandling, and instance stays empty only if that call
        // returns.
        try {
            instance = Optional.of(
                getOperationContext().encryptAesCbcNoPadding(key.getCoreKey(), spec.getIV()));
        } catch(InvalidIvException e) {
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }

    private Optional<CloudHsmCipher> getNoPaddingDecryptInstance(IvParameterSpec spec)
        throws InvalidIvException {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            instance = Optional.of(
                getOperationContext().decryptAesCbcNoPadding(key.getCoreKey(), spec.getIV()));
        } catch(InvalidIvException e) {
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }

    private Optional<CloudHsmCipher> getNoPaddingUnwrapInstance() throws InvalidIvException {
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            byte[] iv = getIv().orElseThrow(
                () -> new InvalidIvException(
                    InvalidIvExceptionCause.IV_REQUIRED,
                    ErrorMessages.CIPHER_IV_REQUIRED_FOR_THIS_OPERATION.getMessage()));
            instance = Optional.of(getOperationContext().aesCbcNoPaddingUnwrapInit(iv));
        } catch (Exception e) {
            // The single catch also receives the InvalidIvException thrown by orElseThrow above,
            // so an instanceof check keeps it separate from other failures.
            if (e instanceof InvalidIvException) {
                throw (InvalidIvException) e;
            } else {
                ErrorHandling.throwCloudHsmRuntimeException(e);
            }
        }
        return instance;
    }
}
