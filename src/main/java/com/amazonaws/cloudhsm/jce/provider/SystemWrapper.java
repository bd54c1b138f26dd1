package com.amazonaws.cloudhsm.jce.provider;

/**
 * Reads environment variables and system properties, so that credential lookup can be given another source.
 */
class SystemWrapper {
    String getenv(String name) {
        return System.getenv(name);
    }

    String getProperty(String key) {
        return System.getProperty(key);
    }
}
