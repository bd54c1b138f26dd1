package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmSignature;
import com.amazonaws.cloudhsm.jce.jni.CloudHsmVerify;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.DataException;
import com.amazonaws.cloudhsm.jce.jni.exception.DataExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * <p>{@link Signature} from CloudHSM. All other {@link Signature} implementations extend from this class
 * to get the cloudhsm skeletal implementation of {@link Signature}.</p>
 */
abstract class CloudHsmSignatureBase extends SignatureSpi {

    /** Different modes for this signature. */
    enum Mode {
        /**
         * Set by engineInitSign or engineInitVerify. It decides which of the two core instances is
         * created, fed with data and deleted, so it must match the instance that currently exists.
         */
        SIGN_MODE,
        VERIFY_MODE
    }

    /** Logger. */
    final CloudHsmLogger logger = new CloudHsmLogger(this.getClass());

    /** Key to use in this instance. */
    Optional<CloudHsmKey> key = Optional.empty();

    /** Operation mode of this signature. */
    Mode opMode;

    /** Operation context in which this operation is being carried out. */
    Optional<OperationContext> operationContext = Optional.empty();

    /** Used for signing, empty for verification. */
    Optional<CloudHsmSignature> cloudHsmSignature = Optional.empty();

    /** Used for verification, empty for signing. */
    Optional<CloudHsmVerify> cloudHsmVerify = Optional.empty();

    /**
     * This must be implemented by child classes to create the appropriate CoreSignature.
     *
     * @return implementation of CoreSignature used for signing
     */
    abstract Optional<CloudHsmSignature> initSignatureInstance();

    /**
     * This must be implemented by child classes to create the appropriate CoreVerify.
     *
     * @return implementation of CoreVerify used for verifying
     */
    abstract Optional<CloudHsmVerify> initVerifyInstance();

    /**
     * Initialize this signature with a given private key. The key should be a cloudhsm key, else an InvalidKeyException
     * is thrown. <br><br>
     *
     * {@inheritDoc}
     */
    @Override
    protected void engineInitSign(final PrivateKey privateKey)
            throws InvalidKeyException {
        // A context still held from an earlier init or update is released first. This has to run
        // before opMode is reassigned, because the release dispatches on opMode to delete the
        // instance of the old mode.
        if (this.operationContext.isPresent()) {
            this.finalizeCoreSignatureOrVerifyInstance();
        }
        // The mode is set before setKey, since setKey creates the core instance that matches
        // opMode.
        this.opMode = Mode.SIGN_MODE;
        // A null or non-CloudHSM key throws here, after the old operation has already been
        // released.
        this.setKey(privateKey);
    }

    /**
     * Initialize this signature with a given private key. The key should be a cloudhsm key, else an InvalidKeyException
     * is thrown. The source of randomness is unused for this classes signature. <br><br>
     *
     * {@inheritDoc}
     */
    @Override
    protected void engineInitSign(final PrivateKey privateKey,
                                  final SecureRandom random)
            throws InvalidKeyException {
        // The SecureRandom is ignored. Signing behaves the same as without it.
        this.engineInitSign(privateKey);
    }

    /**
     * Initialize this signature with a given public key.The key should be a cloudhsm key, else an InvalidKeyException
     * is thrown. <br><br>
     *
     * {@inheritDoc}
     */
    @Override
    protected void engineInitVerify(final PublicKey publicKey)
            throws InvalidKeyException {
        // Same ordering as in engineInitSign: release under the old mode, then switch to verify.
        if (this.operationContext.isPresent()) {
            this.finalizeCoreSignatureOrVerifyInstance();
        }
        this.opMode = Mode.VERIFY_MODE;
        this.setKey(publicKey);
    }

