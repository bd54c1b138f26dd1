/*
 * Provides AES in GCM mode with no padding for encrypt, decrypt, key wrap and key unwrap, handing
 * the cryptographic work to native ciphers obtained from the operation context. Parameter handling
 * reads the IV and tag length from a GCMParameterSpec, or from a GCMUnwrapKeySpec when unwrapping.
 * When encrypting or wrapping without a spec, it generates a random 12-byte IV and a 128-bit tag
 * length. Additional authenticated data is gathered in a buffer through engineUpdateAAD and
 * drained when a native cipher or unwrap builder is built, so AAD has to come before the first
 * update. Two flags enforce call order: after a successful doFinal or wrap in encrypt or wrap
 * mode, every further update, AAD, doFinal or wrap call throws until engineInit runs again.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.UnwrapKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.AesGcmInvalidParametersException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidIvException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;
import com.amazonaws.cloudhsm.jce.provider.spec.GCMUnwrapKeySpec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES GCM cipher backed by the CloudHSM.
 */
public class AesGcmCipher extends CloudHsmCipherBase {

    /**
     * Each getter below returns a clone of its set, so a caller that edits the returned set leaves
     * these shared static sets unchanged.
     */
    static final HashSet<String> supportedModes = Stream.of(Mode.GCM.toString())
            .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<String> supportedPaddings = Stream.of(Padding.NO_PADDING.toString())
            .collect(Collectors.toCollection(HashSet::new));
    static final HashSet<Integer> supportedOpModes = Stream
            .of(Cipher.ENCRYPT_MODE, Cipher.DECRYPT_MODE, Cipher.WRAP_MODE, Cipher.UNWRAP_MODE)
            .collect(Collectors.toCollection(HashSet::new));

    private static final int DEFAULT_TAG_LENGTH_IN_BITS = 128;
    final static String ALGORITHM_STRING = "AES GCM No Padding";

    /**
     * Collects AAD across any number of engineUpdateAAD calls; getAadBufferAndResetBuffer empties
     * it when an encrypt, decrypt or wrap instance or an unwrap builder is created.
     */
    ByteArrayOutputStream aadBuffer = new ByteArrayOutputStream();

    /**
     * Taken from the spec's getTLen, for example 128 for the default spec, and passed unchanged to
     * every native GCM call.
     */
    long tagLengthBits;

    /**
     * Set only after a doFinal or wrap that returns normally, and checked only in encrypt and wrap
     * mode; decrypt and unwrap instances ignore it.
     */
    boolean isFinalized = false;
    /**
     * Set by every update, cleared by both engineInit overloads and by doFinal whether doFinal
     * succeeds or throws; while set, AAD is refused.
     */
    boolean isUpdateAlreadyCalled = false;

    public AesGcmCipher() {
        super(Mode.GCM, Padding.NO_PADDING);
    }

    @Override
    synchronized HashSet<String> getSupportedModes() {
        return (HashSet<String>) supportedModes.clone();
    }

    @Override
    synchronized HashSet<String> getSupportedPaddings() {
        return (HashSet<String>) supportedPaddings.clone();
    }

    @Override
    synchronized HashSet<Integer> getSupportedOpModes() {
        return (HashSet<Integer>) supportedOpModes.clone();
    }

    /**
     * The AAD buffer is read and emptied before the switch, so it is cleared whatever the mode;
     * encrypt and decrypt also use the key, wrap uses the AAD and tag length, and unwrap takes
     * only the IV here.
     */
    @Override
    Optional<CloudHsmCipher> initCipherInstance() throws AesGcmInvalidParametersException {

        byte[] aad = getAadBufferAndResetBuffer();
        CloudHsmKey key = getCloudHsmKey();

        switch (opMode) {
        case Cipher.ENCRYPT_MODE:
            return getEncryptInstance(key, aad);
        case Cipher.DECRYPT_MODE:
            return getDecryptInstance(key, aad);
        case Cipher.WRAP_MODE:
            return getWrapInstance(aad);
        case Cipher.UNWRAP_MODE:
            return getUnwrapInstance();

        default:
            throw new UnsupportedOperationException(
                    MessageFormat.format(ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(), opMode));
        }
    }

