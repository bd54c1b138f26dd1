package com.amazonaws.cloudhsm.jce.provider;

/**
 * Checks on the arguments of the engine methods.
 */
final class Validations {

    private Validations() {
    }

    /**
     * @param buffer input buffer.
     * @throws IllegalArgumentException if buffer is null.
     */
    static void validateInputBufferForRead(final byte[] buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException(ErrorMessages.INPUT_BUFFER_CANNOT_BE_NULL.getMessage());
        }
    }

    /**
     * @param buffer input buffer.
     * @param offset offset of the first byte to read.
     * @param length number of bytes to read, may be zero.
     * @throws IllegalArgumentException if buffer is null, offset or length is negative, or the range
     *         runs past the end of buffer.
     */
    static void validateInputBufferForRead(final byte[] buffer, final int offset, final int length) {
        validateInputBufferForRead(buffer);
        if (offset < 0 || length < 0) {
            throw new IllegalArgumentException(
                    ErrorMessages.BUFFER_INPUT_OFFSET_OR_LENGTH_CANT_BE_NEGATIVE.getMessage());
        }
        if (length > buffer.length - offset) {
            throw new IllegalArgumentException(ErrorMessages.BUFFER_INPUT_OFFSET_OR_LENGTH_INVALID.getMessage());
        }
    }
}
