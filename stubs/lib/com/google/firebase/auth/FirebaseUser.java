/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (the Firebase sign-in service); NOT the real
 * class: a local user with a random uid, the providers linked to it and its phone number.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString();
    private final List<String> providers = new ArrayList<>();
    private String phoneNumber;

    FirebaseUser(FirebaseAuth auth, AuthCredential credential) {
        this.auth = auth;
        addCredential(credential);
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Unlike the real service's signed token, this is a plain string of the uid and the
        // current time, and forceRefresh is ignored, so each call gives a new string.
        return Tasks.forResult(new GetTokenResult("local." + uid + "." + System.currentTimeMillis()));
    }

    public Task<Void> delete() {
        auth.userDeleted(this);
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (FirebaseAuth.getSignInException() != null) {
            return Tasks.forException(FirebaseAuth.getSignInException());
        }
        if (providers.contains(credential.getProvider())) {
            return Tasks.forException(new FirebaseException("User has already been linked to the given provider."));
        }
        Exception invalid = auth.check(credential);
        if (invalid != null) {
            return Tasks.forException(invalid);
        }
        addCredential(credential);
        return Tasks.forResult(new AuthResult(this));
    }

    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        Exception invalid = auth.check(credential);
        if (invalid != null) {
            return Tasks.forException(invalid);
        }
        addCredential(credential);
        return Tasks.forResult(null);
    }

    private void addCredential(AuthCredential credential) {
        if (!providers.contains(credential.getProvider())) {
            providers.add(credential.getProvider());
        }
        if (credential instanceof PhoneAuthCredential) {
            phoneNumber = PhoneAuthProvider.phoneNumberOf((PhoneAuthCredential) credential);
        }
    }
}
