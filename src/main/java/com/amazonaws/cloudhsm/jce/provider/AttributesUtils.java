/*
 * Converts a key attribute map into the list of core attributes, turning EC point and EC parameter
 * values into byte arrays through JniUtility. The entry method handles EC_POINT first, while
 * EC_PARAMS is still in the map, then EC_PARAMS, then copies every remaining entry unchanged. Both
 * EC conversions share parseEcParameter, which takes one function for byte input and one for
 * ECParameterSpec components. The point path gets a CurveId from it and the parameter path gets
 * encoded bytes. The caller's map is changed, because the EC entries are removed from it.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CurveId;
import com.amazonaws.cloudhsm.jce.jni.JniUtility;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcParameterException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcParameterExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcPointException;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;

import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility static methods for key attributes.
 */
class AttributesUtils {
  /**
   * The result puts EC_POINT before EC_PARAMS, followed by the other entries in the map's
   * iteration order.
   */
  static List<CoreAttribute> convertKeyAttributesMapToCoreAttributes(
      final KeyAttributesMap keyAttributesMap) throws AddAttributeException,
      InvalidEcParameterException, InvalidEcPointException {
    List<CoreAttribute> coreAttributes = new ArrayList<>();

    // for EC key with EC point, it's required to have EC parameters in the map in order to
    // convert the point to its core value
    if(keyAttributesMap.containsKey(KeyAttribute.EC_POINT)) {
      if(!keyAttributesMap.containsKey(KeyAttribute.EC_PARAMS)) {
        throw new AddAttributeException(AddAttributeExceptionCause.INCOMPLETE_ATTRIBUTE_MAP,
            ErrorMessages.EC_PARAMETER_SPEC_MISSING_FOR_EC_POINT.toString());
      }

      // if both EC parameters and EC point are present, we use the EC parameters to convert the EC
      // point value to the expected core value
      Object ecParameter = keyAttributesMap.get(KeyAttribute.EC_PARAMS);
      // The point is removed but the parameters are only read, so the EC_PARAMS block below still
      // finds them and adds their own attribute.
      Object ecPoint = keyAttributesMap.remove(KeyAttribute.EC_POINT);

      byte[] ecPointCoreValue = convertEcPointValue(ecPoint, ecParameter);
      coreAttributes
          .add(new CoreAttribute(KeyAttribute.EC_POINT, ecPointCoreValue));
    }
    // This runs whether or not a point was present, so a map holding only EC_PARAMS yields just
    // the converted parameters plus the remaining entries.
    if(keyAttributesMap.containsKey(KeyAttribute.EC_PARAMS)) {
      Object ecParameter = keyAttributesMap.remove(KeyAttribute.EC_PARAMS);

      byte[] ecParameterCoreValue = convertEcParameterValue(ecParameter);
      coreAttributes
          .add(new CoreAttribute(KeyAttribute.EC_PARAMS, ecParameterCoreValue));
    }

    // converts all the remaining attributes
    for(Map.Entry<KeyAttribute, Object> entry : keyAttributesMap.entrySet()) {
      coreAttributes
          .add(new CoreAttribute(entry.getKey(), entry.getValue()));
    }

    return coreAttributes;
  }

