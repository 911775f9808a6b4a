/*
 * Stand-in for com.onesignal.OSNotificationOpenedResult (the OneSignal push SDK); NOT the real class:
 * it only carries the notification that was opened.
 */
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
