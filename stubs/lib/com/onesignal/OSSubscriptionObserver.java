/*
 * Stand-in for com.onesignal.OSSubscriptionObserver (the OneSignal push SDK); NOT the real interface.
 */
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