  private static byte[] convertEcPointValue(Object ecPointObject, Object ecParameterSpecObject)
      throws InvalidEcParameterException, InvalidEcPointException {
    // A byte array point is passed through unchanged, without being checked against the
    // parameters, although those parameters must still be in the map.
    if(ecPointObject instanceof byte[]) {
      return (byte[]) ecPointObject;
    } else if(ecPointObject instanceof ECPoint) {
      // parse EC parameter object into curve ID
      CurveId curveIdOfEcParameter = parseEcParameter(JniUtility::ecParameterOidToCurveId,
          JniUtility::ecParameterToCurveId, ecParameterSpecObject);

      byte[] convertedCoreEcPointValue = null;
      ECPoint ecPoint = (ECPoint) ecPointObject;

      try {
        // BigInteger.toByteArray gives big-endian two's complement, so an X of 255 becomes the two
        // bytes 0x00 0xFF, since the sign bit needs a leading zero byte.
        convertedCoreEcPointValue = JniUtility.ecPointAndCurveIdToBytes(curveIdOfEcParameter,
            ecPoint.getAffineX().toByteArray(), ecPoint.getAffineY().toByteArray());
      } catch(InvalidEcPointException e) {
        throw e;
      } catch(Exception e) {
        ErrorHandling.throwCloudHsmRuntimeException(e);
      }
      return convertedCoreEcPointValue;
    } else {
      throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
          MessageFormat.format(ErrorMessages.EC_POINT_VALUE_INVALID_TYPE.toString(),
              ecPointObject.getClass().getName()));
    }
  }

  private static byte[] convertEcParameterValue(Object ecParameterSpecObject)
      throws InvalidEcParameterException {
    // With the identity function, already encoded parameter bytes pass through, while a spec is
    // encoded by JniUtility.
    return parseEcParameter(ecParameterBytes -> ecParameterBytes, JniUtility::ecParameterToBytes,
        ecParameterSpecObject);
  }

  /**
   * The generic result lets one walk over the spec serve both callers: CurveId for points and
   * byte[] for parameters.
   */
  private static <T> T parseEcParameter(
      ParseEcParameterBytesFunction<byte[], T> parseEcParameterBytesFunction,
      ParseEcParameterSpecFunction<byte[], byte[], byte[], byte[], byte[], byte[], byte[], Integer, T> parseEcParameterSpecFunction,
      Object ecParameterSpecObject) throws InvalidEcParameterException {
    T result = null;
    try {
      if(ecParameterSpecObject instanceof byte[]) {
        byte[] ecParameterBytes = (byte[]) ecParameterSpecObject;
        result = parseEcParameterBytesFunction.apply(ecParameterBytes);
      } else if(ecParameterSpecObject instanceof ECParameterSpec) {
        ECParameterSpec ecParameterSpec = (ECParameterSpec) ecParameterSpecObject;
        EllipticCurve curve = ecParameterSpec.getCurve();
        ECField field = curve.getField();
        ECPoint ecPoint = ecParameterSpec.getGenerator();
        byte[] finiteField;

        // A prime field supplies p and a binary field supplies its reduction polynomial, and
        // either goes into the same finiteField argument.
        if(field instanceof ECFieldFp) {
          finiteField = ((ECFieldFp) field).getP().toByteArray();
        } else if(field instanceof ECFieldF2m) {
          finiteField = ((ECFieldF2m) field).getReductionPolynomial().toByteArray();
        } else {
          throw new InvalidEcParameterException(InvalidEcParameterExceptionCause.UNSUPPORTED_EC_FIELD,
              MessageFormat.format(ErrorMessages.EC_FIELD_UNSUPPORTED.toString(),
                  field.getClass().getName(), ECFieldFp.class.getName(), ECFieldF2m.class.getName()));
        }

        // EllipticCurve.getSeed returns null when no seed was given, so the spec function can
        // receive a null seed. The int cofactor is boxed to Integer.
        result = parseEcParameterSpecFunction.apply(
            curve.getSeed(),
            finiteField,
            curve.getA().toByteArray(),
            curve.getB().toByteArray(),
            ecParameterSpec.getOrder().toByteArray(),
            ecPoint.getAffineX().toByteArray(),
            ecPoint.getAffineY().toByteArray(),
            ecParameterSpec.getCofactor());
      } else {
        // InternalException is not declared, so it is unchecked and lands in the generic Exception
        // catch below rather than propagating directly.
        throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
            MessageFormat.format(ErrorMessages.EC_PARAMETER_VALUE_INVALID_TYPE.toString(),
                ecParameterSpecObject.getClass().getName()));
      }
    } catch(InvalidEcParameterException e) {
      // This includes the unsupported-field exception thrown above, which keeps its own type.
      throw e;
    } catch(Exception e) {
      ErrorHandling.throwCloudHsmRuntimeException(e);
    }

    return result;
  }

  /**
   * Declaring throws Exception lets JniUtility method references with checked exceptions fit,
   * which java.util.function.Function would not allow.
   */
  @FunctionalInterface
  private static interface ParseEcParameterBytesFunction<T, R> {
    R apply(T ecParameterBytes) throws Exception;
  }

  /**
   * The eight parameters follow the order of the arguments passed in parseEcParameter: seed,
   * field, a, b, order, generator X, generator Y, cofactor.
   */
  @FunctionalInterface
  private static interface ParseEcParameterSpecFunction<T, U, V, W, X, Y, Z, A, R> {
    R apply(
        T seed,
        U finiteField,
        V a,
        W b,
        X order,
        Y affineX,
        Z affineY,
        A cofactor) throws Exception;
  }
}
