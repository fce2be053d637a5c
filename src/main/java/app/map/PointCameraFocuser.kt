/*
 * Moves the camera once to the user's location indicator. Registered as a position listener, it
 * flies the map to the first reported point over one second and then unregisters itself.
 */
package app.map

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location

class PointCameraFocuser(
    private val map: MapView
) : OnIndicatorPositionChangedListener {

    override fun onIndicatorPositionChanged(point: Point) {
        val mapboxMap = map.mapboxMap
        // Only the centre is set, so the current zoom, bearing and pitch are kept during the
        // flight.
        val camera = CameraOptions.Builder()
            .center(point)
            .build()

        mapboxMap.flyTo(
            camera,
            MapAnimationOptions.mapAnimationOptions {
                duration(1000L)
            }
        )

        // Focus only once: stop listening after the first position update
        map.location.removeOnIndicatorPositionChangedListener(this)
    }
}