    /**
     * This is not supported for cloudhsm signature classes.
     */
    @Override
    protected void engineSetParameter(final AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException,
                   UnsupportedOperationException {
        // Always throws, even though the signature declares InvalidAlgorithmParameterException.
        throw new UnsupportedOperationException(ErrorMessages.SIGNATURE_ALGORITHM_PARAMETERS_NOT_SUPPORTED.getMessage());
    }

    /**
     * {@inheritDoc}.
     * @deprecated
     * This is not supported for cloudhsm signature classes.
     */
    @Deprecated
    @Override
    protected Object engineGetParameter(final String param)
            throws InvalidParameterException {
        throw new UnsupportedOperationException(ErrorMessages.SIGNATURE_ALGORITHM_PARAMETERS_NOT_SUPPORTED.getMessage());
    }

    /**
     * {@inheritDoc}.
     * @deprecated
     * This is not supported for cloudhsm signature classes.
     */
    @Deprecated
    @Override
    protected void engineSetParameter(final String param,
                                      final Object value)
            throws InvalidParameterException {
        throw new UnsupportedOperationException(ErrorMessages.SIGNATURE_ALGORITHM_PARAMETERS_NOT_SUPPORTED.getMessage());
    }

    /**
     * Not supported.
     */
    @Override
    protected AlgorithmParameters engineGetParameters() {
        // No parameters exist for these signatures, so callers get null.
        return null;
    }

    /**
     * Adds data of a byte to this signature.
     *
     * @param updateByte Next byte of data to add.
     */
    @Override
    protected void engineUpdate(final byte updateByte) {
        // A single byte is wrapped so it goes through the same validation and copy path as an
        // array.
        this.engineUpdate(new byte[] {updateByte}, 0, 1);
    }

    /**
     * Adds data of a byte array to this signature. <br><br>
     *
     * The underlying sign or verify instance is created first if it does not exist yet.
     *
     * @param updateBytes Input byte array to get data from
     * @param inputOffset Offset (0 based) of the first byte to get data from
     * @param inputLength Length of data to get
     */
    @Override
    protected void engineUpdate(final byte[] updateBytes,
                                final int inputOffset,
                                final int inputLength) {
        logger.trace("Calling engineUpdate");
        Validations.validateInputBufferForRead(updateBytes, inputOffset, inputLength);

        // Sign and verify release the core instance, so the next update after a completed
        // operation starts a new instance and context here, with the same key.
        initializeCoreSignatureOrVerifyInstance();

        try {
            // Overflow throws ArithmeticException instead of wrapping, for example offset
            // Integer.MAX_VALUE with length 1. That is reported below as DATA_LEN_RANGE.
            int copyDataUpto = Math.addExact(inputOffset, inputLength);
            // Only the requested slice is copied and passed to the core instance.
            final byte[] updateData = Arrays.copyOfRange(updateBytes,
                                                         inputOffset,
                                                         copyDataUpto);
            // If opMode is null because neither init method ran, this switch throws
            // NullPointerException. The init call above hits the same case first.
            switch (this.opMode) {
                case SIGN_MODE:
                    CloudHsmSignature signature = getSignatureInstance();
                    signature.update(updateData);
                    break;
                case VERIFY_MODE:
                    CloudHsmVerify verify = getVerifyInstance();
                    verify.update(updateData);
                    break;
                default:
                    throw new UnsupportedOperationException(MessageFormat.format(
                            ErrorMessages.SIGNATURE_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                            opMode));
            }

        } catch (ArithmeticException exception) {
            throw new DataException(DataExceptionCause.DATA_LEN_RANGE,
                                    ErrorMessages.BUFFER_INPUT_OFFSET_OR_LENGTH_INVALID.getMessage(),
                                    exception);
        } catch (Exception exception) {
            // Any other failure, including from the core update, is converted by ErrorHandling.
            ErrorHandling.throwCloudHsmRuntimeException(exception);
        }
    }

    /**
     * Not supported.
     */
    @Override
    protected void engineUpdate(final ByteBuffer input) {
        throw new UnsupportedOperationException(ErrorMessages.SIGNATURE_OPERATION_UPDATE_WITH_BYTE_BUFFER_NOT_SUPPORTED.getMessage());
    }

    /**
     * Calls complete() on this signature instance and returns the result. <br><br>
     *
     * The signature instance and its operation context are released afterwards.
     *
     * @return Signed data
     * @throws IllegalStateException If {@link #setKey(Key)} has not been called.
     */
    @Override
    protected byte[] engineSign() {
        logger.trace("Calling engineSign");

        // Objects to manage output.
        final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        // The instance is created here if absent, so signing without any prior update signs empty
        // data.
        initializeCoreSignatureInstance();

        try {
            final CloudHsmSignature core = getSignatureInstance();
            Optional<byte[]> finalResult = Optional.empty();

            try {
                // If complete() gives no result, finalResult stays empty. get() below then throws
                // NoSuchElementException, which is only logged, and an empty array is returned.
                finalResult = Optional.of(core.complete());
            } catch (Exception ex) {
                ErrorHandling.throwCloudHsmRuntimeException(ex);
            }

            try {
                // Writes the result to the output stream so that it can be returned
                writeToBuffer(outputBuffer,
                              finalResult.get());
            } catch (NoSuchElementException ex) {
                logger.info("No data returned for complete call");
            }
        } finally {
            // Runs on success and on failure. The instance and context are always released, so the
            // next use starts a fresh operation.
            finalizeCoreSignatureOrVerifyInstance();
        }

        // write the output stream to a byte array and return
        return outputBuffer.toByteArray();
    }

    /**
     * Calls complete() on this signature instance and writes the result into the given buffer. <br><br>
     *
     * @param outBuffer Output
     * @param outputOffset Offset to write result to.
     * @param outputLength Amount of data to be written.
     * @return result of the operation
     * @throws IllegalStateException If {@link #setKey(Key)} has not been called.
     */
    @Override
    protected int engineSign(final byte[] outBuffer,
                             final int outputOffset,
                             final int outputLength)
            throws SignatureException {
        logger.trace("Calling engineSign with output buffer");

        // Sign and get back the data
        final byte[] result = this.engineSign();

        // If the amount of free space in the output buffer is too small
        if (outputLength < result.length) {
            throw new SignatureException(MessageFormat.format(
                    ErrorMessages.BUFFER_TOO_SMALL.getMessage(),
                    result.length));
        }

        // Get the size of buffer that we will need for the output data
        final int expectedBufferSize = Math.addExact(result.length, outputOffset);

        //check output buffer size
        if (expectedBufferSize > outBuffer.length) {
            throw new SignatureException(MessageFormat.format(
                    ErrorMessages.BUFFER_TOO_SMALL.getMessage(),
                    expectedBufferSize));
        }

        // Write result of sign to the outbuffer starting from outputOffset
        System.arraycopy(result,
                         0,
                         outBuffer,
                         outputOffset, result.length);

        // The number of bytes written starting at outputOffset.
        return result.length;
    }


    /**
     * Verifies a signature given a signature byte array.
     *
     * @param sigBytes A byte array containing a signature to verify.
     * @return whether the signature matched the data being verified.
     */
    @Override
    protected boolean engineVerify(final byte[] sigBytes) {
        logger.trace("Calling engineVerify");
        // The array is checked before sigBytes.length is read on the next line.
        Validations.validateInputBufferForRead(sigBytes);
        return this.engineVerify(sigBytes, 0, sigBytes.length);
    }


    /**
     * Verifies a signature given a signature byte array.
     * <br><br>
     *
     * @param sigBytes signatureInput byte array.
     * @param inputOffset bytes of sigBytes to start from.
     * @param inputLength length of sigbytes to read
     * @return Whether the verification matched
     */
    @Override
    protected boolean engineVerify(final byte[] sigBytes,
                                   final int inputOffset,
                                   final int inputLength) {
        logger.trace("Calling engineVerify with input buffer");
        // This runs before validation. If validation throws, the try/finally below is never
        // entered, so the instance and its context stay open for later calls.
        this.initializeCoreVerifyInstance();

        Validations.validateInputBufferForRead(sigBytes, inputOffset, inputLength);

        boolean verificationSucceeded = false;

        try {
            int copyDataUpto = Math.addExact(inputOffset, inputLength);
            final byte[] signatureData = Arrays.copyOfRange(sigBytes,
                                                            inputOffset,
                                                            copyDataUpto);
            CloudHsmVerify verify = getVerifyInstance();
            try {
                verificationSucceeded = verify.complete(signatureData);
            } catch (ArithmeticException exception) {
                throw new DataException(DataExceptionCause.DATA_LEN_RANGE,
                                        ErrorMessages.BUFFER_INPUT_OFFSET_OR_LENGTH_INVALID.getMessage(),
                                        exception);
            } catch (Exception exception) {
                ErrorHandling.throwCloudHsmRuntimeException(exception);
            }
        } finally {
            // The verify instance and context are released whatever the outcome, so each verify
            // ends the operation.
            finalizeCoreSignatureOrVerifyInstance();
        }

        // Stays false unless complete() returned true.
        return verificationSucceeded;
    }

    /**
     * Sets the key to use for this operation. <br><br>
     *
     * @param key Key to use. Must be a {@link CloudHsmKey}.
     * @throws InvalidKeyException If key is null or the key is not a cloudhsm key.
     */
    protected void setKey(final Key key)
            throws InvalidKeyException {
        // Null is rejected explicitly with its own message, instead of falling through to the
        // non-CloudHSM branch.
        if (key == null) {
            throw new InvalidKeyException(ErrorMessages.SIGNATURE_KEY_REQUIRED_FOR_THIS_OPERATION.getMessage());
        } else if (key instanceof CloudHsmKey) {
            this.key = Optional.of((CloudHsmKey) key);
        } else {
            throw new InvalidKeyException(ErrorMessages.SIGNATURE_NON_CLOUDHSM_KEY_NOT_SUPPORTED.getMessage());
        }

        // Set up the core signature instance
        this.initializeCoreSignatureOrVerifyInstance();
    }

    /**
     * Wrapper function to conditionally call {@link #initializeCoreSignatureInstance()}/
     * {@link #initializeCoreVerifyInstance()} based on the current operation mode of this class.
     */
    private void initializeCoreSignatureOrVerifyInstance() {
        // Dispatches on the mode chosen by the last init call. A null opMode throws
        // NullPointerException here.
        switch (this.opMode) {
            case SIGN_MODE:
                this.initializeCoreSignatureInstance();
                break;
            case VERIFY_MODE:
                this.initializeCoreVerifyInstance();
                break;
            default:
                throw new UnsupportedOperationException(MessageFormat.format(
                        ErrorMessages.SIGNATURE_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                        opMode));

        }
    }

    /**
     * This creates a CoreSignature instance based on implementation from
     * {@link #initSignatureInstance()}.
     * This is used to do the complete signing operation (across multiple update()) calls
     * without the need to manually reset/initialize the instance for every update/sign call.
     */
    private void initializeCoreSignatureInstance() {
        // Idempotent: while an instance exists, repeated updates reuse it and no second context is
        // started.
        if (!this.cloudHsmSignature.isPresent()) {
            // start the operation. Sets the operation context
            OperationContext operationContext = CloudHsmProvider.startOperation();
            // The context is stored before initSignatureInstance() runs, so getOperationContext()
            // already returns it during that call.
            this.operationContext = Optional.of(operationContext);
            cloudHsmSignature = initSignatureInstance();
        }
    }

    /**
     * Creates a CoreVerify instance based on the implementation from
     * {@link #initVerifyInstance()}.
     * This is used to do the complete verifying operation (across multiple update()) calls
     * without the need to manually reset/initialize the instance for every update/verify call.
     */
    private void initializeCoreVerifyInstance() {
        if (!this.cloudHsmVerify.isPresent()) {
            // start the operation. Sets the operation context
            OperationContext operationContext = CloudHsmProvider.startOperation();
            // Same ordering as for signing: the context is stored before initVerifyInstance()
            // runs.
            this.operationContext = Optional.of(operationContext);
            cloudHsmVerify = initVerifyInstance();
        }
    }

    /**
     * Wrapper function to explicitly call {@link #finalizeCoreSignatureInstance()}/
     * {@link #finalizeCoreVerifyInstance()} based on its current op.mode and reset the operation context.
     */
    private void finalizeCoreSignatureOrVerifyInstance() {
        // end the operation. Returns the operation context.
        endOperationContext();
        logger.debug("OperationContext reset");

        // The context is ended before the instance is deleted. If no instance exists for the
        // current mode, IllegalStateException is thrown after the context has already been
        // returned.
        switch (this.opMode) {
            case SIGN_MODE:
                this.finalizeCoreSignatureInstance();
                break;
            case VERIFY_MODE:
                this.finalizeCoreVerifyInstance();
                break;
            default:
                throw new UnsupportedOperationException(MessageFormat.format(
                        ErrorMessages.SIGNATURE_OPERATION_MODE_NOT_SUPPORTED.getMessage(),
                        opMode));
        }
    }

    /**
     * Destroys the {@link #cloudHsmSignature} instance.
     */
    private void finalizeCoreSignatureInstance() {
        // Finalizing twice throws IllegalStateException instead of deleting again.
        final CloudHsmSignature cloudHsmSignature = this.cloudHsmSignature.orElseThrow(()
                -> new IllegalStateException(ErrorMessages.SIGNATURE_OPERATION_ALREADY_FINALIZED.getMessage()));
        // The native object is deleted before the field is cleared, so a failed delete leaves the
        // reference in place.
        cloudHsmSignature.delete();
        this.cloudHsmSignature = Optional.empty();
        logger.debug("cloudHsmSignature Instance reset");
    }

    /**
     * Destroys the {@link #cloudHsmVerify} instance.
     */
    private void finalizeCoreVerifyInstance() {
        // Finalizing twice throws IllegalStateException instead of deleting again.
        final CloudHsmVerify cloudHsmVerify = this.cloudHsmVerify.orElseThrow(()
                -> new IllegalStateException(ErrorMessages.SIGNATURE_OPERATION_ALREADY_FINALIZED.getMessage()));
        cloudHsmVerify.delete();
        this.cloudHsmVerify = Optional.empty();
        logger.debug("cloudHsmVerify Instance reset");
    }

    /**
     * Ends this operation by clearing the stored operation context and returning it
     * through {@link CloudHsmProvider#endOperation}.
     */
    private void endOperationContext() {
        // Throws if no operation is in progress, for example when finalizing twice.
        OperationContext operationContext = this.operationContext.orElseThrow(()
                -> new IllegalStateException(ErrorMessages.SIGNATURE_OPERATION_ALREADY_FINALIZED.getMessage()));
        // The field is cleared before endOperation is called, so even if that call throws, the
        // context is not used again.
        this.operationContext = Optional.empty();
        CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
    }

    /**
     * Returns the {@link #cloudHsmSignature}.
     *
     * @return Existing Signature instance
     */
    private CloudHsmSignature getSignatureInstance() {
        // Throws if no sign instance was created, meaning no init or a released operation.
        return cloudHsmSignature.orElseThrow(()
                -> new IllegalStateException(ErrorMessages.SIGNATURE_OPERATION_NOT_INITIALIZED.getMessage()));
    }

    /**
     * Returns the {@link #cloudHsmVerify}.
     *
     * @return Existing Verify instance
     */
    private CloudHsmVerify getVerifyInstance() {
        return cloudHsmVerify.orElseThrow(()
                -> new IllegalStateException(ErrorMessages.SIGNATURE_OPERATION_NOT_INITIALIZED.getMessage()));
    }

    /**
     * Writes a buffer of data to the array.
     *
     * @param buff Dump target
     * @param data Data to be dumped
     * @throws InternalException If there is an IOException raised.
     */
    private static void writeToBuffer(final ByteArrayOutputStream buff,
                                      final byte[] data) {
        try {
            // write(byte[]) is declared by OutputStream to throw IOException. Any such exception
            // is reported as an InternalException.
            buff.write(data);
        } catch (IOException ex) {
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                                        ErrorMessages.ERROR_WRITING_TO_INTERNAL_BUFFER.getMessage());
        }
    }

    /**
     * Returns the key associated with this operation.
     *
     * @return CloudHsmKey object.
     */
    protected CloudHsmKey getCloudHsmKey() {
        // Throws until setKey has accepted a key.
        return this.key.orElseThrow(()
                -> new IllegalStateException(ErrorMessages.SIGNATURE_OPERATION_NOT_INITIALIZED.getMessage()));
    }

    /**
     * Returns the operationContext associated with this operation.
     *
     * @return OperationContext object.
     */
    protected OperationContext getOperationContext() {
        // Only present between starting and ending an operation. Outside that window it throws.
        return this.operationContext.orElseThrow(()
                -> new IllegalStateException(ErrorMessages.SIGNATURE_OPERATION_NOT_INITIALIZED.getMessage()));
    }
}
