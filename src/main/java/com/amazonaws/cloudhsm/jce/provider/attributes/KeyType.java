/*
 * Enumerates five key algorithm families as plain constants.
 */
package com.amazonaws.cloudhsm.jce.provider.attributes;

public enum KeyType {
   AES,
       DESEDE,
       EC,
       GENERIC_SECRET,
       RSA
}
