package app.guide

import app.context.AppContext
import app.download.GuideRepository
import app.download.PrefsRepository
import app.network.ConnectivityService
import com.mapbox.geojson.Point
import kotlinx.coroutines.CoroutineScope

class OfflineMapInitializer(
    private val appContext: AppContext,
    private val connectivityService: ConnectivityService,
    private val preferenceRepository: PrefsRepository,
    private val popupService: PopupController,
    private val guideRepository: GuideRepository,
    private val mapboxOfflineMapService: MapboxOfflineMapService
) {

    /**
     * Returns what downloadStyle returns, or null when no download starts. shouldForce skips the
     * hints popup, the connectivity notice and the welcome prompt.
     */
    suspend fun prepareOfflineMap(scope: CoroutineScope, shouldForce: Boolean = false, shouldShowProgress: Boolean = false, onStart: () -> Unit): Any? {
        var shouldSetCache = !preferenceRepository.getShowHints() || shouldForce
        if (!shouldSetCache) {
            popupService.showHintsPopup()
        }
        // With neither connection and no force, a notice is shown and the download is cancelled.
        if (!(connectivityService.hasInternetConnection() || connectivityService.hasWifiConnection() || shouldForce) && shouldSetCache) {
            popupService.showNotice()
            shouldSetCache = false
        }

        // On internet without Wi-Fi, the welcome popup's result decides whether to continue; a
        // non-Boolean result throws ClassCastException.
        if (connectivityService.hasInternetConnection() && !connectivityService.hasWifiConnection() && !shouldForce && shouldSetCache) {
            shouldSetCache = popupService.showWelcomePopup() as Boolean
        }

        if (shouldSetCache) {
            // Runs only when a download is about to begin.
            onStart()
            val minZoom = if (shouldShowProgress) 6 else 14
            val maxZoom = if (shouldShowProgress) 4 else 7
            // maxZoom is passed before minZoom, and the north-east corner before the south-west
            // one.
            return mapboxOfflineMapService.downloadStyle(
                    "mapbox://styles/mapbox/outdoors-v12",
                    maxZoom.toByte(),
                    minZoom.toByte(),
                    Point.fromLngLat(guideRepository.getGuide().northEastLongitude, guideRepository.getGuide().northEastLatitude),
                    Point.fromLngLat(guideRepository.getGuide().southWestLongitude, guideRepository.getGuide().southWestLatitude),
                    scope
            )
        }
        return null
    }
}
