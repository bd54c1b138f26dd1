/*
 * Tests two rules of the attribute classes. A KeyAttributesMap built from a permissive profile
 * holds its own copy of that profile's defaults, so overriding or removing entries on it leaves
 * the profile and later maps unchanged. CoreAttribute refuses a value whose type the attribute
 * does not take.
 */
package com.amazonaws.cloudhsm.jce.provider.attributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;

import org.junit.jupiter.api.Test;

/** The key templates that key generation, import and unwrap build on. */
class KeyAttributesMapTest {

    @Test
    void profileDefaultsMakeFreshSessionKeysThatTheCallerOverrides() throws Exception {
        KeyAttributesMap template = new KeyAttributesMap(KeyAttributePermissiveProfile.KEY_CREATION);
        assertEquals(false, template.get(KeyAttribute.TOKEN));
        assertEquals(true, template.get(KeyAttribute.UNWRAP));

        KeyAttributesMap user = new KeyAttributesMapBuilder().put(KeyAttribute.TOKEN, true).build();
        // putAll replaces values that are already held, so TOKEN goes from the default false to
        // the caller's true.
        template.putAll(user);
        assertEquals(true, template.get(KeyAttribute.TOKEN));
        template.remove(KeyAttribute.UNWRAP);

        // the next template starts from the defaults again
        assertEquals(false, KeyAttributePermissiveProfile.KEY_CREATION.getKeyDefaultsMap().get(KeyAttribute.TOKEN));
        // UNWRAP was removed from the earlier map only; a fresh map still gets it, so the
        // constructor copied the defaults instead of sharing them.
        assertEquals(true, new KeyAttributesMap(KeyAttributePermissiveProfile.KEY_CREATION).get(KeyAttribute.UNWRAP));
        assertEquals(false, KeyAttributePermissiveProfile.KEY_PAIR_CREATION.getKeyPairDefaultsMap()
                .getPrivate().get(KeyAttribute.TOKEN));
    }

    @Test
    void anAttributeRefusesAValueOfAnotherType() {
        assertThrows(AddAttributeException.class, () -> new CoreAttribute(KeyAttribute.LABEL, 5));
        assertThrows(AddAttributeException.class, () -> new CoreAttribute(KeyAttribute.SIZE, "128"));
        // A null value is refused as well.
        assertThrows(AddAttributeException.class, () -> new CoreAttribute(KeyAttribute.VALUE, null));
    }
}
