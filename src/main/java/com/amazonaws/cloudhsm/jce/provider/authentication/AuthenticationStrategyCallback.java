/*
 * A JAAS callback that carries an AuthenticationStrategy back from a callback handler, and it
 * holds an empty Optional until a handler sets one.
 */
package com.amazonaws.cloudhsm.jce.provider.authentication;

import com.amazonaws.cloudhsm.jce.jni.AuthenticationStrategy;

import java.util.Optional;

import javax.security.auth.callback.Callback;

public class AuthenticationStrategyCallback implements Callback {

    Optional<AuthenticationStrategy> authenticationStrategy = Optional.empty();

    /**
     * Optional.of throws NullPointerException on a null strategy.
     */
    public synchronized void setAuthenticationStrategy(AuthenticationStrategy authenticationStrategy) {
        this.authenticationStrategy = Optional.of(authenticationStrategy);
    }

    public Optional<AuthenticationStrategy> getAuthenticationStrategy() {
        return authenticationStrategy;
    }

}
