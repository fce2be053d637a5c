package app.guide

import android.content.Context
import app.api.ApiState
import com.mapbox.common.TileRegionLoadOptions
import com.mapbox.common.TileStore
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.OfflineManager
import com.mapbox.maps.TilesetDescriptorOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Downloads the tiles of a map style for a region, so the map works offline.
 */
class MapboxOfflineMapService(private val context: Context) {

    /**
     * The flow reports Progress while tiles load, then Success (or Error) and completes.
     * Collecting it again starts the download again; tiles already stored are kept.
     */
    fun downloadStyle(
        styleUri: String,
        minZoom: Byte,
        maxZoom: Byte,
        northEast: Point,
        southWest: Point,
        scope: CoroutineScope
    ): Flow<ApiState> = callbackFlow {
        val descriptor = OfflineManager().createTilesetDescriptor(
            TilesetDescriptorOptions.Builder().styleURI(styleUri).minZoom(minZoom).maxZoom(maxZoom).build()
        )
        // The region is the guide's bounding box as a closed ring.
        val ring = listOf(
            southWest,
            Point.fromLngLat(northEast.longitude(), southWest.latitude()),
            northEast,
            Point.fromLngLat(southWest.longitude(), northEast.latitude()),
            southWest
        )
        val options = TileRegionLoadOptions.Builder()
            .geometry(Polygon.fromLngLats(listOf(ring)))
            .descriptors(listOf(descriptor))
            .acceptExpired(true)
            .build()
        val task = TileStore.create().loadTileRegion(REGION_ID, options, { progress ->
            if (progress.requiredResourceCount > 0) {
                trySend(ApiState.Progress(progress.completedResourceCount.toFloat() / progress.requiredResourceCount))
            }
        }) { result ->
            if (result.isValue) {
                trySend(ApiState.Success)
            } else {
                trySend(ApiState.Error(Exception(result.error?.message)))
            }
            close()
        }
        awaitClose { task.cancel() }
    }

    companion object {
        private const val REGION_ID = "guide"
    }
}
