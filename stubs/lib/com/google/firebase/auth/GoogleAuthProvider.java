/*
 * Stand-in for com.google.firebase.auth.GoogleAuthProvider (the Firebase sign-in service); NOT the
 * real class.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
