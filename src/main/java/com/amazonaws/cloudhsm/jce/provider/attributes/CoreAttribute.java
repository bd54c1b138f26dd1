/*
 * Pairs a KeyAttribute with a value, and the constructor checks that the value's type is one the
 * attribute accepts. As a result, every instance holds a matching pair.
 */
package com.amazonaws.cloudhsm.jce.provider.attributes;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeExceptionCause;

/**
 * A single key attribute and its value, in the form handed to and returned by the HSM.
 */
public class CoreAttribute {
    private final KeyAttribute attributeType;
    private final Object attributeValue;

    public CoreAttribute(final KeyAttribute attributeType, final Object attributeValue) throws AddAttributeException {
        // A null value fails here because isInstance is false for null. A value of the wrong class
        // also fails; for example, SIZE with a Long is rejected, since SIZE accepts only Integer.
        if (!attributeType.acceptsValue(attributeValue)) {
            throw new AddAttributeException(AddAttributeExceptionCause.INVALID_ATTRIBUTE_VALUE,
                    "Invalid value for attribute " + attributeType);
        }
        this.attributeType = attributeType;
        this.attributeValue = attributeValue;
    }

    public KeyAttribute getAttributeType() {
        return attributeType;
    }

    public Object getAttributeValue() {
        return attributeValue;
    }
}
