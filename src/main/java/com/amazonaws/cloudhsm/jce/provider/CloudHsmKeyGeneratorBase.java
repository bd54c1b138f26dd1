package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.SymmetricKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderException;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributePermissiveProfile;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * <p>This class represents a generic KeyGenerator.<br>
 * All specific KeyGenerator classes should extend this class implementing methods
 * createBuilder, createKeyInstance, and getDefaultKeySize.<br></p>
 */
abstract class CloudHsmKeyGeneratorBase extends KeyGeneratorSpi {

    /**
     * Instance of the logger class - logs messages locally
     */
    final CloudHsmLogger logger = new CloudHsmLogger(this.getClass());

    /**
     * The context in which the operations will be performed.
     */
    Optional<OperationContext> operationContext = Optional.empty();

    /**
     * The builder which is used to generate the key.
     */
    Optional<SymmetricKeyBuilder> symmetricKeyBuilder = Optional.empty();

    /**
     * Opens the operation context, then delegates with the subclass default size, so the key is
     * built from the same KEY_CREATION defaults as an explicit init.
     */
    @Override
    protected void engineInit(SecureRandom random) {
        // EngineInit (which inits builder) must be preceded with an init op ctx
        if (!this.operationContext.isPresent()) {
            initOperationContext();
        }

        engineInit(getDefaultKeySize(), random);
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        if (params == null) {
            throw new InvalidAlgorithmParameterException(
                    ErrorMessages.SPEC_VALUE_PROVIDED_IS_NULL.getMessage());
        } else if (!(params instanceof KeyAttributesMap)) {
            throw new InvalidAlgorithmParameterException(MessageFormat.format(
                    ErrorMessages.SPEC_PROVIDED_IS_NOT_AN_INSTANCE_OF_EXPECTED_TYPE.getMessage(),
                    "KeyAttributesMap"));
        }

        KeyAttributesMap userparams = (KeyAttributesMap) params;

        // User entries are merged into the KEY_CREATION permissive profile, so the builder
        // receives the defaults plus whatever the caller set.
        KeyAttributesMap defaults = new KeyAttributesMap(KeyAttributePermissiveProfile.KEY_CREATION);
        try {
            defaults.putAll(userparams);
        } catch (AddAttributeException ex) {
            // InternalException is not declared by this method, so it is unchecked; a merge
            // failure surfaces as an internal error, not a parameter error.
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                    ErrorMessages.UNABLE_TO_ADD_ATTRIBUTE_TO_MAP.getMessage());
        }

        // EngineInit (which inits builder) must be preceded with an init op ctx
        if (!this.operationContext.isPresent()) {
            // An already open context is kept, so calling init again before generating does not
            // start a second operation.
            initOperationContext();
        }

        try {
            // initKeyBuilder needs the context opened above and releases any earlier builder, so a
            // repeated init replaces it rather than keeping two.
            initKeyBuilder();
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }

