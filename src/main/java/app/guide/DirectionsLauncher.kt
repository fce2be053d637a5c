/*
 * Asks the user to pick a travel mode from a localized list and maps the choice to a
 * TransportMode. It then passes the destination to three route launchers in a fixed order and
 * stops at the first one that returns without throwing. If all three throw, an error popup is
 * shown and a second analytics event is logged.
 */
package app.guide

import android.location.Location
import app.model.TransportMode
import app.strings.StringKeys

class DirectionsLauncher(
    private val appContext: AppContext,
    private val resourcesProvider: LocalizedResources,
    private val popupService: PopupController,
    private val googleMapsService: NavigationLauncher,
    private val yandexMapsService: YandexMapsLauncher,
    private val twoGisMapsService: RouteLauncher,
    private val analyticsService: AnalyticsService
) {
    suspend fun showDirections(lat: Double, lon: Double) {
        analyticsService.logEvent("Show directions executed")
        // The coordinates are wrapped in a Location because every launcher below takes that type.
        val location = Location("").apply {
            latitude = lat
            longitude = lon
        }

        val walkingChoice = resourcesProvider.getString(StringKeys.walkingOption)
        val drivingChoice = resourcesProvider.getString(StringKeys.drivingOption)
        val publicChoice = resourcesProvider.getString(StringKeys.busOption)
        val options = listOf(walkingChoice, drivingChoice, publicChoice)
        val title = resourcesProvider.getString(StringKeys.directionsTitle)
        val selectedIndex = popupService.showPopupWithItems(title, options)
        // A result of -1 ends the call before any launcher is tried; any other value is used as an
        // index into options.
        if (selectedIndex == -1) return
        val selectedOption = options[selectedIndex]

        // Matching is on the label text, so the three labels must differ; the walking label falls
        // to else and gives Walking.
        val transportMode = when (selectedOption) {
            drivingChoice -> TransportMode.Driving
            publicChoice -> TransportMode.Bus
            else -> TransportMode.Walking
        }

        // Try each map provider in turn until one succeeds
        try {
            yandexMapsService.openRouteInMaps(location, transportMode)
            return
        } catch (_: Exception) {
        }
        try {
            googleMapsService.openNavigation(location, transportMode)
            return
        } catch (_: Exception) {
        }
        try {
            twoGisMapsService.openRouteFromLocation(location, transportMode)
            return
        } catch (_: Exception) {
        }
        // Reached only when all three launchers threw, since any Exception is caught and the next
        // one is tried.
        popupService.showErrorPopup()
        analyticsService.logEvent("No map provider found")
    }
}
