package com.amazonaws.cloudhsm.jce.provider.attributes;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;

import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * An {@link AlgorithmParameterSpec} that defines Key Attributes
 * for both a public and private key. For an optionally input to
 * {@link java.security.KeyPairGenerator#initialize(AlgorithmParameterSpec)}
 * to define key attributes for the key pair.
 *
 * This class can be used similarly to a
 * {@link Map<KeyAttribute, Object>},
 * but with two {@link Map<KeyAttribute, Object>}
 * internally, one for the public key and one for
 * the private key.
 *
 * getPublic(KeyAttribute) will attempt to get the
 * KeyAttribute from the public key, and getPrivate(KeyAttribute)
 * will attempt to get the KeyAttribute from the private key.
 *
 * The put methods apply to the public or private key's individual
 * {@link Map<KeyAttribute, Object>}
 */
public final class KeyPairAttributesMap implements AlgorithmParameterSpec {

    private final KeyAttributesMap publicKeyMap;
    private final KeyAttributesMap privateKeyMap;


    /**
     * Creates an empty KeyPairAttributesMap
     */
    public KeyPairAttributesMap() {
        this.publicKeyMap = new KeyAttributesMap();
        this.privateKeyMap = new KeyAttributesMap();
    }

    /**
     * Creates a KeyPairAttributesMap from an
     * existing KeyPairAttributesMap.
     * @param keyPairAttributesMap
     * @throws NullPointerException
     * @throws AddAttributeException
     */
    public KeyPairAttributesMap(KeyPairAttributesMap keyPairAttributesMap) throws NullPointerException, AddAttributeException {
        this.publicKeyMap = new KeyAttributesMap();
        this.privateKeyMap = new KeyAttributesMap();
        this.putAll(keyPairAttributesMap);
    }

    /**
     * Creates a KeyPairAttributesMap from two
     * input KeyAttributesMaps.
     * @param publicKeyAttributesMap
     * @param privateKeyAttributesMap
     */
    public KeyPairAttributesMap(
            KeyAttributesMap publicKeyAttributesMap,
            KeyAttributesMap privateKeyAttributesMap
    ) throws NullPointerException, AddAttributeException {
        this.publicKeyMap = new KeyAttributesMap();
        this.privateKeyMap = new KeyAttributesMap();
        this.putAllPublic(publicKeyAttributesMap);
        this.putAllPrivate(privateKeyAttributesMap);
    }

    /**
     * Creates a KeyPairAttributesMap initialized with
     * a {@link KeyAttributePermissiveProfile}, which can
     * define default values used when no KeyAttribute
     * parameters are defined for a key. This can often
     * be used in combination with
     * {@link javax.crypto.Cipher#unwrap(byte[], String, int)}
     *
     * @param permissiveProfile the {@link KeyAttributePermissiveProfile}
     *                          that will define default attributes in the
     *                          keyGenerationAttributesMap
     *
     */
    public KeyPairAttributesMap(KeyAttributePermissiveProfile permissiveProfile) {
        this.publicKeyMap = new KeyAttributesMap();
        this.privateKeyMap = new KeyAttributesMap();
        if (null == permissiveProfile) {
            throw new InvalidParameterException(
                    AttributesErrorMessages.ATTRIBUTES_PERMISSIVE_PROFILE_CANNOT_BE_NULL.getMessage()
            );
        }
        try {
            this.putAll(permissiveProfile.getKeyPairDefaultsMap());
        } catch (AddAttributeException e) {
            //Internal Error
            throw new InternalException(
                    InternalExceptionCause.INTERNAL_ERROR,
                    e
            );
        }
    }

    /**
     * Get an Object by a {@link KeyAttribute} from the
     * public {@link KeyAttributesMap}.
     *
     * @param keyAttribute
     * @return
     * @throws NullPointerException
     */
    public Object getPublic(KeyAttribute keyAttribute) throws NullPointerException {
        return this.publicKeyMap.get(keyAttribute);
    }

    /**
     * Get an Object by a {@link KeyAttribute} from the private
     * {@link KeyAttributesMap}
     *
     * @param keyAttribute
     * @return
     * @throws NullPointerException
     */
    public Object getPrivate(KeyAttribute keyAttribute) throws NullPointerException {
        return this.privateKeyMap.get(keyAttribute);
    }

    /**
     * Get an Object by {@link KeyAttribute} from the public
     * {@link KeyAttributesMap}, or return {@param defaultValue} if it
     * was not found
     *
     * @param keyAttribute
     * @param defaultValue
     * @return
     * @throws NullPointerException
     */
    public Object getOrDefaultPublic(KeyAttribute keyAttribute, Object defaultValue) throws NullPointerException {
        return this.publicKeyMap.getOrDefault(keyAttribute, defaultValue);
    }

    /**
     * Get an Object by {@link KeyAttribute} from the private
     * {@link KeyAttributesMap}, or return {@param defaultValue} if it
     * was not found
     *
     * @param keyAttribute
     * @param defaultValue
     * @return
     * @throws NullPointerException
     */
    public Object getOrDefaultPrivate(KeyAttribute keyAttribute, Object defaultValue) throws NullPointerException {
        return this.privateKeyMap.getOrDefault(keyAttribute, defaultValue);
    }

    /**
     * Put a {@link KeyAttribute} into the public {@link KeyAttributesMap}
     *
     * @param keyAttribute
     * @param value
     * @return
     * @throws NullPointerException
     * @throws AddAttributeException
     */
    public Object putPublic(KeyAttribute keyAttribute, Object value) throws NullPointerException, AddAttributeException {
        return this.publicKeyMap.put(keyAttribute, value);
    }

    /**
     * Put a {@link KeyAttribute} into the private {@link KeyAttributesMap}
     *
     * @param keyAttribute
     * @param value
     * @return
     * @throws NullPointerException
     * @throws AddAttributeException
     */
    public Object putPrivate(KeyAttribute keyAttribute, Object value) throws NullPointerException, AddAttributeException {
        return this.privateKeyMap.put(keyAttribute, value);
    }

    /**
     * Attempt to put all compatible entries from a {@link KeyPairAttributesMap}.
     * This can push all entries from the private {@link KeyAttributesMap} into the
     * private {@link KeyAttributesMap} and the equivalent public {@link KeyAttributesMap}
     * into the public {@link KeyAttributesMap}.
     *
     * Entries that fail conversion into a PKCS #11 mechanism, or have invalid
     * attributes will result in an {@link AddAttributeException}.
     *
     * @param keyPairAttributesMap
     * @throws NullPointerException
     * @throws AddAttributeException
     */
    public void putAll(KeyPairAttributesMap keyPairAttributesMap) throws NullPointerException, AddAttributeException {
        if (null == keyPairAttributesMap) {
            throw new NullPointerException();
        }
        this.putAllPublic(keyPairAttributesMap.publicKeyMap);
        this.putAllPrivate(keyPairAttributesMap.privateKeyMap);
    }

    /**
     * Attempts to put all compatible (can be converted to PKCS #11) entries
     * from {@param keyAttributesMap} into the public key's internal
     * {@link KeyAttributesMap}
     *
     * Entries that fail conversion into a PKCS #11 mechanism, fail to
     * pass internal checks, or have invalid values will
     * result in a {@link AddAttributeException}
     *
     * @param keyAttributesMap
     * @throws NullPointerException
     * @throws AddAttributeException
     */
    public void putAllPublic(KeyAttributesMap keyAttributesMap) throws NullPointerException, AddAttributeException {
        this.publicKeyMap.putAll(keyAttributesMap);
    }

    /**
     * Attempts to put all compatible (can be converted to PKCS #11) entries
     * from {@param keyAttributesMap} into the private key's
     * internal {@link KeyAttributesMap}
     *
     * Entries that fail conversion into a PKCS #11 mechanism, fail to
     * pass internal checks, or have invalid values will
     * result in a {@link AddAttributeException}
     *
     * @param keyAttributesMap
     * @throws NullPointerException
     * @throws AddAttributeException
     */
    public void putAllPrivate(KeyAttributesMap keyAttributesMap) throws NullPointerException, AddAttributeException {
        this.privateKeyMap.putAll(keyAttributesMap);
    }

    /**
     * Returns the public key {@link KeyAttributesMap}
     *
     * @return
     */
    public KeyAttributesMap getPublic() {
        return this.publicKeyMap;
    }

    /**
     * Returns the private key {@link KeyAttributesMap}
     *
     * @return
     */
    public KeyAttributesMap getPrivate() {
        return this.privateKeyMap;
    }
}
