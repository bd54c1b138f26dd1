package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.EcPrivateKeyImportBuilder;
import com.amazonaws.cloudhsm.jce.jni.EcPublicKeyImportBuilder;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.RsaPrivateKeyImportBuilder;
import com.amazonaws.cloudhsm.jce.jni.RsaPublicKeyImportBuilder;
import com.amazonaws.cloudhsm.jce.jni.SymmetricKeyImportBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcParameterException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcPointException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderException;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributePermissiveProfile;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyPairAttributesMap;

import java.lang.invoke.MethodHandles;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

/**
 * Imports a given key of the supported {@code Algorithm}s and returns the corresponding {@code CloudHsmKey} object.
 * 
 *
 */
class ImportKey {
    
    private static final CloudHsmLogger logger = new CloudHsmLogger(MethodHandles.lookup().lookupClass());
    
    
    /**
     * Ensure that the class cannot be instantiated since it only has utility methods.
     */
    private ImportKey() {}
    
    /**
     * Imports the given AES key by creating the corresponding AES key
     * object in the HSM using the supplied attributes.
     * 
     * @param operationContext
     *            the operation context used for creating the JNI import builder
     * @param attributesMap
     *            the map of attribute to its corresponding value for all the
     *            attributes required to create the AES key object
     * @return the newly imported AES {@code AesKey} key object in the HSM
     * @throws AttributeException
     *             if the given attribute is not supported for a specific
     *             operation build
     * @throws AuthenticationException
     *             if there is an authentication error while communicating with
     *             the cluster
     * @throws InternalException
     *             if there is an internal error while communicating with the
     *             cluster
     * @throws ProviderException
     *             if there is an internal error while executing the requested
     *             operation at HSM's end
     */
    static AesKey importAesKey(final OperationContext operationContext, final KeyAttributesMap attributesMap) throws AttributeException, AuthenticationException,
            InternalException, ProviderException {
        
        logger.debug("Entering importAesKey.");
        
        AesKey key = null;
        
        try {
            final SymmetricKeyImportBuilder builder =  operationContext.createImportAesKeyBuilder();                        
            KeyAttributesMap map = new KeyAttributesMap(KeyAttributePermissiveProfile.KEY_CREATION);
            map.putAll(attributesMap);
            
            for(final Map.Entry<KeyAttribute, Object> entry : map.entrySet()){
                final CoreAttribute coreAttribute = new CoreAttribute(entry.getKey(), entry.getValue()); 
                builder.addAttribute(coreAttribute);
            }
                    
            key = new AesKey(builder.importKey());
        } catch (Exception exception){
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        }
        
        logger.debug("Success. Exiting importAesKey. Returning key object.");
        return key;
    }
    
    /**
     * Imports the given TDES key by creating the corresponding TDES key
     * object in the HSM using the supplied attributes.
     * 
     * @param operationContext
     *            the operation context used for creating the JNI import builder
     * @param attributesMap
     *            the map of attribute to its corresponding value for all the
     *            attributes required to create the TDES key object
     * @return the newly imported TDES {@code TripleDesKey} key object in the HSM
     * @throws AttributeException
     *             if the given attribute is not supported for a specific
     *             operation build
     * @throws AuthenticationException
     *             if there is an authentication error while communicating with
     *             the cluster
     * @throws InternalException
     *             if there is an internal error while communicating with the
     *             cluster
     * @throws ProviderException
     *             if there is an internal error while executing the requested
     *             operation at HSM's end
     */
    static TripleDesKey importTripleDesKey(final OperationContext operationContext, final KeyAttributesMap attributesMap) throws AttributeException, AuthenticationException,
            InternalException, ProviderException {
        
        logger.debug("Entering importTripleDesKey.");
        
        TripleDesKey key = null;
        
        try {
            final SymmetricKeyImportBuilder builder =  operationContext.createImportTripleDesKeyBuilder ();           
            KeyAttributesMap map = new KeyAttributesMap(KeyAttributePermissiveProfile.KEY_CREATION);
            map.putAll(attributesMap);
            
            for(final Map.Entry<KeyAttribute, Object> entry : map.entrySet()){
                final CoreAttribute coreAttribute = new CoreAttribute(entry.getKey(), entry.getValue()); 
                builder.addAttribute(coreAttribute);
            }
                    
            key = new TripleDesKey(builder.importKey());
        } catch (Exception exception){
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        }
        
        logger.debug("Success. Exiting importTripleDesKey. Returning key object.");
        return key;
    }
    
