/*
 * A STAND-IN for the AWS CloudHSM client library (libcloudhsm_jce.so) and the HSM behind it; it is not the
 * real one and talks to no HSM. It holds only the natives that the jobs reach. Each JNI
 * function hands its arguments to a static method of com.amazonaws.cloudhsm.jce.jni.CloudHsmStandIn
 * (stubs/java), which does the HSM's work with the JDK's own crypto. An exception that the Java side
 * throws is left pending, so it reaches the provider with its own class; logging never throws.
 *
 * Built by the pom into the classpath resource native/libcloudhsm_jce.so:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libcloudhsm_jce.so cloudhsm_jce.c
 */
#include <jni.h>
#include <stdarg.h>

#define STAND_IN "com/amazonaws/cloudhsm/jce/jni/CloudHsmStandIn"
#define ATTR "Lcom/amazonaws/cloudhsm/jce/provider/attributes/CoreAttribute;"
#define KEY_TYPES "Lcom/amazonaws/cloudhsm/jce/provider/attributes/KeyType;Lcom/amazonaws/cloudhsm/jce/provider/attributes/ObjectClassType;"
#define JNI(type, cls, method) JNIEXPORT type JNICALL Java_com_amazonaws_cloudhsm_jce_jni_##cls##_##method

/* Looks up the stand-in's static method `name` with the JNI descriptor `sig`; NULL with an exception pending if absent. */
static jmethodID standIn(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, STAND_IN);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

/* call<Kind>(env, name, sig, args...): calls the stand-in's method; with a Java exception pending, just returns. */
#define CALL(Kind, type)                                                             \
    static type call##Kind(JNIEnv *env, const char *name, const char *sig, ...) {    \
        jclass cls;                                                                  \
        jmethodID method = standIn(env, &cls, name, sig);                            \
        type result;                                                                 \
        va_list args;                                                                \
        if (method == NULL) return (type) 0;                                         \
        va_start(args, sig);                                                         \
        result = (*env)->CallStatic##Kind##MethodV(env, cls, method, args);          \
        va_end(args);                                                                \
        return (*env)->ExceptionCheck(env) ? (type) 0 : result;                      \
    }
CALL(Long, jlong)
CALL(Int, jint)
CALL(Object, jobject)

static void callVoid(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID method = standIn(env, &cls, name, sig);
    va_list args;
    if (method == NULL) return;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, cls, method, args);
    va_end(args);
}

