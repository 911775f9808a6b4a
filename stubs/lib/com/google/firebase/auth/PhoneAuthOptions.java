/*
 * Stand-in for com.google.firebase.auth.PhoneAuthOptions (the Firebase sign-in service); NOT the real
 * class: what verifyPhoneNumber is asked to do.
 */
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {

    private String phoneNumber;
    private long timeoutMillis;
    private Activity activity;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public Activity getActivity() {
        return activity;
    }

    public PhoneAuthProvider.OnVerificationStateChangedCallbacks getCallbacks() {
        return callbacks;
    }

    public static class Builder {
        private final PhoneAuthOptions options = new PhoneAuthOptions();

        public Builder setPhoneNumber(String phoneNumber) {
            options.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setTimeout(Long timeout, TimeUnit unit) {
            options.timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder setActivity(Activity activity) {
            options.activity = activity;
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            options.callbacks = callbacks;
            return this;
        }

        /**
         * Hands back the single instance the builder fills, without the real builder's checks that
         * callbacks and a timeout were given.
         */
        public PhoneAuthOptions build() {
            return options;
        }
    }
}
