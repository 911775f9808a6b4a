/*
 * Stand-in for com.google.firebase.auth.AuthCredential (the Firebase sign-in service); NOT the real
 * class: a provider id and, for Google, the account's id token.
 */
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    private final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }

    public String getProvider() {
        return provider;
    }

    String getIdToken() {
        return idToken;
    }
}