    @Override
    protected void initAlgorithmParamSpecOrCreateDefault(final Optional<AlgorithmParameterSpec> mayBeSpec)
            throws InvalidAlgorithmParameterException {
        // Decrypt and unwrap must be given the IV and tag length used when the data was protected,
        // so they cannot fall back to a random default.
        final boolean specRequired = opMode == Cipher.DECRYPT_MODE || opMode == Cipher.UNWRAP_MODE;

        final AlgorithmParameterSpec spec;
        if (specRequired) {
            spec = mayBeSpec.orElseThrow(() -> new InvalidAlgorithmParameterException(
                    ErrorMessages.CIPHER_GCM_PARAMETER_SPEC_PROVIDED_IS_NULL.getMessage()));
        } else {
            spec = mayBeSpec.orElse(getDefaultAesGcmAlgorithmParameters());
        }

        // A GCMUnwrapKeySpec is handled here only in unwrap mode and also sets the attributes of
        // the key to be created; in other modes it passes only if it is also a GCMParameterSpec.
        if (spec instanceof GCMUnwrapKeySpec && opMode == Cipher.UNWRAP_MODE) {
            setKeyAttributes(((GCMUnwrapKeySpec) spec).getKeySpec());
            setIv(((GCMUnwrapKeySpec) spec).getGcmSpec().getIV());
            tagLengthBits = ((GCMUnwrapKeySpec) spec).getGcmSpec().getTLen();
        } else if (spec instanceof GCMParameterSpec) {
            setIv(((GCMParameterSpec) spec).getIV());
            tagLengthBits = ((GCMParameterSpec) spec).getTLen();
        } else {
            // Any other spec type, for example an IvParameterSpec, is rejected here.
            throw new InvalidAlgorithmParameterException(
                    MessageFormat.format(ErrorMessages.CIPHER_UNSUPPORTED_PARAM_SPEC.getMessage(), ALGORITHM_STRING));
        }
    }

    private synchronized void validateNotFinalized() {
        if (this.isFinalized && (this.opMode == Cipher.ENCRYPT_MODE || this.opMode == Cipher.WRAP_MODE)) {
            throw new IllegalStateException(ErrorMessages.CIPHER_OPERATION_ALREADY_FINALIZED.getMessage());
        }
    }

    private synchronized void setUpdateAlreadyCalled(boolean newValue) {
        this.isUpdateAlreadyCalled = newValue;
    }

    private synchronized void validateUpdateNotAlreadyCalled() {
        if (this.isUpdateAlreadyCalled) {
            throw new IllegalStateException(ErrorMessages.UPDATE_OPERATION_ALREADY_CALLED.getMessage());
        }
    }

    @Override
    protected synchronized void engineInit(int opMode, Key key, SecureRandom random) throws InvalidKeyException {
        // Both flags are reset before the base init runs, so a reused instance accepts AAD and
        // data again even if the base init then throws.
        this.isFinalized = false;
        setUpdateAlreadyCalled(false);
        super.engineInit(opMode, key, random);
    }

    @Override
    protected synchronized void engineInit(int opMode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        this.isFinalized = false;
        setUpdateAlreadyCalled(false);
        super.engineInit(opMode, key, params, random);
    }

