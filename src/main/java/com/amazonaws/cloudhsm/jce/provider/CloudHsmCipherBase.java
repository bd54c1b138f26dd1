package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.UnwrapKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.DataException;
import com.amazonaws.cloudhsm.jce.jni.exception.DataExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.KeyUnwrapKeyNotSupportedException;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributePermissiveProfile;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * CloudHSM Cipher base class to support Init, Update, and Final functionality
 */
abstract class CloudHsmCipherBase extends CipherSpi {
    final CloudHsmLogger logger;

    /**
     * the mode for the CloudHsmCipher Base instance
     */
    String mode;

    /**
     * the padding scheme for the CloudHsmCipher Base instance
     */
    String padding;

    /**
     * the op mode for the CloudHsmCipher Base instance
     */
    int opMode;

    /**
     * the CloudHsmKey set for the CoreCipher instances
     */
    private Optional<CloudHsmKey> key;

    /**
     * the super context resource which is opened when a CloudHsmKey is used for the current operation and closed
     * when the operation is finalized
     */
    private Optional<OperationContext> operationContext;

    /**
     * cipher instance used on the stateful apis of encrypt/decrypt/wrap/unwrap
     */
    private Optional<CloudHsmCipher> cloudHsmCipher;

    /**
     * the explicitly set or generated IV for the stateful apis
     */
    private Optional<byte[]> iv;

    /**
     * CloudHsmKey attributes set by user.
     */
    private KeyAttributesMap unwrapKeyAttributes;

    /**
     * Must be constructed with Mode and Padding specified.
     */
    private CloudHsmCipherBase() {
        // All state starts empty. engineInit creates the cipher and operation context, and each
        // doFinal, wrap or unwrap releases both.
        this.logger = new CloudHsmLogger(this.getClass());
        this.key = Optional.empty();
        this.operationContext = Optional.empty();
        this.cloudHsmCipher = Optional.empty();
        this.iv = Optional.empty();
        this.unwrapKeyAttributes = new KeyAttributesMap();
    }

    /**
     * Constructs the CloudHsmCipherBase instance with specified mode and padding scheme.
     *
     * @param mode    specified mode
     * @param padding specified padding scheme
     */
    CloudHsmCipherBase(Mode mode, Padding padding) {
        this();
        // The enum values are kept as strings so engineSetMode and engineSetPadding can replace
        // them later.
        this.mode = mode.toString();
        this.padding = padding.toString();
    }

    /**
     * Initialize the cipher base with the specified operation mode, {@link CloudHsmKey} and {@link SecureRandom},
     * using the default algorithm parameters.
     * Throws {@link InvalidKeyException} if the key is null or is not a {@link CloudHsmKey}.
     *
     * @param opMode opmode, used to control whether encryption or decryption will be done.
     * @param key    the non-null key to encrypt or decrypt the data with.
     * @param random Secure random.
     */
    @Override
    protected synchronized void engineInit(int opMode, Key key, SecureRandom random)
            throws InvalidKeyException {
        try {
            engineInit(opMode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException ex) {
            // With a null spec the subclass builds the default parameters. A failure there is not
            // caused by the caller, so it is reported as internal.
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR, ex);
        }
    }

    /**
     * Initialize the cipher base with the specified operation mode, the {@link CloudHsmKey},
     * {@link AlgorithmParameterSpec}, and {@link SecureRandom}.
     * Throws {@link InvalidKeyException} if the key is null or is not a {@link CloudHsmKey}.
     * Throws {@link InvalidAlgorithmParameterException} if the algorithm parameters are not valid.
     *
     * @param opMode               opmode, used to control whether encryption or decryption will be done.
     * @param key                  the non-null key to encrypt or decrypt the data with.
     * @param algorithmParameterSpec an {@link AlgorithmParameterSpec} for the init method, or null for the defaults
     * @param random               Secure random.
     */
    @Override
    protected synchronized void engineInit(
            int opMode, Key key, AlgorithmParameterSpec algorithmParameterSpec, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Re-initialising while an operation is still open releases it first. The operation
        // context must still be present here, because endOperationContext throws if it is empty.
        // The context and cipher are always created together in initializeCoreCipherInstance.
        if (cloudHsmCipher.isPresent()) {
            this.endOperationContext();
            cloudHsmCipher.get().delete();
            this.cloudHsmCipher = Optional.empty();
        }
        // The order matters. setKey calls validateKey, which builds the cipher instance through
        // initCipherInstance, so the op mode and the parameter spec must already be in place when
        // the key is set.
        setOpMode(opMode);
        initAlgorithmParamSpecOrCreateDefault(Optional.ofNullable(algorithmParameterSpec));
        setKey(key);
    }

