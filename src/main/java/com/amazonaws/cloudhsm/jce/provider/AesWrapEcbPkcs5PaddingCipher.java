/*
 * AES key-wrap cipher in ECB mode with PKCS5 padding. It passes the stored IV, or null when none
 * was given, to the operation context's PKCS5 wrap, unwrap-init and unwrap-builder calls. It
 * rethrows AES-wrap parameter errors unchanged and sends any other failure to ErrorHandling.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CloudHsmCipher;
import com.amazonaws.cloudhsm.jce.jni.UnwrapKeyBuilder;
import com.amazonaws.cloudhsm.jce.jni.exception.AesWrapInvalidParameterException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;

import java.security.InvalidAlgorithmParameterException;
import java.util.Optional;

/**
 * AES_WRAP cipher implementation with ECB mode and PKCS5 padding. The cipher uses a
 * byte array as initialization vector. An {@link IvParameterSpec} or IV_UNWRAP specs
 * should be passed as algorithm parameters when initializing the cipher instances.
 */
public class AesWrapEcbPkcs5PaddingCipher extends AesWrapEcbPaddingCipher {

  public AesWrapEcbPkcs5PaddingCipher() {
    super(Padding.PKCS5_PADDING);
  }

  @Override
  Optional<CloudHsmCipher> initWrapInstance() throws InvalidAlgorithmParameterException {
    CloudHsmCipher instance = null;

    try {
      // getIv is empty unless a spec set one or an earlier init copied it back from an instance.
      instance = getOperationContext().aesWrapPkcs5Padding(getIv().orElse(null));
    } catch(AesWrapInvalidParameterException e) {
      // Parameter errors are kept separate from the generic handler so callers receive them as
      // they were thrown.
      throw e;
    } catch(Exception e) {
      ErrorHandling.throwCloudHsmRuntimeException(e);
    }

    // If the error handler returns without throwing, instance is still null and the result is an
    // empty Optional.
    return Optional.ofNullable(instance);
  }

  @Override
  Optional<CloudHsmCipher> initUnwrapInstance() throws InvalidAlgorithmParameterException {
    CloudHsmCipher instance = null;

    try {
      instance = getOperationContext().aesWrapPkcs5PaddingUnwrapInit(getIv().orElse(null));
    } catch(AesWrapInvalidParameterException e) {
      throw e;
    } catch(Exception e) {
      ErrorHandling.throwCloudHsmRuntimeException(e);
    }
    return Optional.ofNullable(instance);
  }

  @Override
  protected UnwrapKeyBuilder getUnwrapKeyBuilder(final KeyType keyType,
      final ObjectClassType objectClassType) throws Exception {
    // Used when unwrapping to build a key of the requested type and object class with PKCS5
    // unwrap.
    return getOperationContext().aesWrapPkcs5PaddingUnwrapBuilder(keyType, objectClassType);
  }
}
