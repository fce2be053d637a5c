// Stand-in for com.mapbox.maps.MapboxMap of the Mapbox maps SDK (com.mapbox.maps:android, not served
// on Maven Central, and a native renderer): only the members the app calls. It renders nothing and
// fetches no style: loadStyle hands an empty Style (which keeps what the app adds) to its callback
// on the main looper. The camera is kept as plain values.
//
// Projection (stand-in): Web Mercator with 512-pixel tiles, as the real map uses. The world is
// 512 * 2^zoom pixels wide, and the camera centre sits in the middle of the view (of 512 x 512
// pixels while the view has not been laid out). queryRenderedFeatures answers, top layer first,
// the Point features of the queried layers' GeoJSON sources that lie within QUERY_RADIUS_PX of the
// query point, nearest first; hidden layers and layers outside their zoom range are skipped, layer
// filters are not evaluated, and each feature is given once. A clustered GeoJSON source (up to its
// clusterMaxZoom) shows, in place of points closer than clusterRadius pixels to one another, one
// cluster feature at their mean position with the properties "cluster" (true), "cluster_id" and
// "point_count"; getGeoJsonClusterLeaves answers a cluster's points.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

class MapboxMap internal constructor(private val view: MapView) {
    private var loadedStyle: Style? = null
    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var zoom: Double = 0.0
    internal val clickListeners = mutableListOf<OnMapClickListener>()

    /** The loaded style, or null until the style has loaded. */
    val style: Style? get() = loadedStyle

    /** The same as [style] (the older accessor). */
    @JvmName("getStyleDeprecated")
    fun getStyle(): Style? = loadedStyle

    val cameraState: CameraState get() = CameraState(center, zoom)

    /** Starts loading [style] (a style URI); the new Style is handed on on the main looper. */
    fun loadStyle(style: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        val newStyle = Style(style)
        Handler(Looper.getMainLooper()).post {
            loadedStyle = newStyle
            onStyleLoaded?.onStyleLoaded(newStyle)
        }
    }

    fun setCamera(cameraOptions: CameraOptions) {
        cameraOptions.center?.let { center = it }
        cameraOptions.zoom?.let { zoom = it }
    }

