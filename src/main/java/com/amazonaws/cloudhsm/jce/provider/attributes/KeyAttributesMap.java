package com.amazonaws.cloudhsm.jce.provider.attributes;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;

import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * The attributes of one key, keyed by {@link KeyAttribute}. Used as the parameter spec of key generation
 * and unwrapping, and as the key spec of imports and key store searches.
 */
public class KeyAttributesMap implements AlgorithmParameterSpec, KeySpec {

    /**
     * EnumMap keeps entries in KeyAttribute declaration order and does not accept a null key.
     */
    private final Map<KeyAttribute, Object> attributes = new EnumMap<>(KeyAttribute.class);

    /**
     * Creates an empty KeyAttributesMap
     */
    public KeyAttributesMap() {
    }

    /**
     * Creates a KeyAttributesMap holding the default attributes of a {@link KeyAttributePermissiveProfile}.
     *
     * @param permissiveProfile the profile whose defaults are copied in
     */
    public KeyAttributesMap(KeyAttributePermissiveProfile permissiveProfile) {
        // The null check comes first, because the defaults below are read from the profile.
        if (null == permissiveProfile) {
            throw new InvalidParameterException(
                    AttributesErrorMessages.ATTRIBUTES_PERMISSIVE_PROFILE_CANNOT_BE_NULL.getMessage()
            );
        }
        // This copies the profile's entries into this map. Later put or remove calls here leave
        // the profile's defaults unchanged, which KeyAttributesMapTest checks.
        this.attributes.putAll(permissiveProfile.getKeyDefaultsMap().attributes);
    }

    /**
     * This returns the previous value, or null if the attribute was absent. A value the attribute
     * does not accept is never stored.
     */
    public Object put(KeyAttribute keyAttribute, Object value) throws AddAttributeException {
        // CoreAttribute refuses a value of a type the attribute does not take
        return this.attributes.put(keyAttribute, new CoreAttribute(keyAttribute, value).getAttributeValue());
    }

    /**
     * Puts all entries of {@param keyAttributesMap}, overriding the values already held.
     */
    public void putAll(KeyAttributesMap keyAttributesMap) throws AddAttributeException {
        // Unlike put, these values are copied without passing through CoreAttribute. Entries of
        // the argument replace existing ones, and attributes it lacks stay as they were.
        this.attributes.putAll(keyAttributesMap.attributes);
    }

    public Object get(KeyAttribute keyAttribute) {
        return this.attributes.get(keyAttribute);
    }

    public Object getOrDefault(KeyAttribute keyAttribute, Object defaultValue) {
        return this.attributes.getOrDefault(keyAttribute, defaultValue);
    }

    public Object remove(KeyAttribute keyAttribute) {
        return this.attributes.remove(keyAttribute);
    }

    public boolean containsKey(KeyAttribute keyAttribute) {
        return this.attributes.containsKey(keyAttribute);
    }

    /**
     * This is the live view of the backing map, so changes made through it change this map.
     */
    public Set<Map.Entry<KeyAttribute, Object>> entrySet() {
        return this.attributes.entrySet();
    }
}
