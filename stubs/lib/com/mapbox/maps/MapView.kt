// Stand-in for com.mapbox.maps.MapView of the Mapbox maps SDK (com.mapbox.maps:android, not served on
// Maven Central, and a native renderer): a plain android View that draws nothing. It owns a
// MapboxMap and the plugins (logo, scalebar, location), and a tap on it (ACTION_UP) reaches the map
// click listeners with the tapped Point, in the projection that MapboxMap describes.
package com.mapbox.maps

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.mapbox.maps.plugin.MapPlugin

class MapView(context: Context) : View(context) {
    private val plugins = HashMap<String, MapPlugin>()

    val mapboxMap: MapboxMap = MapboxMap(this)

    /** The same map as [mapboxMap] (the older accessor). */
    @JvmName("getMapboxMapDeprecated")
    fun getMapboxMap(): MapboxMap = mapboxMap

    fun onStart() {
    }

    fun onStop() {
    }

    /** Releases the plugins (the location plugin stops its location updates). */
    fun onDestroy() {
        plugins.values.forEach { it.cleanup() }
        plugins.clear()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            mapboxMap.dispatchClick(ScreenCoordinate(event.x.toDouble(), event.y.toDouble()))
        }
        return true
    }

    /** The plugin of this view stored under [id], made by [create] on first use. */
    @Suppress("UNCHECKED_CAST")
    internal fun <T : MapPlugin> plugin(id: String, create: () -> T): T = plugins.getOrPut(id, create) as T
}
