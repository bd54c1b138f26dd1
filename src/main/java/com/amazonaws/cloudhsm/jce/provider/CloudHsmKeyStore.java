/*
 * Implements a JCE KeyStore whose key material lives on the HSM, while certificates and per-key
 * placeholder entries sit in an inner PKCS#12 KeyStoreSpi taken by reflection from a JDK KeyStore.
 * Aliases are hex-encoded from their UTF-8 bytes before they reach that inner store, and decoded
 * again on the way out. Each HSM call runs inside an OperationContext opened by
 * CloudHsmProvider.startOperation and ended in a finally block. engineSetKeyEntry imports or
 * adopts a key and queues it in keysToBeStored. engineStore later persists each queued key on the
 * HSM, clears the queue and only then writes the PKCS#12 data, while alias queries merge HSM
 * labels with the decoded inner-store aliases.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmObjectFinder;
import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.GetAttributesBuilder;
import com.amazonaws.cloudhsm.jce.jni.JniUtility;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.CloudHsmKeyStoreException;
import com.amazonaws.cloudhsm.jce.jni.exception.CloudHsmKeyStoreExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.KeyUsageException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderException;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * CloudHsmKeyStore is a KeyStore implementation to fetch keys from HSM,
 * and to import private and secret keys onto HSM.
 *
 * engineLoad() simply loads the internal KeyStore from a stream.
 *
 * CloudHsmKeyStore's internal keyStore, spi (Service Provider) is retrieved from
 * a default JDK KeyStore: PKCS12.
 */
public class CloudHsmKeyStore extends KeyStoreWithAttributesSpi {
    private static final CloudHsmLogger logger = new CloudHsmLogger(
            MethodHandles.lookup().lookupClass());

    /**
     * Inner PKCS#12 store holding certificates and placeholder key entries under hex-encoded
     * aliases. It is set once in the constructor and backs the certificate, alias, load and store
     * methods.
     */
    private final KeyStoreSpi spi;

    /**
     * Keys set through engineSetKeyEntry since the last successful engineStore. engineStore
     * persists each one on the HSM and then clears the list. The writer and engineStore are both
     * synchronized on this instance.
     */
    private final List<CloudHsmKey> keysToBeStored = Collections.synchronizedList(new ArrayList<CloudHsmKey>());

    /**
     * Uses reflection to retrieve the KeyStoreSpi member from the KeyStore class.
     * @return KeyStoreSpi belonging to a PKCS#12 KeyStore
     * @throws KeyStoreException if KeyStore.getInstance fails, if multiple KeyStoreSpi fields are found
     * or if no KeyStoreSpi could be retrieved
     */
    private KeyStoreSpi getSpiFromKeyStore() throws KeyStoreException {

        // A fresh PKCS#12 KeyStore is created only so its provider implementation can be lifted
        // out and returned; the wrapper is not kept.
        KeyStore keyStore = KeyStore.getInstance("pkcs12");
        KeyStoreSpi keyStoreSpi = null;
        // Only fields declared on the runtime class of the KeyStore are scanned, not inherited
        // ones, and exactly one field of type KeyStoreSpi is expected.
        Field[] fields = keyStore.getClass().getDeclaredFields();
        boolean foundKeyStoreSpi = false;
        for (Field field : fields) {
            if (field.getType().equals(KeyStoreSpi.class)) {
                // A second KeyStoreSpi field would make the choice ambiguous, so the search stops
                // with an exception instead of picking one.
                if (foundKeyStoreSpi) {
                    throw new KeyStoreException("Multiple KeyStoreSpi found from KeyStore");
                } else {
                    // The field is read reflectively, so its access check has to be lifted before
                    // the get call below.
                    field.setAccessible(true);

                    try {
                        keyStoreSpi = (KeyStoreSpi) field.get(keyStore);
                    } catch (IllegalAccessException e) {
                        // A failed read is only logged. The field still counts as found, and the
                        // null check below turns the missing value into a KeyStoreException.
                        logger.info(MessageFormat.format("Error fetching KeyStoreSpi value from KeyStore with message {0}",
                                e.getMessage()));
                    }
                    foundKeyStoreSpi = true;
                }
            }
        }

        // Covers both cases: no field of the right type, or a field whose value could not be read.
        if (keyStoreSpi == null) {
            throw new KeyStoreException("Failed to find a valid KeyStoreSpi in keyStore object");
        }

        return keyStoreSpi;
    }

