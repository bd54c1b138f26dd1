/*
 * Provides RSA in ECB mode with PKCS#1 v1.5 or no padding, for encrypt, decrypt, wrap and unwrap.
 * Parameter init rejects every spec except a KeyAttributesMap in unwrap mode, which is stored as
 * the attributes for the key being unwrapped. initCipherInstance then dispatches by opMode to a
 * helper that chooses the HSM operation by padding. Encrypt and decrypt use the core key of the
 * key the cipher was initialized with. Wrap and unwrap take no key argument here and work only
 * with PKCS#1 padding. getUnwrapKeyBuilder supplies the PKCS builder used when the unwrapped key
 * is created. Failures inside the helpers pass through ErrorHandling, and a helper returns an
 * empty Optional only if that call returns normally.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.jni.UnwrapKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidIvException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;

/**
 * RSA Cipher service implementation for Cloud HSM.
 */
public class RsaEcbCipher extends CloudHsmCipherBase {
    static final HashSet<String> supportedModes = Stream.of(Mode.ECB.toString())
            .collect(Collectors.toCollection(HashSet::new));

    /**
     * NoPadding is listed for every op mode, but only encrypt and decrypt accept it. Wrap and
     * unwrap with NoPadding fail when the cipher instance is created.
     */
    static final HashSet<String> supportedPaddings =
            Stream.of(Padding.PKCS1_PADDING.toString(), Padding.NO_PADDING.toString())
                    .collect(Collectors.toCollection(HashSet::new));

    /**
     * Shared static sets returned by the synchronized getters below. The same set objects are
     * handed to every instance.
     */
    static final HashSet<Integer> supportedOpModes = Stream
            .of(Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE, Cipher.WRAP_MODE, Cipher.UNWRAP_MODE)
            .collect(Collectors.toCollection(HashSet::new));

