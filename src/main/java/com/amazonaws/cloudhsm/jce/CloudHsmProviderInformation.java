/*
 * Holds the provider's name and version constants as static fields of a class that cannot be
 * instantiated.
 */
package com.amazonaws.cloudhsm.jce;

/**
 * AWS CloudHSM JCE Provider version information.
 */
public final class CloudHsmProviderInformation {
    private CloudHsmProviderInformation(){}

    public static final String NAME = "javalib";
    public static final Double PROVIDER_VERSION = 5.6;
    public static final String VERSION = "unspecified";
}
