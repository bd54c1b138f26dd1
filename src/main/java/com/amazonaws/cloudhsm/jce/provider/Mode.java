/*
 * Cipher mode constants whose toString returns the stored mode text instead of the constant name,
 * so NONE prints as an empty string.
 */
package com.amazonaws.cloudhsm.jce.provider;

enum Mode {
    CTR("CTR"), GCM("GCM"), ECB("ECB"), CBC("CBC"), NONE("");
    private String stringRepresentation;

    Mode(String mode) {
        this.stringRepresentation = mode;
    }

    @Override
    public String toString() {
        return this.stringRepresentation;
    }
}
