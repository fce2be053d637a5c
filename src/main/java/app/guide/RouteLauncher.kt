/*
 * Opens a route in an external routing app from the device's last known location to a given
 * destination. It does this with a deep link restricted to one app package.
 */
package app.guide

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import app.model.TransportMode

class RouteLauncher(
    private val context: Context,
    private val locationService: LocationService,
    private val popupService: PopupController,
    private val resourcesProvider: LocalizedResources
) {

    /**
     * endLocation is the destination; the start comes from locationService. With no start
     * location only the loading popup is shown.
     */
    suspend fun openRouteFromLocation(endLocation: Location, transportType: TransportMode) {
        val startLocation =  locationService.fetchLastLocation()
        if (startLocation != null) {

            var st1 = ""
            var st2 = ""
            var link = ""
            var startLon = ""
            var startLat = ""
            var endLon = ""
            var endLat = ""
            var mode = ""

            // Decimal commas are replaced with dots
            startLon = startLocation.longitude.toString().replace(",", ".")
            startLat = startLocation.latitude.toString().replace(",", ".")
            endLon = endLocation.longitude.toString().replace(",", ".")
            endLat = endLocation.latitude.toString().replace(",", ".")

            // Mode
            mode = when(transportType) {
                TransportMode.Walking -> "pedestrian"
                TransportMode.Bus -> "ctx"
                else -> "car"
            }

            st1 += "dgis://2gis.ru/routeSearch/rsType/"
            st1 += mode
            st1 += "/from/"
            st1 += startLon

            // Build sequence
            st2 = "$st1,$startLat/to/$endLon,$endLat"
            link = st2

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // Only that app can resolve the link, so no browser or other handler is offered.
            intent.setPackage("ru.dublgis.dgismobile")
            // NEW_TASK is required because the launch goes through a Context that need not be an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            popupService.showLoadingPopup()
        }
    }
}
