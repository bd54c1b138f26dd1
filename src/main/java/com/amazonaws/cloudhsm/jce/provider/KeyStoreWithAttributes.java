package com.amazonaws.cloudhsm.jce.provider;

import java.lang.invoke.MethodHandles;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * A KeyStore that allows retrieving keys using custom CloudHsm attributes.
 *
 */
public class KeyStoreWithAttributes extends KeyStore {

    private static final String CLASS_NAME = MethodHandles.lookup().lookupClass().getSimpleName();

    /**
     * Kept with its subclass type because KeyStore holds its SPI privately, and getKey(KeySpec)
     * needs the engineGetKey method that only KeyStoreWithAttributesSpi declares.
     */
    private KeyStoreWithAttributesSpi keyStoreWithAttributesSpi;
    
    /**
     * Creates a KeyStoreWithAttributes object of the given type, and encapsulates the given
     * provider implementation (SPI object) in it.
     *
     * @param keyStoreWithAttributesSpi the provider implementation.
     * @param provider the provider.
     * @param type the keystore type.
     */
    private KeyStoreWithAttributes(final KeyStoreWithAttributesSpi keyStoreWithAttributesSpi, final Provider provider, final String type) {
        super(keyStoreWithAttributesSpi, provider, type);
        this.keyStoreWithAttributesSpi = keyStoreWithAttributesSpi;
    }
    
    /**
     * Returns a KeyStoreWithAttributes object that implements the
     * specified keystore type.
     * <p>
     *
     * Only the "CloudHSM" type is supported. The registered "CloudHSM"
     * provider is looked up and a new KeyStoreWithAttributes object
     * encapsulating the CloudHSM KeyStoreWithAttributesSpi implementation
     * is returned.
     *
     * @param type the type of keystore.
     *
     * @return a keystore object of the specified type.
     *
     * @exception KeyStoreException if the type is not supported or the
     *          "CloudHSM" provider is not registered.
     *
     * @see Provider
     */
    public static KeyStoreWithAttributes getInstance(final String type) throws KeyStoreException {
        // A null type throws NullPointerException here rather than KeyStoreException. The match is
        // exact and case-sensitive.
        if (!type.equals("CloudHSM")){
            throw new KeyStoreException("This operation is not supported for the given KeyStoreWithAttributes type.");
        }
        // This overload cannot throw NoSuchProviderException, so an unregistered provider is
        // reported as a KeyStoreException.
        final Provider providerObject = Security.getProvider("CloudHSM");
        if (providerObject == null){
            throw new KeyStoreException("Could not find a registered provider that supports the given type: " + type);
        }
        
        //we will always use the CloudHSM KeyStoreWithAttributesSpi.
        final CloudHsmKeyStore cloudhsmKeyStoreInstance = new CloudHsmKeyStore();
        // Each call builds a fresh CloudHsmKeyStore, so two instances never share one SPI object.
        return new KeyStoreWithAttributes(cloudhsmKeyStoreInstance, providerObject, type);    
    }
    
    /**
     * Returns a Key, containing the CloudHsm attributes specified in the given KeySpec.
     *
     * @param keySpec the KeySpec.
     *
     * @return the new Key object.
     *
     * @exception InvalidKeySpecException if key could not be generated.
     */
    public final Key getKey(KeySpec keySpec) throws InvalidKeySpecException {
        // Unlike KeyStore.getKey(alias, password), this calls the SPI directly, without KeyStore's
        // check that load has been called first.
        return keyStoreWithAttributesSpi.engineGetKey(keySpec);
    }
    
    /**
     * Returns a KeyStoreWithAttributes object that implements the
     * specified keystore type.
     *
     * <p> A new KeyStoreWithAttributes object encapsulating the
     * CloudHSM KeyStoreWithAttributesSpi implementation is returned.
     * The specified provider must be "CloudHSM" and must
     * be registered in the security provider list.
     *
     * @param type the type of keystore.
     *
     * @param provider the name of the provider.
     *
     * @return a keystore object of the specified type.
     *
     * @exception KeyStoreException if the type or the provider is
     *          not supported.
     *
     * @exception NoSuchProviderException if the specified provider is not
     *          registered in the security provider list.
     *
     * @exception IllegalArgumentException if the provider name is null
     *          or empty.
     *
     * @see Provider
     */
    public static KeyStoreWithAttributes getInstance(final String type, final String provider) throws KeyStoreException, NoSuchProviderException {
        // Both null and empty names are rejected before the type is checked, so an empty name with
        // a bad type still gives IllegalArgumentException.
        if (provider == null || provider.length() == 0) {
            throw new IllegalArgumentException("Provider name cannot be null.");
        }
        if (!type.equals("CloudHSM")){
            throw new KeyStoreException("This operation is not supported for the given KeyStoreWithAttributes type.");
        }
        
        // The name is matched exactly, so a differently cased name such as "cloudhsm" gets
        // KeyStoreException, not NoSuchProviderException.
        if (!provider.equals("CloudHSM")){
            throw new KeyStoreException("This operation is not supported for the given provider.");
        }
        // Registration is looked up only after the name has matched, so NoSuchProviderException
        // means "CloudHSM" is not registered.
        final Provider providerObject = Security.getProvider("CloudHSM");
        if (providerObject == null){
            throw new NoSuchProviderException("no such provider: " + provider);
        }
        
        //we will always use the CloudHSM KeyStoreWithAttributesSpi.
        final CloudHsmKeyStore cloudhsmKeyStoreInstance = new CloudHsmKeyStore();
        return new KeyStoreWithAttributes(cloudhsmKeyStoreInstance, providerObject, type);
    }
    
    /**
     * Returns a KeyStoreWithAttributes object that implements the
     * specified keystore type.
     *
     * <p> A new KeyStoreWithAttributes object encapsulating the
     * CloudHSM KeyStoreWithAttributesSpi implementation is returned.
     * Note that the specified Provider object does not have to be
     * registered in the provider list.
     *
     * @param type the type of keystore.
     *
     * @param provider the provider.
     *
     * @return a keystore object of the specified type.
     *
     * @exception KeyStoreException if the type or the provider is
     *          not supported.
     *
     * @exception IllegalArgumentException if the specified provider is null.
     *
     * @see Provider
     */
    public static KeyStoreWithAttributes getInstance(final String type, final Provider provider) throws KeyStoreException {
        if (provider == null) {
            throw new IllegalArgumentException("Provider cannot be null.");
        }
        
        if (!type.equals("CloudHSM")){
            throw new KeyStoreException("This operation is not supported for the given KeyStoreWithAttributes type.");
        }
        
        // Only the name is checked, not whether the object is registered. The caller's own object
        // is passed on and is what getProvider() returns.
        if (!provider.getName().equals("CloudHSM")){
            throw new KeyStoreException("This operation is not supported for the given provider.");
        }
        
        //we will always use the CloudHSM KeyStoreWithAttributesSpi.
        final CloudHsmKeyStore cloudhsmKeyStoreInstance = new CloudHsmKeyStore();
        return new KeyStoreWithAttributes(cloudhsmKeyStoreInstance, provider, type);
    }
}
