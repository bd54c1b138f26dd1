/*
 * AES key-wrap cipher base fixed to ECB mode, where each subclass chooses the padding and builds
 * the native wrap or unwrap instance. It reports ECB as its only mode, zero or PKCS5 padding, and
 * only the wrap and unwrap op modes. Setup runs in two steps.
 * initAlgorithmParamSpecOrCreateDefault stores an IV and, when unwrapping, the key attributes
 * taken from the spec. initCipherInstance then picks the subclass hook by opMode and writes the
 * instance's IV back into base state. opMode must already be set when the spec is handled, because
 * the unwrap-only branches test it.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.spec.IvUnwrapKeySpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Abstract base class of AES_WRAP cipher implementations with ECB mode. The cipher uses
 * a byte array as initialization vector. An {@link IvParameterSpec} or IV_UNWRAP specs
 * should be passed as algorithm parameters when initializing the cipher instances.
 *
 */
abstract class AesWrapEcbPaddingCipher extends CloudHsmCipherBase {
  public AesWrapEcbPaddingCipher(Padding padding) {
    super(Mode.ECB, padding);
  }

  /**
   * Shared static sets; each getter below returns a clone so callers can change their copy without
   * altering these.
   */
  private static final HashSet<String> SUPPORTED_MODES =
      Stream.of(Mode.ECB.toString()).collect(Collectors.toCollection(HashSet::new));
  private static final HashSet<String> SUPPORTED_PADDINGS =
      Stream.of(Padding.ZERO_PADDING.toString(), Padding.PKCS5_PADDING.toString())
          .collect(Collectors.toCollection(HashSet::new));
  private static final HashSet<Integer> SUPPORTED_OPMODES =
      Stream.of(Cipher.WRAP_MODE, Cipher.UNWRAP_MODE).collect(Collectors.toCollection(HashSet::new));

  @Override
  HashSet<String> getSupportedModes() {
    return (HashSet<String>) SUPPORTED_MODES.clone();
  }

  @Override
  HashSet<String> getSupportedPaddings() {
    return (HashSet<String>) SUPPORTED_PADDINGS.clone();
  }

  @Override
  HashSet<Integer> getSupportedOpModes() {
    return (HashSet<Integer>) SUPPORTED_OPMODES.clone();
  }

  @Override
  protected void initAlgorithmParamSpecOrCreateDefault(Optional<AlgorithmParameterSpec> mayBeSpec)
      throws InvalidAlgorithmParameterException {
    AlgorithmParameterSpec spec = mayBeSpec.orElse(null);
    // An IvUnwrapKeySpec supplies both the IV and the attributes of the key to be unwrapped, but
    // only in unwrap mode; in wrap mode it falls to the later branches.
    if (spec instanceof IvUnwrapKeySpec && opMode == Cipher.UNWRAP_MODE) {
      setIv(((IvUnwrapKeySpec) spec).getIvParameterSpec().getIV());
      setKeyAttributes(((IvUnwrapKeySpec) spec).getKeySpec());
    }
    else if (spec instanceof KeyAttributesMap && opMode == Cipher.UNWRAP_MODE) {
      // A bare KeyAttributesMap sets unwrapped-key attributes without touching the IV.
      setKeyAttributes((KeyAttributesMap) spec);
    } else if (spec instanceof IvParameterSpec) {
      setIv(((IvParameterSpec) spec).getIV());
    } else if (spec != null) {
      throw new InvalidAlgorithmParameterException(
          ErrorMessages.PARAMETER_SPEC_NOT_SUPPORTED.getMessage());
    }
  }

  @Override
  Optional<CloudHsmCipher> initCipherInstance() throws InvalidAlgorithmParameterException {
    Optional<CloudHsmCipher> instance;
    if (opMode == Cipher.WRAP_MODE) {
      instance = initWrapInstance();
    } else if (opMode == Cipher.UNWRAP_MODE) {
      instance = initUnwrapInstance();
    } else {
      // Encrypt and decrypt modes also end here, so only wrap and unwrap ever reach native setup.
      throw new InvalidAlgorithmParameterException(
          ErrorMessages.CIPHER_OP_MODE_NOT_SUPPORTED.getMessage());
    }
    // Copies the instance's IV back so getIv reflects what the native layer uses, including an IV
    // it chose itself. If the instance reports none, the IV becomes null.
    instance.ifPresent(i -> setIv(i.cloneIv().orElse(null)));
    return instance;
  }

  abstract Optional<CloudHsmCipher> initWrapInstance() throws InvalidAlgorithmParameterException;

  abstract Optional<CloudHsmCipher> initUnwrapInstance()
      throws InvalidAlgorithmParameterException;
}