/* JniLogger must never throw: whatever goes wrong while logging is dropped. */
static void logTo(JNIEnv *env, const char *level, jstring target, jstring message) {
    jstring lvl = (*env)->NewStringUTF(env, level);
    if (lvl != NULL) callVoid(env, "log", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", lvl, target, message);
    (*env)->ExceptionClear(env);
}

/* Logging */
JNI(void, JniLogger, trace)(JNIEnv *e, jclass c, jstring t, jstring m) { logTo(e, "TRACE", t, m); }
JNI(void, JniLogger, debug)(JNIEnv *e, jclass c, jstring t, jstring m) { logTo(e, "DEBUG", t, m); }
JNI(void, JniLogger, info)(JNIEnv *e, jclass c, jstring t, jstring m) { logTo(e, "INFO", t, m); }
JNI(void, JniLogger, warn)(JNIEnv *e, jclass c, jstring t, jstring m) { logTo(e, "WARN", t, m); }
JNI(void, JniLogger, error)(JNIEnv *e, jclass c, jstring t, jstring m) { logTo(e, "ERROR", t, m); }

/* Start and login */
JNI(jlong, Connection, init)(JNIEnv *e, jclass c, jobject path) { return callLong(e, "Connection_init", "(Ljava/util/Optional;)J", path); }
JNI(jobjectArray, Connection, do_1getSupportedOperationConfigs)(JNIEnv *e, jclass c, jlong h) { return callObject(e, "Connection_do_getSupportedOperationConfigs", "(J)[Lcom/amazonaws/cloudhsm/jce/jni/OperationConfig;", h); }
JNI(jint, OperationConfig, do_1getOperationType)(JNIEnv *e, jclass c, jlong h) { return callInt(e, "OperationConfig_do_getOperationType", "(J)I", h); }
JNI(jlong, AuthenticationStrategy, do_1createPinStrategy)(JNIEnv *e, jclass c, jint type, jcharArray pin) { return callLong(e, "AuthenticationStrategy_do_createPinStrategy", "(I[C)J", type, pin); }
JNI(jlong, AuthenticationStrategy, do_1createUsernamePasswordStrategy)(JNIEnv *e, jclass c, jint type, jstring user, jcharArray password) { return callLong(e, "AuthenticationStrategy_do_createUsernamePasswordStrategy", "(ILjava/lang/String;[C)J", type, user, password); }
JNI(jlong, Connection, do_1borrowOperationContext)(JNIEnv *e, jclass c, jlong h) { return callLong(e, "Connection_do_borrowOperationContext", "(J)J", h); }
JNI(void, Connection, do_1returnOperationContext)(JNIEnv *e, jclass c, jlong h, jlong ctx) { callVoid(e, "Connection_do_returnOperationContext", "(JJ)V", h, ctx); }
JNI(void, OperationContext, do_1login)(JNIEnv *e, jclass c, jlong h, jlong strategy) { callVoid(e, "OperationContext_do_login", "(JJ)V", h, strategy); }

/* Key lookup by label */
JNI(jlong, OperationContext, do_1createFindObjectsBuilder)(JNIEnv *e, jclass c, jlong h) { return callLong(e, "OperationContext_do_createFindObjectsBuilder", "(J)J", h); }
JNI(void, CloudHsmObjectFinder, do_1addAttribute)(JNIEnv *e, jclass c, jlong h, jobject a) { callVoid(e, "addAttribute", "(J" ATTR ")V", h, a); }
JNI(jobjectArray, CloudHsmObjectFinder, do_1find)(JNIEnv *e, jclass c, jlong h) { return callObject(e, "CloudHsmObjectFinder_do_find", "(J)[Lcom/amazonaws/cloudhsm/jce/jni/CoreKey;", h); }
JNI(jlong, OperationContext, do_1createGetAttributesBuilder)(JNIEnv *e, jclass c, jlong h, jlong key) { return callLong(e, "OperationContext_do_createGetAttributesBuilder", "(JJ)J", h, key); }
JNI(void, GetAttributesBuilder, do_1addAttribute)(JNIEnv *e, jclass c, jlong h, jobject a) { callVoid(e, "addAttribute", "(J" ATTR ")V", h, a); }
JNI(jobjectArray, GetAttributesBuilder, do_1fetch)(JNIEnv *e, jclass c, jlong h) { return callObject(e, "GetAttributesBuilder_do_fetch", "(J)[" ATTR, h); }

/* HMAC */
JNI(jlong, OperationContext, do_1hmacSign)(JNIEnv *e, jclass c, jlong h, jlong key, jint alg) { return callLong(e, "OperationContext_do_hmacSign", "(JJI)J", h, key, alg); }
JNI(void, HmacSign, do_1update)(JNIEnv *e, jclass c, jlong h, jbyteArray data) { callVoid(e, "HmacSign_do_update", "(J[B)V", h, data); }
JNI(jbyteArray, HmacSign, do_1doFinal)(JNIEnv *e, jclass c, jlong h) { return callObject(e, "HmacSign_do_doFinal", "(J)[B", h); }

/* Triple-DES ECB */
JNI(jlong, OperationContext, do_1encryptDes3Ecb)(JNIEnv *e, jclass c, jlong h, jlong key) { return callLong(e, "OperationContext_do_encryptDes3Ecb", "(JJ)J", h, key); }
JNI(jlong, OperationContext, do_1decryptDes3Ecb)(JNIEnv *e, jclass c, jlong h, jlong key) { return callLong(e, "OperationContext_do_decryptDes3Ecb", "(JJ)J", h, key); }
JNI(jlong, OperationContext, do_1encryptDes3EcbPkcs7Padded)(JNIEnv *e, jclass c, jlong h, jlong key) { return callLong(e, "OperationContext_do_encryptDes3EcbPkcs7Padded", "(JJ)J", h, key); }
JNI(jlong, OperationContext, do_1decryptDes3EcbPkcs7Padded)(JNIEnv *e, jclass c, jlong h, jlong key) { return callLong(e, "OperationContext_do_decryptDes3EcbPkcs7Padded", "(JJ)J", h, key); }
JNI(jbyteArray, CloudHsmCipher, do_1update)(JNIEnv *e, jclass c, jlong h, jbyteArray data) { return callObject(e, "CloudHsmCipher_do_update", "(J[B)[B", h, data); }
JNI(jbyteArray, CloudHsmCipher, do_1doFinal)(JNIEnv *e, jclass c, jlong h) { return callObject(e, "CloudHsmCipher_do_doFinal", "(J)[B", h); }
JNI(jbyteArray, CloudHsmCipher, do_1cloneIv)(JNIEnv *e, jclass c, jlong h) { return callObject(e, "CloudHsmCipher_do_cloneIv", "(J)[B", h); }

/* AES key unwrap */
JNI(jlong, OperationContext, do_1aesWrapNoPaddingUnwrapInit)(JNIEnv *e, jclass c, jlong h, jbyteArray iv) { return callLong(e, "OperationContext_do_aesWrapNoPaddingUnwrapInit", "(J[B)J", h, iv); }
JNI(jlong, OperationContext, do_1aesWrapPkcs5PaddingUnwrapInit)(JNIEnv *e, jclass c, jlong h, jbyteArray iv) { return callLong(e, "OperationContext_do_aesWrapPkcs5PaddingUnwrapInit", "(J[B)J", h, iv); }
JNI(jlong, OperationContext, do_1aesWrapZeroPaddingUnwrapInit)(JNIEnv *e, jclass c, jlong h, jbyteArray iv) { return callLong(e, "OperationContext_do_aesWrapZeroPaddingUnwrapInit", "(J[B)J", h, iv); }
JNI(jlong, OperationContext, do_1aesWrapNoPaddingUnwrapBuilder)(JNIEnv *e, jclass c, jlong h, jobject type, jobject cls) { return callLong(e, "OperationContext_do_aesWrapNoPaddingUnwrapBuilder", "(J" KEY_TYPES ")J", h, type, cls); }
JNI(jlong, OperationContext, do_1aesWrapPkcs5PaddingUnwrapBuilder)(JNIEnv *e, jclass c, jlong h, jobject type, jobject cls) { return callLong(e, "OperationContext_do_aesWrapPkcs5PaddingUnwrapBuilder", "(J" KEY_TYPES ")J", h, type, cls); }
JNI(jlong, OperationContext, do_1aesWrapZeroPaddingUnwrapBuilder)(JNIEnv *e, jclass c, jlong h, jobject type, jobject cls) { return callLong(e, "OperationContext_do_aesWrapZeroPaddingUnwrapBuilder", "(J" KEY_TYPES ")J", h, type, cls); }
JNI(void, UnwrapKeyBuilder, do_1addAttribute)(JNIEnv *e, jclass c, jlong h, jobject a) { callVoid(e, "addAttribute", "(J" ATTR ")V", h, a); }
JNI(jlong, UnwrapKeyBuilder, do_1unwrap)(JNIEnv *e, jclass c, jlong h, jlong key, jbyteArray wrapped) { return callLong(e, "UnwrapKeyBuilder_do_unwrap", "(JJ[B)J", h, key, wrapped); }

/* AES key generate (and import: a template with VALUE) */
JNI(jlong, OperationContext, do_1createAesKeyBuilder)(JNIEnv *e, jclass c, jlong h) { return callLong(e, "OperationContext_do_createAesKeyBuilder", "(J)J", h); }
JNI(void, SymmetricKeyBuilder, do_1addAttribute)(JNIEnv *e, jclass c, jlong h, jobject a) { callVoid(e, "addAttribute", "(J" ATTR ")V", h, a); }
JNI(jlong, SymmetricKeyBuilder, do_1generate)(JNIEnv *e, jclass c, jlong h) { return callLong(e, "SymmetricKeyBuilder_do_generate", "(J)J", h); }

/* Freeing a handle: the do_delete natives (a CoreKey's frees the wrapper, never the key itself) */
JNI(void, CloudHsmCipher, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, SymmetricKeyBuilder, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, OperationContext, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, OperationConfig, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, AuthenticationStrategy, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, CloudHsmObjectFinder, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, CoreKey, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, GetAttributesBuilder, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, HmacSign, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, UnwrapKeyBuilder, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
JNI(void, Connection, do_1delete)(JNIEnv *e, jclass c, jlong h) { callVoid(e, "free", "(J)V", h); }
