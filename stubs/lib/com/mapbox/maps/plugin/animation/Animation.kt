// Stand-in for com.mapbox.maps.plugin.animation (MapAnimationOptions, flyTo) of the Mapbox maps SDK
// (com.mapbox.maps:android, not served on Maven Central): only the members the app calls. The
// stand-in does not animate: flyTo sets the camera at once.
package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap

class MapAnimationOptions private constructor(val duration: Long?) {
    class Builder {
        private var duration: Long? = null

        fun duration(duration: Long): Builder = apply { this.duration = duration }
        fun build(): MapAnimationOptions = MapAnimationOptions(duration)
    }

    companion object {
        fun mapAnimationOptions(block: Builder.() -> Unit): MapAnimationOptions = Builder().apply(block).build()
    }
}

/** Moves the camera to [cameraOptions] (at once in the stand-in). */
fun MapboxMap.flyTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) {
    setCamera(cameraOptions)
}
