package com.amazonaws.cloudhsm.jce.provider;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Defines methods for interacting with CloudHsmKeyStore.
 *
 */
abstract class KeyStoreWithAttributesSpi extends KeyStoreSpi {

    /**
     * Returns the Key containing the CloudHsm attributes specified in the given KeySpec.
     *
     * @param keySpec The KeySpec.
     *
     * @return the Key object.
     *
     * @exception InvalidKeySpecException - if the specified key specification
     *          is inappropriate for obtaining the key
     */
    public abstract Key engineGetKey(final KeySpec keySpec) throws InvalidKeySpecException;
}