    /** The camera that shows all [coordinates] inside the view less [coordinatesPadding]. */
    fun cameraForCoordinates(coordinates: List<Point>, coordinatesPadding: EdgeInsets? = null): CameraOptions {
        if (coordinates.isEmpty()) return CameraOptions.Builder().build()
        val xs = coordinates.map { mercatorX(it.longitude()) }
        val ys = coordinates.map { mercatorY(it.latitude()) }
        val padding = coordinatesPadding ?: EdgeInsets(0.0, 0.0, 0.0, 0.0)
        val width = viewWidth() - padding.left - padding.right
        val height = viewHeight() - padding.top - padding.bottom
        val spanX = (xs.max() - xs.min()) * TILE_SIZE
        val spanY = (ys.max() - ys.min()) * TILE_SIZE
        val fit = min(
            if (spanX > 0) log2(width / spanX) else MAX_ZOOM,
            if (spanY > 0) log2(height / spanY) else MAX_ZOOM
        )
        return CameraOptions.Builder()
            .center(pointAt((xs.max() + xs.min()) / 2, (ys.max() + ys.min()) / 2))
            .zoom(if (fit.isNaN()) 0.0 else fit.coerceIn(0.0, MAX_ZOOM))
            .build()
    }

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val world = TILE_SIZE * 2.0.pow(zoom)
        return ScreenCoordinate(
            (mercatorX(coordinate.longitude()) - mercatorX(center.longitude())) * world + viewWidth() / 2,
            (mercatorY(coordinate.latitude()) - mercatorY(center.latitude())) * world + viewHeight() / 2
        )
    }

    fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val world = TILE_SIZE * 2.0.pow(zoom)
        return pointAt(
            (pixel.x - viewWidth() / 2) / world + mercatorX(center.longitude()),
            (pixel.y - viewHeight() / 2) / world + mercatorY(center.latitude())
        )
    }

    /** Answers at once with the features at the query point (see the projection note above). */
    fun queryRenderedFeatures(
        geometry: RenderedQueryGeometry,
        options: RenderedQueryOptions,
        callback: QueryRenderedFeaturesCallback
    ) {
        val at = geometry.screenCoordinate
        val found = LinkedHashMap<Feature, QueriedRenderedFeature>()
        val layers = loadedStyle?.layers.orEmpty().asReversed().filter { layer ->
            (options.layerIds == null || layer.layerId in options.layerIds) &&
                layer.visibility != Visibility.NONE &&
                zoom >= (layer.minZoom ?: 0.0) && zoom < (layer.maxZoom ?: 24.0)
        }
        for (layer in layers) {
            val source = loadedStyle?.getStyleSource(layer.sourceId) as? GeoJsonSource ?: continue
            renderedFeatures(source).keys
                .mapNotNull { f -> (f.geometry() as? Point)?.let { f to distance(pixelForCoordinate(it), at) } }
                .filter { it.second <= QUERY_RADIUS_PX }
                .sortedBy { it.second }
                .forEach { (f, _) ->
                    found.getOrPut(f) { QueriedRenderedFeature(QueriedFeature(f, source.sourceId, null), listOf(layer.layerId)) }
                }
        }
        callback.run(Expected.value(found.values.toList()))
    }

    /** Answers at once with the points of [cluster] (an error when it is not a cluster of the source). */
    fun getGeoJsonClusterLeaves(
        sourceIdentifier: String,
        cluster: Feature,
        limit: Long = 10,
        offset: Long = 0,
        callback: QueryFeatureExtensionCallback
    ) {
        val source = loadedStyle?.getStyleSource(sourceIdentifier) as? GeoJsonSource
        val id = if (cluster.hasProperty("cluster_id")) cluster.getNumberProperty("cluster_id").toInt() else null
        val leaves = source?.let { renderedFeatures(it) }.orEmpty().entries
            .firstOrNull { (f, _) -> id != null && f.hasProperty("cluster_id") && f.getNumberProperty("cluster_id").toInt() == id }
            ?.value
        if (leaves == null) {
            callback.run(Expected.error("Feature is not a cluster"))
        } else {
            callback.run(Expected.value(FeatureExtensionValue(null, leaves.drop(offset.toInt()).take(limit.toInt()))))
        }
    }

    /**
     * The features [source] shows at the current zoom, each with the points it stands for. Points
     * are joined greedily, in source order: each cluster is the first free point and the free points
     * within clusterRadius pixels of it, and is known by the index of that first point.
     */
    private fun renderedFeatures(source: GeoJsonSource): Map<Feature, List<Feature>> {
        val features = source.featureCollection?.features().orEmpty()
        if (source.cluster != true || floor(zoom) > (source.clusterMaxZoom ?: 14L)) {
            return features.associateWith { listOf(it) }
        }
        val radius = (source.clusterRadius ?: 50L).toDouble()
        val free = features.filter { it.geometry() is Point }.toMutableList()
        val result = LinkedHashMap<Feature, List<Feature>>()
        while (free.isNotEmpty()) {
            val first = free.removeAt(0)
            val at = pixelForCoordinate(first.geometry() as Point)
            val near = free.filter { distance(pixelForCoordinate(it.geometry() as Point), at) <= radius }
            free.removeAll(near)
            if (near.isEmpty()) {
                result[first] = listOf(first)
                continue
            }
            val leaves = listOf(first) + near
            val points = leaves.map { it.geometry() as Point }
            val feature = Feature.fromGeometry(
                Point.fromLngLat(points.map { it.longitude() }.average(), points.map { it.latitude() }.average())
            )
            feature.addBooleanProperty("cluster", true)
            feature.addNumberProperty("cluster_id", features.indexOf(first))
            feature.addNumberProperty("point_count", leaves.size)
            result[feature] = leaves
        }
        return result
    }

    /** A tap on the view: the listeners are asked in turn until one handles the click. */
    internal fun dispatchClick(pixel: ScreenCoordinate) {
        val point = coordinateForPixel(pixel)
        for (listener in clickListeners.toList()) {
            if (listener.onMapClick(point)) break
        }
    }

    private fun viewWidth(): Double = if (view.width > 0) view.width.toDouble() else TILE_SIZE

    private fun viewHeight(): Double = if (view.height > 0) view.height.toDouble() else TILE_SIZE

    private fun distance(a: ScreenCoordinate, b: ScreenCoordinate): Double = Math.hypot(a.x - b.x, a.y - b.y)

    private fun mercatorX(longitude: Double): Double = (longitude + 180.0) / 360.0

    private fun mercatorY(latitude: Double): Double {
        val phi = Math.toRadians(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE))
        return (1.0 - ln(tan(phi) + 1.0 / kotlin.math.cos(phi)) / PI) / 2.0
    }

    private fun pointAt(x: Double, y: Double): Point =
        Point.fromLngLat(x * 360.0 - 180.0, Math.toDegrees(atan(sinh(PI * (1.0 - 2.0 * y)))))

    private companion object {
        const val TILE_SIZE = 512.0
        const val MAX_ZOOM = 22.0
        const val MAX_LATITUDE = 85.051128779806
        const val QUERY_RADIUS_PX = 24.0
    }
}
