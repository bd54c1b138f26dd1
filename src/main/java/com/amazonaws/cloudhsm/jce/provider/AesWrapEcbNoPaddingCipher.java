/*
 * Offers AES key wrap with no padding, labelled ECB mode, for wrapping and unwrapping keys only,
 * using native wrap and unwrap calls on the operation context. An optional spec supplies an IV
 * and, when unwrapping, attributes for the key to be created. Without a spec the IV stays unset
 * and null is passed to the native calls. When a wrap instance is built, the IV it reports is
 * stored back, so the cipher's IV matches the one actually in use.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.jni.UnwrapKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.AesWrapInvalidParameterException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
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

public class AesWrapEcbNoPaddingCipher extends CloudHsmCipherBase {

    static final HashSet<String> supportedModes = Stream.of(Mode.ECB.toString())
            .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<String> supportedPaddings = Stream.of(Padding.NO_PADDING.toString())
            .collect(Collectors.toCollection(HashSet::new));
    /**
     * Only wrap and unwrap are listed; the mode switch below throws for any other opMode.
     */
    static final HashSet<Integer> supportedOpModes = Stream.of(Cipher.WRAP_MODE, Cipher.UNWRAP_MODE)
            .collect(Collectors.toCollection(HashSet::new));

    public AesWrapEcbNoPaddingCipher() {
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
    Optional<CloudHsmCipher> initCipherInstance() throws InvalidAlgorithmParameterException {
        switch (opMode) {
        case Cipher.WRAP_MODE:
            return getWrapInstance();
        case Cipher.UNWRAP_MODE:
            return getUnwrapInstance();
        default:
            throw new UnsupportedOperationException(
                    MessageFormat.format(ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(), opMode));
        }
    }

    @Override
    protected void initAlgorithmParamSpecOrCreateDefault(final Optional<AlgorithmParameterSpec> mayBeSpec)
            throws InvalidAlgorithmParameterException {
        // without a spec the IV is left unset so the default one is used
        if (!mayBeSpec.isPresent()) {
            // Clearing the IV here also drops any IV left over from an earlier init of this
            // instance.
            setIv(null);
            if (opMode == Cipher.UNWRAP_MODE) {
                logger.debug("Using the default spec with default IV and default key attributes.");
            } else if (opMode == Cipher.WRAP_MODE) {
                logger.debug("Using the default spec with default IV.");
            }
            return;
        }

        // The spec is known to be present at this point, so orElse(null) never yields null.
        final AlgorithmParameterSpec spec = mayBeSpec.orElse(null);
        if (opMode == Cipher.UNWRAP_MODE) {
            // Unwrap accepts three spec kinds: an IvParameterSpec sets only the IV and keeps the
            // current key attributes; an IvUnwrapKeySpec sets both; and a KeyAttributesMap sets
            // the attributes and clears the IV.
            if (spec instanceof IvParameterSpec) {
                final IvParameterSpec ivSpec = (IvParameterSpec) spec;
                setIv(ivSpec.getIV());
            } else if (spec instanceof IvUnwrapKeySpec) {
                final IvParameterSpec ivSpec = ((IvUnwrapKeySpec) spec).getIvParameterSpec();
                setIv(ivSpec.getIV());
                setKeyAttributes(((IvUnwrapKeySpec) spec).getKeySpec());
            } else if (spec instanceof KeyAttributesMap) {
                setIv(null);
                setKeyAttributes((KeyAttributesMap) spec);
            } else {
                throw new InvalidAlgorithmParameterException(
                        ErrorMessages.PARAMETER_SPEC_NOT_SUPPORTED.getMessage());
            }
        } else if (opMode == Cipher.WRAP_MODE) {

            // Wrap mode accepts only an IvParameterSpec; any other spec, including a
            // KeyAttributesMap, is rejected.
            if (!(spec instanceof IvParameterSpec)) {
                throw new InvalidAlgorithmParameterException(
                        ErrorMessages.PARAMETER_SPEC_NOT_SUPPORTED.getMessage());
            }
            final IvParameterSpec ivSpec = (IvParameterSpec) spec;
            setIv(ivSpec.getIV());
        }

    }

    @Override
    protected UnwrapKeyBuilder getUnwrapKeyBuilder(KeyType keyType, ObjectClassType objectType) throws Exception {
        // Unlike the wrap and unwrap-init calls, the unwrap builder takes no IV, only the key type
        // and object class.
        return getOperationContext().aesWrapNoPaddingUnwrapBuilder(keyType, objectType);
    }

    private Optional<CloudHsmCipher> getWrapInstance() throws InvalidAlgorithmParameterException {
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            // The IV is null when init had no spec; the native wrap then picks the IV, which is
            // why it is read back from the instance.
            byte[] iv = getIv().orElse(null);
            instance = Optional.of(getOperationContext().aesWrapNoPadding(iv));
            // keep the IV the wrap instance actually uses
            this.setIv(instance.get().cloneIv().get());
        } catch (AesWrapInvalidParameterException e) {
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }

    private Optional<CloudHsmCipher> getUnwrapInstance() throws InvalidAlgorithmParameterException {
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            byte[] iv = getIv().orElse(null);
            // Unlike wrapping, the IV used for unwrapping is not read back, so getIv stays null
            // when none was given.
            instance = Optional.of(getOperationContext().aesWrapNoPaddingUnwrapInit(iv));
        } catch (AesWrapInvalidParameterException e) {
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }
}
