// Stand-in for com.mapbox.maps.plugin.logo (the logo plugin of MapView) of the Mapbox maps SDK
// (com.mapbox.maps:android, not served on Maven Central): the settings the app sets, kept as values.
package com.mapbox.maps.plugin.logo

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.MapPlugin

class LogoSettings {
    var enabled: Boolean = true
    var position: Int = 8388691
    var marginTop: Float = 4f
    var marginRight: Float = 4f
}

class LogoPlugin : MapPlugin {
    val settings = LogoSettings()

    fun updateSettings(block: LogoSettings.() -> Unit) {
        settings.block()
    }
}

val MapView.logo: LogoPlugin get() = plugin("logo") { LogoPlugin() }
