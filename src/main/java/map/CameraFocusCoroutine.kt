/*
 * Centers the map camera on one place at zoom 17, then selects that place in the view model,
 * marked as a selection made from the view.
 */
package map

import app.map.setCameraTo
import com.quavimex.cleverguide.common.entity.Place
import com.mapbox.maps.MapView
import kotlinx.coroutines.CoroutineScope

class CameraFocusCoroutine(
    private val view: MapView,
    private val place: Place,
    private val model: BaseMapViewModel
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        setCameraTo(view.mapboxMap, place.latitude, place.longitude, 17.0)
        model.selectPlace(place.id, fromView = true)
    }
}
