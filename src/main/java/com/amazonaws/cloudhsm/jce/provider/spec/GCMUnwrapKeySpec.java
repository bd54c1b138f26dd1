package com.amazonaws.cloudhsm.jce.provider.spec;

import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.GCMParameterSpec;

/**
 * Contains parameters for unwrapping a key using AES-GCM algorithm
 */
public class GCMUnwrapKeySpec implements AlgorithmParameterSpec {

    private final GCMParameterSpec gcmSpec;

    private final KeyAttributesMap keySpec;

    /**
     * Creates an object that contains the parameters (initialization vector,
     * authentication data, and tag length) which must be supplied when using
     * Cipher#unwrap for AES-GCM algorithm and the Key attributes of the newly unwrapped key
     * @param  gcmSpec  GCM algorithm parameters
     * @param  keySpec  Key Attributes of a newly created key
     * @throws InvalidParameterException if gcmSpec or keySpec is null
    */
    public GCMUnwrapKeySpec (GCMParameterSpec gcmSpec, KeyAttributesMap keySpec) throws InvalidParameterException {

        if(keySpec == null)
            throw new InvalidParameterException(ParameterSpecErrorMessages.KEY_ATTRIBUTES_CANNOT_BE_NULL.getMessage());

        if(gcmSpec == null)
            throw new InvalidParameterException(ParameterSpecErrorMessages.GCM_PARAMETERS_CANNOT_BE_NULL.getMessage());

        this.gcmSpec = gcmSpec;
        this.keySpec = keySpec;
    }

    /**
     * Returns the GCMParameterSpec
     */
    public GCMParameterSpec getGcmSpec() {
        return gcmSpec;
    }

    /**
     * Returns the attributes for key to be generated
     */
    public KeyAttributesMap getKeySpec() {
        return keySpec;
    }

}
