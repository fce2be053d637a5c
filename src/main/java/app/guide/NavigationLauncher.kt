/*
 * Opens turn-by-turn navigation in an external app through a google.navigation URI, but only once
 * a last known location is available. Otherwise it shows the loading popup instead.
 */
package app.guide

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import app.model.TransportMode

class NavigationLauncher(private val context: Context, private val locationService: LocationService, private val popupService: PopupController, private val resourcesProvider: LocalizedResources) {

    suspend fun openNavigation(destination: Location, mode: TransportMode) {
        val currentLocation = locationService.fetchLastLocation()
        // The fetched location only gates the launch; it is never put into the URI.
        if (currentLocation != null) {
            // Any comma in a coordinate becomes a dot. Only Walking maps to "w" and every other
            // mode to "d", e.g. "q=55.75,37.61&mode=w".
            context.startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "google.navigation:q=${destination.latitude.toString().replace(",", ".")},${destination.longitude.toString().replace(",", ".")}&mode=${
                                        when (mode) {
                                            TransportMode.Walking -> "w"
                                            else -> "d"
                                        }
                                    }"
                            )
                    ).apply {
                        // NEW_TASK lets startActivity run when context is not an Activity.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
            )
        } else {
            popupService.showLoadingPopup()
        }
    }
}
