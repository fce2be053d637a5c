// Stand-in for com.google.android.gms.location.LocationServices of Google Play services location
// (com.google.android.gms:play-services-location, served, but it needs the Google Play services app,
// which Robolectric lacks): only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;

/** Entry point of the location APIs. */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