    /**
     * Imports the given Generic secret key by creating the corresponding Generic secret key
     * object in the HSM using the supplied attributes.
     * 
     * @param operationContext
     *            the operation context used for creating the JNI import builder
     * @param attributesMap
     *            the map of attribute to its corresponding value for all the
     *            attributes required to create the secret key object
     * @return the newly imported Generic secret {@code GenericSecretKey} key object in the
     * HSM
     * @throws AttributeException
     *             if the given attribute is not supported for a specific
     *             operation build
     * @throws AuthenticationException
     *             if there is an authentication error while communicating with
     *             the cluster
     * @throws InternalException
     *             if there is an internal error while communicating with the
     *             cluster
     * @throws ProviderException
     *             if there is an internal error while executing the requested
     *             operation at HSM's end
     */
    static GenericSecretKey importGenericSecretKey(final OperationContext operationContext, final KeyAttributesMap attributesMap) throws AttributeException, AuthenticationException,
            InternalException, ProviderException {
        
        logger.debug("Entering importGenericSecretKey.");
        
        GenericSecretKey key = null;
        
        try {
            final SymmetricKeyImportBuilder builder =  operationContext.createImportGenericSecretKeyBuilder ();            
            KeyAttributesMap map = new KeyAttributesMap(KeyAttributePermissiveProfile.KEY_CREATION);
            map.putAll(attributesMap);
            
            for(final Map.Entry<KeyAttribute, Object> entry : map.entrySet()){
                final CoreAttribute coreAttribute = new CoreAttribute(entry.getKey(), entry.getValue()); 
                builder.addAttribute(coreAttribute);
            }
                    
            key = new GenericSecretKey(builder.importKey());
        } catch (Exception exception){
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        }
        
        logger.debug("Success. Exiting importGenericSecretKey. Returning key object.");
        return key;
    }
    
    /**
     * Imports the given RSA private key by creating the corresponding RSA private key
     * object in the HSM using the supplied attributes.
     * 
     * @param operationContext
     *            the operation context used for creating the JNI import builder
     * @param attributesMap
     *            the map of attribute to its corresponding value for all the
     *            attributes required to create the RSA private key object
     * @return the newly imported RSA private {@code CloudHsmRsaPrivateCrtKey} key object
     * on the HSM
     * @throws AttributeException
     *             if the given attribute is not supported for a specific
     *             operation build
     * @throws AuthenticationException
     *             if there is an authentication error while communicating with
     *             the cluster
     * @throws InternalException
     *             if there is an internal error while communicating with the
     *             cluster
     * @throws ProviderException
     *             if there is an internal error while executing the requested
     *             operation at HSM's end
     */
    static CloudHsmRsaPrivateCrtKey importRsaPrivateKey(final OperationContext operationContext, final KeyAttributesMap attributesMap) throws AttributeException, AuthenticationException,
            InternalException, ProviderException {
        
        logger.debug("Entering importRsaPrivateKey.");
        
        CloudHsmRsaPrivateCrtKey key = null;
        
        try {
            final RsaPrivateKeyImportBuilder builder =  operationContext.createImportRsaPrivateKeyBuilder();            
            KeyPairAttributesMap keyPairMap = new KeyPairAttributesMap(KeyAttributePermissiveProfile.KEY_PAIR_CREATION);
            KeyAttributesMap privateKeyMap = keyPairMap.getPrivate();
            privateKeyMap.putAll(attributesMap);
            
            for(final Map.Entry<KeyAttribute, Object> entry : privateKeyMap.entrySet()){
                final CoreAttribute coreAttribute = new CoreAttribute(entry.getKey(), entry.getValue()); 
                builder.addAttribute(coreAttribute);
            }
                    
            key = new CloudHsmRsaPrivateCrtKey(builder.importKey());
        } catch (Exception exception){
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        }
        
        logger.debug("Successfully imported Rsa Private key, returning key object.");
        return key;
    }
    
