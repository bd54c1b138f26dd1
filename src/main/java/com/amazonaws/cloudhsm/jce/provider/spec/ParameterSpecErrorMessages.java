/*
 * Package-private catalogue of English messages for the null-argument InvalidParameterExceptions
 * thrown by the spec classes in this package.
 */
package com.amazonaws.cloudhsm.jce.provider.spec;

enum ParameterSpecErrorMessages {
    KEY_ATTRIBUTES_CANNOT_BE_NULL("KeyAttributesMap value cannot be null"),
    OAEP_PARAMETERS_CANNOT_BE_NULL("OAEPParameterSpec value cannot be null"),
    IV_PARAMETER_CANNOT_BE_NULL("IvParameterSpec value cannot be null"),
    GCM_PARAMETERS_CANNOT_BE_NULL("GCMParameterSpec value cannot be null");


    private String en_description;

    ParameterSpecErrorMessages(final String message) {
        this.en_description = message;
    }

    /**
     * Returns the fixed text given to the constant's constructor.
     */
    String getMessage() {
        return this.en_description;
    }
}
