/*
 * Holds the English text of errors in the attributes package, and getMessage returns the text
 * given to each constant.
 */
package com.amazonaws.cloudhsm.jce.provider.attributes;

enum AttributesErrorMessages {
    ATTRIBUTES_PERMISSIVE_PROFILE_CANNOT_BE_NULL("KeyAttributePermissiveProfile value cannot be null");

    private String en_description;

    AttributesErrorMessages(final String message) {
        this.en_description = message;
    }

    String getMessage() {
        return this.en_description;
    }
}
