package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.jni.HashAlgorithm;
import com.amazonaws.cloudhsm.jce.jni.UnwrapKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.RsaPkcsOaepInvalidParametersException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;
import com.amazonaws.cloudhsm.jce.provider.spec.OAEPUnwrapKeySpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;

/**
 * RSA Cipher implementation with Optimal Asymmetric Encryption Padding or
 * OAEP. Delegates all operation to the underlying CloudHsmCipher instances.
 */

abstract class RsaOaepCipher extends CloudHsmCipherBase {

    static final String ALGORITHM_STRING = "RSA ECB OAEP Padding";
    static final String STR_OAEP_PADDING_SHA256 = "OAEPWithSHA-256ANDMGF1Padding";
    static final String STR_OAEP_PADDING_SHA384 = "OAEPWithSHA-384ANDMGF1Padding";
    static final String STR_OAEP_PADDING_SHA512 = "OAEPWithSHA-512ANDMGF1Padding";
    static final String STR_OAEP_PADDING_SHA224 = "OAEPWithSHA-224ANDMGF1Padding";
    static final String SUPPORTED_MGF_NAME = "MGF1"; //Mask generation function.
    static final String SUPORTED_PSOURCE_ALGORITHM = "PSpecified";

    static final HashSet<String> supportedModes =
            Stream.of(Mode.ECB.toString()).collect(Collectors.toCollection(HashSet::new));

    static final HashSet<String> supportedPaddings =
            Stream.of(Padding.OAEP_PADDING.toString(),
                    Padding.OAEP_PADDING_SHA1.toString(),
                    Padding.OAEP_PADDING_SHA224.toString(),
                    Padding.OAEP_PADDING_SHA256.toString(),
                    Padding.OAEP_PADDING_SHA384.toString(),
                    Padding.OAEP_PADDING_SHA512.toString())
            .collect(Collectors.toCollection(HashSet::new));

    static final HashSet<Integer> supportedOpModes =
            Stream.of(Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE, Cipher.WRAP_MODE, Cipher.UNWRAP_MODE)
                    .collect(Collectors.toCollection(HashSet::new));

    Optional<HashAlgorithm> digestAlgorithm = Optional.empty();
    Optional<HashAlgorithm> mgfAlgorithm = Optional.empty();

    /**
     * Set the padding that would be used by Cipher instance.
     *
     * @param padding the padding that will be used.
     */
    protected RsaOaepCipher(Padding padding) {
        super(Mode.ECB, padding);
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

    /**
     * Creates the underlying {@link CloudHsmCipher} for the current operation mode.
     *
     * @return Optional of {@link CloudHsmCipher}
     * @throws InvalidAlgorithmParameterException Invalid parameters passed to {@link CloudHsmCipher}
     */
    @Override
    Optional<CloudHsmCipher> initCipherInstance() throws InvalidAlgorithmParameterException {
        final CloudHsmKey key = getCloudHsmKey();
        Optional<CloudHsmCipher> cipher;

        switch (this.opMode) {
            case (Cipher.ENCRYPT_MODE):
                cipher = getEncryptInstance(key);
                break;
            case (Cipher.DECRYPT_MODE):
                cipher = getDecryptInstance(key);
                break;
            case (Cipher.WRAP_MODE):
                cipher = getWrapInstance();
                break;
            case (Cipher.UNWRAP_MODE):
                cipher = getUnwrapInstance();
                break;
            default:
                throw new UnsupportedOperationException(
                        MessageFormat.format(
                                ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                                opMode
                        )
                );
        }
        return cipher;
    }

    @SuppressWarnings("PMD.OnlyOneReturn")
    @Override
    protected void initAlgorithmParamSpecOrCreateDefault(Optional<AlgorithmParameterSpec>
                                                                 optionalAlgorithmParameterSpec)
            throws InvalidAlgorithmParameterException {
        final AlgorithmParameterSpec spec = optionalAlgorithmParameterSpec.
                orElse(OaepUtils.getOaepParameterSpecForPadding(this.padding));

        // Util methods would throw appropriate exceptions.
        if (spec instanceof OAEPParameterSpec) {
            setOaepParameters(spec);
        } else if (spec instanceof OAEPUnwrapKeySpec && opMode == Cipher.UNWRAP_MODE) {
            setOaepParameters(((OAEPUnwrapKeySpec) spec).getOaepSpec());
            setKeyAttributes(((OAEPUnwrapKeySpec) spec).getKeySpec());
        } else if (spec instanceof KeyAttributesMap && opMode == Cipher.UNWRAP_MODE) {
            setOaepParameters(OaepUtils.getOaepParameterSpecForPadding(this.padding));
            setKeyAttributes((KeyAttributesMap) spec);
        } else {
            throw new InvalidAlgorithmParameterException(
                    MessageFormat.format(
                            ErrorMessages.CIPHER_UNSUPPORTED_PARAM_SPEC.getMessage(),
                            ALGORITHM_STRING));
        }
    }

    @Override
    protected UnwrapKeyBuilder getUnwrapKeyBuilder(KeyType keyType,
                                                   ObjectClassType objectClassType)
            throws Exception {
        HashAlgorithm digest = getPropertyOrException(this.digestAlgorithm);
        HashAlgorithm mgf = getPropertyOrException(this.mgfAlgorithm);
        return this.getOperationContext().
                rsaPkcsOaepUnwrapBuilder(digest, mgf, keyType, objectClassType);
    }

    /**
     * Extracts and set the parameters for the OAEP underlying Cipher instance.
     * An exception is thrown if the OAEPParameterSpec is illegal or not supported.
     *
     * @param spec an instance of {@link AlgorithmParameterSpec}
     * @throws InvalidAlgorithmParameterException Exceptions from OaepUtils are wrapped.
     */
    protected void setOaepParameters(final AlgorithmParameterSpec spec)
            throws InvalidAlgorithmParameterException {
        final OAEPParameterSpec oaepSpec =
                OaepUtils.validateOAEPParameterSpec(spec, ALGORITHM_STRING);
        this.digestAlgorithm = Optional.ofNullable(OaepUtils.getDigestAlgorithm(oaepSpec));
        this.mgfAlgorithm = Optional.ofNullable(OaepUtils.getDigestAlgorithm((MGF1ParameterSpec)
                oaepSpec.getMGFParameters()));
    }

    /**
     * A utility method which returns the underlying value of the {@link java.util.Optional}.
     * If the value is not present in the Optional an internal exception will be thrown.
     *
     * @param optionalProperty input of which value has to be returned.
     * @param <T> Type of the property underlying the Optional instance.
     * @return the value of the underlying property.
     * @throws InternalException if the optional is empty
     */
    protected <T> T getPropertyOrException(final Optional<T> optionalProperty) {
        return optionalProperty.orElseThrow(() ->
                new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                        MessageFormat.format(ErrorMessages
                                .CIPHER_IMPLEMENTATION_ERROR_INIT_PARAM_SPEC_NOT_CALLED
                                .getMessage(), ALGORITHM_STRING)));
    }

