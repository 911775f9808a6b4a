/*
 * Stand-in for com.onesignal.OSSubscriptionStateChanges (the OneSignal push SDK); NOT the real class:
 * it only tells whether the device was and now is subscribed.
 */
package com.onesignal;

public class OSSubscriptionStateChanges {

    private final boolean wasSubscribed;
    private final boolean isSubscribed;

    public OSSubscriptionStateChanges(boolean wasSubscribed, boolean isSubscribed) {
        this.wasSubscribed = wasSubscribed;
        this.isSubscribed = isSubscribed;
    }

    public boolean wasSubscribed() {
        return wasSubscribed;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }
}
