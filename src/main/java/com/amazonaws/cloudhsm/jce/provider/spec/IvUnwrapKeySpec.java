/*
 * Pairs an IV with the attributes of the key to create when unwrapping, so both travel as one
 * AlgorithmParameterSpec. Both parts are required and fixed at construction.
 */
package com.amazonaws.cloudhsm.jce.provider.spec;

import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

public class IvUnwrapKeySpec implements AlgorithmParameterSpec {

    private final IvParameterSpec ivParameterSpec;

    private final KeyAttributesMap keySpec;

    public IvUnwrapKeySpec(final IvParameterSpec ivParameterSpec, final KeyAttributesMap keySpec) {
        // The key attributes are checked first, so if both arguments are null the key-attributes
        // message is the one thrown.
        if(keySpec == null)
            throw new InvalidParameterException(ParameterSpecErrorMessages.KEY_ATTRIBUTES_CANNOT_BE_NULL.getMessage());

        if(ivParameterSpec == null) {
            throw new InvalidParameterException(ParameterSpecErrorMessages.IV_PARAMETER_CANNOT_BE_NULL.getMessage());
        }
        this.ivParameterSpec = ivParameterSpec;
        this.keySpec = keySpec;
    }

    /**
     * Returns the IvParameterSpec
     */
    public IvParameterSpec getIvParameterSpec() {
        // Returns the stored instance itself, not a copy.
        return ivParameterSpec;
    }

    /**
     * Returns the attributes for key to be generated
     */
    public KeyAttributesMap getKeySpec() {
        return keySpec;
    }
}
