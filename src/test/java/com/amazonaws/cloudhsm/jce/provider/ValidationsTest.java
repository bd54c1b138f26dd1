/*
 * Checks the bounds rules of Validations.validateInputBufferForRead. A null buffer, a negative
 * offset or length, or an offset plus length past the end of the buffer each give
 * IllegalArgumentException, while a read that ends exactly at the end passes.
 */
package com.amazonaws.cloudhsm.jce.provider;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ValidationsTest {

    @Test
    void aReadMustStayInsideTheBuffer() {
        byte[] buffer = new byte[8];
        assertThrows(IllegalArgumentException.class, () -> Validations.validateInputBufferForRead(null));
        assertThrows(IllegalArgumentException.class, () -> Validations.validateInputBufferForRead(null, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> Validations.validateInputBufferForRead(buffer, -1, 1));
        assertThrows(IllegalArgumentException.class, () -> Validations.validateInputBufferForRead(buffer, 0, -1));
        assertThrows(IllegalArgumentException.class, () -> Validations.validateInputBufferForRead(buffer, 4, 5));
        // 1 + Integer.MAX_VALUE overflows int to a negative number, so a plain sum check would
        // pass; the call must still be refused.
        assertThrows(IllegalArgumentException.class,
                () -> Validations.validateInputBufferForRead(buffer, 1, Integer.MAX_VALUE));
        assertDoesNotThrow(() -> Validations.validateInputBufferForRead(buffer, 4, 4));
        // An empty read at offset 8 of an 8-byte buffer is allowed.
        assertDoesNotThrow(() -> Validations.validateInputBufferForRead(buffer, 8, 0));
    }
}
