/*
 * Computes HMACs for the JCE Mac API by handing the work to an HmacSign object created through a
 * provider operation context. engineInit only checks and stores the key. The operation context and
 * HmacSign are created lazily on the first update or doFinal, and both are shared state guarded by
 * this object's monitor. doFinal, reset and a new init all release them, so the next update starts
 * a fresh MAC, and the key is kept. Subclasses only choose the hash algorithm.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.HashAlgorithm;
import com.amazonaws.cloudhsm.jce.jni.HmacSign;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Optional;

import javax.crypto.MacSpi;

class Hmac extends MacSpi {

    /**
     * Fixed per instance; it selects both the hash the HmacSign is built with and the MAC length
     * reported.
     */
    private final HashAlgorithm hashAlgorithm;
    /**
     * Null until engineInit succeeds; getJniHmac refuses to run while it is null.
     */
    private GenericSecretKey key;

    /**
     * Created lazily together with jniHmac and cleared together with it; empty means no MAC is in
     * progress.
     */
    private Optional<OperationContext> operationContext = Optional.empty();
    private Optional<HmacSign> jniHmac = Optional.empty();

    Hmac(HashAlgorithm algorithm) {
        this.hashAlgorithm = algorithm;
    }

    @Override
    protected byte[] engineDoFinal() {
        byte[] result;
        try {
            // If no update came first, getJniHmac creates a fresh HmacSign here before doFinal
            // runs on it.
            result = getJniHmac().doFinal();
        } catch (Exception ex) {
            // The helper gets the first chance to rethrow; if it returns, the failure is wrapped
            // in an InternalException that keeps the original as its cause.
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                    MessageFormat.format(ErrorMessages.UNKNOWN_EXCEPTION.getMessage(), ex),
                    ex);
        } finally {
            // Runs on success and failure alike, so no context outlives a doFinal; the key stays
            // set for the next MAC.
            freeOperationalContext();
        }
        return result;
    }

    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Check whether the given parameters are valid
        if (params != null) {
            // Any parameter spec is rejected; only a null spec is accepted.
            throw new InvalidAlgorithmParameterException(
                    ErrorMessages.PARAMETER_SPEC_NOT_SUPPORTED.getMessage());
        }

        // Check whether the given key is valid
        if (key == null) {
            throw new InvalidKeyException(
                    ErrorMessages.KEY_REQUIRED_FOR_THIS_OPERATION.getMessage());
        }
        // getJniHmac needs the CoreKey that only a GenericSecretKey supplies.
        if (! (key instanceof GenericSecretKey)) {
            throw new InvalidKeyException(
                    MessageFormat.format(
                            ErrorMessages.KEY_IS_NOT_OF_EXPECTED_TYPE.getMessage(),
                            key.getClass().getName(), GenericSecretKey.class.getName()));
        }

        // Discards any MAC in progress under the previous key, because an existing HmacSign stays
        // bound to the key it was built with.
        freeOperationalContext();
        this.key = (GenericSecretKey) key;
    }

    @Override
    protected void engineReset() {
        freeOperationalContext();
    }

    @Override
    protected void engineUpdate(byte input) {
        // Wrap the single input byte in an array so we can leverage the code
        // to perform the bounds checks
        engineUpdate(new byte[] {input}, 0, 1);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        // Check whether the input is null or indceies are out of bounds
        Validations.validateInputBufferForRead(input, offset, len);

        // Grab the bytes we want from the input
        byte[] wantedBytes = Arrays.copyOfRange(input, offset, (offset+len));

        // Protect operations on a single HmacSign instance with a mutex.
        try {
            getJniHmac();
            // Serializes updates on the shared HmacSign with the same monitor the synchronized
            // helpers use.
            synchronized (this) {
                getJniHmac().update(wantedBytes);
            }
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
    }

    @Override
    protected int engineGetMacLength() {
        // The MAC length equals the digest size in bytes; for example, SHA-256 gives 256 / 8 = 32.
        // An algorithm not listed gives 0.
        switch (hashAlgorithm) {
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
        // Always refused, so a MAC in progress cannot be copied.
        throw new CloneNotSupportedException();
    }

    private synchronized OperationContext getOperationContext() {
        // Starts one provider operation and reuses it until freeOperationalContext ends it.
        if (!operationContext.isPresent()) {
            OperationContext operationContext = CloudHsmProvider.startOperation();
            this.operationContext = Optional.of(operationContext);
        }
        return operationContext.get();
    }

    private synchronized HmacSign getJniHmac() {
        // An update or doFinal before engineInit fails here.
        if (key == null) {
            throw new IllegalStateException(ErrorMessages.OPERATION_NOT_INITIALIZED.getMessage());
        }

        if (!jniHmac.isPresent()) {
            OperationContext operationContext = getOperationContext();
            try {
                CoreKey coreKey = key.getCoreKey();
                // Binds the current key and algorithm at creation time, so changing either later
                // requires discarding this HmacSign.
                jniHmac = Optional.of(operationContext.hmacSign(coreKey, hashAlgorithm));
            } catch (Exception ex) {
                ErrorHandling.throwCloudHsmRuntimeException(ex);
            }
        }
        return jniHmac.get();
    }

    private synchronized void freeOperationalContext() {
        if (jniHmac.isPresent()) {
            jniHmac = Optional.empty();
        }
        if (operationContext.isPresent()) {
            // Ends the operation that getOperationContext started; when nothing is active, both
            // checks skip and the call does nothing.
            CloudHsmProvider.endOperation(operationContext);
            operationContext = Optional.empty();
        }
    }
}
