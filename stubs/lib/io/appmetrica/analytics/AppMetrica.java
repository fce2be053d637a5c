// Stand-in for io.appmetrica.analytics.AppMetrica of AppMetrica analytics
// (io.appmetrica.analytics:analytics): only the members the app calls. Nothing is sent anywhere;
// each call is written to the log (tag "AppMetrica").
package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import java.util.Map;

/** Logs the analytics calls instead of sending them. */
public final class AppMetrica {
    private static final String TAG = "AppMetrica";

    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
        Log.i(TAG, "activate: dataSending=" + config.dataSendingEnabled
                + " locationTracking=" + config.locationTracking);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking");
    }

    public static void setLocation(Location location) {
        Log.i(TAG, "setLocation: " + (location == null ? null
                : location.getLatitude() + "," + location.getLongitude()));
    }

    public static void setDataSendingEnabled(boolean enabled) {
        Log.i(TAG, "setDataSendingEnabled: " + enabled);
    }

    public static void reportError(String message, Throwable error) {
        Log.e(TAG, "reportError: " + message, error);
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, "reportEvent: " + eventName);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "reportEvent: " + eventName + " " + attributes);
    }
}
