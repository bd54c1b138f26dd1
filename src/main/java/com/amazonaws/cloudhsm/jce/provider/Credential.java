/*
 * Looks up login credentials without explicit user input by trying four sources in a fixed order:
 * a credentials property read through the class loader, system properties, environment variables,
 * then a PIN source. The last three are read through a SystemWrapper. The first source returning a
 * present Optional wins, and later sources are not called. Each concrete credential implements
 * buildCallbackHandler to produce a CallbackHandler.
 */
package com.amazonaws.cloudhsm.jce.provider;

import java.lang.invoke.MethodHandles;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.security.auth.callback.CallbackHandler;

abstract class Credential {
    private static final CloudHsmLogger logger = new CloudHsmLogger(MethodHandles.lookup().lookupClass());
    abstract CallbackHandler buildCallbackHandler();

    /**
     * Tries each implicit credential source in order and returns the first one found.
     * If none is found, the first exception raised by a source is rethrown.
     */
    static Optional<Credential> getImplicitLoginCredentials(final ClassLoader classLoader,
                                                            final SystemWrapper system) throws Exception {

        logger.trace("Getting implicit login credentials.");

        // Keeps only the earliest failure; later exceptions are logged and dropped.
        Exception firstException = null;
        Optional<Credential> credentials = Optional.empty();
        // List order sets precedence: if system properties and environment both hold a username
        // and password, the system-property values are returned.
        List<Callable<Optional<Credential>>> callables = Arrays.asList(
                () -> UsernamePasswordCredential.getCredentialsFromHsmCredentialsProperty(classLoader),
                () -> UsernamePasswordCredential.getCredentialsFromSystemProperties(system),
                () -> UsernamePasswordCredential.getCredentialsFromEnvironment(system),
                () -> PinCredential.getCredentialsFromCloudhsmPin(system));
        for (Callable<Optional<Credential>> lambda : callables) {
            try {
                Optional<Credential> maybeCredentials = lambda.call();
                if (maybeCredentials.isPresent()) {
                    credentials = maybeCredentials;
                    break;
                }
            } catch (Exception ex) {
                // A failing source does not stop the search; if the property lookup throws but the
                // environment yields credentials, those are returned and the exception is
                // discarded.
                logger.warn(MessageFormat.format("Caught an exception with message {0} while looking for implicit credentials. Trying next method.",
                                                 ex.getMessage()));
                if (firstException == null) {
                    firstException = ex;
                }
            }
        }

        if (credentials.isPresent()) {
            logger.trace("Found implicit credentials");
        } else {
            logger.debug("Did not find implicit credentials");
            // With no credentials and no failure, an empty Optional is returned; with no
            // credentials and one or more failures, the first failure is thrown, so a broken
            // source is not mistaken for an absent one.
            if (firstException != null) {
                throw firstException;
            }
        }
        return credentials;
    }
}
