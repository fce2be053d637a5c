// Stand-in for com.mapbox.maps.extension.style.layers (Layer, addLayer, addLayerBelow, getLayer) of
// the Mapbox maps SDK (com.mapbox.maps:android, not served on Maven Central): only the members the
// app calls. A layer keeps its properties by their style-spec names.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.MapboxStyleException
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

/** A style layer drawing the features of one source. */
abstract class Layer(val layerId: String, val sourceId: String) {
    internal val properties = LinkedHashMap<String, Any?>()

    val visibility: Visibility? get() = properties["visibility"] as Visibility?
    val minZoom: Double? get() = properties["minzoom"] as Double?
    val maxZoom: Double? get() = properties["maxzoom"] as Double?

    fun visibility(visibility: Visibility): Layer = apply { properties["visibility"] = visibility }

    open fun minZoom(minZoom: Double): Layer = apply { properties["minzoom"] = minZoom }

    open fun maxZoom(maxZoom: Double): Layer = apply { properties["maxzoom"] = maxZoom }
}

/** Adds [layer] on top of the others; a taken id throws MapboxStyleException. */
fun Style.addLayer(layer: Layer) {
    checkFree(layer)
    layers.add(layer)
}

/**
 * Adds [layer] below the layer [below]. The stand-in style has no base-map layers, so a [below]
 * id that is not on the style puts the layer on top.
 */
fun Style.addLayerBelow(layer: Layer, below: String?) {
    checkFree(layer)
    val index = layers.indexOfFirst { it.layerId == below }
    if (index < 0) layers.add(layer) else layers.add(index, layer)
}

fun Style.getLayer(layerId: String): Layer? = layers.firstOrNull { it.layerId == layerId }

private fun Style.checkFree(layer: Layer) {
    if (styleLayerExists(layer.layerId)) {
        throw MapboxStyleException("Add layer failed: Layer ${layer.layerId} already exists")
    }
}
