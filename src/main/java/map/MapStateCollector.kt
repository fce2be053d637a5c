/*
 * Rebuilds the map style when the theme mode changes. Each emission, whose value is not read,
 * compares the stored style mode with the theme service's mode.
 */
package map

import android.app.Activity
import com.mapbox.maps.MapView
import kotlinx.coroutines.flow.FlowCollector

class MapStateCollector(private val model: BaseMapViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (model.getMapStyleMode() != model.themeService.mode) {
            // The mode is saved before the null checks, so a rebuild skipped here is not retried
            // by later emissions of the same mode.
            model.setMapStyleMode(model.themeService.mode)
            if (model.mapView?.mapboxMap != null) {
                if (model.audioPlayerController.activityState.value != null) {
                    model.setupMapStatic(
                        model.mapView!!.mapboxMap,
                        model.mapView!!,
                        model.routesFlow.value,
                        model.audioPlayerController.activityState.value as Activity,
                        model.isMapboxEnabled,
                        true,
                        model.lastMapZoom
                    )
                }
            }
        }
    }
}
