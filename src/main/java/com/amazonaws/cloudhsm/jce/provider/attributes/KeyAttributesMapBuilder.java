/*
 * Collects key attributes into one KeyAttributesMap through chained put calls, and rejects a null
 * attribute or value before it reaches the map.
 */
package com.amazonaws.cloudhsm.jce.provider.attributes;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;

import java.security.InvalidParameterException;

public class KeyAttributesMapBuilder {

    private final KeyAttributesMap keyAttributesMap;

    public KeyAttributesMapBuilder() {
        keyAttributesMap = new KeyAttributesMap();
    }

    /**
     * Returns the builder's own map rather than a copy, so later put calls still change it.
     */
    public KeyAttributesMap build() {
        return keyAttributesMap;
    }

    public KeyAttributesMapBuilder put(KeyAttribute keyAttribute, Object value) throws AddAttributeException {
        if (null == keyAttribute || null == value) {
            throw new InvalidParameterException("Either the attribute type or attribute value is null");
        }
        keyAttributesMap.put(keyAttribute, value);
        return this;
    }
}
