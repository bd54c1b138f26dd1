package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.AsymmetricKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.CoreKeyPair;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcParameterException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcPointException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderException;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributePermissiveProfile;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyPairAttributesMap;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.Optional;

/**
 * <p>This class represents a generic KeyPairGenerator.<br>
 * All specific KeyPairGenerator classes should extend this class implementing methods
 * createBuilder, createKeyPairInstance, and getAttributesMapForSize.<br></p>
 */
abstract class CloudHsmKeyPairGeneratorBase extends KeyPairGeneratorSpi {

    /**
     * Instance of the logger class - logs messages locally
     */
    final CloudHsmLogger logger = new CloudHsmLogger(this.getClass());

    /**
     * The context in which the operations will be performed.
     */
    Optional<OperationContext> operationContext = Optional.empty();

    /**
     * The builder which is used to generate the key pair.
     */
    Optional<AsymmetricKeyBuilder> asymmetricKeyBuilder = Optional.empty();

    /**
     * Only a KeyPairAttributesMap is accepted. A null spec or any other type is rejected before a
     * context is opened, so nothing needs cleanup.
     */
    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (params == null) {
            throw new InvalidAlgorithmParameterException(
                    ErrorMessages.SPEC_VALUE_PROVIDED_IS_NULL.getMessage());
        }

        if (!(params instanceof KeyPairAttributesMap)) {
            throw new InvalidAlgorithmParameterException(MessageFormat.format(
                    ErrorMessages.SPEC_PROVIDED_IS_NOT_AN_INSTANCE_OF_EXPECTED_TYPE.getMessage(),
                    "KeyPairAttributesMap"));
        }

        KeyPairAttributesMap kpUserParams = (KeyPairAttributesMap) params;

        // User entries are merged into the KEY_PAIR_CREATION permissive profile, then split into
        // separate public and private maps for the two templates.
        KeyPairAttributesMap defaultsKp =
                new KeyPairAttributesMap(KeyAttributePermissiveProfile.KEY_PAIR_CREATION);

