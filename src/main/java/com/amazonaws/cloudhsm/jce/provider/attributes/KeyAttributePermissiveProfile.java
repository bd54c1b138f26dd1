package com.amazonaws.cloudhsm.jce.provider.attributes;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;

/**
 * Default attributes for creating keys: session keys (TOKEN false) allowed every use of their kind.
 * KEY_CREATION is the template of secret keys, KEY_PAIR_CREATION the one of key pairs.
 */
public enum KeyAttributePermissiveProfile {
    KEY_CREATION,
    KEY_PAIR_CREATION;

    private static final KeyAttribute[] SECRET_KEY_USAGES = {KeyAttribute.ENCRYPT, KeyAttribute.DECRYPT,
            KeyAttribute.WRAP, KeyAttribute.UNWRAP, KeyAttribute.SIGN, KeyAttribute.VERIFY, KeyAttribute.DERIVE,
            KeyAttribute.EXTRACTABLE};
    private static final KeyAttribute[] PUBLIC_KEY_USAGES = {KeyAttribute.ENCRYPT, KeyAttribute.WRAP,
            KeyAttribute.VERIFY};
    private static final KeyAttribute[] PRIVATE_KEY_USAGES = {KeyAttribute.DECRYPT, KeyAttribute.UNWRAP,
            KeyAttribute.SIGN, KeyAttribute.DERIVE, KeyAttribute.EXTRACTABLE};

    /**
     * @return a new map of the default attributes of a secret key
     */
    public KeyAttributesMap getKeyDefaultsMap() {
        return defaults(SECRET_KEY_USAGES);
    }

    /**
     * @return a new map of the default attributes of a key pair
     */
    public KeyPairAttributesMap getKeyPairDefaultsMap() {
        try {
            return new KeyPairAttributesMap(defaults(PUBLIC_KEY_USAGES), defaults(PRIVATE_KEY_USAGES));
        } catch (AddAttributeException e) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, e);
        }
    }

    private static KeyAttributesMap defaults(KeyAttribute... usages) {
        KeyAttributesMap map = new KeyAttributesMap();
        try {
            map.put(KeyAttribute.TOKEN, false);
            for (KeyAttribute usage : usages) {
                map.put(usage, true);
            }
        } catch (AddAttributeException e) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, e);
        }
        return map;
    }
}
