package app.camera

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapboxMap

object CameraFitter {
    /**
     * The camera that shows all points inside the padding.
     */
    fun cameraFor(map: MapboxMap, points: List<Point>, padding: EdgeInsets): CameraOptions =
        map.cameraForCoordinates(points, padding)
}
