/*
 * Gathers login credentials from a caller-supplied CallbackHandler and logs the session in or out
 * through an OperationContext. login gives the handler an AuthenticationStrategyCallback and a
 * PasswordCallback together. A strategy set on the first is used as is; otherwise the PIN from the
 * second becomes a crypto-user PIN strategy. Both login and logout wrap the native call between
 * CloudHsmProvider.startOperation and endOperation, and endOperation sits in finally. Listed login
 * or logout exceptions pass through unchanged, and any other exception is wrapped as an
 * InternalException with INTERNAL_ERROR.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.AuthenticationStrategy;
import com.amazonaws.cloudhsm.jce.jni.OperationContext;
import com.amazonaws.cloudhsm.jce.jni.UserType;
import com.amazonaws.cloudhsm.jce.jni.exception.AccountAlreadyLoggedInException;
import com.amazonaws.cloudhsm.jce.jni.exception.AccountLockedException;
import com.amazonaws.cloudhsm.jce.jni.exception.FailedLoginException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.LogoutException;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderException;
import com.amazonaws.cloudhsm.jce.provider.authentication.AuthenticationStrategyCallback;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

/**
 * Handles User Login and Logout
 */
class LoginManager {


    private static final CloudHsmLogger logger = new CloudHsmLogger(MethodHandles.lookup().lookupClass());

    private static final String passwordCallBackPrompt = "CloudHSM Pin";

    static void login(CallbackHandler callbackHandler) throws LoginException {
        Objects.requireNonNull(callbackHandler);


        PasswordCallback passwordCallback = new PasswordCallback(passwordCallBackPrompt, false /* echo on */);
        AuthenticationStrategyCallback authenticationStrategyCallback = new AuthenticationStrategyCallback();

        // Both callbacks go in one array, so a single handle call can fill either or both; a
        // handler that rejects either one ends in the unsupported-callback LoginException.
        Callback[] callbacks = {authenticationStrategyCallback, passwordCallback};

        logger.trace("Calling handle on CallbackHandler");

        handleCallbacksOrLoginException(callbackHandler, callbacks);

        AuthenticationStrategy strategy;
        // A strategy from the handler takes precedence, so a password it also set is never used
        // and is only cleared further down.
        if (authenticationStrategyCallback.getAuthenticationStrategy().isPresent()) {
            strategy = authenticationStrategyCallback.getAuthenticationStrategy().get();
        } else {
            // The handler returned normally but filled neither callback, so there is no credential
            // to build a strategy from.
            if (passwordCallback.getPassword() == null) {
                throw new LoginException(ErrorMessages.LOGIN_KNOWN_CALLBACK_NOT_FOUND.getMessage());
            }


            char[] pin = passwordCallback.getPassword();
            // The stored password is cleared as soon as it is taken, so the callback does not keep
            // it while the strategy is built and the login runs.
            passwordCallback.clearPassword();

            try {
                strategy = AuthenticationStrategy.createPinStrategy(UserType.CRYPTO_USER, pin);
            } catch (Exception e) {
                String message =
                        MessageFormat.format(ErrorMessages.LOGIN_CALLBACKHANKDER_DATA_INVALID.getMessage(), e);
                throw new LoginException(message);
            }
        }


        // Reached with a password still set only when the handler supplied both a strategy and a
        // password.
        if (passwordCallback.getPassword() != null) {
            passwordCallback.clearPassword();
        }

        // The operation starts only after credentials are resolved, so a failed callback step
        // never acquires a context.
        OperationContext operationContext = CloudHsmProvider.startOperation();

        try {
            logger.trace("Trying to login on acquired operationContext");
            operationContext.login(strategy);
        } catch (AccountAlreadyLoggedInException | ProviderException | InternalException | AccountLockedException
                | FailedLoginException e) {
            // Rethrown unchanged so that callers can still tell the specific login failures apart.
            throw e;
        } catch (Exception e) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, e);
        } finally {
            // Runs on success and on every failure, so the acquired context is always handed back.
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }

    }

    static void logout() throws LogoutException {
        // Uses the same start, call, rethrow-or-wrap and end pattern as login, but needs no
        // credentials.
        OperationContext operationContext = CloudHsmProvider.startOperation();
        try {
            operationContext.logout();
        } catch (LogoutException | ProviderException | InternalException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, e);
        } finally {
            CloudHsmProvider.endOperation(Optional.ofNullable(operationContext));
        }
    }


    /**
     * Converts handler failures: an unsupported callback becomes a LoginException with the
     * original exception as its cause, and an IOException becomes an InternalException with
     * UNEXPECTED_ERROR.
     */
    private static void handleCallbacksOrLoginException(CallbackHandler callbackHandler, Callback[] callbacks)
            throws LoginException {
        try {
            callbackHandler.handle(callbacks);
        } catch (UnsupportedCallbackException e) {
            LoginException loginException =
                    new LoginException(ErrorMessages.LOGIN_CALLBACKHANDLER_UNSUPPORTED_CALLBACK_USED.getMessage());
            loginException.initCause(e);
            throw loginException;
        } catch (IOException e) {
            throw new InternalException(InternalExceptionCause.UNEXPECTED_ERROR,
                    ErrorMessages.LOGIN_CALLBACKHANDLER_IO_EXCEPTION.getMessage(), e);
        }
    }
}
