// Stand-in for com.mapbox.maps.plugin.MapPlugin of the Mapbox maps SDK (com.mapbox.maps:android, not
// served on Maven Central): the cleanup that MapView.onDestroy calls on its plugins.
package com.mapbox.maps.plugin

interface MapPlugin {
    fun cleanup() {}
}
