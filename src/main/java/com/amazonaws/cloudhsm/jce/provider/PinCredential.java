package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.exception.FailedLoginException;
import com.amazonaws.cloudhsm.jce.provider.authentication.PinAuthHandler;

import java.lang.invoke.MethodHandles;
import java.text.MessageFormat;
import java.util.Optional;

import javax.security.auth.callback.CallbackHandler;

/**
 * Retrieves credentials from the CLOUDHSM_PIN environment variable.
 *
 * The pin credential is stored in the environment variable {@link #CLOUDHSM_PIN_KEY}
 */
class PinCredential extends Credential {

    private static final CloudHsmLogger logger = new CloudHsmLogger(MethodHandles.lookup().lookupClass());

    private final static String CLOUDHSM_PIN_KEY = "CLOUDHSM_PIN";

    private final CallbackHandler handler;

    /**
     * @param pinCharArray pin read from the environment variable
     */
    private PinCredential(char[] pinCharArray) throws FailedLoginException {
        handler = new PinAuthHandler(pinCharArray);
    }

    /**
     * Get HSM login credentials from ${CLOUDHSM_PIN_KEY}.
     *
     * @param system provides access to environment variables.
     */
    static Optional<Credential> getCredentialsFromCloudhsmPin(SystemWrapper system) throws FailedLoginException {
        String pin = system.getenv(CLOUDHSM_PIN_KEY);
        // An empty CLOUDHSM_PIN is not null and still yields a credential. Only an unset variable
        // gives an empty result.
        if (pin != null) {
            // Logs only that the variable is present, never its value.
            logger.trace(MessageFormat.format("Found {0} environment variable.", CLOUDHSM_PIN_KEY));
            return Optional.of(new PinCredential(pin.toCharArray()));
        }
        logger.debug(MessageFormat.format("No value set for environment variable \"{0}\"", CLOUDHSM_PIN_KEY));
        return Optional.empty();
    }

    /**
     * Every call returns the same handler instance.
     */
    @Override
    CallbackHandler buildCallbackHandler() {
        return handler;
    }
}
