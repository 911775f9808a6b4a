/*
 * Stand-in for the OneSignal push service SDK (com.onesignal.OneSignal); this is NOT the real SDK and
 * talks to no server. It keeps what the app gives it (app id, tags, external user id, the
 * notification-opened handler and subscription observers) so a test or the app's start can read it
 * back, and deliverNotificationOpened(..) hands the app an opened notification as the service would.
 */
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OneSignal {

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static Context appContext;
    private static String appId;
    private static String externalUserId;
    private static boolean unsubscribeWhenDisabled = true;
    private static boolean subscribed = false;
    private static OSNotificationOpenedHandler openedHandler;
    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();
    private static final Map<String, String> tags = new HashMap<>();

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenDisabled = set;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
    }

    /** Without a real prompt the user is taken to accept: the device becomes subscribed and the observers are told. */
    public static void promptForPushNotifications(boolean fallbackToSettings) {
        if (!subscribed && appId != null) {
            subscribed = true;
            final OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(false, true);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (OSSubscriptionObserver observer : new ArrayList<>(observers)) {
                        observer.onOSSubscriptionChanged(changes);
                    }
                }
            });
        }
    }

    /** Delivers a notification the user opened, with its additional data, to the stored handler. Returns false when none is set. */
    public static boolean deliverNotificationOpened(JSONObject additionalData) {
        if (openedHandler == null) {
            return false;
        }
        openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
        return true;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getExternalUserId() {
        return externalUserId;
    }

    public static Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    public static boolean isSubscribed() {
        return subscribed;
    }

    public static boolean getUnsubscribeWhenNotificationsAreDisabled() {
        return unsubscribeWhenDisabled;
    }
}
