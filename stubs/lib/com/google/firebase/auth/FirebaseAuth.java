/*
 * Stand-in for the Firebase sign-in service (com.google.firebase.auth.FirebaseAuth); this is NOT the
 * real SDK and uses no network. It signs in locally: a Google credential with an id token and a phone
 * credential whose code matches the one "sent" by PhoneAuthProvider.verifyPhoneNumber succeed.
 * A test can make the next sign-ins fail (setSignInException) and choose the SMS code (setSmsCode).
 * Results are real play-services-tasks Tasks.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static Exception signInException;
    static String smsCode;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return getInstance();
    }

    /** Makes every following sign-in fail with this exception; null lets them succeed again. */
    public static void setSignInException(Exception e) {
        signInException = e;
    }

    /** The code the next verifyPhoneNumber "sends"; null makes it draw a random 6-digit code. */
    public static void setSmsCode(String code) {
        smsCode = code;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (signInException != null) {
            return Tasks.forException(signInException);
        }
        Exception invalid = check(credential);
        if (invalid != null) {
            return Tasks.forException(invalid);
        }
        currentUser = new FirebaseUser(this, credential);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }

    void userDeleted(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }

    Exception check(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            if (!PhoneAuthProvider.codeMatches((PhoneAuthCredential) credential)) {
                return new FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE",
                        "The sms verification code used to create the phone auth credential is invalid.");
            }
        } else if (credential.getIdToken() == null || credential.getIdToken().isEmpty()) {
            return new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.");
        }
        return null;
    }

    static Exception getSignInException() {
        return signInException;
    }
}
