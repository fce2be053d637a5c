/*
 * Opens a Yandex Maps route from the last known location to the given point, in a new task. With
 * no last known location it only shows the loading popup and returns. Otherwise it maps the
 * transport mode to a route type and builds a yandexmaps URI.
 */
package app.guide

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import app.model.TransportMode

class YandexMapsLauncher(
    private val context: Context,
    private val locationService: LocationService,
    private val popupService: PopupController,
    private val resourcesProvider: LocalizedResources
) {

    suspend fun openRouteInMaps(endLocation: Location, mode: TransportMode) {
        val startLocation = locationService.fetchLastLocation()

        if (startLocation == null) {
            popupService.showLoadingPopup()
            return
        }

        // Walking maps to "pd" and Bus to "mt"; every other mode falls back to "auto".
        val routeType = when (mode) {
            TransportMode.Walking -> "pd"
            TransportMode.Bus -> "mt"
            else -> "auto"
        }

        val startLat = startLocation.latitude.toString().replace(",", ".")
        val startLon = startLocation.longitude.toString().replace(",", ".")
        val endLat = endLocation.latitude.toString().replace(",", ".")
        val endLon = endLocation.longitude.toString().replace(",", ".")

        // rtext gives start and end as lat,lon pairs joined by "~", for example
        // 55.75,37.61~55.76,37.62.
        val yandexUri = "yandexmaps://maps.yandex.ru/?rtext=$startLat,$startLon~$endLat,$endLon&rtt=$routeType"
        val uri = Uri.parse(yandexUri)

        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // If no installed app handles the yandexmaps scheme, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        context.startActivity(intent)
    }
}
