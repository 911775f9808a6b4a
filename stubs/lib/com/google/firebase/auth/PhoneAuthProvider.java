/*
 * Stand-in for com.google.firebase.auth.PhoneAuthProvider (the Firebase sign-in service); NOT the real
 * class and it sends no SMS. verifyPhoneNumber draws a code (or takes FirebaseAuth.setSmsCode's), logs
 * it as the "SMS", keeps it under a new verification id and calls onCodeSent on the main thread; a
 * PhoneAuthCredential signs in only when its code matches.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final Map<String, String[]> sent = new HashMap<>();

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.getCallbacks();
        final String phone = options.getPhoneNumber();
        Handler main = new Handler(Looper.getMainLooper());
        // Only a null or blank number fails here; any other text, however malformed, is given a
        // code, where the real service rejects numbers it cannot parse.
        if (phone == null || phone.trim().isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        String code = FirebaseAuth.smsCode != null ? FirebaseAuth.smsCode
                : String.format("%06d", new SecureRandom().nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (sent) {
            sent.put(verificationId, new String[]{phone, code});
        }
        Log.i("PhoneAuthProvider", "SMS to " + phone + ": " + code);
        // onVerificationCompleted is never called and the timeout and activity go unused, so there
        // is no automatic verification or timeout callback as with the real SDK.
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    static boolean codeMatches(PhoneAuthCredential credential) {
        synchronized (sent) {
            String[] entry = sent.get(credential.getVerificationId());
            return entry != null && entry[1].equals(credential.getSmsCode());
        }
    }

    static String phoneNumberOf(PhoneAuthCredential credential) {
        synchronized (sent) {
            String[] entry = sent.get(credential.getVerificationId());
            return entry != null ? entry[0] : null;
        }
    }
}
