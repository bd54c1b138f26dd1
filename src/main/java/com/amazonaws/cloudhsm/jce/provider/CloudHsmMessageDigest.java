/*
 * Implements a JCA message digest by passing the caller's bytes to a native digest object that
 * comes from a provider operation context. The context and digest are created lazily by the first
 * update or digest call, through getJniDigest and getOperationContext. cleanup releases both of
 * them after a final digest, after a failed final digest, and on reset. Each finished digest
 * therefore ends the provider operation, and the next update opens a new one. Cloning is refused,
 * so a hash in progress cannot be copied.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmDigest;
import com.amazonaws.cloudhsm.jce.jni.DigestMechanism;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;

import java.security.DigestException;
import java.security.MessageDigestSpi;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Optional;

class CloudHsmMessageDigest extends MessageDigestSpi {

    private DigestMechanism digestMechanism;
    /**
     * Both optionals stay empty until the first update or digest, and cleanup sets them back to
     * empty.
     */
    private Optional<OperationContext> operationContext = Optional.empty();
    private Optional<CloudHsmDigest> jniDigest = Optional.empty();

    protected CloudHsmMessageDigest(DigestMechanism digestMechanism) {
        this.digestMechanism = digestMechanism;
    }

    @Override
    protected byte[] engineDigest() {
        byte[] finalResult;

        try {
            CloudHsmDigest jniDigest = getJniDigest();
            synchronized (this) {
                finalResult = jniDigest.doFinal();
            }
        } catch (Exception ex) {
            // The operation is ended before the error is rethrown, so a failed doFinal still
            // releases the context.
            cleanup();
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            // ErrorHandling has set a valid exception,
            // However the compiler does not know this, so throw it here.
            throw new RuntimeException(ex);
        }
        cleanup();
        return finalResult;
    }

    @Override
    protected void engineReset() {
        cleanup();
    }

    @Override
    protected void engineUpdate(byte input) {
        // Wraps the byte in a one-element array so it goes through the same validation and copy as
        // buffer input.
        engineUpdate(new byte[]{input}, 0, 1);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        Validations.validateInputBufferForRead(input, offset, len);

        // Only the requested window is copied: offset 2 and len 3 pass bytes 2, 3 and 4.
        byte[] wantedBytes = Arrays.copyOfRange(input, offset, offset + len);

        try {
            CloudHsmDigest jniDigest = getJniDigest();
            synchronized (this) {
                jniDigest.update(wantedBytes);
            }
        } catch (Exception ex) {
            // Unlike engineDigest, a failed update does not clean up, so the context stays open
            // until a reset or a digest.
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
    }

    @Override
    protected int engineDigest(byte[] buf, int offset, int len) throws DigestException {
        if (buf == null) {
            throw new IllegalArgumentException(ErrorMessages.OUTPUT_BUFFER_CANNOT_BE_NULL.getMessage());
        }

        if (offset < 0 || len < 0) {
            throw new IllegalArgumentException(ErrorMessages.BUFFER_INPUT_OFFSET_OR_LENGTH_CANT_BE_NEGATIVE.getMessage());
        }

        // The hash is finalized, and the operation ended, before the size checks below, so a
        // too-small buffer still uses up the accumulated input.
        byte[] digest = engineDigest();
        if (len < digest.length) {
            throw new DigestException(MessageFormat.format(ErrorMessages.BUFFER_TOO_SMALL.getMessage(), digest.length));
        }

        // Checks the room left after offset: a 40-byte buffer with offset 10 leaves 30 bytes, too
        // few for SHA-256's 32.
        if (buf.length - offset < digest.length) {
            throw new DigestException(MessageFormat.format(ErrorMessages.BUFFER_TOO_SMALL.getMessage(), digest.length));
        }

        System.arraycopy(digest, 0, buf, offset, digest.length);
        return digest.length;
    }

    @Override
    protected int engineGetDigestLength() {
        // Byte lengths of each SHA output, for example 256 bits / 8 = 32; any other mechanism
        // reports 0.
        switch (digestMechanism) {
            case SHA1:
                return 20;
            case SHA224:
                return 28;
            case SHA256:
                return 32;
            case SHA384:
                return 48;
            case SHA512:
                return 64;
            default:
                return 0;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }


    /**
     * Starts a provider operation only once per digest cycle; synchronized so that concurrent
     * callers share a single context.
     */
    private synchronized OperationContext getOperationContext() {
        if (!operationContext.isPresent()) {
            OperationContext operationContext = CloudHsmProvider.startOperation();
            this.operationContext = Optional.of(operationContext);
        }
        return operationContext.get();
    }

    /**
     * Creates the native digest from the context on first use and reuses it until cleanup.
     */
    private synchronized CloudHsmDigest getJniDigest() {
        if (!jniDigest.isPresent()) {
            OperationContext operationContext = getOperationContext();
            try {
                jniDigest = Optional.of(operationContext.createDigest(digestMechanism));
            } catch (Exception ex) {
                ErrorHandling.throwCloudHsmRuntimeException(ex);
            }
        }
        return jniDigest.get();
    }

    /**
     * Drops the digest before ending the context through the provider; with nothing open it
     * changes nothing.
     */
    private synchronized void cleanup() {
        if (jniDigest.isPresent()) {
            this.jniDigest = Optional.empty();
        }

        if (operationContext.isPresent()) {
            CloudHsmProvider.endOperation(operationContext);
            this.operationContext = Optional.empty();
        }
    }
}
