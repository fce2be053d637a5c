// Stand-in for the camera, screen and query types of the Mapbox maps SDK (com.mapbox.maps:android,
// not served on Maven Central): CameraOptions, CameraState, EdgeInsets, ScreenCoordinate,
// RenderedQueryGeometry, RenderedQueryOptions, QueriedRenderedFeature, QueriedFeature,
// FeatureExtensionValue, the query callbacks and ImageHolder; only the members the app calls.
package com.mapbox.maps

import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.Value
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

/** A camera change; null fields are left as they are. */
class CameraOptions private constructor(val center: Point?, val zoom: Double?) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null

        fun center(center: Point?): Builder = apply { this.center = center }
        fun zoom(zoom: Double?): Builder = apply { this.zoom = zoom }
        fun build(): CameraOptions = CameraOptions(center, zoom)
    }
}

/** The current camera. */
class CameraState(val center: Point, val zoom: Double)

/** Padding in pixels. */
class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

/** A point on the map view, in pixels from its top left corner. */
class ScreenCoordinate(val x: Double, val y: Double)

/** The screen area of a rendered-features query (here a single point). */
class RenderedQueryGeometry(val screenCoordinate: ScreenCoordinate)

/** The layers to query (null: all) and a filter (not evaluated by the stand-in). */
class RenderedQueryOptions(val layerIds: List<String>?, val filter: Value?)

/** A feature as found in a source. */
class QueriedFeature(val feature: Feature, val source: String, val sourceLayer: String?)

/** A rendered feature and the layers it was found in. */
class QueriedRenderedFeature(val queriedFeature: QueriedFeature, val layers: List<String?>)

/** The answer of a feature-extension query such as the leaves of a cluster. */
class FeatureExtensionValue(val value: Value?, val featureCollection: List<Feature>?)

fun interface QueryRenderedFeaturesCallback {
    fun run(features: Expected<String, List<QueriedRenderedFeature>>)
}

fun interface QueryFeatureExtensionCallback {
    fun run(result: Expected<String, FeatureExtensionValue>)
}

/** An image given by a drawable resource. */
class ImageHolder private constructor(val drawableId: Int?) {
    companion object {
        @JvmStatic
        fun from(drawableId: Int): ImageHolder = ImageHolder(drawableId)
    }
}
