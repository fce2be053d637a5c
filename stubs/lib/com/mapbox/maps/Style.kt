// Stand-in for com.mapbox.maps.Style (and MapboxStyleException) of the Mapbox maps SDK
// (com.mapbox.maps:android, not served on Maven Central): only the members the app and the
// extension stand-ins use. The style holds no base-map layers; it keeps the sources, layers (bottom
// to top) and images the app adds, so the app's own logic runs against them.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

class Style internal constructor(val styleURI: String) {
    internal val sources = LinkedHashMap<String, Source>()
    internal val layers = mutableListOf<Layer>()
    private val images = HashMap<String, Bitmap?>()

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    /** Adds or replaces an image; [sdf] images would be tinted by the renderer. */
    fun addImage(imageId: String, bitmap: Bitmap?, sdf: Boolean) {
        images[imageId] = bitmap
    }

    fun hasStyleImage(imageId: String): Boolean = images.containsKey(imageId)

    fun styleSourceExists(sourceId: String): Boolean = sources.containsKey(sourceId)

    fun styleLayerExists(layerId: String): Boolean = layers.any { it.layerId == layerId }

    internal fun getStyleSource(sourceId: String): Source? = sources[sourceId]
}

/** Thrown when a style change fails, e.g. a source or layer id that is already taken. */
class MapboxStyleException(message: String) : RuntimeException(message)