        SymmetricKeyBuilder builder =
                symmetricKeyBuilder.orElseThrow(() -> {
                    // Reached only if the builder was not set above.
                    throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                            ErrorMessages.KEY_GENERATOR_UNABLE_TO_GET_BUILDER.getMessage());
                });

        // The first rejected attribute ends the whole init. resetState closes the context and
        // deletes the builder, so the generator returns to the uninitialized state before the
        // exception leaves.
        for (Map.Entry<KeyAttribute, Object> attribute : defaults.entrySet()) {
            try {
                builder.addAttribute(new CoreAttribute(attribute.getKey(), attribute.getValue()));
            } catch (AttributeException | AddAttributeException ex) {
                resetState();
                throw new InvalidAlgorithmParameterException(ex.getMessage());
            } catch (Exception ex) {
                resetState();
                ErrorHandling.throwCloudHsmRuntimeException(ex);
            }
        }
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) throws InvalidParameterException {
        // The size travels as a SIZE attribute through the map overload and gets the same defaults
        // and checks. For example, 256 becomes {SIZE: 256}. The checked parameter exception is
        // rethrown as InvalidParameterException because this overload's signature allows only
        // that.
        KeyAttributesMap userparams = new KeyAttributesMap();

        try {
            userparams.put(KeyAttribute.SIZE, keysize);

            engineInit(userparams, random);
        } catch (InvalidAlgorithmParameterException | AddAttributeException ex) {
            throw new InvalidParameterException(ex.getMessage());
        }

    }

    /**
     * Each successful init allows one key. The finally block closes the context and deletes the
     * builder on success and failure alike, so a second call without re-init throws
     * IllegalStateException.
     */
    @Override
    protected SecretKey engineGenerateKey() {
        logger.debug("engineGenerateKey Called");

        SecretKey secretKey = null;

        try {
            // Only the presence of the context matters here; its value is not used.
            operationContext
                    .orElseThrow(() -> new IllegalStateException(
                            ErrorMessages.KEY_GENERATOR_NOT_INITIALIZED.getMessage()));

            SymmetricKeyBuilder builder =
                    symmetricKeyBuilder
                            .orElseThrow(() -> {
                                throw new InternalException(
                                        InternalExceptionCause.UNEXPECTED_ERROR,
                                        ErrorMessages.KEY_GENERATOR_UNABLE_TO_GET_BUILDER
                                                .getMessage());
                            });

            secretKey = createKeyInstance(builder.generate());
        } catch (AttributeException | AuthenticationException | IllegalStateException
                | InternalException | ProviderException ex) {
            // The listed exceptions pass through unchanged. Anything else, including checked
            // exceptions from createKeyInstance, becomes INTERNAL_ERROR.
            throw ex;
        } catch (Exception ex) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, ex);
        } finally {
            resetState();
        }

        // Reached only when the try block completed, so secretKey has been assigned.
        logger.debug("Successfully generated key with algorithm: " + secretKey.getAlgorithm());
        return secretKey;
    }

    /**
     * Allows all subclasses to specify how the symmetricKeyBuilder instance is initialized.
     * 
     * @param operationCtx The operation context to create builder from.
     * @return The key builder which is used to create the properly formed CoreKey
     *         object.
     * @throws Exception generic exception from initKeyBuilder
     */
    abstract SymmetricKeyBuilder createBuilder(OperationContext operationCtx) throws Exception;

    /**
     * Allows all subclasses to specify how the instance of the Key generated is created.
     * 
     * @param coreKey The generated CoreKey that has a reference to HSM model 
     * @return A Key instance with the chosen Algorithm and properties.
     * @throws Exception generic exception from createKeyInstance
     */
    abstract SecretKey createKeyInstance(CoreKey coreKey) throws Exception;

    /**
     * This is the default key size to generate if the caller does not specify one. This method
     * allows each subclass to return specific defaults.
     * 
     * @return chosen default key size
     */
    abstract int getDefaultKeySize();

    /**
     * Resets state so that the generator can be reused.
     */
    private void resetState() {
        // The Optional is passed as is, including when no context was opened.
        CloudHsmProvider.endOperation(operationContext);

        operationContext = Optional.empty();

        if (symmetricKeyBuilder.isPresent()) {
            // The native builder is deleted before the reference is dropped, so it is not kept
            // past reset.
            symmetricKeyBuilder.get().delete();
        }

        symmetricKeyBuilder = Optional.empty();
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

        // The field is set only after startOperation returns; on any failure it stays empty.
        this.operationContext = Optional.of(openedOpContext);
    }

    /**
     * Initialize the symmetricKeyBuilder, which is used to create the properly formed
     * CoreKey object.
     * 
     * @throws Exception if an error occurs
     */
    private void initKeyBuilder() throws Exception {
        // Precondition: initOperationContext has already run. This throws only if that order is
        // broken.
        final OperationContext opCtx =
                this.operationContext
                        .orElseThrow(() -> new InternalException(
                                InternalExceptionCause.UNEXPECTED_ERROR,
                                ErrorMessages.OPERATION_CONTEXT_UNABLE_TO_GET.getMessage()));

        try {
            if (symmetricKeyBuilder.isPresent()) {
                // Any earlier builder is released before createBuilder replaces it.
                symmetricKeyBuilder.get().delete();
            }

            this.symmetricKeyBuilder = Optional.of(createBuilder(opCtx));
        } catch (AddAttributeException | AuthenticationException | InternalException
                | ProviderException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, ex);
        }
    }
}