    /**
     * Throws {@link UnsupportedOperationException} because {@link AlgorithmParameters} is not supported
     */
    @Override
    protected void engineInit(
            int opMode, Key key,
            AlgorithmParameters algorithmParameters, SecureRandom secureRandom)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        throw new UnsupportedOperationException(ErrorMessages.CIPHER_ALGORITHM_PARAMETERS_NOT_SUPPORTED.getMessage());
    }

    /**
     * Throws {@link UnsupportedOperationException} because {@link AlgorithmParameters} is not supported
     */
    @Override
    protected AlgorithmParameters engineGetParameters() {
        throw new UnsupportedOperationException(ErrorMessages.CIPHER_ALGORITHM_PARAMETERS_NOT_SUPPORTED.getMessage());
    }

    /**
     * Sets the cipher mode to be used for encrypt or decrypt.
     *
     * @param mode the cipher mode to be used for encrypt or decrypt.
     * @throws NoSuchAlgorithmException if the mode does not match what is supported
     */
    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        logger.trace("Calling engineSetMode");
        HashSet<String> modes = getSupportedModes();
        // The match ignores case, but the mode is stored with the caller's casing.
        if (!modes.stream().anyMatch(mode::equalsIgnoreCase)) {
            throw new NoSuchAlgorithmException(MessageFormat.format(ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(), mode));
        }
        logger.trace("Setting mode: " + mode);
        this.mode = mode;
    }

    /**
     * Sets the cipher padding scheme to use.
     *
     * @param padding the padding to be used.
     * @throws NoSuchPaddingException if the padding scheme is not provided by this class.
     */
    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        logger.trace("Calling engineSetPadding");
        HashSet<String> paddings = getSupportedPaddings();
        // The match ignores case, but the padding is stored with the caller's casing.
        if (!paddings.stream().anyMatch(padding::equalsIgnoreCase)) {
            throw new NoSuchPaddingException(MessageFormat.format(ErrorMessages.CIPHER_NO_SUCH_PADDING_SUPPORTED.getMessage(), padding));
        }
        logger.trace("Setting padding: " + padding);
        this.padding = padding;
    }

    /**
     * Returns cipher block size in bytes.
     *
     * @return cipher block size in bytes.
     */
    @Override
    protected synchronized int engineGetBlockSize() {
        logger.trace("Calling engineGetBlockSize");
        // This may start a new operation context if the previous operation was finalized.
        initializeCoreCipherInstanceWhenEngineInitWasAlreadyCalled();
        CloudHsmCipher cipher = getCipherInstance();
        return cipher.getBlockSize();
    }

    /**
     * Returns the output buffer size needed for a final operation on the given input length.
     * Not supported in wrap and unwrap mode.
     *
     * @param inputLen length of the input.
     * @return output length in bytes.
     */
    @Override
    protected synchronized int engineGetOutputSize(int inputLen) {
        logger.trace("Calling engineGetOutputSize for " + mode + "/" + padding);
        // Output size is only defined for encrypt and decrypt modes.
        if (this.opMode == Cipher.WRAP_MODE || this.opMode == Cipher.UNWRAP_MODE) {
            throw new UnsupportedOperationException(MessageFormat.format(ErrorMessages.CIPHER_OPERATION_UNSUPPORTED.getMessage(), opMode));
        }

        return getOutputSize(inputLen, true);
    }


    /**
     * isFinal selects the estimate for a final call rather than for an update. Calling this may
     * recreate the cipher instance.
     */
    protected int getOutputSize(int inputLen, boolean isFinal) {
        int outputSize = 0;
        initializeCoreCipherInstanceWhenEngineInitWasAlreadyCalled();

        try {
            outputSize = getCipherInstance().getOutputSize(inputLen, isFinal);
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }

        return outputSize;
    }

    /**
     * Returns the initialization vector (IV) set for this cipher.
     *
     * @return a copy of the initialization vector, or null if none is set
     */
    @Override
    protected byte[] engineGetIV() {
        logger.trace("Calling engineGetIV");
        // While an operation is open, the live cipher's IV is returned. Otherwise the IV saved at
        // finalization or set by setIv is returned. Both paths return a copy, or null when there
        // is none.
        if (cloudHsmCipher.isPresent()) {
            return cloudHsmCipher.get().cloneIv().orElse(null);
        }
        return iv.map(byte[]::clone).orElse(null);
    }

    /**
     * Update the data in chunks.
     * Throws {@link IllegalStateException} if engineInit() is not called.


     * @param in        input data buffer.
     * @param inOffset  the offset in input data buffer.
     * @param inLen     the input length of data to be encrypted or decrypted.
     * @return          the encrypted or decrypted data.
     */

    @Override
    protected synchronized byte[] engineUpdate(byte[] in, int inOffset, int inLen) {
        logger.trace("Calling engineUpdate");

        Validations.validateInputBufferForRead(in, inOffset, inLen);

        this.initializeCoreCipherInstanceWhenEngineInitWasAlreadyCalled();
        CloudHsmCipher cipher = getCipherInstance();
        Optional<byte[]> result = Optional.empty();
        try {
            // addExact catches int overflow of offset plus length, for example offset
            // 2,147,483,000 with length 1,000. That case is reported as DATA_LEN_RANGE and is not
            // passed on as an ArithmeticException.
            int end = Math.addExact(inOffset, inLen);
            byte[] updateData = Arrays.copyOfRange(in, inOffset, end);
            result = cipher.update(updateData);
        } catch (ArithmeticException e) {
            throw new DataException(DataExceptionCause.DATA_LEN_RANGE,
                    ErrorMessages.BUFFER_INPUT_OFFSET_OR_LENGTH_INVALID.getMessage(), e);
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }

        // The result is null when the cipher produced no output for this chunk, for example when
        // the data is held until a block is complete.
        return result.orElse(null);
    }

    /**
     * Updates the data chunk given an input and an output buffer.
     * Throws {@link IllegalStateException} if engineInit() is not called.

     * @param in          input data buffer.
     * @param inOffset    the offset in input data buffer.
     * @param inLen       the input length.
     * @param output      the output buffer for the encrypted or decrypted data.
     * @param outOffset   the offset in output buffer.
     * @return            length of the output.
     */
    @Override
    protected synchronized int engineUpdate(byte[] in, int inOffset, int inLen, byte[] output, int outOffset)
            throws ShortBufferException {
        logger.trace("Calling engineUpdate with output buffer");

        // The buffer is checked against the non-final output size before any data is passed to the
        // cipher.
        this.validateOutputBuffer(output, outOffset, inLen, false);

        byte [] result = engineUpdate(in, inOffset, inLen);
        // A null result means no output, so nothing is copied and 0 is returned.
        if (result == null) {
            return 0;
        }
        System.arraycopy(result, 0, output, outOffset, result.length);
        return result.length;
    }

    /**
     * Finishes the encryption or decryption operation and returns the data as a byte[] array.
     * Throws {@link IllegalStateException} if engineInit() is not called.


     * @param in        input data buffer.
     * @param inOffset  the offset in input data buffer.
     * @param inLen     the input length.
     * @return          the encrypted or decrypted data.
     */
    @Override
    protected synchronized byte[] engineDoFinal(byte[] in, int inOffset, int inLen)
            throws IllegalBlockSizeException, BadPaddingException {
        logger.trace("Calling engineDoFinal");

        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        initializeCoreCipherInstanceWhenEngineInitWasAlreadyCalled();

        try {
            // if non-null input data buffer, pass to engineUpdate as needed
            if (((in != null) || (inOffset != 0) || (inLen != 0))) {
                byte [] buf = engineUpdate(in, inOffset, inLen);
                if (buf != null && buf.length != 0) {
                    writeToBuffer(outputBuffer, buf);
                }
            }

            // make final call to CloudHsmCipher
            CloudHsmCipher cloudHsmCipher = this.getCipherInstance();
            Optional<byte[]> finalBuffer = Optional.empty();
            try {
                finalBuffer = cloudHsmCipher.doFinal();
            } catch (Exception ex) {
                ErrorHandling.throwCloudHsmRuntimeException(ex);
            }
            try {
                // An empty Optional from doFinal makes get() throw NoSuchElementException. That
                // case means no final output, not an error.
                writeToBuffer(outputBuffer, finalBuffer.get());
            } catch (NoSuchElementException ex) {
                logger.info("No data returned for final call");
            }
        } finally {
            // This runs even when update or final fails, so every doFinal closes the operation.
            // The next stateful call opens a new one through
            // initializeCoreCipherInstanceWhenEngineInitWasAlreadyCalled.
            this.finalizeCoreCipherInstance();
        }

        return outputBuffer.toByteArray();
    }

    /**
     * Finishes the encryption or decryption operation in specified buffer.
     * Throws {@link IllegalStateException} if engineInit() is not called.
     *
     * @param in          input data buffer.
     * @param inOffset    the offset in input data buffer.
     * @param inLen       the input length.
     * @param output      the output buffer for the encrypted or decrypted data.
     * @param outOffset   the offset in output buffer.
     * @return            length of the output.
     * @throws BadPaddingException indicates that padding scheme failure
     */
    @Override
    protected synchronized int engineDoFinal(byte[] in, int inOffset, int inLen, byte[] output, int outOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        logger.trace("Calling engineDoFinal with output buffer");
        // This validation uses the final output size estimate, taken before the operation runs.
        this.validateOutputBuffer(output, outOffset, inLen, true);
        byte [] result = engineDoFinal(in, inOffset, inLen);
        if (result == null) {
            return 0;
        }

        // The actual result length is checked again against the buffer, since it can differ from
        // the estimate. For example, 32 result bytes at offset 8 need an output array of at least
        // 40.
        int outLen = Math.addExact(result.length, outOffset);
        if (outLen > output.length) {
            throw new ShortBufferException(MessageFormat.format(ErrorMessages.BUFFER_TOO_SMALL.getMessage(), outLen));
        }

        System.arraycopy(result, 0, output, outOffset, result.length);
        return result.length;
    }

    /**
     * Throws {@link UnsupportedOperationException} because method engineGetKeySize is not supported
     */
    @Override
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        throw new UnsupportedOperationException(ErrorMessages.CIPHER_GET_KEY_SIZE_NOT_SUPPORTED.getMessage());
    }

    /**
     * Wraps given key with another key.
     *
     * @param key the target key object.
     * @return wrapped key.
     */
    @Override
    protected byte[] engineWrap(Key key)
            throws IllegalBlockSizeException, InvalidKeyException {
        // These checks apply to the key being wrapped. The wrapping key is the one given to
        // engineInit.
        if (key == null) {
            throw new InvalidKeyException(ErrorMessages.KEY_REQUIRED_FOR_THIS_OPERATION.getMessage());
        }
        if (!(key instanceof CloudHsmKey)) {
            throw new InvalidKeyException(ErrorMessages.CIPHER_NON_CLOUDHSM_KEY_NOT_SUPPORTED.getMessage());
        }

        // The cipher is recreated if a previous operation finalized it. The finally block below
        // always closes it again.
        this.initializeCoreCipherInstanceWhenEngineInitWasAlreadyCalled();

        byte [] result = null;
        try {
            CloudHsmKey wrappingKey = getCloudHsmKey();
            CloudHsmCipher cloudHsmCipher = this.getCipherInstance();
            result = cloudHsmCipher.wrap(wrappingKey.getCoreKey(), ((CloudHsmKey)key).getCoreKey());
        }
        catch (InvalidAlgorithmParameterException e) {
            // Parameter problems surfaced during wrap are reported as IllegalArgumentException.
            throw new IllegalArgumentException (e);
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        } finally {
            this.finalizeCoreCipherInstance();
        }

        return result;
    }

    /**
     * Unwraps a key with another key.
     *
     * @param wrappedKey           the wrapped key.
     * @param wrappedKeyAlgorithm  the algorithm of the wrapped key
     * @param wrappedKeyType       the key type (SECRET, PRIVATE, PUBLIC) to be unwrapped.
     * @return key object.
     */
    @Override
    protected Key engineUnwrap(byte[] wrappedKey,
                               String wrappedKeyAlgorithm,
                               int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        if (wrappedKey == null) {
            throw new InvalidKeyException((ErrorMessages.KEY_TO_UNWRAP_IS_NULL.getMessage()));
        }
        KeyType keyType;
        try {
            // The algorithm name is mapped to a KeyType. An unknown name is reported together with
            // the list of accepted KeyType names.
            keyType = KeyUtil.getKeyType(wrappedKeyAlgorithm);
        } catch (IllegalArgumentException e) {
            throw new NoSuchAlgorithmException(MessageFormat.format(
                    ErrorMessages.KEY_ALGORITHM_VALUE_INVALID.getMessage(),
                    Arrays.stream(KeyType.values()).map(KeyType::name).collect(Collectors.joining(",")),
                    wrappedKeyAlgorithm));
        }
        ObjectClassType objectClass;
        try {
            // Only the Cipher.PUBLIC_KEY, PRIVATE_KEY and SECRET_KEY constants map to an object
            // class.
            objectClass = KeyUtil.getObjectClass(wrappedKeyType);
        } catch (IllegalArgumentException e) {
            throw new NoSuchAlgorithmException(MessageFormat.format(
                    ErrorMessages.KEY_ALGORITHM_VALUE_INVALID.getMessage(),
                    String.format("[%d, %d, %d]", Cipher.PUBLIC_KEY, Cipher.PRIVATE_KEY, Cipher.SECRET_KEY),
                    wrappedKeyType));
        }

        this.initializeCoreCipherInstanceWhenEngineInitWasAlreadyCalled();

        CoreKey result = null;
        try {
            UnwrapKeyBuilder builder = getUnwrapKeyBuilder(keyType, objectClass);
            // The profile defaults are loaded first. Attributes from setKeyAttributes are applied
            // after them.
            KeyAttributesMap unwrapKeySpec = getCreateKeyAttributesMap(objectClass);
            unwrapKeySpec.putAll(unwrapKeyAttributes);
            List<CoreAttribute> coreAttributes = AttributesUtils.
                    convertKeyAttributesMapToCoreAttributes(unwrapKeySpec);
            for (CoreAttribute attribute : coreAttributes) {
                builder.addAttribute(attribute);
            }
            CloudHsmKey keyEncryptionKey = getCloudHsmKey();
            result = builder.unwrap(keyEncryptionKey.getCoreKey(), wrappedKey);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalArgumentException (e);
        } catch (RuntimeException | KeyUnwrapKeyNotSupportedException e) {
            throw e;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        } finally {
            // The operation is closed whether the unwrap succeeds or fails.
            this.finalizeCoreCipherInstance();
        }

        return KeyUtil.getCloudHsmKey(result, keyType,objectClass);
    }

    /**
     * Private keys take the private half of the key-pair creation defaults. Secret and public keys
     * take the single-key creation defaults.
     */
    private KeyAttributesMap getCreateKeyAttributesMap(ObjectClassType objectClass) {
        return objectClass == ObjectClassType.PRIVATE_KEY
                ? KeyAttributePermissiveProfile.KEY_PAIR_CREATION.getKeyPairDefaultsMap().getPrivate()
                : KeyAttributePermissiveProfile.KEY_CREATION.getKeyDefaultsMap();
    }

    /**
     * This is unsupported by default. Ciphers that support unwrapping override it.
     */
    protected UnwrapKeyBuilder getUnwrapKeyBuilder(KeyType keyType, ObjectClassType objectClassType) throws Exception {
        throw new UnsupportedOperationException();
    }

    private void setOpMode(int opmode) {
        HashSet<Integer> allSupportedOpModes = getSupportedOpModes();
        if (allSupportedOpModes.contains(opmode)) {
            logger.trace("Setting op mode " + opmode);
            this.opMode = opmode;
        } else {
            throw new UnsupportedOperationException(MessageFormat.format(ErrorMessages.
                            CIPHER_OP_MODE_NOT_SUPPORTED.getMessage(), opmode));
        }
    }

    private void setKey(Key key) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (key == null){
            throw new InvalidKeyException(ErrorMessages.KEY_REQUIRED_FOR_THIS_OPERATION.getMessage());
        }
        if (key instanceof CloudHsmKey) {
            // The key is stored before it is validated. It is already set when validateKey builds
            // the cipher, and it stays set if validation throws.
            this.key = Optional.of((CloudHsmKey)key);
            validateKey((CloudHsmKey) key);
        }
        else{
            throw new InvalidKeyException(ErrorMessages.CIPHER_NON_CLOUDHSM_KEY_NOT_SUPPORTED.getMessage());
        }
    }

    /**
     * Sets the initialization vector (IV) for this cipher. A null or empty IV clears it.
     *
     * @param iv Optional byte[] initialization vector
     *
     */
    protected synchronized void setIv(byte[] iv) {
        // A null or zero-length IV both mean no IV.
        if (iv == null || iv.length == 0) {
            this.iv = Optional.empty();
        } else {
            // The array is stored as given, without a copy.
            this.iv = Optional.of(iv);
        }
    }

    /**
     * Sets the IV from a copy of the cipher instance's IV.
     */
    protected synchronized void setIvFromCipherInstance() {
        // The IV is taken from the live cipher. This throws IllegalStateException if no cipher
        // instance exists.
        this.setIv(getCipherInstance().cloneIv().orElse(null));
    }

    /**
     * Get IV in a thread-safe way
     *
     * @return the Optional byte[] initialization vector
     *
     */
    protected synchronized Optional<byte[]> getIv() {
        // This goes through engineGetIV, so callers receive a copy or an empty Optional.
        return Optional.ofNullable(engineGetIV());
    }

    /**
     * Validates the given CloudHsmKey for this cipher.
     *
     * @param key the CloudHsmKey to be validated.
     *
     * @throws InvalidAlgorithmParameterException if the cipher instance cannot be created for the key
     */
    protected void validateKey(CloudHsmKey key) throws InvalidAlgorithmParameterException {
        initializeCoreCipherInstance();
    }

    /**
     * Initializes the core cipher instance and starts an operation context, unless a cipher instance already exists.
     *
     * @throws InvalidAlgorithmParameterException is thrown if the algorithm spec is not valid during CloudHsmCipher instance creation attempt
     *
     */
    private void initializeCoreCipherInstance() throws InvalidAlgorithmParameterException {
        // This does nothing while a cipher instance exists. The operation context is recorded
        // before initCipherInstance runs.
        if (!cloudHsmCipher.isPresent()) {
            OperationContext operationContext = CloudHsmProvider.startOperation();
            this.operationContext = Optional.of(operationContext);
            this.cloudHsmCipher = initCipherInstance();
        }
    }

    /**
     * Finalizes the core cipherInstance. Assigns this.cloudHsmCipher
     * to @link {Optional.empty()}.
     *
     * @throws IllegalStateException when this method is called when finalizeCoreCipherInstance
     *  was already called without a new CoreCipher instance being created
     */
    private void finalizeCoreCipherInstance() {
        // Teardown runs in three steps: end the context, save the IV, then delete the cipher. A
        // second call with nothing open throws IllegalStateException from endOperationContext
        // before the cipher is checked.
        this.endOperationContext();

        logger.debug("OperationContext reset");

        // cloudHsmCipher should be present at this point
        CloudHsmCipher cloudHsmCipher = this.cloudHsmCipher.orElseThrow(() ->
                new IllegalStateException(ErrorMessages.CIPHER_OPERATION_ALREADY_FINALIZED.getMessage()));
        // The IV is saved before delete so that engineGetIV can still return it once the operation
        // is over.
        this.iv = cloudHsmCipher.cloneIv();
        cloudHsmCipher.delete();
        this.cloudHsmCipher = Optional.empty();

        logger.debug("CloudHsmCipher Instance reset");
    }


    /**
     * Returns the {@link CloudHsmCipher} instance.
     *
     * @return non-null  {@link CloudHsmCipher} instance.
     *
     * @throws IllegalStateException if the core cipher instance is empty. This means that the CloudHsmCipher instance is not initialized.
     */
    private CloudHsmCipher getCipherInstance() {
        return this.cloudHsmCipher.orElseThrow(() ->
                new IllegalStateException(ErrorMessages.CIPHER_OPERATION_NOT_INITIALIZED.getMessage()));
    }

    /**
     * Returns the stored key as {@link CloudHsmKey} object.
     *
     * @return the non-null {@link CloudHsmKey} object.
     *
     * @throws IllegalStateException if the CloudHsmKey is empty. This means that engineInit is not called or called incorrectly.
     */
    protected CloudHsmKey getCloudHsmKey() {
        return this.key.orElseThrow(() -> new IllegalStateException(ErrorMessages.CIPHER_OPERATION_NOT_INITIALIZED.getMessage()));
    }

    /**
     * Returns the stored {@link OperationContext} object.
     *
     * @return the non-null {@link OperationContext} object.
     *
     * @throws IllegalStateException if the OperationContext is empty. This means that no operation has been started.
     */
    protected OperationContext getOperationContext() {
        return this.operationContext.orElseThrow(() -> new IllegalStateException(ErrorMessages.CIPHER_OPERATION_NOT_INITIALIZED.getMessage()));
    }

    /**
     * Returns the value of an @link {Optional} required by subclasses.
     * Throws {@link IllegalStateException} if the {@link Optional} is null or empty.
     *
     * @param property an {@link Optional} property returned by this base class
     *
     * @return the property requested from this base class
     */
    protected <T> T require(Optional<T> property) {
        // A null Optional is treated the same as an empty one.
        if (property == null || !property.isPresent()) {
            throw new IllegalStateException(ErrorMessages.CIPHER_OPERATION_NOT_INITIALIZED.getMessage());
        }
        return property.get();
    }


    /**
     * Method to close the super context resource opened when a CloudHsmKey is used for the current operation
     *
     * @throws IllegalStateException if the OperationContext does not have a valid super context resource
     */
    private void endOperationContext() {
        // The field is cleared before endOperation is called. Any later call then sees no context
        // and throws the already-finalized error.
        OperationContext operationContext = this.operationContext.orElseThrow(() ->
                new IllegalStateException(ErrorMessages.CIPHER_OPERATION_ALREADY_FINALIZED.getMessage()));
        this.operationContext = Optional.empty();
        CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
    }

    /**
     * Validate that the given buffer can accept all of the output.
     *
     * @param buf       the destination byte buffer
     * @param bufOffset output offset in buf
     * @param inLen     length of the input data
     * @param isFinal   whether a final (last) operation is to be performed
     *
     * @throws IllegalArgumentException     if the buf argument is null
     * @throws ShortBufferException         if buf is not null but too small to contain the result
     * @throws ArithmeticException          if the output size plus the offset overflows an int
     */
    private void validateOutputBuffer(byte[] buf, int bufOffset, int inLen, boolean isFinal)
            throws ShortBufferException {
        if (buf == null) {
            throw new IllegalArgumentException(ErrorMessages.OUTPUT_BUFFER_CANNOT_BE_NULL.getMessage());
        }

        logger.trace("destination buffer is not null");

        // Asking for the output size may recreate the cipher instance and open an operation
        // context.
        int outLen = this.getOutputSize(inLen, isFinal);
        logger.trace(MessageFormat.format(
                "Expected output size is {0} with inputLength {1} and isFinal {2}",
                outLen, inLen, isFinal));

        // using addExact to throw ArithmeticException
        int end = Math.addExact(outLen, bufOffset);
        if (end > buf.length) {
            throw new ShortBufferException(MessageFormat.format(
                    ErrorMessages.BUFFER_TOO_SMALL.getMessage(), end));
        }

    }

    private static void writeToBuffer(final ByteArrayOutputStream buff, final byte [] data) {
        try {
            buff.write(data);
        } catch (IOException ex) {
            // write(byte[]) is inherited from OutputStream and declares IOException, so it has to
            // be handled here.
            throw new InternalException(
                    InternalExceptionCause.UNEXPECTED_ERROR,  
                    ErrorMessages.ERROR_WRITING_TO_INTERNAL_BUFFER.getMessage());
        }
    }

    /**
     * Stateful calls go through this to recreate the cipher and operation context after a previous
     * doFinal, wrap or unwrap deleted them. The spec and key kept from engineInit are reused. If
     * init never ran, getCipherInstance or getCloudHsmKey throws IllegalStateException later.
     */
    private void initializeCoreCipherInstanceWhenEngineInitWasAlreadyCalled() {
        try {
            this.initializeCoreCipherInstance();
        } catch (InvalidAlgorithmParameterException ex) {
            // not expected once engineInit has succeeded
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                    ErrorMessages.UNEXPECTED_ERROR.getMessage(), ex);
        }
    }

    /**
     * Returns the cipher modes supported by the subclass.
     *
     * @return Supported modes as a HashSet of Strings
     */
    abstract HashSet<String> getSupportedModes();

    /**
     * Returns the padding schemes supported by the subclass.
     *
     * @return Supported paddings as a HashSet of Strings
     */
    abstract HashSet<String> getSupportedPaddings();

    /**
     * Returns the operation modes supported by the subclass.
     *
     * @return Supported operation modes as an HashSet of Integers
     */
    abstract HashSet<Integer> getSupportedOpModes();

    /**
     * Initialize and validate the algorithm parameter spec or create the default algorithm parameter specifications.
     *
     * @param algorithmParameterSpecOpt the algorithm parameter spec passed by user to engineInit
     *
     * @throws InvalidAlgorithmParameterException if the algorithm spec is not valid
     */
    protected abstract void initAlgorithmParamSpecOrCreateDefault(Optional<AlgorithmParameterSpec> algorithmParameterSpecOpt)
            throws InvalidAlgorithmParameterException;

    /*
     * Create a new CloudHsmCipher instance after calling
     * initAlgorithmParamSpecOrCreateDefault method with a validated AlgorithmParameterSpec or null if no algorithmParameterSpecOpt
     *
     * @return an instance of a CloudHsmCipher for the subclasses to initialize
     */
    abstract Optional<CloudHsmCipher> initCipherInstance()
            throws InvalidAlgorithmParameterException;

    /**
     * Sets CloudHsmKey attributes for unwrap keys.
     *
     * @param keyAttributes A map constructed by the user to specify cloudhsm key attributes.
     */
    protected void setKeyAttributes(KeyAttributesMap keyAttributes)
            throws InvalidAlgorithmParameterException {
        try {
            // Attributes accumulate across calls. Nothing in this class clears them, engineInit
            // included. Rejected attributes are reported as InvalidAlgorithmParameterException.
            unwrapKeyAttributes.putAll(keyAttributes);
        } catch(InvalidParameterException | AddAttributeException e) {
            throw new InvalidAlgorithmParameterException(e);
        }
    }
}