    /**
     * Constructor with provided padding scheme.
     *
     * @param padding
     *        - supported padding scheme (NoPadding or Pkcs1Padding)
     */
    public RsaEcbCipher(final Padding padding) {
        super(Mode.ECB, padding);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized HashSet<String> getSupportedModes() {
        return supportedModes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized HashSet<String> getSupportedPaddings() {
        return supportedPaddings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized HashSet<Integer> getSupportedOpModes() {
        return supportedOpModes;
    }

    /**
     * Initializes the cipher for right operational mode with required input.
     *
     * @throws InvalidIvException
     *         if underlying initialization of the cipher instance fails
     */
    @Override
    Optional<CloudHsmCipher> initCipherInstance() throws InvalidIvException {
        switch (opMode) {
            case Cipher.ENCRYPT_MODE:
                return getEncryptInstance();

            case Cipher.DECRYPT_MODE:
                return getDecryptInstance();

            case Cipher.WRAP_MODE:
                return getWrapInstance();

            case Cipher.UNWRAP_MODE:
                return getUnwrapInstance();

            default:
                throw new UnsupportedOperationException(
                        MessageFormat.format(
                                ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                                opMode));
        }
    }

    @Override
    protected void initAlgorithmParamSpecOrCreateDefault(
            final Optional<AlgorithmParameterSpec> mayBeSpec)
                    throws InvalidAlgorithmParameterException {

        switch (opMode) {
            case Cipher.ENCRYPT_MODE:
            case Cipher.DECRYPT_MODE:
            case Cipher.WRAP_MODE:
                // In these modes any supplied spec is an error, while an absent spec is fine,
                // because these operations take no parameters.
                if (mayBeSpec.isPresent()) {
                    throw new InvalidAlgorithmParameterException(
                            ErrorMessages.PARAMETER_SPEC_NOT_SUPPORTED.getMessage());
                }
                break;

            case Cipher.UNWRAP_MODE:
                // Unwrap without a spec leaves the key attributes untouched. A spec of any type
                // other than KeyAttributesMap is rejected.
                if (mayBeSpec.isPresent()) {
                    final AlgorithmParameterSpec spec = mayBeSpec.get();
                    if (spec instanceof KeyAttributesMap) {
                        setKeyAttributes((KeyAttributesMap) spec);
                    } else {
                        throw new InvalidAlgorithmParameterException(
                                ErrorMessages.PARAMETER_SPEC_NOT_SUPPORTED.getMessage());
                    }
                }
                break;

            default:
                throw new UnsupportedOperationException(
                        MessageFormat.format(
                                ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                                opMode));
        }
    }

    @Override
    protected UnwrapKeyBuilder getUnwrapKeyBuilder(final KeyType keyType,
            final ObjectClassType objectClassType) throws Exception {
        // Unlike the RSA-AES cipher, this builder needs no hash or AES size, only the type and
        // class of the key being unwrapped.
        return getOperationContext().rsaPkcsUnwrapBuilder(keyType, objectClassType);
    }

    /**
     * Returns RSA cipher instance initialized to encrypt operation.
     * 
     * @return RSA cipher instance
     * @throws InvalidIvException
     */
    private Optional<CloudHsmCipher> getEncryptInstance() throws InvalidIvException {
        // Key comes from the base class's init state, so this must run after a key has been set.
        // Its core key is what the HSM operation receives.
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance = Optional.empty();

        try {
            // Padding comparison ignores case, so a padding string that differs from the enum text
            // only in case still selects the operation.
            if (isRsaPkcsPadding()) {
                instance = Optional.of(getOperationContext().encryptRsaPkcs(key.getCoreKey()));
            } else if (isRsaNoPadding()) {
                instance = Optional.of(getOperationContext().encryptRsaNoPadding(key.getCoreKey()));
            } else {
                // This throw is inside the try, so the catch below also routes it through
                // ErrorHandling instead of letting the UnsupportedOperationException escape
                // directly.
                throw new UnsupportedOperationException(
                        MessageFormat.format(
                                ErrorMessages.CIPHER_NO_SUCH_PADDING_SUPPORTED.getMessage(),
                                padding));
            }
        } catch (final Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }

        // Empty only when ErrorHandling returns without throwing. Otherwise it holds the operation
        // chosen above.
        return instance;
    }

    /**
     * Returns RSA cipher instance initialized to decrypt operation.
     * 
     * @return RSA cipher instance
     * @throws InvalidIvException
     */
    private Optional<CloudHsmCipher> getDecryptInstance() throws InvalidIvException {
        CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> instance = Optional.empty();

        try {
            if (isRsaPkcsPadding()) {
                instance = Optional.of(getOperationContext().decryptRsaPkcs(key.getCoreKey()));
            } else if (isRsaNoPadding()) {
                // Same padding dispatch as encryption, but using the decrypt operations with the
                // same core key.
                instance = Optional.of(getOperationContext().decryptRsaNoPadding(key.getCoreKey()));
            } else {
                throw new UnsupportedOperationException(
                        MessageFormat.format(
                                ErrorMessages.CIPHER_NO_SUCH_PADDING_SUPPORTED.getMessage(),
                                padding));
            }
        } catch (final Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }

        return instance;
    }

    /**
     * Returns RSA cipher instance initialized to wrap operation.
     * 
     * @return RSA cipher instance
     */
    private Optional<CloudHsmCipher> getWrapInstance() {
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            // Only PKCS#1 padding can wrap. NoPadding reaches the throw, which the catch converts
            // through ErrorHandling.
            if (isRsaPkcsPadding()) {
                instance = Optional.of(getOperationContext().rsaPkcsWrap());
            } else {
                throw new UnsupportedOperationException(
                        MessageFormat.format(
                                ErrorMessages.CIPHER_NO_SUCH_PADDING_SUPPORTED.getMessage(),
                                padding));
            }
        } catch (final Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }

        return instance;
    }

    /**
     * Returns RSA cipher instance initialized to key unwrap operation.
     * 
     * @return RSA cipher instance
     */
    private Optional<CloudHsmCipher> getUnwrapInstance() {
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            if (isRsaPkcsPadding()) {
                // Starts the unwrap without key attributes. They are applied later through
                // getUnwrapKeyBuilder and any KeyAttributesMap stored during parameter init.
                instance = Optional.of(getOperationContext().rsaPkcsUnwrapInit());
            } else {
                throw new UnsupportedOperationException(
                        MessageFormat.format(
                                ErrorMessages.CIPHER_NO_SUCH_PADDING_SUPPORTED.getMessage(),
                                padding));
            }
        } catch (final Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }

        return instance;
    }

    /**
     * Checks if it's PKCS#1 v1.5 padding or not
     * 
     * @return true if padding scheme is PKCS#1 v1.5
     */
    private boolean isRsaPkcsPadding() {
        return padding.equalsIgnoreCase(Padding.PKCS1_PADDING.toString());
    }

    /**
     * Checks if it's no padding scheme or not
     * 
     * @return true if padding scheme is no padding one
     */
    private boolean isRsaNoPadding() {
        // Same case-insensitive match as isRsaPkcsPadding. Any padding matching neither check
        // sends every op mode to its exception branch.
        return padding.equalsIgnoreCase(Padding.NO_PADDING.toString());
    }

    /**
     * Get's the KeyAttributes specification provided by user. Validates the provided
     * AlgorithmParameterSpec is an instance of KeyAttributesMap or throws exception.
     *
     * @param spec
     *        - algorithm parameter spec
     * @return key attributes specification
     * @throws InvalidAlgorithmParameterException
     */
    private KeyAttributesMap getUserSpec(final AlgorithmParameterSpec spec)
            throws InvalidAlgorithmParameterException {

        // A null spec fails instanceof and takes the exception branch, the same as any other type
        // that is not a KeyAttributesMap.
        if (spec instanceof KeyAttributesMap) {
            return (KeyAttributesMap) spec;
        } else {
            throw new InvalidAlgorithmParameterException(
                    MessageFormat.format(
                            ErrorMessages.SPEC_PROVIDED_IS_NOT_AN_INSTANCE_OF_EXPECTED_TYPE
                                    .getMessage(),
                            "KeyAttributesMap"));
        }
    }
}
