package com.amazonaws.cloudhsm.jce.jni;

public final class JniUtility {
    private JniUtility() {}
/**
 * Return a dummy RsaPrivateKey PKCS8 encoding -- this is intended to allow
 * KeyStores to serialize a key with only the attributes that are actually
 * intended to be exported.
 **/
    public static native byte[] dummyRsaPrivateKeyPkcs8EncodingForKeyStore(byte[] pkcs8_encoded_bytes) throws Exception;
    
/**
 * Return the digest length associated with the provided digest algorithm
 **/
    public static int digestLength(DigestMechanism digest_mechanism) {
        int digest_mechanismValue = digest_mechanism.getValue();
        int ret = do_digestLength(digest_mechanismValue);
        // Prevent digest_mechanism from being garbage collected while the called method is running.
        JNIReachabilityFence.reachabilityFence1(digest_mechanism);
        return ret;
    }
    private static native int do_digestLength(int digest_mechanismValue);
    
/**
 * Given a set of EC parameters, return the corresponding curve ID if available
 **/
    public static CurveId ecParameterToCurveId(byte[] seed, byte[] prime, byte[] first_coefficient, byte[] second_coefficient, byte[] order, byte[] ec_point_x_coordinate, byte[] ec_point_y_coordinate, int cofactor) throws Exception {
        int ret = do_ecParameterToCurveId(seed, prime, first_coefficient, second_coefficient, order, ec_point_x_coordinate, ec_point_y_coordinate, cofactor);
        CurveId tmp = CurveId.fromInt(ret);
        return tmp;
    }
    private static native int do_ecParameterToCurveId(byte[] seed, byte[] prime, byte[] first_coefficient, byte[] second_coefficient, byte[] order, byte[] ec_point_x_coordinate, byte[] ec_point_y_coordinate, int cofactor) throws Exception;
    
/**
 * Given a set of EC parameters, return the corresponding parameter byte
 * encoding if available
 **/
    public static native byte[] ecParameterToBytes(byte[] seed, byte[] prime, byte[] first_coefficient, byte[] second_coefficient, byte[] order, byte[] ec_point_x_coordinate, byte[] ec_point_y_coordinate, int cofactor) throws Exception;
    
/**
 * Given an EC point and a curve ID, returns the corresponding byte encoding
 **/
    public static byte[] ecPointAndCurveIdToBytes(CurveId curve_id, byte[] x_coordinate, byte[] y_coordinate) throws Exception {
        int curve_idValue = curve_id.getValue();
        byte[] ret = do_ecPointAndCurveIdToBytes(curve_idValue, x_coordinate, y_coordinate);
        // Prevent curve_id from being garbage collected while the called method is running.
        JNIReachabilityFence.reachabilityFence1(curve_id);
        return ret;
    }
    private static native byte[] do_ecPointAndCurveIdToBytes(int curve_idValue, byte[] x_coordinate, byte[] y_coordinate) throws Exception;
    
/**
 * Given an EC curve id, returns the corresponding EC parameters if available
 **/
    public static EcParameter ecCurveIdToEcParameter(CurveId ec_curve_id) throws Exception {
        int ec_curve_idValue = ec_curve_id.getValue();
        long ret = do_ecCurveIdToEcParameter(ec_curve_idValue);
        EcParameter tmp = new EcParameter(InternalPointerMarker.RAW_PTR, ret);
        // Prevent ec_curve_id from being garbage collected while the called method is running.
        JNIReachabilityFence.reachabilityFence1(ec_curve_id);
        return tmp;
    }
    private static native long do_ecCurveIdToEcParameter(int ec_curve_idValue) throws Exception;
    
/**
 * Given an EC parameter object identifier, returns the corresponding curve ID
 **/
    public static CurveId ecParameterOidToCurveId(byte[] ec_parameter_oid) throws Exception {
        int ret = do_ecParameterOidToCurveId(ec_parameter_oid);
        CurveId tmp = CurveId.fromInt(ret);
        return tmp;
    }
    private static native int do_ecParameterOidToCurveId(byte[] ec_parameter_oid) throws Exception;
    
/**
 * Given an X.509 encoding, returns the EC public key if it is of the EC
 * class. Else, will throw an error.
 **/
    public static EcPublicKey ecPublicKeyFromX509EncodedBytes(byte[] der_encoded_bytes) throws Exception {
        long ret = do_ecPublicKeyFromX509EncodedBytes(der_encoded_bytes);
        return new EcPublicKey(InternalPointerMarker.RAW_PTR, ret);
    }
    private static native long do_ecPublicKeyFromX509EncodedBytes(byte[] der_encoded_bytes) throws Exception;
    
/**
 * Given a PKCS #8 encoding, returns the EC private key if it is of the EC
 * class. Else, will throw an error.
 **/
    public static EcPrivateKey ecPrivateKeyFromPkcs8EncodedBytes(byte[] pkcs8_encoded_bytes) throws Exception {
        long ret = do_ecPrivateKeyFromPkcs8EncodedBytes(pkcs8_encoded_bytes);
        return new EcPrivateKey(InternalPointerMarker.RAW_PTR, ret);
    }
    private static native long do_ecPrivateKeyFromPkcs8EncodedBytes(byte[] pkcs8_encoded_bytes) throws Exception;
    
/**
 * Given a PKCS #8 encoding, returns the RSA private key if it is of the RSA
 * class. Else, will throw an error.
 **/
    public static RsaPrivateKey rsaPrivateKeyFromPkcs8EncodedBytes(byte[] pkcs8_encoded_bytes) throws Exception {
        long ret = do_rsaPrivateKeyFromPkcs8EncodedBytes(pkcs8_encoded_bytes);
        return new RsaPrivateKey(InternalPointerMarker.RAW_PTR, ret);
    }
    private static native long do_rsaPrivateKeyFromPkcs8EncodedBytes(byte[] pkcs8_encoded_bytes) throws Exception;
    
/**
 * Given an X.509 encoding, returns the RSA public key if it is of the RSA
 * class. Else, will throw an error.
 **/
    public static RsaPublicKey rsaPublicKeyFromX509EncodedBytes(byte[] x509_encoded_bytes) throws Exception {
        long ret = do_rsaPublicKeyFromX509EncodedBytes(x509_encoded_bytes);
        return new RsaPublicKey(InternalPointerMarker.RAW_PTR, ret);
    }
    private static native long do_rsaPublicKeyFromX509EncodedBytes(byte[] x509_encoded_bytes) throws Exception;
    public synchronized void delete() {
        if (mNativeObj != 0) {
            do_delete(mNativeObj);
            mNativeObj = 0;
        }
    }
    @Override
    protected void finalize() throws Throwable {
        try {
            delete();
        }
        finally {
            super.finalize();
        }
    }
    private static native void do_delete(long me);
    /*package*/ JniUtility(InternalPointerMarker marker, long ptr) {
        assert marker == InternalPointerMarker.RAW_PTR;
        this.mNativeObj = ptr;
    }
    /*package*/ long mNativeObj;
}
