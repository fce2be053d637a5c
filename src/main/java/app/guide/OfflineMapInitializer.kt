package app.guide

import app.api.ApiState
import app.download.GuideRepository
import app.download.PrefsRepository
import com.mapbox.geojson.Point
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class OfflineMapInitializer(
    private val appContext: PreferencesViewModel,
    private val connectivityService: NetworkChecker,
    private val preferenceRepository: PrefsRepository,
    private val popupService: PopupController,
    private val guideRepository: GuideRepository,
    private val mapboxOfflineMapService: MapboxOfflineMapService
) {

    /**
     * Returns the download flow of downloadStyle, or null when no download starts. shouldForce skips the
     * hints popup, the connectivity notice and the welcome prompt.
     */
    suspend fun prepareOfflineMap(scope: CoroutineScope, shouldForce: Boolean = false, shouldShowProgress: Boolean = false, onStart: () -> Unit): Flow<ApiState>? {
        var shouldSetCache = !preferenceRepository.offlineMapDownloaded || shouldForce
        if (!shouldSetCache) {
            popupService.showInfoPopup()
        }
        // With neither connection and no force, a notice is shown and the download is cancelled.
        if (!(connectivityService.hasInternetConnection() || connectivityService.hasWifiConnection() || shouldForce) && shouldSetCache) {
            popupService.showNotice()
            shouldSetCache = false
        }

        // On internet without Wi-Fi, the welcome popup's result decides whether to continue.
        if (connectivityService.hasInternetConnection() && !connectivityService.hasWifiConnection() && !shouldForce && shouldSetCache) {
            shouldSetCache = popupService.showWelcomePopup()
        }

        if (shouldSetCache) {
            // Runs only when a download is about to begin.
            onStart()
            val minZoom = if (shouldShowProgress) 6 else 14
            val maxZoom = if (shouldShowProgress) 4 else 7
            // The smaller zoom (named maxZoom here) is the download's minimum zoom; the north-east
            // corner goes before the south-west one.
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
