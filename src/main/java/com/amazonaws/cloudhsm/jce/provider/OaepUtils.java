package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.HashAlgorithm;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.text.MessageFormat;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

class OaepUtils {

    public static final String SUPPORTED_MGF_NAME = "MGF1";
    public static final String SUPORTED_PSOURCE_ALGORITHM = "PSpecified";

    private static final String STR_OAEP_PADDING_SHA224 = "OAEPWithSHA-224ANDMGF1Padding";
    private static final String STR_OAEP_PADDING_SHA256 = "OAEPWithSHA-256ANDMGF1Padding";
    private static final String STR_OAEP_PADDING_SHA384 = "OAEPWithSHA-384ANDMGF1Padding";
    private static final String STR_OAEP_PADDING_SHA512 = "OAEPWithSHA-512ANDMGF1Padding";


    /**
     * Validates supported mgf and p source algorithm
     * @param params input AlgorithmParameterSpec
     * @param algorithmString algorithm name
     *
     * @return OAEPParameterSpec instance
     *
     * @throws InvalidAlgorithmParameterException if params are of incorrect type or if params mgf or p source
     *         algorithm are incorrect
     */
    public static OAEPParameterSpec validateOAEPParameterSpec(final AlgorithmParameterSpec params,
            final String algorithmString)
            throws InvalidAlgorithmParameterException {
        return validateOAEPParameterSpec(params, SUPPORTED_MGF_NAME, SUPORTED_PSOURCE_ALGORITHM, algorithmString);
    }

    /**
     * Validates supported mgf and p source algorithm
     *
     * @param params input AlgorithmParameterSpec
     * @param supportedMGF supported mgf algorithm
     * @param supportedPSource supported p source algorithm
     * @param algorithmString algorithm name
     *
     * @return OAEPParameterSpec instance
     *
     * @throws InvalidAlgorithmParameterException if params are of incorrect type or if params mgf or p source
     *         algorithm are incorrect
     */
    public static OAEPParameterSpec validateOAEPParameterSpec(final AlgorithmParameterSpec params,
            final String supportedMGF, final String supportedPSource, final String algorithmString)
            throws InvalidAlgorithmParameterException {
        if (params instanceof OAEPParameterSpec) {
            String mgfName = ((OAEPParameterSpec) params).getMGFAlgorithm();
            if (!mgfName.equalsIgnoreCase(supportedMGF)) {
                throw new InvalidAlgorithmParameterException(
                        ErrorMessages.CIPHER_RSA_OAEP_UNSUPPORTED_MGF_ALGORITHM_PROVIDED.getMessage());
            }
            final String pSourceAlgorithm = ((OAEPParameterSpec) params).getPSource().getAlgorithm();
            if (!pSourceAlgorithm.equalsIgnoreCase(supportedPSource)) {
                throw new InvalidAlgorithmParameterException(
                        ErrorMessages.CIPHER_RSA_OAEP_UNSUPPORTED_PSOURCE_ALGORITHM_PROVIDED.getMessage());
            }
            return (OAEPParameterSpec) params;
        }

        throw new InvalidAlgorithmParameterException(MessageFormat
                .format(ErrorMessages.CIPHER_UNSUPPORTED_PARAM_SPEC.getMessage(), algorithmString));
    }

    /**
     * Get Hash algorithm from input OAEP param spec
     *
     * @param params input OAEP param spec
     *
     * @return hash algorithm enum
     *
     * @throws InvalidAlgorithmParameterException if digest algorithm name is not supported
     */
    public static HashAlgorithm getDigestAlgorithm(final OAEPParameterSpec params)
            throws InvalidAlgorithmParameterException {
        try {
            return matchDigest(params.getDigestAlgorithm());
        } catch (IllegalArgumentException ex) {
            throw new InvalidAlgorithmParameterException(ex.getMessage());
        }
    }

    /**
     * Get Hash algorithm from input MGF1Parameter Spec
     *
     * @param params input Mgf1ParameterSpec
     *
     * @return hash algorithm enum
     *
     * @throws InvalidAlgorithmParameterException if digest algorithm name is not supported
     */
    public static HashAlgorithm getDigestAlgorithm(final MGF1ParameterSpec params)
            throws InvalidAlgorithmParameterException {
        try {
            return matchDigest(params.getDigestAlgorithm());
        } catch (IllegalArgumentException ex) {
            throw new InvalidAlgorithmParameterException(ex.getMessage());
        }
    }

    /**
     * Get OAEP param spec based on oaep padding string passed in
     *
     * @param oaepPadding padding string
     *
     * @return oaep param spec
     */
    public static OAEPParameterSpec getOaepParameterSpecForPadding(final String oaepPadding) {
        switch (oaepPadding) {
            case STR_OAEP_PADDING_SHA224:
                return new OAEPParameterSpec(
                        "SHA-224", "MGF1", MGF1ParameterSpec.SHA224, PSource.PSpecified.DEFAULT);
            case STR_OAEP_PADDING_SHA256:
                return new OAEPParameterSpec(
                        "SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
            case STR_OAEP_PADDING_SHA384:
                return new OAEPParameterSpec(
                        "SHA-384", "MGF1", MGF1ParameterSpec.SHA384, PSource.PSpecified.DEFAULT);
            case STR_OAEP_PADDING_SHA512:
                return new OAEPParameterSpec(
                        "SHA-512", "MGF1", MGF1ParameterSpec.SHA512, PSource.PSpecified.DEFAULT);
            default:
                return new OAEPParameterSpec(
                        "SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
        }
    }

    /**
     * Get Hash algorithm from name
     *
     * @param digest hash algorithm name
     *
     * @return hash algorithm enum
     *
     * @throws IllegalArgumentException if digest name is not supported
     */
    private static HashAlgorithm matchDigest(final String digest) {
        switch (digest) {
            case "SHA-1":
                return HashAlgorithm.SHA1;
            case "SHA-224":
                return HashAlgorithm.SHA224;
            case "SHA-256":
                return HashAlgorithm.SHA256;
            case "SHA-384":
                return HashAlgorithm.SHA384;
            case "SHA-512":
                return HashAlgorithm.SHA512;
            default:
                throw new IllegalArgumentException(
                        ErrorMessages.CIPHER_RSA_OAEP_UNSUPPORTED_DIGEST_ALGORITHM_PROVIDED.getMessage());
        }
    }

}
