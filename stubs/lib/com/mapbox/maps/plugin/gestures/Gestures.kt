// Stand-in for com.mapbox.maps.plugin.gestures (OnMapClickListener, addOnMapClickListener) of the
// Mapbox maps SDK (com.mapbox.maps:android, not served on Maven Central): a tap on the MapView
// (ACTION_UP) reaches the listeners with the tapped Point.
package com.mapbox.maps.plugin.gestures

import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap

fun interface OnMapClickListener {
    /** Returns true when the click is handled, so later listeners are not asked. */
    fun onMapClick(point: Point): Boolean
}

fun MapboxMap.addOnMapClickListener(onMapClickListener: OnMapClickListener) {
    clickListeners.add(onMapClickListener)
}
