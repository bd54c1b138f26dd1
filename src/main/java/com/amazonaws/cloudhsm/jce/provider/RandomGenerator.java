package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;

import java.security.SecureRandomSpi;
import java.text.MessageFormat;
import java.util.Optional;

/**
 * Secure Random implementation backed by the HSM. Does not accept any external seed.
 */
public class RandomGenerator extends SecureRandomSpi {

    /**
     * Does not accept external seeding, throws Unsupported Operation exception;
     *
     * @param seed - not used
     */
    @Override
    protected void engineSetSeed(final byte[] seed) {
        // external seeding is not allowed.

        throw new UnsupportedOperationException();
    }

    /**
     * Fills the outputBuffer with the required number of random bytes.
     *
     * @param outputBuffer - buffer of bytes to be filled with random bytes.
     * @throws IllegalArgumentException
     *         if outputBuffer is null
     */
    @Override
    protected void engineNextBytes(final byte[] outputBuffer) {

        if (outputBuffer == null) {
            throw new IllegalArgumentException(
                  ErrorMessages.INPUT_BUFFER_CANNOT_BE_NULL.getMessage());
        }

        final int requestedLength = outputBuffer.length;
        if (requestedLength > 0) {
            final byte[] result = generateRandom(requestedLength);
            final int startingOffset = 0;
            System.arraycopy(result, startingOffset, outputBuffer, startingOffset, requestedLength);
        }
    }

    /**
     * Generate secure random bytes of required length.
     *
     * @param numBytes
     *        - number of bytes to generate.
     * @return secure random bytes of asked length.
     */
    @Override
    protected byte[] engineGenerateSeed(final int numBytes) {
        return generateRandom(numBytes);
    }

    /**
     * Generate random bytes of desired length.
     *
     * @param numBytes
     *        - length of the random bytes to generate
     * @return Array of bytes of numBytes length with random data.
     * @throws IllegalArgumentException
     *         if numBytes is negative
     */
    private byte[] generateRandom(final int numBytes) {
        byte[] result = null;
        if (numBytes < 0) {
            throw new IllegalArgumentException(
                  "Input argument for number of random bytes cannot be negative.");
        }
        // get contexts
        final OperationContext operationContext = CloudHsmProvider.startOperation();
        try {
            // generate random.
            result = operationContext.generateRandom(numBytes);
            if (result == null) {
                throw new InternalException(InternalExceptionCause.INTERNAL_ERROR,
                      ErrorMessages.GENERATE_RANDOM_RETURNED_NO_OUTPUT.getMessage());
            }
            if (result.length != numBytes) {
                throw new InternalException(InternalExceptionCause.INTERNAL_ERROR,
                      MessageFormat.format(ErrorMessages.GENERATE_RANDOM_INCORRECT_LENGTH
                            .getMessage(), result.length, numBytes));
            }
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
        return result;
    }
}
