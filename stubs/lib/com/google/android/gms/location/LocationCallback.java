// Stand-in for com.google.android.gms.location.LocationCallback of Google Play services location
// (com.google.android.gms:play-services-location, served, but it needs the Google Play services app,
// which Robolectric lacks): only the members the app calls.
package com.google.android.gms.location;

/** Receives location updates from FusedLocationProviderClient. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
