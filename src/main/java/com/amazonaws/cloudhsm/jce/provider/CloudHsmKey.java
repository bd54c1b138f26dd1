package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.GetAttributesBuilder;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.CredentialExpiredException;
import com.amazonaws.cloudhsm.jce.jni.exception.FailedLoginException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.KeyRemovalException;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;

import java.security.Key;
import java.text.MessageFormat;
import java.util.Optional;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**
 * An implementation of a generic {@link Key}. Intended to be extended by other CloudHsm key classes.<br>
 * This class implements the {@link Key} and {@link Destroyable} interface.
 */
abstract class CloudHsmKey implements Key, Destroyable {
    final CloudHsmLogger logger = new CloudHsmLogger(this.getClass());

    private final CoreKey key;
    private final Algorithm algorithm;

    protected CloudHsmKey(final CoreKey key, final Algorithm algorithm) {
        this.key = key;
        this.algorithm = algorithm;
    }

    @Override
    public String getAlgorithm() {
        return this.algorithm.toString();
    }

    @Override
    public String getFormat() {
        /* Default format is null, override this if a specific format is required */
        return null;
    }

    @Override
    public byte[] getEncoded() {
        /* Default encoding is null, override this if a specific encoding is required */
        return null;
    }

    CoreKey getCoreKey() {
        return this.key;
    }

    @Override
    public synchronized void destroy() throws DestroyFailedException {
        if (this.isDestroyed()) {
            logger.debug("Destroy successful: key already destroyed");
            return;
        }

        try {
            this.delete();
        } catch (KeyRemovalException | FailedLoginException | CredentialExpiredException ex) {
            throw new DestroyFailedException(ex.getMessage());
        }
    }

    @Override
    public boolean isDestroyed() {
        return this.key.isDestroyed();
    }

    /**
     * Remove the key object from the HSM.
     * 
     * @throws KeyRemovalException if an error occurred while removing the key
     * @throws FailedLoginException if the current operation has log in failure
     * @throws CredentialExpiredException if user credential is expired
     */
    private synchronized void delete() throws KeyRemovalException, FailedLoginException,
            CredentialExpiredException {

        OperationContext operationCtx = CloudHsmProvider.startOperation();

        try {
            logger.trace("Key delete initiated");
            operationCtx.deleteObject(key);
            logger.trace("Key delete finished successfully");
        } catch (FailedLoginException | CredentialExpiredException | KeyRemovalException ex) {
            logger.trace("Caught Exception while deleting key: " + ex);
            throw ex;
        } catch (Exception ex) {
            logger.trace("Caught KeyUsageException while deleting key: " + ex);
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR, MessageFormat
                    .format(ErrorMessages.UNKNOWN_EXCEPTION.getMessage(), ex), ex);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationCtx));
        }
    }

    /**
     * A helper method to extract and cast out an attribute value of type T for
     * the attribute type of attributeToGet.
     * 
     * @param attributeToGet The attribute type to get and return
     * @param classOfAttributeValue The Class object representing the cast-able java class of the
     *        attribute value
     * @return The single attribute value with the specified type.
     */
    <T> T getSingleAttributeValue(CoreAttribute attributeToGet, Class<T> classOfAttributeValue) {
        OperationContext operationCtx = CloudHsmProvider.startOperation();

        T finalReturnValue = null;

        try {

            // Build getAttributes to extract the single attribute
            GetAttributesBuilder builder = operationCtx.createGetAttributesBuilder(getCoreKey());
            builder.addAttribute(attributeToGet);
            CoreAttribute[] retrievedAttributes = builder.fetch();

            /*
             * Since we know exactly which attribute we are getting this method should return
             * only 1 attribute.
             */
            final int expectedAttributeLength = 1;
            if (retrievedAttributes.length != expectedAttributeLength) {
                throw new InternalException(
                        InternalExceptionCause.UNEXPECTED_ERROR,
                        MessageFormat.format(
                                ErrorMessages.GET_ATTRIBUTES_INCORRECT_LENGTH.getMessage(),
                                expectedAttributeLength, retrievedAttributes.length));
            }

            CoreAttribute retrievedAttribute = retrievedAttributes[0];

            /*
             * Check and make sure the retrieved attribute type is why we tried to retrieve in the
             * first place.
             */
            if (retrievedAttribute.getAttributeType() != attributeToGet.getAttributeType()) {
                throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR, MessageFormat
                        .format(ErrorMessages.GET_ATTRIBUTES_WRONG_ATTRIBUTE_TYPE.getMessage(),
                                attributeToGet.getAttributeType(),
                                retrievedAttribute.getAttributeType()));
            } else {
                // Log successful retrieval
                logger.debug("Successfully retrieved one attribute with type "
                        + retrievedAttribute.getAttributeType());
            }

            Object attributeValueObject = retrievedAttribute.getAttributeValue();
            // Check if we can cast this object
            if (!classOfAttributeValue.isInstance(attributeValueObject)) {
                throw new InternalException(
                        InternalExceptionCause.UNEXPECTED_ERROR,
                        MessageFormat.format(
                                ErrorMessages.GET_ATTRIBUTES_WRONG_ATTRIBUTE_VALUE_TYPE
                                        .getMessage(), classOfAttributeValue,
                                attributeValueObject.getClass()));
            }

            finalReturnValue = classOfAttributeValue.cast(attributeValueObject);
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationCtx));
        }

        return finalReturnValue;
    }
}