    /**
     * C'tor for CloudHsmKeyStore
     * @throws KeyStoreException if the internal KeyStoreSpi cannot be retrieved
     */
    public CloudHsmKeyStore() throws KeyStoreException {
        logger.trace("CloudHsmKeyStore constructor called.");
        // Construction fails with KeyStoreException when the inner store can't be obtained, so a
        // built instance always has a non-null spi.
        spi = getSpiFromKeyStore();
        logger.trace("Successfully retrieved Spi instance");
    }

    /**
     * The merged set is rebuilt on every call from HSM labels and decoded inner-store aliases, so
     * an alias present in both places is listed once.
     */
    @Override
    public Enumeration<String> engineAliases() {
        logger.trace("engineAliases called.");
        return Collections.enumeration(mergedAliases());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        logger.trace("engineContainsAlias called.");

        // Each call queries the HSM for all labels through mergedAliases, so an HSM key with no
        // inner-store entry still counts as contained.
        return mergedAliases().contains(alias);
    }

    /**
     * Only certificate entries can be deleted. A key entry or an unknown alias is rejected with
     * INVALID_ALIAS, and nothing on the HSM is touched.
     */
    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        logger.trace("engineDeleteEntry called");
        if (alias == null) {
            throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_ALIAS, ErrorMessages.KEYSTORE_ALIAS_CANNOT_BE_NULL.getMessage());
        }

        if (spi.engineIsCertificateEntry(getEncodedAlias(alias))) {
            spi.engineDeleteEntry(getEncodedAlias(alias));
        } else {
            throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_ALIAS,
                    ErrorMessages.KEYSTORE_ALIAS_INVALID_FOR_DELETION.getMessage());
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        logger.trace("engineGetCertificate called");

        // A null alias returns null instead of reaching getEncodedAlias, which would fail calling
        // getBytes on null.
        if (alias == null) {
            return null;
        }

        // retrieved the certificate from the internal PKCS12 KeyStore
        return spi.engineGetCertificate(getEncodedAlias(alias));
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        logger.trace("engineGetCertificateAlias called");

        // The inner store is searched by the certificate itself. The alias it returns is
        // hex-encoded and is decoded before being handed back, e.g. 6162 becomes ab.
        String encodedAlias = spi.engineGetCertificateAlias(cert);
        return encodedAlias == null ? null : getDecodedAlias(encodedAlias);
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        logger.trace("engineGetCertificateChain called");

        if (alias == null) {
            return null;
        }

        // Chains exist only in the inner store, under the encoded alias.
        return spi.engineGetCertificateChain(getEncodedAlias(alias));
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        logger.debug("engineGetCreationDate called");

        if (alias == null) {
            return null;
        }

        // The date comes only from the inner-store entry, not from the HSM.
        return spi.engineGetCreationDate(getEncodedAlias(alias));
    }

    /**
     * Looks the key up on the HSM by a label equal to the plain alias, not in the inner store, and
     * the password argument is not read. Zero matches give null, more than one raises
     * UnrecoverableKeyException, and other failures go to
     * ErrorHandling.throwCloudHsmRuntimeException.
     */
    @Override
    public Key engineGetKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException {
        logger.debug("engineGetKey called");

        if(alias == null) {
            return null;
        }

        Key cloudHsmKey = null;
        // The context must be ended on every path, including the early null return, and the
        // finally block below does this.
        OperationContext operationContext = CloudHsmProvider.startOperation();
        try {
            CoreKey coreKey = getCoreKeyUsingObjectFinder(operationContext, alias);
            if (coreKey == null) {
                logger.debug("No key found with alias " + alias);
                return null;
            }
            // The map's keys name the two attributes to read, key type and object class.
            // getCoreAttributeValues returns the values fetched from the HSM for this key, and
            // getCloudHsmKey uses them to build the returned key.
            HashMap<KeyAttribute, Object> attributeMap = new HashMap<>();
            attributeMap.put(KeyAttribute.KEY_TYPE, KeyType.AES);
            attributeMap.put(KeyAttribute.OBJECT_CLASS, ObjectClassType.PUBLIC_KEY);

            HashMap<KeyAttribute, Object> coreKeyAttributeValues = getCoreAttributeValues(operationContext, coreKey, attributeMap);
            cloudHsmKey = getCloudHsmKey(operationContext, coreKey, coreKeyAttributeValues);
        } catch (UnrecoverableKeyException e) {
            throw e;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }

        return cloudHsmKey;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        logger.trace("engineIsCertificateEntry called");

        // Null is treated as no entry instead of an error.
        if (alias == null) {
            return false;
        }

        return spi.engineIsCertificateEntry(getEncodedAlias(alias));
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        logger.debug("engineIsKeyEntry called");

        if (alias == null) {
            return false;
        }

        boolean isKeyEntry = false;
        try {
            // A key entry needs both a key entry in the inner store and a matching label on the
            // HSM. The && skips the HSM lookup when the inner store has no key entry.
            isKeyEntry = spi.engineIsKeyEntry(getEncodedAlias(alias)) && (engineGetKey(alias, null) != null);
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        return isKeyEntry;
    }

    @Override
    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        logger.trace("engineLoad called");

        // Only the inner store is loaded. HSM keys are not read here; they join the aliases from
        // the stream on later merged queries.
        spi.engineLoad(stream, password);
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert)
            throws KeyStoreException {
        logger.debug("engineSetCertificateEntry called");

        if(alias == null) {
            throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_ALIAS,  ErrorMessages.KEYSTORE_ALIAS_CANNOT_BE_NULL.getMessage());
        }

        // The duplicate check uses the merged aliases, so a label already used by an HSM key also
        // blocks a certificate under that name.
        if (engineContainsAlias(alias)) {
            throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_ALIAS, MessageFormat.format(ErrorMessages.KEYSTORE_ALIAS_ALREADY_EXISTS.getMessage(), alias));
        }

        spi.engineSetCertificateEntry(getEncodedAlias(alias), cert);
    }

    /**
     * The raw byte[] form is rejected outright; keys can only be set as Key objects.
     */
    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException(ErrorMessages.KEYSTORE_METHOD_IS_NOT_SUPPORTED.getMessage());
    }

    /**
     * Synchronized so the alias check, HSM import, inner-store write and queueing of one call
     * don't interleave with another set or with engineStore on this instance. Secret keys must
     * come with a null chain and private keys with a non-null chain.
     */
    @Override
    public synchronized void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        logger.trace("engineSetKeyEntry called");

        if (alias == null) {
            throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_ALIAS, ErrorMessages.KEYSTORE_ALIAS_CANNOT_BE_NULL.getMessage());
        }

        if (key == null) {
            throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_KEY, ErrorMessages.KEYSTORE_NULL_KEY.getMessage());
        }

        if (key.getAlgorithm() == null) {
            throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_KEY, ErrorMessages.KEYSTORE_NULL_KEY_ALGORITHM.getMessage());
        }

        // The argument checks run before the context is opened, so invalid input never starts an
        // HSM operation.
        OperationContext operationContext = CloudHsmProvider.startOperation();

        try {
            if (key instanceof SecretKey) {
                logger.debug("Key is a secret key");
                // don't allow chain for secret keys
                if (chain != null) {
                    throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_CHAIN, ErrorMessages.KEYSTORE_CHAIN_MUST_BE_NULL_FOR_SECRET_KEY.getMessage());
                }

                // import key into HSM
                logger.trace("Importing key on HSM");
                // For a CloudHsmKey, this adopts the existing HSM key after checking that its
                // label equals the alias. Any other key is imported with the alias as its label.
                CloudHsmKey importedKey = importKeyOnHsm(operationContext, alias, key);
                logger.debug("Key with alias " + alias + " is imported on HSM");

                /*
                 * The key itself lives on the HSM; the internal PKCS#12 KeyStore only holds
                 * a 16 byte all-zero AES key as placeholder entry under the encoded alias.
                 */
                SecretKey secretBlankKey = new SecretKeySpec(new byte[16], "AES");
                // The placeholder is written only after the import returns, so a failed import
                // leaves the inner store unchanged.
                spi.engineSetKeyEntry(getEncodedAlias(alias), secretBlankKey, password, chain);
                logger.trace("KeyEntry is set in internal KeyStore");

                // If any of the above steps fail, an exception is thrown and it does not get added to keysToBeStored.
                keysToBeStored.add(importedKey);

            } else if (key instanceof PrivateKey) {
                logger.debug("Key is a private key");
                // don't allow null chain for private keys
                if (chain == null) {
                    throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_CHAIN, ErrorMessages.KEYSTORE_CHAIN_MUST_NOT_BE_NULL_FOR_PRIVATE_KEY.getMessage());
                }

                // import key into HSM
                logger.trace("Importing key on HSM");
                // Same import path as for secret keys; the label check and the duplicate-alias
                // check happen inside importKeyOnHsm.
                CloudHsmKey importedKey = importKeyOnHsm(operationContext, alias, key);
                logger.debug("Key with alias " + alias + " is imported on HSM");

                /*
                 * Retrieve KCV of the key imported on HSM.
                 * The key itself lives on the HSM; the internal PKCS#12 KeyStore holds a
                 * CheckValuePrivateKey placeholder which carries the KCV of the imported key.
                 */
                HashMap<KeyAttribute, Object> attributeMap = new HashMap<>();
                // The map asks for the KCV attribute only; the value read back from the HSM takes
                // the place of the request value.
                attributeMap.put(KeyAttribute.KCV, new byte[0]);
                HashMap<KeyAttribute, Object> retrievedKcvAttribute = getCoreAttributeValues(
                        operationContext, importedKey.getCoreKey(), attributeMap);
                // The cast relies on the KCV attribute coming back as a byte array.
                byte[] kcv = (byte[]) retrievedKcvAttribute.get(KeyAttribute.KCV);
                logger.trace("Retrieved KCV of the key on HSM");

                //construct a CheckValuePrivateKey object which stores kcv of the key imported on HSM
                CheckValuePrivateKey checkValuePrivateKey = new CheckValuePrivateKey(kcv, importedKey.getAlgorithm());
                // The placeholder reports the imported key's algorithm, so the inner-store entry
                // carries the same algorithm name as the HSM key.
                spi.engineSetKeyEntry(getEncodedAlias(alias), checkValuePrivateKey, password, chain);
                logger.trace("KeyEntry is set in internal KeyStore");

                // If any of the above steps fail, an exception is thrown and it does not get added to keysToBeStored.
                keysToBeStored.add(importedKey);

            } else {
                // only secret and private keys are supported
                throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_KEY, MessageFormat.format(ErrorMessages.KEYSTORE_SET_ENTRY_UNSUPPORTED.getMessage(),
                        key.getClass().getSimpleName()));
            }
        } catch (KeyStoreException keyStoreException) {
            // Validation failures keep their own cause (alias, key or chain) for the caller. Every
            // other exception is routed through ErrorHandling.
            throw keyStoreException;
        } catch (Exception exception) {
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
    }

    @Override
    public int engineSize() {
        logger.trace("engineSize called");

        // Counts the merged set, so an alias present both as an HSM label and as an inner-store
        // entry is counted once.
        return mergedAliases().size();
    }

    /**
     * Both stream and password are required; null for either raises IllegalArgumentException
     * before any HSM work. The queued keys are persisted first, then the inner store is written.
     */
    @Override
    public synchronized void engineStore(OutputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException,
            CertificateException {
        logger.trace("engineStore called");

        if (stream == null) {
            throw new IllegalArgumentException(ErrorMessages.OUTPUT_BUFFER_CANNOT_BE_NULL.getMessage());
        }

        if (password == null) {
            throw new IllegalArgumentException(ErrorMessages.KEYSTORE_NULL_PASSWORD.getMessage());
        }

        OperationContext operationContext = CloudHsmProvider.startOperation();
        try {
            // Keys are persisted in list order. If any persist fails, the method leaves before the
            // clear, so the list stays intact and the inner store is not written.
            for(CloudHsmKey keyToBeStored : keysToBeStored) {
                operationContext.persistKey(keyToBeStored.getCoreKey());
            }
        } catch(AuthenticationException | InternalException | KeyUsageException | ProviderException e) {
            // The known CloudHSM exception types are rethrown as they are, and anything else is
            // wrapped in an InternalException with INTERNAL_ERROR.
            throw e;
        } catch (Exception e) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, e);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
        // flush the key array after persisting them to HSM
        keysToBeStored.clear();

        // The inner store is written only after every queued key has been persisted on the HSM.
        spi.engineStore(stream, password);
    }

    /**
     * Searches the HSM using every attribute of a KeyAttributesMap as a filter; aliases and the
     * inner store play no part. Exactly one match yields a key, none yields null, and several
     * raise InvalidKeySpecException.
     */
    @Override
    public Key engineGetKey(KeySpec findSpec) throws InvalidKeySpecException {
        if (findSpec == null) {
            throw new InvalidKeySpecException(ErrorMessages.KEYSTORE_KEY_SPEC_NULL.getMessage());
        }
        if(!(findSpec instanceof KeyAttributesMap)) {
            throw new InvalidKeySpecException(ErrorMessages.KEYSTORE_KEY_SPEC_WRONG_TYPE.getMessage());
        } else {
            OperationContext operationContext = CloudHsmProvider.startOperation();
            CoreKey[] keys = null;

            Key cloudHsmKey = null;
            try {
                CloudHsmObjectFinder builder = operationContext.createFindObjectsBuilder();

                for (Map.Entry<KeyAttribute, Object> attribute : ((KeyAttributesMap) findSpec).entrySet()) {

                    // Each map entry becomes one search condition on the finder.
                    builder.addAttribute(new CoreAttribute(attribute.getKey(), attribute.getValue()));
                }
                keys = builder.find();
                if (keys.length == 0) {
                    logger.warn("No keys matching the given KeySpec were found.");
                    return null;
                } else if (keys.length > 1) {
                    // Thrown inside the try, this is caught by the multi-catch below and rethrown
                    // unchanged.
                    throw new InvalidKeySpecException(
                            "Multiple keys that match the given KeySpec were found.");
                } else {
                    CoreKey foundKey = keys[0];
                    // Same attribute read as the alias lookup: key type and object class decide
                    // the class of the returned key.
                    HashMap<KeyAttribute, Object> attributeMap = new HashMap<>();
                    attributeMap.put(KeyAttribute.KEY_TYPE, KeyType.AES);
                    attributeMap.put(KeyAttribute.OBJECT_CLASS, ObjectClassType.PUBLIC_KEY);
                    HashMap<KeyAttribute, Object> coreKeyAttributeValues = getCoreAttributeValues(operationContext, foundKey, attributeMap);
                    cloudHsmKey = getCloudHsmKey(operationContext, foundKey, coreKeyAttributeValues);
                }
            } catch (AuthenticationException | InternalException | KeyUsageException | ProviderException | InvalidKeySpecException e) {
                // These types reach the caller unchanged; any other exception goes through
                // ErrorHandling.
                throw e;
            } catch (Exception ex) {
                ErrorHandling.throwCloudHsmRuntimeException(ex);
            } finally {
                CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
            }
            return cloudHsmKey;
        }
    }

    /**
     * Placeholder private key stored in the internal PKCS#12 KeyStore for a private key imported on HSM.
     */
    // We are storing keyCheckValue and keyType inside the object to be persisted in the Keystore.
    private class CheckValuePrivateKey implements PrivateKey {
        /**
         * PrivateKey is Serializable, so a fixed serialVersionUID is declared.
         */
        private static final long serialVersionUID = 5909471981438223718L;
        /**
         * KCV read from the HSM at import time. getEncoded builds the stored encoding from it.
         */
        private final byte[] keyCheckValue;
        /**
         * Algorithm name of the imported HSM key, returned by getAlgorithm.
         */
        private final String keyType;

        public CheckValuePrivateKey(byte[] keyCheckValue, String keyType) {
            // The array reference is kept as given, without a copy.
            this.keyCheckValue = keyCheckValue;
            this.keyType = keyType;
        }

        @Override
        public String getAlgorithm() {
            return keyType;
        }

        @Override
        public String getFormat() {
            return "PKCS8";
        }

        @Override
        public byte[] getEncoded() {

            byte[] encodedValue = null;
            try {
                // The encoding is built from the KCV through JniUtility on every call. Any failure
                // is rethrown through ErrorHandling, so callers such as the inner store's
                // setKeyEntry see a runtime exception.
                encodedValue = JniUtility.dummyRsaPrivateKeyPkcs8EncodingForKeyStore(keyCheckValue);
            } catch (Exception e) {
                ErrorHandling.throwCloudHsmRuntimeException(e);
            }
            return encodedValue;
        }
    }

    /*
     * Merges the aliases stored in CloudHsm and the internal KeyStore.
     * The merged list is returned as a Set<String>
     */
    private Set<String> mergedAliases() {
        // The HashSet removes duplicates between HSM labels and inner-store aliases.
        HashSet<String> uniqueAliases = new HashSet<>();

        OperationContext operationContext = CloudHsmProvider.startOperation();
        try {
            logger.trace("Operation Context created for engineAliases.");
            // Every label on the HSM is read, whether or not it has an inner-store entry.
            String[] labels = operationContext.findAllLabels();
            logger.trace("Found " + labels.length + " keys in HSM.");
            uniqueAliases.addAll(Arrays.asList(labels));
            logger.trace("Fetched " + uniqueAliases.size() + " unique aliases from HSM.");
        } catch (Exception e) {
            // A failure here goes through ErrorHandling before the inner store is read, and the
            // finally block still ends the context.
            ErrorHandling.throwCloudHsmRuntimeException(e);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }

        // Inner-store aliases are hex-encoded and are decoded before merging. An alias that isn't
        // even-length hex makes getDecodedAlias throw.
        Enumeration<String> localAliases = spi.engineAliases();

        while (localAliases.hasMoreElements()) {
            String encodedAlias = localAliases.nextElement();
            uniqueAliases.add(getDecodedAlias(encodedAlias));
        }

        logger.trace("Merged aliases with local store. Total aliases: " + uniqueAliases.size());

        return uniqueAliases;
    }

    /*
     * Hex encodes the given alias; the encoded alias is used in the internal PKCS#12 KeyStore.
     */
    private String getEncodedAlias(String alias) {
        // The UTF-8 bytes are encoded, so a non-ASCII character yields more than two hex digits;
        // e.g. ab gives bytes 0x61 0x62 and the string 6162.
        byte[] data =  alias.getBytes(StandardCharsets.UTF_8);

        // Output is always lowercase; getDecodedAlias accepts either case.
        final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

        char[] hexChars = new char[data.length * 2];
        for ( int j = 0; j < data.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0..255, so both nibble indexes stay in
            // 0..15. E.g. byte -61 gives v 195, nibbles 12 and 3, and the characters c and 3.
            int v = data[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }

        return new String(hexChars);

    }

    /*
     * Decodes the hex-encoded alias to regular alias.
     */
    private String getDecodedAlias(String encodedAlias) {
        // check for null and odd length
        if (encodedAlias == null || (encodedAlias.length() % 2 == 1)) {
            // Every byte needs two hex digits, so an odd-length input such as 616 can't be
            // decoded.
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, ErrorMessages.KEYSTORE_INVALID_ENCODED_ALIAS.getMessage());
        }

        char[] encodedChars = encodedAlias.toCharArray();
        int len = encodedChars.length;
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            // Character.digit returns -1 for a non-hex character and accepts both cases, so 6A and
            // 6a both decode to the byte 0x6a.
            int firstHexValue = Character.digit(encodedChars[i], 16);
            int secondHexValue = Character.digit(encodedChars[i+1], 16);

            if (firstHexValue == -1 || secondHexValue == -1) {
                throw new RuntimeException("Error decoding alias from PKCS12 file");
            }

            // The high digit shifted four bits plus the low digit rebuilds the byte; e.g. 6 and 1
            // give 96 + 1 = 97, the byte for a.
            data[i/2] = (byte) ((firstHexValue << 4) + secondHexValue);

        }

        // Bytes are read back as UTF-8, mirroring getEncodedAlias, so 6162 returns ab.
        return new String(data, StandardCharsets.UTF_8);
    }
    /**
    * Uses CloudHsmObjectFinder to find the key whose label is the given alias
    * @return CoreKey if CoreKey is present, null otherwise
    */
    private CoreKey getCoreKeyUsingObjectFinder(OperationContext operationContext, String alias) throws UnrecoverableKeyException {
        // Searches on LABEL alone, so a label has to be unique on the HSM. Zero matches give null,
        // and two or more raise UnrecoverableKeyException naming the alias.
        CoreKey[] coreKeyVector = null;
        CoreKey coreKey = null;
        try {
            CloudHsmObjectFinder objectFinder = operationContext.createFindObjectsBuilder();
            objectFinder.addAttribute(new CoreAttribute(KeyAttribute.LABEL, alias));
            coreKeyVector = objectFinder.find();

            if(coreKeyVector.length == 0) {
                return null;
            } else if (coreKeyVector.length > 1) {
                throw new UnrecoverableKeyException(MessageFormat.format(ErrorMessages.KEYSTORE_GET_KEY_RETURNED_MORE_THAN_ONE_KEY.getMessage(), alias));
            }
            coreKey = coreKeyVector[0];
        } catch (UnrecoverableKeyException e) {
            // The duplicate-match exception is kept for the caller; any other failure goes through
            // ErrorHandling.
            throw e;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        return coreKey;
    }

    /**
    * Fetches the values of the given attributes of the core key from HSM
    * @return HashMap<KeyAttribute, Object> containing attribute types and attribute values of the core key
    */
    private HashMap<KeyAttribute, Object> getCoreAttributeValues(OperationContext operationContext, CoreKey coreKey,
                                                                 HashMap<KeyAttribute, Object> attributeMap) {
        // Reads from the HSM each attribute named by the map's keys and returns a new map from
        // attribute type to fetched value, leaving the input map unchanged. Any failure, including
        // the length check below, is wrapped again in an InternalException with INTERNAL_ERROR.
        try {
            HashMap<KeyAttribute, Object> attributeValues = new HashMap<>();

            // get attributes for the found key
            GetAttributesBuilder attributeBuilder =
                operationContext.createGetAttributesBuilder(coreKey);
            for (Map.Entry<KeyAttribute, Object> attributeEntry : attributeMap.entrySet()) {
                attributeBuilder.addAttribute(new CoreAttribute(attributeEntry.getKey(), attributeEntry.getValue()));
            }
            CoreAttribute[] attributes = attributeBuilder.fetch();

            // One result is required per requested attribute. E.g. asking for key type and object
            // class but getting one back raises the mismatch with counts 2 and 1.
            if (attributes.length != attributeMap.size()) {
                throw new InternalException(InternalExceptionCause.INTERNAL_ERROR,  MessageFormat.format(
                        ErrorMessages.GET_ATTRIBUTES_INCORRECT_LENGTH.getMessage(), attributeMap.size(), attributes.length));
            }

            // Results are keyed by their own attribute type, not by the order of the request.
            for (int i = 0; i < attributes.length; i++) {
                attributeValues.put(attributes[i].getAttributeType(), attributes[i].getAttributeValue());
            }

            return attributeValues;
        } catch (Exception e) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, e);
        }

    }

    /**
    * Builds a CloudHsmKey from the core key and its key type and object class attributes
    * @return Key built for the core key
    */
    private Key getCloudHsmKey(OperationContext operationContext, CoreKey coreKey,
                                          HashMap<KeyAttribute, Object> coreKeyAttributeValues) {
        // Both casts expect the map from getCoreAttributeValues to hold KEY_TYPE and OBJECT_CLASS.
        // KeyUtil builds the key from them, and its NoSuchAlgorithmException becomes an
        // InternalException with UNEXPECTED_ERROR.
        KeyType keyType =
                (KeyType) coreKeyAttributeValues.get(KeyAttribute.KEY_TYPE);
        ObjectClassType objectClassType = (ObjectClassType) coreKeyAttributeValues.get(KeyAttribute.OBJECT_CLASS);
        try {
            return KeyUtil.getCloudHsmKey(coreKey, keyType, objectClassType);
        } catch (NoSuchAlgorithmException e) {
            throw new InternalException(
                    InternalExceptionCause.UNEXPECTED_ERROR, e.getMessage());
        }
    }

    /**
    * Imports keys onto HSM
    * @return CloudHsmKey object of the imported key
    */
    private synchronized CloudHsmKey importKeyOnHsm(OperationContext operationContext, String alias, Key key) throws CloudHsmKeyStoreException {
        // A CloudHsmKey already on the HSM is adopted without import if its label equals the
        // alias. Any other key is imported with the alias as its LABEL, after checking that no
        // merged alias already uses it. Java monitors are reentrant, so the call from the
        // synchronized engineSetKeyEntry doesn't block on this lock.
        CloudHsmKey importedKey = null;
        if (key instanceof CloudHsmKey) {
            logger.debug("key is already a CloudHsmKey, not importing onto HSM");
            importedKey = (CloudHsmKey) key;
            // retrieve key's keyLabel from HSM
            HashMap<KeyAttribute, Object> attributeMap = new HashMap<>();
            // Only the label is requested, and the label fetched from the HSM, not the request
            // value, is compared below.
            attributeMap.put(KeyAttribute.LABEL, "");
            HashMap<KeyAttribute, Object> retrievedLabelAttribute = getCoreAttributeValues(
                    operationContext, importedKey.getCoreKey(), attributeMap);
            String keyLabel = (String) retrievedLabelAttribute.get(KeyAttribute.LABEL);
            logger.trace("Retrieved keyLabel of the key on HSM");

            // The comparison is case-sensitive, e.g. alias Key1 against label key1 is rejected
            // with INVALID_ALIAS.
            if (!keyLabel.equals(alias)) {
                throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_ALIAS, MessageFormat
                        .format(ErrorMessages.KEYSTORE_ALIAS_NOT_MATCH_KEY_LABEL.getMessage(), alias, keyLabel));
            }
        } else {
            logger.debug("key is not a CloudHsmKey, importing onto HSM");
            // The check runs against the merged set, so an alias used by either an HSM label or an
            // inner-store entry blocks the import.
            if (engineContainsAlias(alias)) {
                throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_ALIAS, MessageFormat
                        .format(ErrorMessages.KEYSTORE_ALIAS_ALREADY_EXISTS.getMessage(), alias));
            }
            logger.debug("Key algorithm is " + key.getAlgorithm());
            try {
                KeyAttributesMap attributesMap = new KeyAttributesMap();
                attributesMap.put(KeyAttribute.LABEL, alias);
                // Algorithm names match case-insensitively. The three symmetric branches send the
                // key's raw encoded bytes as VALUE, while the RSA and EC branches hand the whole
                // key to ImportKey.
                if (key.getAlgorithm().equalsIgnoreCase(Algorithm.AES.toString())) {
                    attributesMap.put(KeyAttribute.VALUE, key.getEncoded());
                    importedKey = ImportKey.importAesKey(operationContext, attributesMap);
                } else if (key.getAlgorithm().equalsIgnoreCase(Algorithm.DES_EDE.toString())) {
                    attributesMap.put(KeyAttribute.VALUE, key.getEncoded());
                    importedKey = ImportKey.importTripleDesKey(operationContext, attributesMap);
                } else if (key.getAlgorithm().equalsIgnoreCase(Algorithm.GENERIC_SECRET.toString())
                        || key.getAlgorithm().equalsIgnoreCase(Algorithm.HMAC_SHA1.toString())
                        || key.getAlgorithm().equalsIgnoreCase(Algorithm.HMAC_SHA224.toString())
                        || key.getAlgorithm().equalsIgnoreCase(Algorithm.HMAC_SHA256.toString())
                        || key.getAlgorithm().equalsIgnoreCase(Algorithm.HMAC_SHA384.toString())
                        || key.getAlgorithm().equalsIgnoreCase(Algorithm.HMAC_SHA512.toString())) {
                    attributesMap.put(KeyAttribute.VALUE, key.getEncoded());
                    importedKey = ImportKey.importGenericSecretKey(operationContext, attributesMap);
                } else if (key.getAlgorithm().equalsIgnoreCase(Algorithm.RSA.toString())) {
                    importedKey = ImportKey.importRsaKey(operationContext, key, attributesMap);
                } else if (key.getAlgorithm().equalsIgnoreCase(Algorithm.EC.toString())) {
                    importedKey = ImportKey.importEcKey(operationContext, key, attributesMap);
                } else {
                    // Any other algorithm is rejected as UNSUPPORTED, with the algorithm name in
                    // the message.
                    throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.UNSUPPORTED,
                            MessageFormat.format(ErrorMessages.KEYSTORE_SET_ENTRY_UNSUPPORTED.getMessage(),
                                    key.getAlgorithm()));
                }
            } catch (InvalidKeyException e) {
                // An invalid key is reported as INVALID_KEY naming the key's class, and an
                // AddAttributeException becomes an InternalException with UNEXPECTED_ERROR.
                throw new CloudHsmKeyStoreException(CloudHsmKeyStoreExceptionCause.INVALID_KEY, MessageFormat
                        .format(ErrorMessages.KEYSTORE_SET_ENTRY_UNSUPPORTED.getMessage(), key.getClass().getSimpleName()));
            } catch (AddAttributeException e) {
                throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR, e);
            }
        }
        return importedKey;
    }

}