    /**
     * Imports the given RSA public key by creating the corresponding RSA public key
     * object in the HSM using the supplied attributes.
     * 
     * @param operationContext
     *            the operation context used for creating the JNI import builder
     * @param attributesMap
     *            the map of attribute to its corresponding value for all the
     *            attributes required to create the RSA public key object
     * @return the newly imported RSA public {@code CloudHsmRsaPublicKey} key object
     * on the HSM
     * @throws AttributeException
     *             if the given attribute is not supported for a specific
     *             operation build
     * @throws AuthenticationException
     *             if there is an authentication error while communicating with
     *             the cluster
     * @throws InternalException
     *             if there is an internal error while communicating with the
     *             cluster
     * @throws ProviderException
     *             if there is an internal error while executing the requested
     *             operation at HSM's end
     */
    static CloudHsmRsaPublicKey importRsaPublicKey(final OperationContext operationContext, final KeyAttributesMap attributesMap) throws AttributeException, AuthenticationException,
            InternalException, ProviderException {
        
        logger.debug("Entering importRsaPublicKey.");
        
        CloudHsmRsaPublicKey key = null;
        
        try {
            final RsaPublicKeyImportBuilder builder =  operationContext.createImportRsaPublicKeyBuilder();            
            KeyPairAttributesMap keyPairMap = new KeyPairAttributesMap(KeyAttributePermissiveProfile.KEY_PAIR_CREATION);
            KeyAttributesMap publicKeyMap = keyPairMap.getPublic();
            publicKeyMap.putAll(attributesMap);
            
            for(final Map.Entry<KeyAttribute, Object> entry : publicKeyMap.entrySet()){
                final CoreAttribute coreAttribute = new CoreAttribute(entry.getKey(), entry.getValue()); 
                builder.addAttribute(coreAttribute);
            }
                    
            key = new CloudHsmRsaPublicKey(builder.importKey());
        } catch (Exception exception){
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        }
        
        logger.debug("Successfully imported Rsa Public key. Returning key object.");
        return key;
    }
    
    /**
     * Imports the given RSA {@code Key} by creating the corresponding RSA key
     * object in the HSM and returns the {@code CloudHsmKey} type reference
     * of the corresponding key object.This method can be used when the key type is not known.
     * 
     * @param operationContext
     *            the operation context used for creating the JNI import builder
     * @param key
     *            the {@code Key} object to be imported
     * @param additionalAttributes
     * 			  any additional attributes that need to be applied to the
     *            imported key
     * @return the newly imported {@link CloudHsmKey} object
     * @throws InvalidKeyException
     *             if the given {@code key} is not supported
     * @throws AttributeException
     *             if the given attribute is not supported for a specific
     *             operation build
     * @throws AuthenticationException
     *             if there is an authentication error while communicating with
     *             the cluster
     * @throws InternalException
     *             if there is an internal error while communicating with the
     *             cluster
     * @throws ProviderException
     *             if there is an internal error while executing the requested
     *             operation at HSM's end
     */
    static CloudHsmKey importRsaKey(final OperationContext operationContext, final Key key, final KeyAttributesMap additionalAttributes) throws InvalidKeyException,
            AttributeException, AuthenticationException, InternalException, ProviderException {
        logger.trace("Entering importRsaKey");
        
        CloudHsmKey importedKey = null;
        
        try {
            if (key instanceof RSAPrivateCrtKey) {
                // Use getter methods to populate RSAPrivateCrtKeySpec.
                final RSAPrivateCrtKey privateKeyToImport = (RSAPrivateCrtKey) key;
                final RSAPrivateCrtKeySpec rsaPrivateKeySpec = new RSAPrivateCrtKeySpec(privateKeyToImport.getModulus(), privateKeyToImport.getPublicExponent(),
                        privateKeyToImport.getPrivateExponent(), privateKeyToImport.getPrimeP(), privateKeyToImport.getPrimeQ(), privateKeyToImport.getPrimeExponentP(),
                        privateKeyToImport.getPrimeExponentQ(), privateKeyToImport.getCrtCoefficient());
                KeyAttributesMap attributesMap = getCloudHsmAttributesMapFromRsaPrivateCrtKeySpec(rsaPrivateKeySpec);    
                attributesMap.putAll(additionalAttributes);
                importedKey = ImportKey.importRsaPrivateKey(operationContext, attributesMap);
            } else if (key instanceof RSAPrivateKey) {
                throw new UnsupportedOperationException("Import of RSAPrivateKey is not supported. Please use RSAPrivateCrtKey.");
            } else if (key instanceof RSAPublicKey) {
                // Use getter methods to populate RSAPublicKeySpec.
                final RSAPublicKey publicKeyToImport = (RSAPublicKey) key;
                final RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(publicKeyToImport.getModulus(), publicKeyToImport.getPublicExponent());
                KeyAttributesMap attributesMap = getCloudHsmAttributesMapFromRsaPublicKeySpec(rsaPublicKeySpec);
                attributesMap.putAll(additionalAttributes);
                importedKey = ImportKey.importRsaPublicKey(operationContext, attributesMap);
            } else {
                throw new InvalidKeyException(MessageFormat.format(ErrorMessages.UNABLE_TO_IMPORT.getMessage(), key.getClass().getSimpleName(), Algorithm.RSA.toString()));
            }
        } catch (Exception exception) {
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        }
        return importedKey;
    }
    
