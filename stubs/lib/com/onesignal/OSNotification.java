/*
 * Stand-in for com.onesignal.OSNotification (the OneSignal push SDK); NOT the real class: it only
 * carries the notification's additional data.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final JSONObject additionalData;

    public OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
