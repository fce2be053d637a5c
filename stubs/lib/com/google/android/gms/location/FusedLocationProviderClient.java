// Stand-in for com.google.android.gms.location.FusedLocationProviderClient of Google Play services
// location (com.google.android.gms:play-services-location, served, but it needs the Google Play
// services app, which Robolectric lacks): only the members the app calls. It hands on to the
// platform's android.location.LocationManager (GPS provider), so a Robolectric run can set the
// location through ShadowLocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Location updates and the last known fix, from the GPS provider of LocationManager. */
public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last known GPS fix, or null when there is none; fails without location permission. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * A current GPS fix from LocationManager.getCurrentLocation: a recent last fix, else the next
     * one, or null when none comes in time.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        TaskCompletionSource<Location> result = new TaskCompletionSource<>();
        try {
            locationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, null, Runnable::run, result::setResult);
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        return result.getTask();
    }

    /**
     * Sends each GPS fix to the callback on the looper's thread, at most every request interval.
     * A registration error (no permission) is reported through the task.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.getInterval(), 0f, listener, looper);
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