    /**
     * Private helper for initializing a {@link CloudHsmCipher} in encrypt mode.
     *
     * @param key instance of {@link CloudHsmKey}
     * @return Optional of {@link CloudHsmCipher}
     * @throws InvalidAlgorithmParameterException  Invalid parameters passed to {@link CloudHsmCipher}
     */
    private Optional<CloudHsmCipher> getEncryptInstance(final CloudHsmKey key)
            throws InvalidAlgorithmParameterException {
        try {
            HashAlgorithm digest = getPropertyOrException(this.digestAlgorithm);
            HashAlgorithm mgf = getPropertyOrException(this.mgfAlgorithm);
            return Optional.of(this.getOperationContext().
                    encryptRsaPkcsOaep(key.getCoreKey(), digest, mgf));
        } catch (RsaPkcsOaepInvalidParametersException ex) {
            //Throw InvalidParamSpec as OAEPParameterSpec instance is invalid parameter.
            throw ex;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            return Optional.empty();
        }
    }

    /**
     * Private helper for initializing a {@link CloudHsmCipher} in decrypt mode.
     *
     * @param key instance of {@link CloudHsmKey}
     * @return Optional of {@link CloudHsmCipher}
     * @throws InvalidAlgorithmParameterException  Invalid parameters passed
     *                                             to {@link CloudHsmCipher}
     */
    private Optional<CloudHsmCipher> getDecryptInstance(final CloudHsmKey key)
            throws InvalidAlgorithmParameterException {
        try {
            HashAlgorithm digest = getPropertyOrException(this.digestAlgorithm);
            HashAlgorithm mgf = getPropertyOrException(this.mgfAlgorithm);
            return Optional.of(this.getOperationContext().decryptRsaPkcsOaep(key.getCoreKey(), digest, mgf));
        } catch (RsaPkcsOaepInvalidParametersException ex) {
            //Throw InvalidParamSpec as OAEPParameterSpec instance is invalid.
            throw ex;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            return Optional.empty();
        }
    }

    /**
     * Private helper for initializing a {@link CloudHsmCipher} in wrap mode.
     *
     * @return Optional of {@link CloudHsmCipher}
     * @throws InvalidAlgorithmParameterException  Invalid parameters passed
     *                                             to {@link CloudHsmCipher}
     */
    private Optional<CloudHsmCipher> getWrapInstance()
            throws InvalidAlgorithmParameterException {
        try {
            HashAlgorithm digest = getPropertyOrException(this.digestAlgorithm);
            HashAlgorithm mgf = getPropertyOrException(this.mgfAlgorithm);
            return Optional.of(this.getOperationContext().wrapRsaPkcsOaep(digest, mgf));
        } catch (RsaPkcsOaepInvalidParametersException ex) {
            //Throw InvalidParamSpec as OAEPParameterSpec instance is invalid.
            throw ex;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            return Optional.empty();
        }
    }

    /**
     * Private helper for initializing a {@link CloudHsmCipher} in unwrap mode.
     *
     * @return Optional of {@link CloudHsmCipher}
     */
    private Optional<CloudHsmCipher> getUnwrapInstance() {
        return Optional.of(this.getOperationContext().rsaPkcsOaepUnwrapInit());
    }
}
