/*
 * Builds a crypto-user AuthenticationStrategy from a username and password once, in the
 * constructor, and then hands that same strategy to every AuthenticationStrategyCallback passed to
 * handle. The password array is wiped whether or not building the strategy succeeds, so callers
 * cannot reuse it afterward.
 */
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

public class UsernamePasswordAuthHandler implements CallbackHandler {

    private final AuthenticationStrategy authenticationStrategy;

    public UsernamePasswordAuthHandler(String username, char[] password) throws FailedLoginException {
        if(username == null) {
            throw new IllegalArgumentException("Expected a username String, but receieved null.");
        }
        try {
            authenticationStrategy = AuthenticationStrategy.createUsernamePasswordStrategy(UserType.CRYPTO_USER, username, password);
        } catch(Exception ex) {
            if (ex instanceof FailedLoginException) {
                throw (FailedLoginException) ex;
            }
            String errorMessage = "Unknown Exception";
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR, errorMessage, ex);
        } finally {
            // Fill in the password with zeroes
            if(password != null) {
                // Runs in finally, so the caller's array is zeroed even when creating the strategy
                // throws.
                Arrays.fill(password, (char) 0x00);
            }
        }
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Callbacks of other types are skipped without an UnsupportedCallbackException.
        for (Callback callback : callbacks) {
            if (callback instanceof AuthenticationStrategyCallback) {
                AuthenticationStrategyCallback strategyCallback = (AuthenticationStrategyCallback) callback;
                strategyCallback.setAuthenticationStrategy(authenticationStrategy);
            }
        }
    }

}
