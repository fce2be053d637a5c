// Stand-in for com.mapbox.maps.extension.style.sources.generated.GeoJsonSource and geoJsonSource of
// the Mapbox maps SDK (com.mapbox.maps:android, not served on Maven Central): only the members the
// app calls. The source keeps its FeatureCollection (readable as featureCollection), which the
// stand-in map queries; the stand-in map clusters its points when cluster is set.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource private constructor(builder: Builder) : Source(builder.sourceId) {
    /** The features last set (stand-in accessor of the source's data). */
    var featureCollection: FeatureCollection? = builder.featureCollection
        private set
    val cluster: Boolean? = builder.cluster
    val clusterMaxZoom: Long? = builder.clusterMaxZoom
    val clusterRadius: Long? = builder.clusterRadius

    /** Replaces the source's data. */
    fun featureCollection(value: FeatureCollection): GeoJsonSource = apply { featureCollection = value }

    class Builder(val sourceId: String) {
        internal var featureCollection: FeatureCollection? = null
        internal var cluster: Boolean? = null
        internal var clusterMaxZoom: Long? = null
        internal var clusterRadius: Long? = null

        fun featureCollection(value: FeatureCollection): Builder = apply { featureCollection = value }
        fun cluster(value: Boolean): Builder = apply { cluster = value }
        fun clusterMaxZoom(value: Long): Builder = apply { clusterMaxZoom = value }
        fun clusterRadius(value: Long): Builder = apply { clusterRadius = value }
        fun build(): GeoJsonSource = GeoJsonSource(this)
    }
}

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit = {}): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()
