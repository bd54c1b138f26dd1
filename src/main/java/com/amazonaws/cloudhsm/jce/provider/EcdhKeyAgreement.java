package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CoreKey;
import com.amazonaws.cloudhsm.jce.jni.EcdhKeyDerivationBuilder;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributePermissiveProfile;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;

import java.lang.invoke.MethodHandles;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public class EcdhKeyAgreement extends KeyAgreementSpi {

    private static final CloudHsmLogger logger =
            new CloudHsmLogger(MethodHandles.lookup().lookupClass());

    /**
     * Both keys stay empty until engineInit and engineDoPhase set them; the getters below turn
     * absence into IllegalStateException.
     */
    private Optional<CloudHsmEcPrivateKey> privateKey;
    private Optional<ECPublicKey> publicKey;
    private KeyAttributesMap userSpec;

    public EcdhKeyAgreement() {
        privateKey = Optional.empty();
        publicKey = Optional.empty();
        userSpec = new KeyAttributesMap();
    }

    /**
     * Executes the next phase of this key agreement with the given key.
     *
     * @param key the key for this phase.
     * @param lastPhase flag which indicates whether or not this is the last phase of this key agreement.
     * @exception InvalidKeyException if the key is not an instance of {@code ECPublicKey}.
     * @exception IllegalStateException if this key agreement has not been initialized, or if
     * {@code lastPhase} is {@code false}.
     *
     * Returns null as it is not required in ECDH key agreement.
     */
    @Override
    protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
        logger.trace("Calling engineDoPhase");
        if (!privateKey.isPresent()) {
            throw new IllegalStateException(ErrorMessages.OPERATION_NOT_INITIALIZED.getMessage());
        }
        // Single-phase agreement: only a final phase is accepted, and no intermediate key is
        // produced, so null is returned.
        if (!lastPhase) {
            throw new IllegalStateException(ErrorMessages.ECDH_LAST_PHASE_INVALID.getMessage());
        }
        if (!(key instanceof ECPublicKey)) {
            throw new InvalidKeyException( MessageFormat.format(ErrorMessages.KEY_IS_NOT_OF_EXPECTED_TYPE.getMessage(),
                    key.getClass().getName(), ECPublicKey.class.getName()));
        }

        // Stored only after the private key check passes. It stays in place across later
        // engineInit calls, so a new private key can be paired with an earlier peer key.
        publicKey = Optional.of((ECPublicKey) key);
        return null;
    }

    /**
     * Generates the unformatted shared secret.
     *
     * @return {@code byte} array containing the unformatted shared secret bytes.
     * @exception IllegalStateException if this key agreement has not been initialized
     * with a private key or no public key has been provided.
     *
     * @throws CloudHsmRuntimeException if any other exceptions occur during this operation in CloudHSM.
     */
    @Override
    protected byte[] engineGenerateSecret() throws IllegalStateException {
        logger.trace("Calling engineGenerateSecret");
        byte[] derivedKey = null;
        OperationContext context = CloudHsmProvider.startOperation();
        try {
            // BigInteger.toByteArray gives the shortest big-endian two's-complement form, so
            // coordinate lengths vary. An X with its top bit set gains a leading 0x00 (a 32-byte
            // value becomes 33 bytes), and leading zero bytes are dropped.
            derivedKey = context.ecdhWithoutDerivation(
                    getCloudHsmEcPrivateKey().getCoreKey(),
                    getEcPublicKey().getW().getAffineX().toByteArray(),
                    getEcPublicKey().getW().getAffineY().toByteArray());
        } catch (Exception ex) {
            // Known failures are rethrown by this call. If it returns, the exception is wrapped as
            // an unexpected internal error, so the method never returns normally after a failure.
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                    MessageFormat.format(ErrorMessages.UNKNOWN_EXCEPTION.getMessage(), ex), ex);
        } finally {
            // Runs on success and on failure, so every started operation is ended. ofNullable
            // turns a null context into an empty Optional.
            CloudHsmProvider.endOperation(Optional.ofNullable(context));
        }
        return derivedKey;
    }

    /**
     * Generates the shared secret and places it into the provided {@code byte} buffer,
     * starting at the provided {@code offset} used in the output buffer.
     *
     * @param sharedSecret Buffer into which to put the shared secret.
     * @param offset offset in {@code sharedSecret} where the shared secret will start.
     *
     * @return number of bytes placed into {@code sharedSecret}.
     *
     * @exception IllegalStateException if this key agreement has not been initialized
     * with a private key or no public key has been provided.
     * @exception ShortBufferException if the given output buffer is too small to hold
     * the secret
     * @exception IllegalArgumentException if the output buffer is {@code null}.
     *
     * @throws CloudHsmRuntimeException if any other exceptions occur during this operation in CloudHSM.
     */
    @Override
    protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException, ShortBufferException {
        logger.trace("Calling engineGenerateSecret with output buffer");
        if(sharedSecret == null) {
            throw new IllegalArgumentException(ErrorMessages.OUTPUT_BUFFER_CANNOT_BE_NULL.getMessage());
        }

        // The secret is produced before the buffer size is checked, so a too-small buffer still
        // costs a full HSM operation.
        byte[] secret = engineGenerateSecret();
        // subtractExact throws ArithmeticException instead of wrapping on overflow. For example,
        // with length 32 and offset 8, 24 bytes remain, so a 32-byte secret raises
        // ShortBufferException.
        if(Math.subtractExact(sharedSecret.length, offset) < secret.length) {
            throw new ShortBufferException(MessageFormat.format(ErrorMessages.BUFFER_TOO_SMALL.getMessage(),
                    secret.length));
        }
        System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
        return secret.length;
    }

    /**
     * Creates the shared secret and returns it as a secret key object of the
     * requested algorithm type.
     *
     * @param algorithm the requested secret-key algorithm type.
     *
     * @throws IllegalStateException if this key agreement has not been initialized
     *                               with a private key or no public key has been provided.
     * @throws NoSuchAlgorithmException if the specified secret-key algorithm is not
     *                                  available.
     * @throws InvalidKeyException if the key type does not match the secret-key
     *                             algorithm.
     *
     * @return object that contains the shared secret.
     */
    @Override
    protected SecretKey engineGenerateSecret(String algorithm) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
        logger.trace("Calling engineGenerateSecret for " + algorithm);
        KeyType keyType = KeyUtil.getKeyType(algorithm);
        // A KEY_TYPE given through init params must match the type derived from the requested
        // algorithm name.
        if (userSpec.containsKey(KeyAttribute.KEY_TYPE) && userSpec.get(KeyAttribute.KEY_TYPE) != keyType) {
            throw new InvalidKeyException(MessageFormat.format(ErrorMessages.KEY_ALGORITHM_VALUE_INVALID.getMessage(),
                    (userSpec.get(KeyAttribute.KEY_TYPE)).toString(), keyType.toString()));
        }

        // A fresh map is built per call, so userSpec itself is never changed by key creation.
        KeyAttributesMap spec = new KeyAttributesMap(KeyAttributePermissiveProfile.KEY_CREATION);
        try {
            spec.putAll(userSpec);
        } catch (AddAttributeException e) {
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                    ErrorMessages.UNABLE_TO_ADD_ATTRIBUTE_TO_MAP.getMessage());
        }

        SecretKey key = null;
        OperationContext context = CloudHsmProvider.startOperation();
        try {
            EcdhKeyDerivationBuilder builder = context.initEcdhDerivedKeyBuilder(keyType);

            List<CoreAttribute> coreAttributes = AttributesUtils.
                    convertKeyAttributesMapToCoreAttributes(spec);
            for (CoreAttribute attribute : coreAttributes) {
                builder.addAttribute(attribute);
            }
            CoreKey coreKey = builder.ecdhDeriveKey(getCloudHsmEcPrivateKey().getCoreKey(),
                    getEcPublicKey().getW().getAffineX().toByteArray(),
                    getEcPublicKey().getW().getAffineY().toByteArray());

            // The derived key stays as an HSM object and is returned as a provider key handle, not
            // as raw bytes.
            key = (SecretKey) KeyUtil.getCloudHsmKey(coreKey, keyType,
                    ObjectClassType.SECRET_KEY);
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                    MessageFormat.format(ErrorMessages.UNKNOWN_EXCEPTION.getMessage(), ex), ex);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(context));
        }

        return key;
    }

    /**
     * ECDH key agreement is supported only with the private key passed in initialization.
     * The provided {@code secureRandom} parameter is ignored.
     *
     * @param key the key for initializing the key agreement
     * @param random the source of randomness for this key agreement.
     *
     * @throws InvalidKeyException if the given key is not a private key.
     */
    @Override
    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
        try {
            // params is null, so the params branch cannot throw. Any
            // InvalidAlgorithmParameterException is therefore treated as internal.
            engineInit(key, null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR, e);
        }
    }

    /**
     * Initializes this key agreement with the private key and adds the
     * attributes from {@code params} to the {@code userSpec}.
     * <p>
     * The provided {@code secureRandom} parameter is ignored.
     *
     * @param key the key for initializing the key agreement
     * @param params the key-agreement-specific parameter specification.
     * @param random the source of randomness for this key agreement.
     *
     * @throws InvalidKeyException if the key is {@code null} or not a CloudHSM EC private key
     * @throws InvalidAlgorithmParameterException if the given parameters are not an
     *         instance of {@code KeyAttributesMap} or cannot be added
     */
    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if(key == null) {
            throw new InvalidKeyException(ErrorMessages.KEY_REQUIRED_FOR_THIS_OPERATION.getMessage());
        }
        if (key instanceof CloudHsmEcPrivateKey) {
            // Assigned before params are checked, so an invalid params object still leaves this
            // private key in place.
            privateKey = Optional.of((CloudHsmEcPrivateKey) key);
        } else {
            throw new InvalidKeyException(MessageFormat.format(ErrorMessages.KEY_IS_NOT_OF_EXPECTED_TYPE.getMessage(),
                    key.getClass().getName(), CloudHsmEcPrivateKey.class.getName()));
        }

        if (params != null) {
            if (params instanceof KeyAttributesMap) {
                // Attributes are added to those from earlier init calls; userSpec is never
                // cleared.
                setKeyAttributes((KeyAttributesMap) params);
            } else {
                throw new InvalidAlgorithmParameterException(MessageFormat.
                        format(ErrorMessages.SPEC_PROVIDED_IS_NOT_AN_INSTANCE_OF_EXPECTED_TYPE.getMessage(),
                        KeyAttributesMap.class.getSimpleName()));
            }
        }
    }

    /**
     * Adds key attributes from the provided {@code keyAttributesMap} to the
     * {@code userSpec}.
     *
     * @param keyAttributesMap the {@code KeyAttributesMap} containing key attributes.
     *
     * @throws InvalidAlgorithmParameterException if the attributes cannot be added
     * to the {@code userSpec}.
     */
    protected void setKeyAttributes(KeyAttributesMap keyAttributesMap) throws InvalidAlgorithmParameterException {
        try {
            // Both failure types are reported as InvalidAlgorithmParameterException so that
            // engineInit callers see a single checked exception.
            userSpec.putAll(keyAttributesMap);
        } catch (InvalidParameterException | AddAttributeException e) {
            throw new InvalidAlgorithmParameterException(e);
        }
    }

    /**
     * Gets the encapsulated {@code privateKey}.
     *
     * @return encapsulated {@code privateKey}.
     */
    protected CloudHsmEcPrivateKey getCloudHsmEcPrivateKey() {
        // Fails with IllegalStateException when engineInit has not succeeded.
        return privateKey.orElseThrow(() ->
                new IllegalStateException(ErrorMessages.OPERATION_NOT_INITIALIZED.getMessage()));
    }

    /**
     * Gets the encapsulated {@code publicKey}.
     *
     * @return encapsulated {@code publicKey}.
     */
    protected ECPublicKey getEcPublicKey() {
        // Fails with IllegalStateException until engineDoPhase has supplied the peer key.
        return publicKey.orElseThrow(() ->
                new IllegalStateException(ErrorMessages.ECDH_PUBLIC_KEY_TO_DO_PHASE_IS_NULL.getMessage()));
    }
}