        try {
            defaultsKp.putAll(kpUserParams);
        } catch (AddAttributeException ex) {
            // InternalException is unchecked here, so a merge failure is reported as an internal
            // error, not a parameter error.
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                    ErrorMessages.UNABLE_TO_ADD_ATTRIBUTE_TO_MAP.getMessage());
        }

        KeyAttributesMap userPublicparams;
        KeyAttributesMap userPrivateparams;

        userPublicparams = defaultsKp.getPublic();
        userPrivateparams = defaultsKp.getPrivate();

        // Initializing the builder must be preceded with an init op ctx
        if (!this.operationContext.isPresent()) {
            // An already open context is reused, so repeated initialize calls before generating do
            // not open another operation.
            initOperationContext();
        }

        try {
            // Replaces any earlier builder after releasing it; requires the context opened above.
            initKeyPairBuilder();
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }

        AsymmetricKeyBuilder builder =
                asymmetricKeyBuilder.orElseThrow(() -> {
                    // Reached only if the builder was not set above.
                    throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                            ErrorMessages.KEY_GENERATOR_UNABLE_TO_GET_BUILDER.getMessage());
                });

        try {
            // Public attributes are added before private ones. Conversion or template rejection,
            // including bad EC parameters or points, ends the init after a full reset. The
            // original exception is kept as the cause.
            for (CoreAttribute attr : AttributesUtils
                    .convertKeyAttributesMapToCoreAttributes(userPublicparams)) {
                builder.addAttributeToPublicTemplate(attr);
            }

            for (CoreAttribute attr : AttributesUtils
                    .convertKeyAttributesMapToCoreAttributes(userPrivateparams)) {
                builder.addAttributeToPrivateTemplate(attr);
            }
        } catch (AttributeException | AddAttributeException | InvalidEcParameterException
                | InvalidEcPointException ex) {
            resetState();
            throw new InvalidAlgorithmParameterException(ex);
        } catch (Exception ex) {
            resetState();
            // Any other failure also resets, so a half-filled builder is never left for
            // generateKeyPair.
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
    }

    @Override
    public void initialize(int keysize, SecureRandom random) throws InvalidParameterException {
        // The subclass picks attributes for the size. Its InvalidParameterException propagates
        // before any context is opened; a later InvalidAlgorithmParameterException is rethrown as
        // InvalidParameterException, which is all this overload may throw.
        KeyPairAttributesMap params = getAttributesMapForSize(keysize);

        try {
            initialize(params, random);
        } catch (InvalidAlgorithmParameterException ex) {
            throw new InvalidParameterException(ex.getMessage());
        }
    }

    /**
     * Each successful initialize allows one key pair. The finally block closes the context and
     * deletes the builder whether generation succeeds or fails, so a second call without re-init
     * throws IllegalStateException.
     */
    @Override
    public KeyPair generateKeyPair() {
        logger.debug("generateKeyPair called");

        KeyPair keyPair = null;

        try {
            // Only the presence of the context matters here; its value is not used.
            operationContext
                    .orElseThrow(() -> new IllegalStateException(
                            ErrorMessages.KEY_GENERATOR_NOT_INITIALIZED.getMessage()));

            final AsymmetricKeyBuilder builder =
                    asymmetricKeyBuilder
                            .orElseThrow(() -> {
                                throw new InternalException(
                                        InternalExceptionCause.UNEXPECTED_ERROR,
                                        ErrorMessages.KEY_GENERATOR_UNABLE_TO_GET_BUILDER
                                                .getMessage());
                            });

            final CoreKeyPair coreKeyPair = builder.generate();

            keyPair = createKeyPairInstance(coreKeyPair);
        } catch (AttributeException | AuthenticationException | IllegalStateException
                | InternalException | ProviderException ex) {
            // The listed exceptions pass through unchanged. Anything else, including checked
            // exceptions from createKeyPairInstance, becomes INTERNAL_ERROR.
            throw ex;
        } catch (Exception ex) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, ex);
        } finally {
            resetState();
        }

        // Reached only when the try block completed, so keyPair has been assigned.
        return keyPair;
    }

    /**
     * Allows all subclasses to specify how the asymmetricKeyBuilder instance is
     * initialized.
     * 
     * @param operationCtx The operation context to create builder from.
     * @return The built AsymmetricKeyBuilder instance.
     * @throws Exception generic exception from createBuilder
     */
    abstract AsymmetricKeyBuilder createBuilder(OperationContext operationCtx) throws Exception;

    /**
     * Allows all subclasses to specify how the instance of the KeyPair generated
     * is created.
     * 
     * @param coreKeyPair the generated CoreKeyPair that has a reference to HSM model
     * @return A KeyPair instance with the chosen Algorithm and properties.
     * @throws Exception generic exception from createKeyPairInstance
     */
    abstract KeyPair createKeyPairInstance(CoreKeyPair coreKeyPair) throws Exception;

    /**
     * Returns the KeyPairAttributesMap to use when the caller only specifies a key size.
     * This method allows each subclass to return specific defaults.
     * 
     * @param keySize the requested key size
     * @return chosen attributes map
     * @throws InvalidParameterException
     *             if invalid parameters are specified
     */
    abstract KeyPairAttributesMap getAttributesMapForSize(int keySize)
            throws InvalidParameterException;

    /**
     * Resets the current operation state
     */
    private void resetState() {
        // The Optional is passed as is, including when no context was opened.
        CloudHsmProvider.endOperation(operationContext);

        operationContext = Optional.empty();

        if (asymmetricKeyBuilder.isPresent()) {
            // The native builder is deleted before the reference is dropped.
            asymmetricKeyBuilder.get().delete();
        }

        asymmetricKeyBuilder = Optional.empty();
    }

    /**
     * Initialize the operation context for all of its supported algorithms
     */
    private void initOperationContext() {
        OperationContext openedOpContext = null;

        try {
            openedOpContext = CloudHsmProvider.startOperation();
        } catch (AttributeException | AuthenticationException | InternalException
                | ProviderException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, ex);
        }

        // The field is set only after startOperation returns; on failure it stays empty.
        this.operationContext = Optional.of(openedOpContext);
    }

    /**
     * Initialize the asymmetricKeyBuilder, which is used to create the properly formed
     * CoreKeyPair object.
     * 
     * @throws Exception if an error occurs
     */
    private void initKeyPairBuilder() throws Exception {
        // Precondition: initOperationContext has already run. This throws only if that order is
        // broken.
        final OperationContext opCtx =
                operationContext.orElseThrow(() -> new InternalException(
                        InternalExceptionCause.UNEXPECTED_ERROR,
                        ErrorMessages.OPERATION_CONTEXT_UNABLE_TO_GET.getMessage()));

        try {
            if (asymmetricKeyBuilder.isPresent()) {
                asymmetricKeyBuilder.get().delete();
            }

            asymmetricKeyBuilder = Optional.of(createBuilder(opCtx));
        } catch (AddAttributeException | AuthenticationException | InternalException
                | ProviderException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, ex);
        }
    }
}
