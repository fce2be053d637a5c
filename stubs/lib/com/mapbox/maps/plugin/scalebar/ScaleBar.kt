// Stand-in for com.mapbox.maps.plugin.scalebar (the scale bar plugin of MapView) of the Mapbox maps
// SDK (com.mapbox.maps:android, not served on Maven Central): the setting the app sets, kept as a
// value.
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.MapPlugin

class ScaleBarSettings {
    var enabled: Boolean = true
}

class ScaleBarPlugin : MapPlugin {
    val settings = ScaleBarSettings()

    fun updateSettings(block: ScaleBarSettings.() -> Unit) {
        settings.block()
    }
}

val MapView.scalebar: ScaleBarPlugin get() = plugin("scalebar") { ScaleBarPlugin() }
