// Stand-in for com.google.android.gms.location.LocationResult of Google Play services location
// (com.google.android.gms:play-services-location, served, but it needs the Google Play services app,
// which Robolectric lacks): only the members the app and the stand-in client use.
package com.google.android.gms.location;

import android.location.Location;
import java.util.Collections;
import java.util.List;

/** The fixes of one location update, oldest first. */
public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(Collections.unmodifiableList(locations));
    }

    public List<Location> getLocations() {
        return locations;
    }

    /** The newest fix. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
