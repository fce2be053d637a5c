// Stand-in for com.mapbox.maps.extension.style.layers.generated (SymbolLayer, CircleLayer,
// LineLayer, FillLayer and the symbolLayer/lineLayer/fillLayer builders) of the Mapbox maps SDK
// (com.mapbox.maps:android, not served on Maven Central): only the properties the app sets, kept
// under their style-spec names.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin

/** Icons and labels at the features' points. */
class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun iconImage(iconImage: String): SymbolLayer = set("icon-image", iconImage)
    fun iconImage(iconImage: Expression): SymbolLayer = set("icon-image", iconImage)
    fun iconOpacity(iconOpacity: Expression): SymbolLayer = set("icon-opacity", iconOpacity)
    fun iconAllowOverlap(iconAllowOverlap: Boolean): SymbolLayer = set("icon-allow-overlap", iconAllowOverlap)
    fun iconIgnorePlacement(iconIgnorePlacement: Boolean): SymbolLayer = set("icon-ignore-placement", iconIgnorePlacement)
    fun textField(textField: Expression): SymbolLayer = set("text-field", textField)
    fun textSize(textSize: Double): SymbolLayer = set("text-size", textSize)
    fun textOffset(textOffset: List<Double>): SymbolLayer = set("text-offset", textOffset)
    fun textColor(textColor: String): SymbolLayer = set("text-color", textColor)
    /**
     * The colour int is stored here as given. The SDK's layer turns it into an rgba colour
     * expression before setting the property.
     */
    fun textColor(textColor: Int): SymbolLayer = set("text-color", textColor)
    fun textAllowOverlap(textAllowOverlap: Boolean): SymbolLayer = set("text-allow-overlap", textAllowOverlap)
    fun textIgnorePlacement(textIgnorePlacement: Boolean): SymbolLayer = set("text-ignore-placement", textIgnorePlacement)
    override fun minZoom(minZoom: Double): SymbolLayer = set("minzoom", minZoom)
    override fun maxZoom(maxZoom: Double): SymbolLayer = set("maxzoom", maxZoom)

    private fun set(name: String, value: Any): SymbolLayer = apply { properties[name] = value }
}

/** Circles at the features' points. */
class CircleLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun circleRadius(circleRadius: Double): CircleLayer = set("circle-radius", circleRadius)
    /**
     * The colour int is stored as given, where the SDK's layer converts it to an rgba colour
     * expression.
     */
    fun circleColor(circleColor: Int): CircleLayer = set("circle-color", circleColor)
    fun circleOpacity(circleOpacity: Double): CircleLayer = set("circle-opacity", circleOpacity)
    fun circleBlur(circleBlur: Double): CircleLayer = set("circle-blur", circleBlur)
    fun filter(filter: Expression): CircleLayer = set("filter", filter)

    private fun set(name: String, value: Any): CircleLayer = apply { properties[name] = value }
}

/** Lines along the features' line geometries. */
class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun lineColor(lineColor: Expression): LineLayer = set("line-color", lineColor)
    fun lineWidth(lineWidth: Double): LineLayer = set("line-width", lineWidth)
    fun lineCap(lineCap: LineCap): LineLayer = set("line-cap", lineCap)
    fun lineJoin(lineJoin: LineJoin): LineLayer = set("line-join", lineJoin)

    private fun set(name: String, value: Any): LineLayer = apply { properties[name] = value }
}

/** Filled polygons. */
class FillLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    fun fillColor(fillColor: Expression): FillLayer = set("fill-color", fillColor)
    fun fillOpacity(fillOpacity: Double): FillLayer = set("fill-opacity", fillOpacity)
    override fun minZoom(minZoom: Double): FillLayer = set("minzoom", minZoom)
    override fun maxZoom(maxZoom: Double): FillLayer = set("maxzoom", maxZoom)

    private fun set(name: String, value: Any): FillLayer = apply { properties[name] = value }
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit): SymbolLayer =
    SymbolLayer(layerId, sourceId).apply(block)

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit): LineLayer =
    LineLayer(layerId, sourceId).apply(block)

fun fillLayer(layerId: String, sourceId: String, block: FillLayer.() -> Unit): FillLayer =
    FillLayer(layerId, sourceId).apply(block)
