package com.amazonaws.cloudhsm.jce.provider.spec;

import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;

public class OAEPUnwrapKeySpec implements AlgorithmParameterSpec {

    private final OAEPParameterSpec oaepSpec;

    private final KeyAttributesMap keySpec;

    /**
     * Creates an object that Specifies the set of parameters used with OAEP Padding, as
     * defined in the PKCS #1 standard, and the attributes of a newly created
     * symmetric key
     *
     * @param  oaepSpec     OAEPParameterSpec
     * @param  keySpec      Attributes for key to be generated
     * @throws InvalidParameterException  if keySpec map or oaepSpec is null
    */
    public OAEPUnwrapKeySpec(OAEPParameterSpec oaepSpec, KeyAttributesMap keySpec) throws InvalidParameterException {

        if(keySpec == null)
            throw new InvalidParameterException(ParameterSpecErrorMessages.KEY_ATTRIBUTES_CANNOT_BE_NULL.getMessage());

        if(oaepSpec == null)
            throw new InvalidParameterException(ParameterSpecErrorMessages.OAEP_PARAMETERS_CANNOT_BE_NULL.getMessage());

        this.oaepSpec = oaepSpec;
        this.keySpec = keySpec;
    }

    /**
     * Returns the OAEPParameterSpec
     */
    public OAEPParameterSpec getOaepSpec() {
        return oaepSpec;
    }

    /**
     * Returns the attributes for key to be generated
     */
    public KeyAttributesMap getKeySpec() {
        return keySpec;
    }
}
