// Stand-in for the tile store of the Mapbox common SDK (com.mapbox.common: TileStore,
// TileRegionLoadOptions, TileRegionLoadProgress, TileRegion, TileRegionError, TilesetDescriptor,
// Cancelable and the callbacks; com.mapbox.common:common, not served on Maven Central): only the
// members the app calls. No tiles are fetched: loadTileRegion counts the Web Mercator tiles that
// cover the region's bounding box at each zoom of each descriptor, then reports the zoom levels as
// loaded one by one (progress on the main looper, as each level completes) and ends with the
// region. A cancelled load ends with a CANCELED error.
package com.mapbox.common

import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

/** The tiles of one style over a zoom range (made by OfflineManager.createTilesetDescriptor). */
class TilesetDescriptor internal constructor(val styleURI: String, val minZoom: Byte, val maxZoom: Byte)

fun interface Cancelable {
    fun cancel()
}

class TileRegionLoadOptions private constructor(
    val geometry: Geometry?,
    val descriptors: List<TilesetDescriptor>?,
    val acceptExpired: Boolean
) {
    class Builder {
        private var geometry: Geometry? = null
        private var descriptors: List<TilesetDescriptor>? = null
        private var acceptExpired = false

        fun geometry(geometry: Geometry?): Builder = apply { this.geometry = geometry }
        fun descriptors(descriptors: List<TilesetDescriptor>?): Builder = apply { this.descriptors = descriptors }
        fun acceptExpired(acceptExpired: Boolean): Builder = apply { this.acceptExpired = acceptExpired }
        fun build(): TileRegionLoadOptions = TileRegionLoadOptions(geometry, descriptors, acceptExpired)
    }
}

class TileRegionLoadProgress(val completedResourceCount: Long, val requiredResourceCount: Long)

class TileRegion(val id: String, val completedResourceCount: Long, val requiredResourceCount: Long)

enum class TileRegionErrorType { CANCELED, DOES_NOT_EXIST, OTHER }

class TileRegionError(val type: TileRegionErrorType, val message: String)

fun interface TileRegionLoadProgressCallback {
    fun run(progress: TileRegionLoadProgress)
}

fun interface TileRegionCallback {
    fun run(region: Expected<TileRegionError, TileRegion>)
}

class TileStore private constructor() {

    fun loadTileRegion(
        id: String,
        loadOptions: TileRegionLoadOptions,
        onProgress: TileRegionLoadProgressCallback,
        onFinished: TileRegionCallback
    ): Cancelable {
        val points = when (val geometry = loadOptions.geometry) {
            is Polygon -> geometry.coordinates().flatten()
            is Point -> listOf(geometry)
            else -> emptyList()
        }
        // The tile count of each zoom level, over all descriptors.
        val levels = loadOptions.descriptors.orEmpty().flatMap { d ->
            (d.minZoom..d.maxZoom).map { zoom -> tileCount(points, zoom) }
        }
        val required = levels.sum()
        val handler = Handler(Looper.getMainLooper())
        var cancelled = false
        var finished = false
        var completed = 0L
        levels.forEach { count ->
            handler.post {
                if (!cancelled) {
                    completed += count
                    onProgress.run(TileRegionLoadProgress(completed, required))
                }
            }
        }
        handler.post {
            if (!cancelled) {
                finished = true
                onFinished.run(Expected.value(TileRegion(id, completed, required)))
            }
        }
        return Cancelable {
            if (!cancelled && !finished) {
                cancelled = true
                onFinished.run(Expected.error(TileRegionError(TileRegionErrorType.CANCELED, "Load cancelled")))
            }
        }
    }

    private fun tileCount(points: List<Point>, zoom: Int): Long {
        if (points.isEmpty()) return 0
        val n = 1 shl zoom
        val xs = points.map { floor((it.longitude() + 180.0) / 360.0 * n).toLong().coerceIn(0, n - 1L) }
        val ys = points.map {
            val phi = Math.toRadians(it.latitude().coerceIn(-85.051128779806, 85.051128779806))
            floor((1.0 - ln(tan(phi) + 1.0 / kotlin.math.cos(phi)) / PI) / 2.0 * n).toLong().coerceIn(0, n - 1L)
        }
        return (xs.max() - xs.min() + 1) * (ys.max() - ys.min() + 1)
    }

    companion object {
        @JvmStatic
        fun create(): TileStore = TileStore()
    }
}