    @Override
    protected synchronized byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        validateNotFinalized();
        // The flag is set before the base update runs, so AAD is blocked from here on even if the
        // update throws.
        setUpdateAlreadyCalled(true);
        return super.engineUpdate(input, inputOffset, inputLen);
    }

    @Override
    protected synchronized int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output,
            int outputOffset) throws ShortBufferException {
        validateNotFinalized();
        setUpdateAlreadyCalled(true);
        return super.engineUpdate(input, inputOffset, inputLen, output, outputOffset);
    }

    @Override
    protected synchronized byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        validateNotFinalized();
        byte[] result = super.engineWrap(key);
        // Marked only after the base wrap returns, so a wrap that throws leaves the instance
        // usable.
        this.isFinalized = true;
        return result;
    }

    @Override
    protected synchronized byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        validateNotFinalized();
        byte[] result;
        try {
            result = super.engineDoFinal(input, inputOffset, inputLen);
            // isFinalized is set only on success, while the finally clears the update flag even on
            // failure, such as a BadPaddingException; AAD can then be supplied again for the next
            // operation.
            this.isFinalized = true;
        } finally {
            setUpdateAlreadyCalled(false);
        }
        return result;
    }

    @Override
    protected synchronized int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output,
            int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        validateNotFinalized();
        int result;
        try {
            result = super.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
            this.isFinalized = true;
        } finally {
            setUpdateAlreadyCalled(false);
        }
        return result;
    }

    @Override
    protected synchronized void engineUpdateAAD(byte[] src, int offset, int len) {
        validateNotFinalized();
        validateUpdateNotAlreadyCalled();
        // The range is validated before writing; the bytes are then copied into the buffer, so
        // later changes to src do not affect the AAD.
        Validations.validateInputBufferForRead(src, offset, len);
        this.aadBuffer.write(src, offset, len);
    }

    @Override
    protected synchronized void engineUpdateAAD(ByteBuffer src) {
        // Only the byte-array form of updateAAD is supported; the ByteBuffer form always throws.
        throw new UnsupportedOperationException(
                ErrorMessages.CIPHER_OPERATION_UPDATEAAD_WITH_BYTE_BUFFER_NOT_SUPPORTED.getMessage());
    }

    private GCMParameterSpec getDefaultAesGcmAlgorithmParameters() {
        // A 12-byte random IV is drawn from a fresh SecureRandom and paired with the 128-bit
        // default tag length.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        return new GCMParameterSpec(DEFAULT_TAG_LENGTH_IN_BITS, iv);
    }

    private byte[] getAadBufferAndResetBuffer() {
        ByteArrayOutputStream buffer = this.aadBuffer;
        // Returns an empty array if no AAD was given; the reset stops AAD from one operation from
        // reaching the next.
        byte[] result = buffer.toByteArray();
        buffer.reset();
        return result;
    }

    private Optional<CloudHsmCipher> getEncryptInstance(CloudHsmKey key, byte[] aad)
            throws AesGcmInvalidParametersException {
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            // After this call the IV is cleared, so a second encrypt instance cannot be built from
            // the same IV without a new init; reusing a GCM IV with one key breaks GCM's security.
            instance = Optional.of(getOperationContext().encryptAesGcm(key.getCoreKey(), require(this.getIv()), aad,
                    this.tagLengthBits));
            // Clear the IV once the encryption instance has been created
            this.setIv(null);
        } catch (AesGcmInvalidParametersException e) {
            // The GCM parameter exception is rethrown unchanged so callers still get the checked
            // type; any other failure goes through ErrorHandling.
            throw e;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        return instance;
    }

    private Optional<CloudHsmCipher> getDecryptInstance(CloudHsmKey key, byte[] aad)
            throws AesGcmInvalidParametersException {
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            // Unlike encryption, decryption keeps the IV after the instance is built.
            instance = Optional.of(getOperationContext().decryptAesGcm(key.getCoreKey(), require(this.getIv()), aad,
                    this.tagLengthBits));
        } catch (AesGcmInvalidParametersException ex) {
            throw ex;
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
        }
        return instance;
    }

    private Optional<CloudHsmCipher> getWrapInstance(byte[] aad) throws AesGcmInvalidParametersException {
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            // Wrapping passes only the drained AAD and the tag length to the native call.
            instance = Optional.of(getOperationContext().aesGcmWrap(aad, this.tagLengthBits));
        } catch (AesGcmInvalidParametersException e) {
            throw e;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        return instance;
    }

    private Optional<CloudHsmCipher> getUnwrapInstance() throws AesGcmInvalidParametersException {
        Optional<CloudHsmCipher> instance = Optional.empty();
        try {
            instance = Optional.of(getOperationContext().aesGcmUnwrapInit(require(this.getIv())));
        } catch (AesGcmInvalidParametersException e) {
            throw e;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        return instance;
    }

    @Override
    protected UnwrapKeyBuilder getUnwrapKeyBuilder(KeyType keyType, ObjectClassType objectClassType) throws Exception {
        // The unwrap builder receives the IV, the AAD collected since the last drain and the tag
        // length; calling this empties the AAD buffer.
        return getOperationContext().aesGcmUnwrapBuilder(keyType, objectClassType, require(this.getIv()),
                getAadBufferAndResetBuffer(), this.tagLengthBits);
    }

    @Override
    protected void validateKey(CloudHsmKey key) throws InvalidAlgorithmParameterException {

        // Key validation uses its own operation context and builds a throwaway native cipher that
        // matches the current opMode and parameters; any failure is reported through the
        // exceptions below.
        OperationContext operationContext = CloudHsmProvider.startOperation();

        try {
            CloudHsmCipher cipher = null;
            switch (opMode) {
            case Cipher.ENCRYPT_MODE:
                try {
                    // With no IV set, a new 12-byte array is used, because this cipher only tests
                    // the key and is deleted right after.
                    cipher = operationContext.encryptAesGcm(key.getCoreKey(),
                            this.getIv().orElse(new byte[12]), new byte[0],
                            this.tagLengthBits);
                } catch (AesGcmInvalidParametersException | InvalidIvException ex) {
                    // IV and parameter errors are rethrown as they are; other failures are
                    // converted by ErrorHandling.
                    throw ex;
                } catch (Exception e) {
                    ErrorHandling.throwCloudHsmRuntimeException(e);
                }
                break;
            case Cipher.DECRYPT_MODE:
                try {
                    // Decrypt validation needs the IV from the spec, just as real decryption does.
                    cipher = operationContext.decryptAesGcm(key.getCoreKey(), require(this.getIv()), new byte[0],
                            this.tagLengthBits);
                } catch (AesGcmInvalidParametersException | InvalidIvException ex) {
                    throw ex;
                } catch (Exception e) {
                    ErrorHandling.throwCloudHsmRuntimeException(e);
                }
                break;
            case Cipher.WRAP_MODE:
                try {
                    cipher = operationContext.aesGcmWrap(new byte[0], this.tagLengthBits);
                } catch (AesGcmInvalidParametersException ex) {
                    throw ex;
                } catch (Exception e) {
                    ErrorHandling.throwCloudHsmRuntimeException(e);
                }
                break;
            case Cipher.UNWRAP_MODE:
                try {
                    // Unwrap validation passes an empty byte array as the IV and converts every
                    // failure through ErrorHandling.
                    cipher = operationContext.aesGcmUnwrapInit(new byte[0]);
                } catch (Exception e) {
                    ErrorHandling.throwCloudHsmRuntimeException(e);
                }
                break;
            default:
                throw new UnsupportedOperationException(
                        MessageFormat.format(ErrorMessages.CIPHER_OPERATION_MODE_NOT_SUPPORTED.getMessage(), opMode));
            }
            // Release the native resources of the cipher used only for validation.
            if (cipher != null) {
                cipher.delete();
            }
        } finally {
            // The context is ended in the finally, so it is released even when validation throws.
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
    }
}
