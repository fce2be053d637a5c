package map

import app.map.fitCamera
import app.model.Poi
import com.mapbox.maps.MapboxMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class MarkerFilter(private val markers: List<Poi>, private val mapboxMap: MapboxMap) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        // Only markers whose radius is exactly 1.0 are kept and framed.
        val fullRadiusMarkers = markers.filter { it.radius == 1.0 }
            .also { fitCamera(mapboxMap, it) }

        // After 300 ms, a camera still at zoom 3.0 or below is fitted again.
        delay(300)
        // Fit the camera again if the map is still zoomed far out
        if (mapboxMap.cameraState.zoom <= 3.0) {
            fitCamera(mapboxMap, fullRadiusMarkers)
        }
    }
}
