package com.amazonaws.cloudhsm.jce.provider.authentication;

import com.amazonaws.cloudhsm.jce.jni.AuthenticationStrategy;
import com.amazonaws.cloudhsm.jce.jni.UserType;
import com.amazonaws.cloudhsm.jce.jni.exception.FailedLoginException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;

import java.io.IOException;
import java.util.Arrays;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Implements the CallbackHandler interface to populate AuthenticationStrategyCallback with a PIN-based AuthenticationStrategy during the JAAS Login Phase.
 */
public class PinAuthHandler implements CallbackHandler {
    private final AuthenticationStrategy authenticationStrategy;

    public PinAuthHandler(String pin) throws FailedLoginException {
        char[] chars;
        if (pin != null) {
            chars = pin.toCharArray();
        } else {
            chars = null;
        }
        authenticationStrategy = createAuthenticationStrategy(chars);
    }

    public PinAuthHandler(char[] pin) throws FailedLoginException {
        authenticationStrategy = createAuthenticationStrategy(pin);
    }

    /**
     * Helper method that given a PIN of type char[], calls {@link AuthenticationStrategy#createPinStrategy(UserType, char[])} to create an AuthenticationStrategy.
     * @param pin The pin to be used for authentication.
     * @return The created AuthenticationStrategy.
     * @throws FailedLoginException In the case of a bad PIN.
     */
    private AuthenticationStrategy createAuthenticationStrategy(char[] pin) throws FailedLoginException{
        try {
            return AuthenticationStrategy.createPinStrategy(UserType.CRYPTO_USER, pin);
        } catch (Exception ex) {
            if (ex instanceof FailedLoginException) {
                throw (FailedLoginException) ex;
            }
            String errorMessage = "Unknown Exception";
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR, errorMessage, ex);
        } finally {
            // Fill in the pin with zeroes
            if (pin != null) {
                Arrays.fill(pin, (char) 0x00);
            }
        }
    }

    /**
     * Given an AuthenticationStrategyCallback, set the AuthenticationStrategy object to be used during login time authentication.
     * @param callbacks Callbacks to handle; each AuthenticationStrategyCallback among them is populated with the AuthenticationStrategy.
     * @throws IOException
     * @throws UnsupportedCallbackException
     */
    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof AuthenticationStrategyCallback) {
                AuthenticationStrategyCallback strategyCallback = (AuthenticationStrategyCallback) callback;
                strategyCallback.setAuthenticationStrategy(authenticationStrategy);
            }
        }
    }
}
