/*
 * A STAND-IN for the AWS CloudHSM client library (native/libcloudhsm_jce.so) and the HSM behind it.
 * It is not the real client and it talks to no HSM. The JNI functions of stubs/cloudhsm_jce.c hand each
 * native that the jobs reach to a static method here, named <Class>_<native>,
 * and this class does the HSM's work with the JDK's own crypto (SunJCE).
 *
 * Handles are long ids of the objects kept in HANDLES; every borrowed context, key wrapper (CoreKey),
 * builder and cipher gets a new id. The HSM's crypto users and token keys are read at Connection.init
 * from the properties file that the environment variable CLOUDHSM_STANDIN_FILE names:
 *   user.<name>=<password>
 *   key.<label>=<AES|DESEDE|GENERIC_SECRET>:<hex value>
 * The file is only read. Keys that jobs create (generate, import, unwrap) live in memory until the
 * process ends. Errors are thrown as the provider's own jni.exception types.
 */
package com.amazonaws.cloudhsm.jce.jni;

import com.amazonaws.cloudhsm.jce.jni.exception.AesWrapInvalidParameterException;
import com.amazonaws.cloudhsm.jce.jni.exception.AesWrapInvalidParameterExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeException;
import com.amazonaws.cloudhsm.jce.jni.exception.AttributeExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.DataException;
import com.amazonaws.cloudhsm.jce.jni.exception.DataExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.FailedLoginException;
import com.amazonaws.cloudhsm.jce.jni.exception.FailedLoginExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.KeyUsageException;
import com.amazonaws.cloudhsm.jce.jni.exception.KeyUsageExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.KeyWrapException;
import com.amazonaws.cloudhsm.jce.jni.exception.KeyWrapExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderInitializationException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderInitializationExceptionCause;
import com.amazonaws.cloudhsm.jce.provider.attributes.CoreAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.amazonaws.cloudhsm.jce.provider.attributes.ObjectClassType;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class CloudHsmStandIn {
    private CloudHsmStandIn() {
    }

    /** The HSM behind a connection: its crypto users, its keys, and the user logged in on it. */
    private static final class Hsm {
        final Map<String, String> users = new ConcurrentHashMap<>();
        final List<Key> keys = new CopyOnWriteArrayList<>();
        volatile String user;
    }

    /** A borrowed operation context; an AES unwrap init leaves its IV here for the unwrap builder. */
    private static final class Context {
        final Hsm hsm;
        byte[] unwrapIv;

        Context(Hsm hsm) {
            this.hsm = hsm;
        }
    }

    /** A key object in the HSM: its value and its attributes (without VALUE). */
    private record Key(byte[] value, Map<KeyAttribute, Object> attributes) {
        KeyType type() {
            return (KeyType) attributes.get(KeyAttribute.KEY_TYPE);
        }
    }

    private record Login(int userType, String user, String password) {
    }

    /** A CloudHsmCipher: a SunJCE cipher (Triple-DES), or only the IV of an AES unwrap init. */
    private record Op(Cipher cipher, byte[] iv) {
    }

    /**
     * What a finder, attribute getter or key builder collects through do_addAttribute (for a getter only
     * the requested types count), and what it works on.
     */
    private static final class Template extends LinkedHashMap<KeyAttribute, Object> {
        final Hsm hsm;
        final Key key;
        final KeyType type;
        final ObjectClassType objectClass;
        final String padding;
        final byte[] iv;

        Template(Hsm hsm, Key key, KeyType type, ObjectClassType objectClass, String padding, byte[] iv) {
            this.hsm = hsm;
            this.key = key;
            this.type = type;
            this.objectClass = objectClass;
            this.padding = padding;
            this.iv = iv;
        }
    }

    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_HANDLE = new AtomicLong();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] HMACS = {"HmacSHA1", "HmacSHA224", "HmacSHA256", "HmacSHA384", "HmacSHA512"};
    private static final OperationType[] OPERATIONS = {OperationType.HMAC_SIGN,
            OperationType.DES3_ECB_ENCRYPT, OperationType.DES3_ECB_DECRYPT,
            OperationType.DES3_ECB_PKCS7_PADDING_ENCRYPT, OperationType.DES3_ECB_PKCS7_PADDING_DECRYPT,
            OperationType.AES_UNWRAP, OperationType.AES_PKCS5_PADDING_UNWRAP, OperationType.AES_ZERO_PADDING_UNWRAP,
            OperationType.AES_KEY_GENERATE};

    private static long handle(Object object) {
        long id = LAST_HANDLE.incrementAndGet();
        HANDLES.put(id, object);
        return id;
    }

    private static <T> T get(long handle, Class<T> type) {
        Object object = HANDLES.get(handle);
        if (!type.isInstance(object)) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, "No " + type.getSimpleName()
                    + " has the handle " + handle);
        }
        return type.cast(object);
    }

    /** A context on which someone is logged in: every key operation starts here. */
    private static Context session(long context) {
        Context ctx = get(context, Context.class);
        if (ctx.hsm.user == null) {
            throw new AuthenticationException(AuthenticationExceptionCause.UNAUTHENTICATED, "Nobody is logged in");
        }
        return ctx;
    }

    private static Key key(long key, KeyType type) {
        Key k = get(key, Key.class);
        if (k.type() != type) {
            throw new KeyUsageException(KeyUsageExceptionCause.KEY_TYPE_INCONSISTENT,
                    "The operation needs a key of type " + type + ", not " + k.type());
        }
        return k;
    }

    private static CoreKey coreKey(Key key) {
        return new CoreKey(InternalPointerMarker.RAW_PTR, handle(key));
    }

    private static Key newKey(Hsm hsm, Map<KeyAttribute, Object> template, KeyType type, ObjectClassType objectClass,
                              byte[] value) {
        if (objectClass != ObjectClassType.SECRET_KEY
                || (type != KeyType.AES && type != KeyType.DESEDE && type != KeyType.GENERIC_SECRET)) {
            throw new KeyUsageException(KeyUsageExceptionCause.UNSUPPORTED_KEY_TYPE,
                    "The stand-in holds only AES, DESEDE and GENERIC_SECRET secret keys");
        }
        int n = value.length;
        if (type == KeyType.AES ? n != 16 && n != 24 && n != 32 : type == KeyType.DESEDE ? n != 24 : n == 0) {
            throw new KeyUsageException(KeyUsageExceptionCause.KEY_SIZE_RANGE, "A " + type + " key can't have " + n + " bytes");
        }
        Map<KeyAttribute, Object> attributes = new EnumMap<>(KeyAttribute.class);
        attributes.put(KeyAttribute.TOKEN, false);
        attributes.putAll(template);
        attributes.remove(KeyAttribute.VALUE);
        attributes.put(KeyAttribute.KEY_TYPE, type);
        attributes.put(KeyAttribute.OBJECT_CLASS, objectClass);
        attributes.put(KeyAttribute.SIZE, n * 8);
        Key key = new Key(value.clone(), attributes);
        hsm.keys.add(key);
        return key;
    }

    // ---- logging (JniLogger): never throws; only warnings and errors are shown, on stderr

    static void log(String level, String target, String message) {
        if (level.equals("WARN") || level.equals("ERROR")) {
            System.err.println("[CloudHSM " + level + "] " + target + ": " + message);
        }
    }

    // ---- every do_delete, and what a returned context leaves: free the handle (never the key itself)

    static void free(long handle) {
        HANDLES.remove(handle);
    }

    // ---- connection, operation configs, login

    static long Connection_init(Optional<String> configPath) throws ProviderInitializationException {
        // configPath is ignored in this stub, which builds its HSM from the properties file named
        // by CLOUDHSM_STANDIN_FILE. The real client connects to a cluster rather than reading
        // users and keys from a local file.
        String file = System.getenv("CLOUDHSM_STANDIN_FILE");
        if (file == null) {
            throw new ProviderInitializationException(ProviderInitializationExceptionCause.INVALID_CONFIG,
                    "CLOUDHSM_STANDIN_FILE is not set: it names the stand-in HSM's properties file");
        }
        Properties entries = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(file))) {
            entries.load(reader);
        } catch (IOException e) {
            throw new ProviderInitializationException(ProviderInitializationExceptionCause.INVALID_CONFIG,
                    "Can't read the stand-in HSM's file " + file + ": " + e, e);
        }
        Hsm hsm = new Hsm();
        for (String name : entries.stringPropertyNames()) {
            String value = entries.getProperty(name).trim();
            try {
                if (name.startsWith("user.")) {
                    hsm.users.put(name.substring(5), value);
                } else if (name.startsWith("key.")) {
                    String[] typeAndHex = value.split(":", 2);
                    newKey(hsm, Map.of(KeyAttribute.LABEL, name.substring(4), KeyAttribute.TOKEN, true),
                            KeyType.valueOf(typeAndHex[0]), ObjectClassType.SECRET_KEY,
                            HexFormat.of().parseHex(typeAndHex[1]));
                } else {
                    throw new IllegalArgumentException("neither user.<name> nor key.<label>");
                }
            } catch (RuntimeException e) {
                throw new ProviderInitializationException(ProviderInitializationExceptionCause.INVALID_CONFIG,
                        file + ": bad entry " + name + ": " + e.getMessage(), e);
            }
        }
        return handle(hsm);
    }

    static OperationConfig[] Connection_do_getSupportedOperationConfigs(long connection) {
        get(connection, Hsm.class);
        return Arrays.stream(OPERATIONS).map(type -> new OperationConfig(InternalPointerMarker.RAW_PTR, handle(type)))
                .toArray(OperationConfig[]::new);
    }

    static int OperationConfig_do_getOperationType(long config) {
        return get(config, OperationType.class).getValue();
    }

    static long AuthenticationStrategy_do_createPinStrategy(int userType, char[] pin) throws FailedLoginException {
        String userAndPassword = pin == null ? "" : new String(pin);
        int colon = userAndPassword.indexOf(':');
        if (colon < 0) {
            throw new FailedLoginException(FailedLoginExceptionCause.INCORRECT_CREDENTIALS,
                    "The PIN must be <user>:<password>");
        }
        return handle(new Login(userType, userAndPassword.substring(0, colon), userAndPassword.substring(colon + 1)));
    }

    static long AuthenticationStrategy_do_createUsernamePasswordStrategy(int userType, String user, char[] password) {
        return handle(new Login(userType, user, password == null ? "" : new String(password)));
    }

    static long Connection_do_borrowOperationContext(long connection) {
        return handle(new Context(get(connection, Hsm.class)));
    }

    static void Connection_do_returnOperationContext(long connection, long context) {
        get(context, Context.class);
        free(context);
    }

    static void OperationContext_do_login(long context, long strategy) throws FailedLoginException {
        Hsm hsm = get(context, Context.class).hsm;
        Login login = get(strategy, Login.class);
        if (login.userType() != UserType.CRYPTO_USER.getValue() || !login.password().equals(hsm.users.get(login.user()))) {
            throw new FailedLoginException(FailedLoginExceptionCause.INCORRECT_CREDENTIALS,
                    "Login failed: wrong crypto user or password");
        }
        hsm.user = login.user();
    }

    // ---- finding keys and reading their attributes

    static long OperationContext_do_createFindObjectsBuilder(long context) {
        return handle(new Template(session(context).hsm, null, null, null, null, null));
    }

    /** do_addAttribute of the finder, the attribute getter and the key builders. */
    static void addAttribute(long builder, CoreAttribute attribute) {
        get(builder, Template.class).put(attribute.getAttributeType(), attribute.getAttributeValue());
    }

    static CoreKey[] CloudHsmObjectFinder_do_find(long finder) {
        Template wanted = get(finder, Template.class);
        return wanted.hsm.keys.stream()
                .filter(key -> wanted.entrySet().stream()
                        .allMatch(e -> Objects.deepEquals(key.attributes().get(e.getKey()), e.getValue())))
                .map(CloudHsmStandIn::coreKey).toArray(CoreKey[]::new);
    }

    static long OperationContext_do_createGetAttributesBuilder(long context, long key) {
        session(context);
        return handle(new Template(null, get(key, Key.class), null, null, null, null));
    }

    static CoreAttribute[] GetAttributesBuilder_do_fetch(long builder) throws Exception {
        Template request = get(builder, Template.class);
        Key key = request.key;
        List<CoreAttribute> result = new ArrayList<>();
        for (KeyAttribute type : request.keySet()) {
            Object value = key.attributes().get(type);
            if (type == KeyAttribute.KCV && key.type() != KeyType.GENERIC_SECRET) {
                // key check value: the first 3 bytes of a zero block encrypted with the key
                String algorithm = key.type() == KeyType.AES ? "AES" : "DESede";
                Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding", "SunJCE");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.value(), algorithm));
                value = Arrays.copyOf(cipher.doFinal(new byte[cipher.getBlockSize()]), 3);
            }
            if (value == null) {
                throw new AttributeException(AttributeExceptionCause.INVALID_ATTRIBUTE, "The key has no readable " + type);
            }
            result.add(new CoreAttribute(type, value));
        }
        return result.toArray(new CoreAttribute[0]);
    }

    // ---- HMAC

    static long OperationContext_do_hmacSign(long context, long key, int algorithm) throws GeneralSecurityException {
        session(context);
        Mac mac = Mac.getInstance(HMACS[algorithm], "SunJCE");
        mac.init(new SecretKeySpec(key(key, KeyType.GENERIC_SECRET).value(), HMACS[algorithm]));
        return handle(mac);
    }

    static void HmacSign_do_update(long hmac, byte[] data) {
        get(hmac, Mac.class).update(data);
    }

    static byte[] HmacSign_do_doFinal(long hmac) {
        return get(hmac, Mac.class).doFinal();
    }

    // ---- Triple-DES ECB

    static long OperationContext_do_encryptDes3Ecb(long context, long key) throws GeneralSecurityException {
        return des3Ecb(context, key, Cipher.ENCRYPT_MODE, "NoPadding");
    }

    static long OperationContext_do_decryptDes3Ecb(long context, long key) throws GeneralSecurityException {
        return des3Ecb(context, key, Cipher.DECRYPT_MODE, "NoPadding");
    }

    static long OperationContext_do_encryptDes3EcbPkcs7Padded(long context, long key) throws GeneralSecurityException {
        return des3Ecb(context, key, Cipher.ENCRYPT_MODE, "PKCS5Padding");
    }

    static long OperationContext_do_decryptDes3EcbPkcs7Padded(long context, long key) throws GeneralSecurityException {
        return des3Ecb(context, key, Cipher.DECRYPT_MODE, "PKCS5Padding");
    }

    private static long des3Ecb(long context, long key, int mode, String padding) throws GeneralSecurityException {
        session(context);
        Cipher cipher = Cipher.getInstance("DESede/ECB/" + padding, "SunJCE");
        cipher.init(mode, new SecretKeySpec(key(key, KeyType.DESEDE).value(), "DESede"));
        return handle(new Op(cipher, null));
    }

    static byte[] CloudHsmCipher_do_update(long cipher, byte[] data) {
        return get(cipher, Op.class).cipher().update(data);
    }

    static byte[] CloudHsmCipher_do_doFinal(long cipher) {
        try {
            byte[] out = get(cipher, Op.class).cipher().doFinal();
            return out.length == 0 ? null : out;
        } catch (GeneralSecurityException e) { // IllegalBlockSizeException or BadPaddingException
            throw new DataException(e instanceof BadPaddingException ? DataExceptionCause.DATA_INVALID
                    : DataExceptionCause.DATA_LEN_RANGE, e.getMessage(), e);
        }
    }

    static byte[] CloudHsmCipher_do_cloneIv(long cipher) {
        byte[] iv = get(cipher, Op.class).iv();
        return iv == null ? null : iv.clone();
    }

    // ---- AES key unwrap: NoPadding = RFC 3394, ZeroPadding = RFC 5649,
    //      PKCS5Padding = RFC 3394 over the key padded with PKCS#5 to a multiple of 8 bytes

    static long OperationContext_do_aesWrapNoPaddingUnwrapInit(long context, byte[] iv) throws Exception {
        return unwrapInit(context, iv, 8);
    }

    static long OperationContext_do_aesWrapPkcs5PaddingUnwrapInit(long context, byte[] iv) throws Exception {
        return unwrapInit(context, iv, 8);
    }

    static long OperationContext_do_aesWrapZeroPaddingUnwrapInit(long context, byte[] iv) throws Exception {
        return unwrapInit(context, iv, 4);
    }

    private static long unwrapInit(long context, byte[] iv, int ivLength) throws AesWrapInvalidParameterException {
        Context ctx = session(context);
        if (iv != null && iv.length != ivLength) {
            throw new AesWrapInvalidParameterException(AesWrapInvalidParameterExceptionCause.INVALID_IV,
                    "The IV must have " + ivLength + " bytes");
        }
        ctx.unwrapIv = iv == null ? null : iv.clone();
        return handle(new Op(null, ctx.unwrapIv));
    }

    static long OperationContext_do_aesWrapNoPaddingUnwrapBuilder(long context, KeyType type, ObjectClassType objectClass) {
        return unwrapBuilder(context, type, objectClass, "NoPadding");
    }

    static long OperationContext_do_aesWrapPkcs5PaddingUnwrapBuilder(long context, KeyType type, ObjectClassType objectClass) {
        return unwrapBuilder(context, type, objectClass, "PKCS5Padding");
    }

    static long OperationContext_do_aesWrapZeroPaddingUnwrapBuilder(long context, KeyType type, ObjectClassType objectClass) {
        return unwrapBuilder(context, type, objectClass, "ZeroPadding");
    }

    private static long unwrapBuilder(long context, KeyType type, ObjectClassType objectClass, String padding) {
        Context ctx = session(context);
        return handle(new Template(ctx.hsm, null, type, objectClass, padding, ctx.unwrapIv));
    }

    static long UnwrapKeyBuilder_do_unwrap(long builder, long wrappingKey, byte[] wrapped) throws GeneralSecurityException {
        Template t = get(builder, Template.class);
        boolean kwp = t.padding.equals("ZeroPadding");
        if (wrapped.length % 8 != 0 || wrapped.length < (kwp ? 16 : 24)) {
            throw new DataException(DataExceptionCause.DATA_LEN_RANGE,
                    "A wrapped key has a multiple of 8 bytes, at least " + (kwp ? 16 : 24));
        }
        Cipher cipher = Cipher.getInstance(kwp ? "AES/KWP/NoPadding" : "AES/KW/NoPadding", "SunJCE");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(wrappingKey, KeyType.AES).value(), "AES"),
                t.iv == null ? null : new IvParameterSpec(t.iv));
        byte[] value;
        try {
            value = cipher.doFinal(wrapped);
        } catch (GeneralSecurityException e) {
            throw new KeyWrapException(KeyWrapExceptionCause.WRAPPED_KEY_INVALID,
                    "The wrapped key failed its integrity check", e);
        }
        if (t.padding.equals("PKCS5Padding")) {
            int pad = value[value.length - 1];
            boolean padded = pad >= 1 && pad <= 8;
            for (int i = value.length - pad; padded && i < value.length; i++) {
                padded = value[i] == pad;
            }
            if (!padded) {
                throw new KeyWrapException(KeyWrapExceptionCause.WRAPPED_KEY_INVALID, "The wrapped key's PKCS#5 padding is wrong");
            }
            value = Arrays.copyOf(value, value.length - pad);
        }
        return handle(newKey(t.hsm, t, t.type, t.objectClass, value));
    }

    // ---- AES key generation; a template with VALUE makes the key from those bytes (the import job)

    static long OperationContext_do_createAesKeyBuilder(long context) {
        return handle(new Template(session(context).hsm, null, KeyType.AES, ObjectClassType.SECRET_KEY, null, null));
    }

    static long SymmetricKeyBuilder_do_generate(long builder) {
        Template t = get(builder, Template.class);
        byte[] value = (byte[]) t.get(KeyAttribute.VALUE);
        Integer size = (Integer) t.get(KeyAttribute.SIZE); // in bits
        if (value == null) {
            if (size == null) {
                throw new AttributeException(AttributeExceptionCause.INCOMPLETE_ATTRIBUTE_MAP, "The template has no SIZE");
            }
            value = new byte[Math.max(size, 0) / 8];
            RANDOM.nextBytes(value);
        }
        if (size != null && size != value.length * 8) {
            throw new AttributeException(AttributeExceptionCause.INCONSISTENT_TEMPLATE,
                    "SIZE is " + size + " bits but VALUE has " + value.length * 8);
        }
        return handle(newKey(t.hsm, t, t.type, t.objectClass, value));
    }
}
