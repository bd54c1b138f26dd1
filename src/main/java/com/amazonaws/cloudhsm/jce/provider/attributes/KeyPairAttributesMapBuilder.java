/*
 * Fills a KeyPairAttributesMap in two halves: the withPublic overloads feed the public-key side
 * and the withPrivate overloads feed the private-key side, either from a whole KeyAttributesMap or
 * one attribute at a time. Each call returns this builder so calls can be chained, and build hands
 * back the same map it has been filling.
 */
package com.amazonaws.cloudhsm.jce.provider.attributes;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;

public class KeyPairAttributesMapBuilder {
    private final KeyPairAttributesMap builderMap;

    public KeyPairAttributesMapBuilder() {
        builderMap = new KeyPairAttributesMap();
    }

    public KeyPairAttributesMap build() {
        return builderMap;
    }

    public KeyPairAttributesMapBuilder withPublic(KeyAttributesMap publicKeyAttributesMap) throws AddAttributeException {
        builderMap.putAllPublic(publicKeyAttributesMap);
        return this;
    }

    public KeyPairAttributesMapBuilder withPublic(KeyAttribute keyAttribute, Object value) throws AddAttributeException {
        builderMap.putPublic(keyAttribute, value);
        return this;
    }

    public KeyPairAttributesMapBuilder withPrivate(KeyAttributesMap privateKeyAttributesMap) throws AddAttributeException {
        builderMap.putAllPrivate(privateKeyAttributesMap);
        return this;
    }

    public KeyPairAttributesMapBuilder withPrivate(KeyAttribute keyAttribute, Object value) throws AddAttributeException {
        builderMap.putPrivate(keyAttribute, value);
        return this;
    }

}
