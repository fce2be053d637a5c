// Stand-in for com.mapbox.maps.plugin.locationcomponent (the location plugin of MapView) of the
// Mapbox maps SDK (com.mapbox.maps:android, not served on Maven Central): only the members the app
// calls. While it is enabled and has position listeners, it takes the device location from the
// platform's LocationManager (GPS provider, on the main looper) and hands each fix to the listeners
// as a Point, as the real plugin's default location provider does; without location permission it
// stays silent.
package com.mapbox.maps.plugin.locationcomponent

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck
import com.mapbox.maps.plugin.MapPlugin

fun interface OnIndicatorPositionChangedListener {
    fun onIndicatorPositionChanged(point: Point)
}

class LocationComponentSettings {
    var enabled: Boolean = false
    var locationPuck: LocationPuck? = null
}

class LocationComponentPlugin internal constructor(context: Context) : MapPlugin {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableListOf<OnIndicatorPositionChangedListener>()
    private var requesting = false
    private val locationListener = LocationListener { location ->
        val point = Point.fromLngLat(location.longitude, location.latitude)
        listeners.toList().forEach { it.onIndicatorPositionChanged(point) }
    }

    val settings = LocationComponentSettings()

    fun updateSettings(block: LocationComponentSettings.() -> Unit) {
        settings.block()
        updateRequest()
    }

    fun addOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        listeners.add(listener)
        updateRequest()
    }

    fun removeOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        listeners.remove(listener)
        updateRequest()
    }

    override fun cleanup() {
        listeners.clear()
        updateRequest()
    }

    private fun updateRequest() {
        val wanted = settings.enabled && listeners.isNotEmpty()
        if (wanted == requesting) return
        try {
            if (wanted) {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener, Looper.getMainLooper()
                )
            } else {
                locationManager.removeUpdates(locationListener)
            }
            requesting = wanted
        } catch (e: SecurityException) {
            requesting = false
        }
    }
}

val MapView.location: LocationComponentPlugin get() = plugin("location") { LocationComponentPlugin(context) }
