/*
 * Builds an RSA-AES key-wrap cipher limited to ECB mode, the OAEP paddings, and the wrap and
 * unwrap op modes. During init, initAlgorithmParamSpecOrCreateDefault turns a supplied OAEP spec,
 * or one derived from the padding, into digest and MGF hash algorithms held in two fields.
 * initCipherInstance then picks a wrap or unwrap operation by opMode. Wrap uses those hashes at
 * once with a fixed AES key size. Unwrap only starts the operation, and getUnwrapKeyBuilder later
 * supplies the same hashes, so the parameter step has to run before either. The padding is passed
 * in by the concrete subclass through the protected constructor.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.jni.HashAlgorithm;
import com.amazonaws.cloudhsm.jce.jni.UnwrapKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.RsaAesInvalidParametersException;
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
 * RSA AES Cipher service implementation for Java Cryptographic Extensions.
 *
 */
abstract class RsaAesCipher extends CloudHsmCipherBase {
    private static final String ALGORITHM_STRING = "RSA AES WRAP";
    /**
     * Passed as the AES key size in bits to both the wrap operation and the unwrap builder, so
     * wrap and unwrap always agree on it.
     */
    private static final long DEFAULT_AES_KEY_SIZE_BITS = 256;
    static final HashSet<String> supportedModes = Stream.of(Mode.ECB.toString())
            .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<String> supportedPaddings =
            Stream.of(Padding.OAEP_PADDING.toString(), Padding.OAEP_PADDING_SHA1.toString(),
                    Padding.OAEP_PADDING_SHA224.toString(), Padding.OAEP_PADDING_SHA256.toString(),
                    Padding.OAEP_PADDING_SHA384.toString(), Padding.OAEP_PADDING_SHA512.toString())
                    .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<Integer> supportedOpModes = Stream
            .of(Cipher.WRAP_MODE, Cipher.UNWRAP_MODE).collect(Collectors.toCollection(HashSet::new));

    // RSA AES algorithm parameter spec values
    private Optional<HashAlgorithm> digestAlgorithm = Optional.empty();
    /**
     * Both fields stay empty until setOaepParameters runs, and require(...) is applied to them
     * only when a wrap operation or unwrap builder is created.
     */
    private Optional<HashAlgorithm> mgfAlgorithm = Optional.empty();

    protected RsaAesCipher(final Padding padding) {
        super(Mode.ECB, padding);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    HashSet<String> getSupportedModes() {
        return supportedModes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    HashSet<String> getSupportedPaddings() {
        return supportedPaddings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    HashSet<Integer> getSupportedOpModes() {
        return supportedOpModes;
    }

    /**
     * Initializes AlgorithmParameterSpec when supplied or default values based on padding when nothing is supplied. If
     * integrated cipher allows setting of default key attributes those would be set on the cipher.
     *
     * @param mayBeSpec
     *        - empty when no algorithm parameter spec is supplied.
     */
    @Override
    protected void initAlgorithmParamSpecOrCreateDefault(
            final Optional<AlgorithmParameterSpec> mayBeSpec) throws InvalidAlgorithmParameterException {
        // With no spec, the default comes from the padding fixed at construction, so a plain init
        // still reaches a branch that fills both hash fields.
        final AlgorithmParameterSpec algorithmParameterSpec =
                mayBeSpec.orElse(OaepUtils.getOaepParameterSpecForPadding(padding));
        // case handles only OAEP padding parameter spec
        if (algorithmParameterSpec instanceof OAEPParameterSpec) {
            setOaepParameters(algorithmParameterSpec);

        // case handles both oaep parameter spec and key properties required for unwrapping
        } else if (algorithmParameterSpec instanceof OAEPUnwrapKeySpec && opMode == Cipher.UNWRAP_MODE) {
            final OAEPUnwrapKeySpec spec = (OAEPUnwrapKeySpec) algorithmParameterSpec;
            setOaepParameters(spec.getOaepSpec());
            setKeyAttributes(spec.getKeySpec());

        // case handles key properties for unwrapping with the padding's default oaep parameters
        } else if (algorithmParameterSpec instanceof KeyAttributesMap
                && opMode == Cipher.UNWRAP_MODE) {
            // Only key attributes were given, so the OAEP hashes are taken from the padding's
            // default spec.
            setOaepParameters(OaepUtils.getOaepParameterSpecForPadding(padding));
            setKeyAttributes((KeyAttributesMap) algorithmParameterSpec);
        } else {
            throw new InvalidAlgorithmParameterException(
                    MessageFormat.format(ErrorMessages.CIPHER_UNSUPPORTED_PARAM_SPEC.getMessage(),
                            ALGORITHM_STRING));
        }
    }

    private void setOaepParameters(final AlgorithmParameterSpec spec)
             throws InvalidAlgorithmParameterException {
        // Validation returns the spec as an OAEPParameterSpec. Optional.ofNullable below turns a
        // null digest lookup into an empty field instead of failing here.
        final OAEPParameterSpec oaepSpec = OaepUtils.validateOAEPParameterSpec(spec, ALGORITHM_STRING);
        digestAlgorithm = Optional.ofNullable(OaepUtils.getDigestAlgorithm(oaepSpec));
        mgfAlgorithm =
                Optional.ofNullable(OaepUtils.getDigestAlgorithm((MGF1ParameterSpec) oaepSpec.getMGFParameters()));
    }

    @Override
    Optional<CloudHsmCipher> initCipherInstance() throws InvalidAlgorithmParameterException {
        switch (opMode) {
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
    protected UnwrapKeyBuilder getUnwrapKeyBuilder(final KeyType keyType,
            final ObjectClassType objectClassType) throws Exception {
        // Unwrap hash settings are applied here, after rsaAesUnwrapInit, using the fields set
        // during parameter init.
        return getOperationContext().rsaAesUnwrapBuilder(require(digestAlgorithm), require(mgfAlgorithm),
                DEFAULT_AES_KEY_SIZE_BITS, keyType, objectClassType);
    }

    private Optional<CloudHsmCipher> getWrapInstance() throws InvalidAlgorithmParameterException {
        try {
            return Optional.of(getOperationContext().rsaAesWrap(require(digestAlgorithm),
                    require(mgfAlgorithm), DEFAULT_AES_KEY_SIZE_BITS));
        } catch (final RsaAesInvalidParametersException e) {
            // Invalid RSA-AES parameters propagate unchanged, while every other failure is
            // converted by ErrorHandling.
            throw e;
        } catch (final Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
            // This return only satisfies the compiler, because the helper call is not itself a
            // throw statement.
            return Optional.empty();
        }
    }

    private Optional<CloudHsmCipher> getUnwrapInstance() {
        // No hash arguments are needed at this point; they reach the HSM through
        // getUnwrapKeyBuilder.
        return Optional.of(getOperationContext().rsaAesUnwrapInit());
    }
}