    /**
     * Converts {@code RSAPublicKeySpec} to {@code KeyAttributesMap}, providing only the attributes specified in the spec.  
     * Throws an {@code AddAttributeException} if any of the attributes are null.
     */
    static KeyAttributesMap getCloudHsmAttributesMapFromRsaPublicKeySpec(final RSAPublicKeySpec rsaPublicKeySpec) throws AddAttributeException {
        
        //Validate that none of the attributes are null.
        final BigInteger modulus = getValueOrThrowAddAttributeExceptionIfNull(rsaPublicKeySpec.getModulus(), RsaPart.MODULUS.toString());
        final BigInteger publicExponent = getValueOrThrowAddAttributeExceptionIfNull(rsaPublicKeySpec.getPublicExponent(), RsaPart.PUBLIC_EXPONENT.toString());
        
        final KeyAttributesMap attributesMap = new KeyAttributesMap();
        try {
            attributesMap.put(KeyAttribute.MODULUS, modulus.toByteArray());
            attributesMap.put(KeyAttribute.PUBLIC_EXPONENT, publicExponent.toByteArray());
        } catch(AddAttributeException e){
            throw e;
         }catch (Exception e){
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        
        return attributesMap;
    }
    
    /**
     * Converts {@code RSAPrivateCrtKeySpec} to {@code KeyAttributesMap}, providing only the attributes specified in the spec.  
     * Throws an {@code AddAttributeException} if any of the attributes are null.
     */
    static KeyAttributesMap getCloudHsmAttributesMapFromRsaPrivateCrtKeySpec(final RSAPrivateCrtKeySpec rsaPrivateKeySpec) throws AddAttributeException {
        
        //Validate that none of the attributes are null.
        final BigInteger modulus = getValueOrThrowAddAttributeExceptionIfNull(rsaPrivateKeySpec.getModulus(), RsaPart.MODULUS.toString());
        final BigInteger publicExponent = getValueOrThrowAddAttributeExceptionIfNull(rsaPrivateKeySpec.getPublicExponent(), RsaPart.PUBLIC_EXPONENT.toString());
        final BigInteger privateExponent = getValueOrThrowAddAttributeExceptionIfNull(rsaPrivateKeySpec.getPrivateExponent(), RsaPart.PRIVATE_EXPONENT.toString());
        final BigInteger primeP = getValueOrThrowAddAttributeExceptionIfNull(rsaPrivateKeySpec.getPrimeP(), RsaPart.PRIME_P.toString());
        final BigInteger primeQ = getValueOrThrowAddAttributeExceptionIfNull(rsaPrivateKeySpec.getPrimeQ(), RsaPart.PRIME_Q.toString());
        final BigInteger primeExponentP = getValueOrThrowAddAttributeExceptionIfNull(rsaPrivateKeySpec.getPrimeExponentP(), RsaPart.PRIME_EXPONENT_P.toString());
        final BigInteger primeExponentQ = getValueOrThrowAddAttributeExceptionIfNull(rsaPrivateKeySpec.getPrimeExponentQ(), RsaPart.PRIME_EXPONENT_Q.toString());
        final BigInteger crtCoefficient = getValueOrThrowAddAttributeExceptionIfNull(rsaPrivateKeySpec.getCrtCoefficient(), RsaPart.CRT_COEFFICIENT.toString());
        
        final KeyAttributesMap attributesMap = new KeyAttributesMap();
        try {
            attributesMap.put(KeyAttribute.MODULUS, modulus.toByteArray());
            attributesMap.put(KeyAttribute.PUBLIC_EXPONENT, publicExponent.toByteArray());
            attributesMap.put(KeyAttribute.PRIVATE_EXPONENT, privateExponent.toByteArray());
            attributesMap.put(KeyAttribute.PRIME_P, primeP.toByteArray());
            attributesMap.put(KeyAttribute.PRIME_Q, primeQ.toByteArray());
            attributesMap.put(KeyAttribute.PRIME_EXPONENT_P, primeExponentP.toByteArray());
            attributesMap.put(KeyAttribute.PRIME_EXPONENT_Q, primeExponentQ.toByteArray());
            attributesMap.put(KeyAttribute.CRT_COEFFICIENT, crtCoefficient.toByteArray());
        }catch(AddAttributeException e){
            throw e;
        } catch (Exception e){
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        
        return attributesMap;
    }
    
    /**
     * Validates that the given component is not null.
     *
     * @param value the component to validate.
     * @param componentName the name of the component
     * @return the value of the component.
     * @throws AddAttributeException if the value of the component is null.
     */
    private static BigInteger getValueOrThrowAddAttributeExceptionIfNull(final BigInteger value, final String componentName) throws AddAttributeException {
        if (value == null) {
            throw new AddAttributeException(AddAttributeExceptionCause.INVALID_ATTRIBUTE_VALUE, MessageFormat.format(ErrorMessages.KEY_COMPONENT_IS_NULL.getMessage(), componentName));
        }
        return value;
    }
    
    /**
     * Imports the given EC {@code Key} by creating the corresponding EC key
     * object in the HSM and returns the {@code CloudHsmKey} type reference
     * of the corresponding key object. This method can be used when the key type is not known.
     * 
     * @param operationContext
     *            the operation context used for creating the JNI import builder
     * @param key
     *            the {@code Key} object to be imported
     * @param additionalAttributesMap
     *            the additional attributes to be applied to the imported key
     * @return the newly imported {@link CloudHsmKey} object
     * @throws InvalidKeyException
     *             if the given {@code key} is not supported
     */
    static CloudHsmKey importEcKey(final OperationContext operationContext, final Key key, final KeyAttributesMap additionalAttributesMap) throws InvalidKeyException {
        
        try {
            
            if (key instanceof ECPrivateKey) {
                
                final ECPrivateKey privateKeyToImport = (ECPrivateKey) key;
                final KeyAttributesMap attributesMap = new KeyAttributesMap();
                attributesMap.put(KeyAttribute.EC_PARAMS, privateKeyToImport.getParams());
                attributesMap.put(KeyAttribute.VALUE, privateKeyToImport.getS().toByteArray());
                attributesMap.putAll(additionalAttributesMap);
                return ImportKey.importEcPrivateKey(operationContext, attributesMap);
    
            } else if (key instanceof ECPublicKey) {
                
                final ECPublicKey publicKeyToImport = (ECPublicKey) key;
                final KeyAttributesMap attributesMap = new KeyAttributesMap(); 
                attributesMap.put(KeyAttribute.EC_PARAMS, publicKeyToImport.getParams());
                attributesMap.put(KeyAttribute.EC_POINT, publicKeyToImport.getW());
                attributesMap.putAll(additionalAttributesMap);
                return ImportKey.importEcPublicKey(operationContext, attributesMap);
    
            } else {
                throw new InvalidKeyException(MessageFormat.format(ErrorMessages.UNABLE_TO_IMPORT.getMessage(), key.getClass().getSimpleName(), Algorithm.EC.toString()));
            }
            
        } catch (final InvalidKeyException exception) {
            throw exception;
            
        } catch (final AttributeException | AddAttributeException | InvalidParameterException | InvalidEcParameterException | InvalidEcPointException exception) {
            
            throw new InvalidKeyException(exception);
        }
    }
    
    /**
     * Imports the given EC public key by creating the corresponding EC public
     * key object in the HSM using supplied attributes.
     * 
     * @param operationContext
     *            the operation context used for creating the JNI import builder
     * @param attributesMap
     *            The map of attribute to its corresponding value for the key pair                 
     * @return the newly imported EC public {@code CloudHsmEcPublicKey} key object
     * @throws AddAttributeException
     *             if any of the attributes are null
     * @throws InvalidEcParameterException
     *             if the parameters for the given ECC key object are not supported by HSM
     * @throws InvalidEcPointException
     *             if the given point does not lie on the elliptic curve for
     *             which it was generated
     */
    static CloudHsmEcPublicKey importEcPublicKey(final OperationContext operationContext, final KeyAttributesMap attributesMap) throws AddAttributeException, InvalidEcParameterException, InvalidEcPointException {
        
        logger.debug("Entering importEcPublicKey.");
        
        final KeyPairAttributesMap keyPairMap = new KeyPairAttributesMap(KeyAttributePermissiveProfile.KEY_PAIR_CREATION);
        final KeyAttributesMap publicKeyMap = keyPairMap.getPublic();
        publicKeyMap.putAll(attributesMap);
        
        final List<CoreAttribute> coreAttributes = AttributesUtils.convertKeyAttributesMapToCoreAttributes(publicKeyMap);
        
        CloudHsmEcPublicKey key = null;
        
        try {
        	final EcPublicKeyImportBuilder builder = operationContext.createImportEcPublicKeyBuilder();
            for (CoreAttribute coreAttribute : coreAttributes){
                builder.addAttribute(coreAttribute);
            }
            key = new CloudHsmEcPublicKey(builder.importKey());
        } catch (Exception exception){
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        }
        
        logger.debug("Successfully imported EC Public key. Returning key object.");
        return key;
    }
   
    /**
     * Imports the given EC private key by creating the corresponding EC private
     * key object in the HSM using supplied attributes.
     * 
     * @param operationContext
     *            the operation context used for creating the JNI import builder
     * @param attributesMap
     *            The map of attribute to its corresponding value for the key pair             
     * @return the newly imported EC private {@code CloudHsmEcPrivateKey} key object
     * @throws AddAttributeException
     *             if any of the attributes are null
     * @throws InvalidEcParameterException
     *             if the parameters for the given ECC key object are not supported by HSM
     * @throws InvalidEcPointException
     *             if the given point does not lie on the elliptic curve for
     *             which it was generated
     */
    static CloudHsmEcPrivateKey importEcPrivateKey(final OperationContext operationContext, final KeyAttributesMap attributesMap) throws AddAttributeException, InvalidEcParameterException, InvalidEcPointException {
        
        logger.debug("Entering importEcPrivateKey.");
        
        final KeyPairAttributesMap keyPairMap = new KeyPairAttributesMap(KeyAttributePermissiveProfile.KEY_PAIR_CREATION);
        final KeyAttributesMap privateKeyMap = keyPairMap.getPrivate();
        privateKeyMap.putAll(attributesMap);
        
        final List<CoreAttribute> coreAttributes = AttributesUtils.convertKeyAttributesMapToCoreAttributes(privateKeyMap);
        
        CloudHsmEcPrivateKey key = null;
        
        try {
            final EcPrivateKeyImportBuilder builder = operationContext.createImportEcPrivateKeyBuilder();
            for (CoreAttribute coreAttribute : coreAttributes) {
                builder.addAttribute(coreAttribute);
            }
            key = new CloudHsmEcPrivateKey(builder.importKey());
        } catch (Exception exception) {
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        }
        
        logger.debug("Successfully imported EC Private key. Returning key object.");
        return key;
    }
   
}
