package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.CurveId;
import com.amazonaws.cloudhsm.jce.jni.EcParameter;
import com.amazonaws.cloudhsm.jce.jni.EcPublicKey;
import com.amazonaws.cloudhsm.jce.jni.JniUtility;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidEcParameterException;
import com.amazonaws.cloudhsm.jce.jni.exception.InvalidX509EncodedKeyException;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.AbstractMap;

class EcUtils {

    /**
     * Generates an {@code ECParameterSpec} from {@code CurveId}.
     *
     * @param curveId instance of {@code CurveId} used for generating {@code ECParameterSpec}.
     *
     * @return instance of {@code ECParameterSpec} corresponding to the provided {@code CurveId}.
     *
     * @throws InvalidEcParameterException if new {@code ECParameterSpec} cannot be generated from the provided {@code curveId}.
     */
    static ECParameterSpec createECParameterSpecFromCurveId(CurveId
                                                                    curveId) throws InvalidEcParameterException {
        ECParameterSpec ecParameterSpec = null;
        EcParameter ecParameter;
        try {
            ecParameter = JniUtility.ecCurveIdToEcParameter(curveId);
            ecParameterSpec = createECParameterSpecFromCoreEcParameter(ecParameter);
        } catch (InvalidEcParameterException e) {
            throw e;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }
        return ecParameterSpec;
    }

    /**
     * Generates {@code ECParameterSpec} from {@code CoreEcParameter}.
     *
     * @param coreEcParameter instance of {@code EcParameter} used for generating {@code ECParameterSpec}.
     *
     * @return instance of {@code ECParameterSpec} corresponding to the provided {@code CoreEcParameter}.
     */
    static ECParameterSpec createECParameterSpecFromCoreEcParameter(EcParameter
                                                                            coreEcParameter) {

        ECFieldFp ecField = new ECFieldFp(new BigInteger(1, coreEcParameter.getP()));
        EllipticCurve ellipticCurve = new EllipticCurve(ecField,
                new BigInteger(1, coreEcParameter.getA()),
                new BigInteger(1, coreEcParameter.getB()),
                coreEcParameter.getSeed().orElse(null));

        ECPoint ecPoint = new ECPoint(new BigInteger(1, coreEcParameter.getEcPoint().getXCoordinate()),
                new BigInteger(1, coreEcParameter.getEcPoint().getYCoordinate()));

        return new ECParameterSpec(ellipticCurve,
                ecPoint,
                new BigInteger(1, coreEcParameter.getOrder()),
                coreEcParameter.getCofactor());
    }

    /**
     * Retrieves {@code ECParameterSpec} and {@code ECPoint} from the provided X.509 DER encoding of the EC public key.
     *
     * @param x509EncodedBytes X.509 DER encoding of the EC public key.
     *
     * @return Immutable {@code SimpleImmutableEntry} of pair consisting of {@code ECParameterSpec} and
     * {@code ECPoint} retrieved from the key encoding.
     *
     * @throws InvalidX509EncodedKeyException if the provided {@code x509EncodedBytes} cannot be processed to get
     * {@code ECParameterSpec} and {@code ECPoint} or the key encoding is corrupted or invalid.
     */
    static AbstractMap.SimpleImmutableEntry<ECParameterSpec, ECPoint>
    getEcPublicKeyFromX509Encoding(byte[] x509EncodedBytes) throws InvalidX509EncodedKeyException {
        EcPublicKey ecPublicKey;
        ECParameterSpec ecParameterSpec = null;
        ECPoint ecPoint = null;
        try {
            ecPublicKey = JniUtility.ecPublicKeyFromX509EncodedBytes(x509EncodedBytes);
            ecParameterSpec = createECParameterSpecFromCurveId(ecPublicKey.getCurveId());

            ecPoint = new ECPoint(new BigInteger(1, ecPublicKey.getEcPoint().getXCoordinate()),
                    new BigInteger(1, ecPublicKey.getEcPoint().getYCoordinate()));

        } catch (InvalidX509EncodedKeyException e) {
            throw e;
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }

        return new AbstractMap.SimpleImmutableEntry<ECParameterSpec, ECPoint>(ecParameterSpec, ecPoint);
    }
}
