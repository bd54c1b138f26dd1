package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.exception.FailedLoginException;
import com.amazonaws.cloudhsm.jce.provider.authentication.UsernamePasswordAuthHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.Properties;

import javax.security.auth.callback.CallbackHandler;

/**
 * Retrieves a username and password from the {@link #HSM_CREDENTIALS_PROPERTIES} resource,
 * the system properties or the environment variables.
 *
 * Each source holds the username under {@link #HSM_USER_KEY} and the password under {@link #HSM_PASSWORD_KEY}.
 */
class UsernamePasswordCredential extends Credential {

    private static final CloudHsmLogger logger = new CloudHsmLogger(MethodHandles.lookup().lookupClass());

    private final static String HSM_CREDENTIALS_PROPERTIES = "HsmCredentials.properties";
    private final static String HSM_USER_KEY = "HSM_USER";
    private final static String HSM_PASSWORD_KEY = "HSM_PASSWORD";

    private final CallbackHandler handler;

    /**
     * @param username username read from the source
     * @param password password read from the source
     */
    private UsernamePasswordCredential(String username, char[] password) throws FailedLoginException {
        handler = new UsernamePasswordAuthHandler(username, password);
    }

    /**
     * Get HSM login credentials from the ${HSM_CREDENTIALS_PROPERTIES} resource.
     *
     * @param classLoader loads the resource.
     */
    static Optional<Credential> getCredentialsFromHsmCredentialsProperty(ClassLoader classLoader)
            throws IOException, FailedLoginException {
        try (InputStream stream = classLoader.getResourceAsStream(HSM_CREDENTIALS_PROPERTIES)) {
            if (stream == null) {
                logger.debug(MessageFormat.format("No resource \"{0}\" found", HSM_CREDENTIALS_PROPERTIES));
                return Optional.empty();
            }
            Properties properties = new Properties();
            properties.load(stream);
            return getCredentials(properties.getProperty(HSM_USER_KEY), properties.getProperty(HSM_PASSWORD_KEY),
                    HSM_CREDENTIALS_PROPERTIES);
        }
    }

    /**
     * Get HSM login credentials from the ${HSM_USER_KEY} and ${HSM_PASSWORD_KEY} system properties.
     *
     * @param system provides access to system properties.
     */
    static Optional<Credential> getCredentialsFromSystemProperties(SystemWrapper system) throws FailedLoginException {
        return getCredentials(system.getProperty(HSM_USER_KEY), system.getProperty(HSM_PASSWORD_KEY),
                "system properties");
    }

    /**
     * Get HSM login credentials from the ${HSM_USER_KEY} and ${HSM_PASSWORD_KEY} environment variables.
     *
     * @param system provides access to environment variables.
     */
    static Optional<Credential> getCredentialsFromEnvironment(SystemWrapper system) throws FailedLoginException {
        return getCredentials(system.getenv(HSM_USER_KEY), system.getenv(HSM_PASSWORD_KEY),
                "environment variables");
    }

    private static Optional<Credential> getCredentials(String username, String password, String source)
            throws FailedLoginException {
        if (username != null && password != null) {
            logger.trace(MessageFormat.format("Found {0} and {1} in {2}.", HSM_USER_KEY, HSM_PASSWORD_KEY, source));
            return Optional.of(new UsernamePasswordCredential(username, password.toCharArray()));
        }
        logger.debug(MessageFormat.format("No values set for \"{0}\" and \"{1}\" in {2}",
                HSM_USER_KEY, HSM_PASSWORD_KEY, source));
        return Optional.empty();
    }

    @Override
    CallbackHandler buildCallbackHandler() {
        return handler;
    }
}
