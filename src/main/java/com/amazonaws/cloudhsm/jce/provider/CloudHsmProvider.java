/*
 * Provides a JCA AuthProvider that is backed by one connection manager shared across the process.
 * Loading the class loads the native library. A constructor builds the connection manager from the
 * default or a given config path, asks the connection for the device's supported operation
 * configs, and maps each config to transformation names registered with put. After that it tries
 * an implicit login. Classes such as the message digest obtain and release operation contexts
 * through startOperation and endOperation, which rely on that shared manager. When implicit login
 * succeeds, explicit login and logout are refused for that instance.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.CloudHsmProviderInformation;
import com.amazonaws.cloudhsm.jce.jni.Connection;
import com.amazonaws.cloudhsm.jce.jni.DeviceInfo;
import com.amazonaws.cloudhsm.jce.jni.OperationConfig;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.LogoutException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderInitializationException;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.security.AuthProvider;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

public class CloudHsmProvider extends AuthProvider {

    /**
     * The logger is named after this class, resolved through the method-handle lookup.
     */
    private static final CloudHsmLogger logger = new CloudHsmLogger(MethodHandles.lookup().lookupClass()); // NOPMD
    public static final String CLOUDHSM_KEYSTORE_TYPE = "CloudHSM";
    public static final String PROVIDER_NAME = "CloudHSM";
    private static final String providerInfo = "CloudHSM JCE Provider";
    private static final Double providerVersion = CloudHsmProviderInformation.PROVIDER_VERSION;
    private static volatile boolean jniLoaded = false;
    /**
     * Static, so every provider instance and every operation shares it; it is only set inside
     * initializeConnectionManager, and nothing in this class clears it.
     */
    private static Optional<ConnectionManager> connectionManager = Optional.empty();
    /**
     * Holds a handler from setCallbackHandler, which login falls back on when called with a null
     * handler.
     */
    private Optional<CallbackHandler> callbackHandler = Optional.empty();
    /**
     * Set once in the constructor from the result of attemptImplicitLogin, and checked by login
     * and logout.
     */
    private final boolean implicitLogin;

    static {
        try {
            // Runs once when the class is loaded; a static initializer cannot throw checked
            // exceptions, so load failures are wrapped in the unchecked InternalException and
            // class initialization fails.
            NativeLibraryLoader.loadLibrary();
        } catch (IOException | UnsatisfiedLinkError e) {
            throw new InternalException(
                    InternalExceptionCause.INTERNAL_ERROR,
                    MessageFormat.format(ErrorMessages.PROVIDER_ERROR_LOADING_NATIVE_FILE.getMessage(), e),
                    e);
        }
    }

    public CloudHsmProvider() throws IOException, ProviderInitializationException, LoginException {
        super(PROVIDER_NAME, providerVersion, providerInfo);
        // Locking the class object makes the check and the initialization atomic, so two threads
        // constructing providers cannot both create a manager; a second construction in the same
        // process throws IllegalStateException.
        synchronized (CloudHsmProvider.class) {
            if (connectionManager.isPresent()) {
                throw new IllegalStateException(ErrorMessages.PROVIDER_HSM_CONNECTION_ALREADY_INITIALIZED.getMessage());
            }
            logger.debug("Using default configure path to configure");
            // An empty Optional tells ConnectionManager to use its default configuration location.
            configure(Optional.empty());
            // Must run after configure, because attemptImplicitLogin throws if the connection
            // manager is absent.
            this.implicitLogin = attemptImplicitLogin();
        }
    }

    public CloudHsmProvider(String configFilePath) throws IOException, ProviderInitializationException, LoginException {
        super(PROVIDER_NAME, providerVersion, providerInfo);
        synchronized (CloudHsmProvider.class) {
            if (connectionManager.isPresent()) {
                throw new IllegalStateException(ErrorMessages.PROVIDER_HSM_CONNECTION_ALREADY_INITIALIZED.getMessage());
            }
            // This null check comes after the already-initialized check, so that state error takes
            // precedence over a null path.
            if (configFilePath == null) {
                throw new IllegalArgumentException(ErrorMessages.PROVIDER_CONFIG_FILE_PATH_CANNOT_BE_NULL.getMessage());
            }
            configure(Optional.of(configFilePath));
            this.implicitLogin = attemptImplicitLogin();
        }
    }

    @Override
    public String getInfo() {
        try {
            // Optional.get on an empty manager or an empty connection throws
            // NoSuchElementException, which the catch below turns into a logged error and a null
            // result.
            Optional<Connection> connection = connectionManager.get().getConnection();
            DeviceInfo deviceInfo = connection.get().getDeviceInfo();
            // A null DeviceInfo also yields null rather than a string.
            if (deviceInfo == null) {
                return null;
            }
            return deviceInfo.toString();
        } catch (NoSuchElementException ex) {
            logger.error(ErrorMessages.PROVIDER_HSM_CONNECTION_NOT_INITIALIZED.getMessage());
            return null;
        } catch (Exception e) {
            logger.error(MessageFormat.format(ErrorMessages.PROVIDER_DEVICE_INFO_EXCEPTION.getMessage(), e));
            return null;
        }
    }

    private void configure(Optional<String> configFileLocation)
            throws IOException, ProviderInitializationException {
        logger.debug("Configure path: " + configFileLocation);
        // The connection has to exist first, because the algorithm registration that follows
        // queries it for supported operations.
        initializeConnectionManager(configFileLocation);
        addSupportedAlgorithmsToProvider();
    }

    /**
     * Static synchronized locks the same class object that the constructors already hold; Java
     * monitors are reentrant, so the nested lock does not block.
     */
    private static synchronized void initializeConnectionManager(
            Optional<String> configFilePath) throws IOException, ProviderInitializationException {
        if (!connectionManager.isPresent()) {
            connectionManager = Optional.of(new ConnectionManager(configFilePath));
        }
    }

    /**
     * Uses a class named SideLoadedTransformationFactory when it is on the classpath. That class
     * must have exactly one declared constructor, the constructor must take no arguments, and the
     * instance must be a SupportedTransformationFactory. A missing class is normal and keeps the
     * default factory. Any other reflection or validation failure goes through ErrorHandling.
     */
    private SupportedTransformationFactory getSupportedTransformationFactory() {
        SupportedTransformationFactory transformationFactory = new SupportedTransformationFactory();
        try {
            // Check if the side loaded factory is present - if so create it and use that instead
            Class klass = Class.forName("com.amazonaws.cloudhsm.jce.provider.SideLoadedTransformationFactory");
            Constructor[] constructors = klass.getDeclaredConstructors();

            if (constructors.length != 1) {
                throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                        "Expected one and only one constructor for SideLoadedTransformationFactory.");
            } else if (constructors[0].getParameterCount() != 0) {
                throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                        "Expected one a default constructor for SideLoadedTransformationFactory.");
            } else {
                Object sideLoadedFactory = constructors[0].newInstance();
                if (!(sideLoadedFactory instanceof SupportedTransformationFactory)) {
                    throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                            "SideLoadedTransformationFactory does not extend SupportedTransformationFactory.");
                } else {
                    transformationFactory = (SupportedTransformationFactory) sideLoadedFactory;
                }
            }
        } catch (ClassNotFoundException ex) {
            logger.debug("SideLoadedTransformationFactory not available.");
        } catch (Exception ex) {
            ErrorHandling.throwCloudHsmRuntimeException(ex);
            // Reached only if ErrorHandling returns without throwing, so callers would get null
            // here.
            return null;
        }

        return transformationFactory;
    }

    /**
     * Builds the provider's transformation list from what the connected device reports it
     * supports. Each element is an Optional, and the factory may return empty for a transformation
     * it does not offer.
     */
    private Stream<Optional<SupportedTransformation>> getSupportedTransformations() {
        OperationConfig[] supportedOperationConfigs = null;
        try {
            Optional<Connection> connection = connectionManager.get().getConnection();
            supportedOperationConfigs = connection.get().getSupportedOperationConfigs();
        } catch (NoSuchElementException e) {
            logger.error(ErrorMessages.PROVIDER_HSM_CONNECTION_NOT_INITIALIZED.getMessage());
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR,
                    ErrorMessages.PROVIDER_HSM_CONNECTION_NOT_INITIALIZED.getMessage());
        } catch (Exception e) {
            ErrorHandling.throwCloudHsmRuntimeException(e);
        }

        // Guards the case where no config array was obtained, whether the device returned null or
        // ErrorHandling returned without throwing.
        if (supportedOperationConfigs == null) {
            throw new InternalException(
                    InternalExceptionCause.UNEXPECTED_ERROR,
                    "Unable to get list of supported operations for the provider");
        }

        SupportedTransformationFactory transforms = getSupportedTransformationFactory();

        logger.debug("Loading transformations from " + transforms.getClass().getSimpleName());
        // One operation type can yield several transformations, for example HMAC_SIGN yields five
        // HMAC variants. Many types share one, for example AES_CBC_ENCRYPT, AES_CBC_DECRYPT and
        // AES_CBC_UNWRAP all give the AES CBC no-padding entry. The stream is parallel, so the
        // output order is not fixed.
        Stream<Optional<SupportedTransformation>> mappedTransformations = Arrays
                .stream(supportedOperationConfigs)
                .parallel()
                .flatMap(operationConfig -> {
                    switch (operationConfig.getOperationType()) {
                        case AES_CBC_ENCRYPT:
                        case AES_CBC_DECRYPT:
                        case AES_CBC_UNWRAP:
                            return Stream.of(transforms.getAesCbcNoPadding());
                        case AES_CBC_PKCS7_PADDING_ENCRYPT:
                        case AES_CBC_PKCS7_PADDING_DECRYPT:
                            return Stream.of(transforms.getAesCbcPadding());
                        case AES_CTR_ENCRYPT:
                        case AES_CTR_DECRYPT:
                            return Stream.of(transforms.getAesCtr());
                        case AES_ECB_ENCRYPT:
                        case AES_ECB_DECRYPT:
                            return Stream.of(transforms.getAesEcb());
                        case AES_ECB_PKCS7_PADDING_ENCRYPT:
                        case AES_ECB_PKCS7_PADDING_DECRYPT:
                            return Stream.of(transforms.getAesEcbPkcs5());
                        case AES_GCM_ENCRYPT:
                        case AES_GCM_DECRYPT:
                        case AES_GCM_WRAP:
                        case AES_GCM_UNWRAP:
                        case AES_GCM_CLOUD_HSM_ENCRYPT:
                        case AES_GCM_CLOUD_HSM_DECRYPT:
                        case AES_GCM_CLOUD_HSM_WRAP:
                        case AES_GCM_CLOUD_HSM_UNWRAP:
                            return Stream.of(transforms.getAesGcm());
                        case AES_KEY_GENERATE:
                            return Stream.of(transforms.getAesKeyGen());
                        case AES_KEY_IMPORT:
                            return Stream.of(transforms.getAesKeyImport());
                        case AES_WRAP:
                        case AES_UNWRAP:
                            return Stream.of(transforms.getAesWrapEcbNoPadding());
                        case AES_PKCS5_PADDING_WRAP:
                        case AES_PKCS5_PADDING_UNWRAP:
                            return Stream.of(transforms.getAesWrapEcbPkcs5Padding());
                        case AES_ZERO_PADDING_WRAP:
                        case AES_ZERO_PADDING_UNWRAP:
                            return Stream.of(transforms.getAesWrapEcbZeroPadding());
                        case DES3_CBC_ENCRYPT:
                        case DES3_CBC_DECRYPT:
                            return Stream.of(transforms.getDesedeCbcNoPadding());
                        case DES3_CBC_PKCS7_PADDING_ENCRYPT:
                        case DES3_CBC_PKCS7_PADDING_DECRYPT:
                            return Stream.of(transforms.getDesedeCbcPadding());
                        case DES3_ECB_ENCRYPT:
                        case DES3_ECB_DECRYPT:
                            return Stream.of(transforms.getDesedeEcb());
                        case DES3_ECB_PKCS7_PADDING_ENCRYPT:
                        case DES3_ECB_PKCS7_PADDING_DECRYPT:
                            return Stream.of(transforms.getDesedeEcbPadding());
                        case DES3_DUKPT_CBC_DECRYPT:
                            return Stream.of(transforms.getDesedeDukptCbcZeroPadding());
                        case DES3_DUKPT_ECB_DECRYPT:
                            return Stream.of(transforms.getDesedeDukptEcbZeroPadding());
                        case DES3_KEY_GENERATE:
                            return Stream.of(transforms.getTripleDesKeyGen());
                        case DES3_KEY_IMPORT:
                            return Stream.of(transforms.getTripleDesKeyImport());
                        case EC_KEY_GENERATE:
                            return Stream.of(transforms.getEcKeyPairGen());
                        case EC_KEY_IMPORT:
                            return Stream.of(transforms.getEcKeyImport());
                        case ECDH_DERIVE_AES:
                        case ECDH_DERIVE_GENERIC_SECRET:
                        case ECDH_DERIVE_DES3:
                        case ECDH_WITHOUT_DERIVATION:
                            return Stream.of(transforms.getEcdhKeyAgreement());
                        case ECDSA_SIGN:
                        case ECDSA_VERIFY:
                            // Each signing type adds the raw form plus one variant per SHA size, 1
                            // through 512.
                            return Stream.of(
                                    transforms.getNoneWithEcdsa(),
                                    transforms.getSha1WithEcdsa(),
                                    transforms.getSha224WithEcdsa(),
                                    transforms.getSha256WithEcdsa(),
                                    transforms.getSha384WithEcdsa(),
                                    transforms.getSha512WithEcdsa());
                        case GENERIC_SECRET_KEY_GENERATE:
                            return Stream.of(
                                    transforms.getGenericKeySha1Gen(),
                                    transforms.getGenericKeySha224Gen(),
                                    transforms.getGenericKeySha256Gen(),
                                    transforms.getGenericKeySha384Gen(),
                                    transforms.getGenericKeySha512Gen());
                        case GENERIC_SECRET_KEY_IMPORT:
                            return Stream.of(
                                    transforms.getGenericSecretKeyImport(),
                                    transforms.getHmacSha1KeyImport(),
                                    transforms.getHmacSha224KeyImport(),
                                    transforms.getHmacSha256KeyImport(),
                                    transforms.getHmacSha384KeyImport(),
                                    transforms.getHmacSha512KeyImport());
                        case HMAC_SIGN:
                        case HMAC_VERIFY:
                            return Stream.of(
                                    transforms.getHmacSha1(),
                                    transforms.getHmacSha224(),
                                    transforms.getHmacSha256(),
                                    transforms.getHmacSha384(),
                                    transforms.getHmacSha512());
                        // Random generation maps to the AES CTR DRBG transformation.
                        case RANDOM_GENERATE:
                            return Stream.of(transforms.getAesCtrDrbg());
                        case RSA_AES_WRAP:
                        case RSA_AES_UNWRAP:
                            return Stream.of(
                                    transforms.getRsaAesOaep(),
                                    transforms.getRsaAesOaepSha1(),
                                    transforms.getRsaAesOaepSha224(),
                                    transforms.getRsaAesOaepSha256(),
                                    transforms.getRsaAesOaepSha384(),
                                    transforms.getRsaAesOaepSha512());
                        case RSA_KEY_GENERATE:
                            return Stream.of(transforms.getRsaKeyPairGen());
                        case RSA_KEY_IMPORT:
                            return Stream.of(transforms.getRsaKeyImport());
                        case RSA_ENCRYPT:
                        case RSA_DECRYPT:
                        case RSA_PKCS_ENCRYPT:
                        case RSA_PKCS_DECRYPT:
                        case RSA_PKCS_WRAP:
                        case RSA_PKCS_UNWRAP:
                            return Stream.of(transforms.getRsaCipher());
                        case RSA_PKCS_SIGN:
                        case RSA_PKCS_VERIFY:
                            return Stream.of(
                                    transforms.getNoneWithRsa(),
                                    transforms.getSha1WithRsa(),
                                    transforms.getSha224WithRsa(),
                                    transforms.getSha256WithRsa(),
                                    transforms.getSha384WithRsa(),
                                    transforms.getSha512WithRsa());
                        case ENCRYPT_RSA_NO_PADDING:
                        case DECRYPT_RSA_NO_PADDING:
                            return Stream.of(transforms.getRsaNoPadding());
                        case RSA_PKCS_OAEP_ENCRYPT:
                        case RSA_PKCS_OAEP_DECRYPT:
                        case RSA_PKCS_OAEP_WRAP:
                        case RSA_PKCS_OAEP_UNWRAP:
                            return Stream.of(
                                    transforms.getRsaOaep(),
                                    transforms.getRsaOaepSha1(),
                                    transforms.getRsaOaepSha224(),
                                    transforms.getRsaOaepSha256(),
                                    transforms.getRsaOaepSha384(),
                                    transforms.getRsaOaepSha512());
                        case RSA_PKCS_PSS_SIGN:
                        case RSA_PKCS_PSS_VERIFY:
                            return Stream.of(
                                    transforms.getRsaPss(),
                                    transforms.getSha1WithRsaPss(),
                                    transforms.getSha224WithRsaPss(),
                                    transforms.getSha256WithRsaPss(),
                                    transforms.getSha384WithRsaPss(),
                                    transforms.getSha512WithRsaPss(),
                                    transforms.getSha1WithRsaAndMgf1(),
                                    transforms.getSha224WithRsaAndMgf1(),
                                    transforms.getSha256WithRsaAndMgf1(),
                                    transforms.getSha384WithRsaAndMgf1(),
                                    transforms.getSha512WithRsaAndMgf1());
                        // A single SHA_DIGEST config registers all five digest sizes.
                        case SHA_DIGEST:
                            return Stream.of(
                                    transforms.getSha1Digest(),
                                    transforms.getSha224Digest(),
                                    transforms.getSha256Digest(),
                                    transforms.getSha384Digest(),
                                    transforms.getSha512Digest());
                        default:
                            // Operation types not listed here add nothing to the provider.
                            return Stream.empty();
                    }
                });

        // The two keystore entries are added whatever the device reports.
        Stream<Optional<SupportedTransformation>> defaultSupportedTransformations = Stream.of(
                transforms.getCloudhsmKeystore(),
                transforms.getCloudhsmKeystoreWithAttributes());

        // distinct removes entries that are equal under Optional.equals, which collapses the
        // duplicates produced when several operation types map to the same transformation.
        return Stream.concat(mappedTransformations, defaultSupportedTransformations).distinct();
    }

    /**
     * Registers each present transformation by mapping its transformation string to the
     * implementation class name with Provider.put. Because the source stream is parallel, the
     * registration order is not defined.
     */
    private void addSupportedAlgorithmsToProvider() {
        getSupportedTransformations()
                // filter out the empty options
                .filter(maybeTransform -> maybeTransform.isPresent())
                .forEach(wrappedTransformation -> {
                    // get the contents of the optional
                    SupportedTransformation supportedTransformation = wrappedTransformation.get();
                    String transformation = supportedTransformation.getTransformationString();
                    Class<?> implementationClass = supportedTransformation.getServiceImplementation();
                    logger.debug("Added: " + transformation + " = " + implementationClass + " to CloudHsmProvider");
                    put(transformation, implementationClass.getName());
                });
    }

    /**
     * Package-level entry point for engine classes. An uninitialized manager causes
     * NoSuchElementException, which is rethrown as InternalException.
     */
    static OperationContext startOperation() {
        try {
            return connectionManager.get().startOperation();
        } catch (NoSuchElementException ex) {
            throw new InternalException(
                    InternalExceptionCause.INTERNAL_ERROR,
                    ex);
        }

    }

    /**
     * An empty context is ignored, so callers with nothing open can call this without effect.
     */
    static void endOperation(Optional<OperationContext> operationContext) {
        if (operationContext.isPresent()) {
            try {
                connectionManager.get().endOperation(operationContext);
            } catch (NoSuchElementException ex) {
                throw new InternalException(
                        InternalExceptionCause.INTERNAL_ERROR,
                        ex);
            }
        }
    }

    /**
     * Runs inside the constructor, before the final implicitLogin field is assigned, so that field
     * still reads false. This lets the login call below get past its implicit-login check. The
     * return value becomes implicitLogin, which then blocks explicit login and logout.
     */
    private boolean attemptImplicitLogin() throws LoginException {
        if (!connectionManager.isPresent()) {
            throw new InternalException(
                    InternalExceptionCause.INTERNAL_ERROR,
                    ErrorMessages.PROVIDER_HSM_CONNECTION_NOT_INITIALIZED.getMessage());
        }

        Optional<Credential> credential;
        try {
            // Any failure while looking up the credentials is wrapped as an internal error rather
            // than reported as a login failure.
            credential = Credential.getImplicitLoginCredentials(ClassLoader.getSystemClassLoader(), new SystemWrapper());
        } catch (Exception ex) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, ex);
        }

        if (credential.isPresent()) {
            logger.debug("Implicit login credential found");
            // attempt to authenticate the user
            this.login(null, credential.get().buildCallbackHandler());
        }
        return credential.isPresent();
    }

    /**
     * This method logs into the CloudHSM as a specific user.
     * <p>
     * The {@code Subject} argument is unused and must be {@code null}. If the {@code CallbackHandler}
     * is {@code null}, the handler set with {@link #setCallbackHandler(CallbackHandler)} is used.
     *
     * @param subject Unused, this must be null.
     * @param handler Handler supplying user credentials, or null to use the handler set earlier.
     * @throws LoginException if there is an error logging in, or if callbackHandler not provided
     */
    @Override
    public void login(Subject subject, CallbackHandler handler) throws LoginException {
        logger.debug("Calling login");
        // Once implicit login has succeeded at construction, explicit login is refused.
        if (implicitLogin) {
            throw new IllegalStateException(ErrorMessages.LOGIN_EXPLICIT_LOGIN_UNAVAILABLE.getMessage());
        }
        if (subject != null) {
            throw new IllegalArgumentException(ErrorMessages.LOGIN_SUBJECT_IS_NOT_SUPPORTED.getMessage());
        }

        // A handler passed as an argument takes precedence over one stored by setCallbackHandler;
        // with neither available, login fails with LoginException.
        if (handler != null) {
            logger.debug("Using handler passed in login method");
            LoginManager.login(handler);
        } else if (callbackHandler.isPresent()) {
            logger.info("Using handler set using setCallbackHandler");
            LoginManager.login(callbackHandler.get());
        } else {
            throw new LoginException(ErrorMessages.LOGIN_NO_CALLBACKHANDLER_FOUND.getMessage());
        }
    }

    /**
     * Logs out the current user of the CloudHsm.
     *
     * @throws LogoutException if an exception occurred while logging out.
     */
    @Override
    public void logout() throws LogoutException {
        logger.debug("Calling logout");
        // This mirrors login: a provider that logged in implicitly cannot log out explicitly.
        if (implicitLogin) {
            throw new IllegalStateException(ErrorMessages.LOGOUT_EXPLICIT_LOGOUT_UNAVAILABLE.getMessage());
        }
        LoginManager.logout();
    }

    /**
     * Sets the callback handler for the provider
     *
     * @param handler Non-null handler used to retrieve user credentials at the time of login.
     */
    @Override
    public void setCallbackHandler(CallbackHandler handler) {
        // A null handler throws NullPointerException before assignment, so the previously stored
        // handler is kept.
        Objects.requireNonNull(handler);
        this.callbackHandler = Optional.of(handler);
    }
}
