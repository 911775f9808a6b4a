/*
 * Stand-in for com.google.firebase.auth.AuthResult (the Firebase sign-in service); NOT the real type:
 * the user a sign-in or link gave.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
