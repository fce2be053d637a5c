/*
 * Hosts an existing Mapbox MapView inside Compose, ties it to the screen's lifecycle, and provides
 * helpers that act on a MapboxMap or its style. MapScreen gives the view a remembered observer
 * that forwards start, stop and destroy events to it. It also hands Compose a MapViewDisposable,
 * which removes that observer and stops the map when the effect ends. The camera helpers either
 * centre on one coordinate or fit a list of POIs, recomputing the fit while it comes out very far
 * zoomed out. Audio zones become polygon features written into one GeoJSON source that is created
 * on first use.
 */
package app.map

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.camera.CameraFitter
import app.color.ColorUtils
import app.model.Poi
import app.model2.AudioZone
import mapconfig.MapLayers
import mapconfig.MapSources
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource

@Composable
fun MapScreen(
    isDarkTheme: Boolean,
    pois: List<Poi>? = null,
    route: List<Point>? = null,
    useLocation: Boolean = true,
    zones: List<AudioZone> = emptyList(),
    showAll: Boolean = false,
    selected: Poi? = null,
    onPointClick: (Point, Double) -> Unit = { p, _ -> },
    focusCurrentLocationEnded: () -> Unit,
    markerClick: (Poi) -> Unit,
    mapClick: () -> Unit,
    view: MapView?
) {
    // With no view, nothing is composed and no observer is registered.
    if (view == null) return
    val observer = rememberMapLifecycle(view)
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so a new lifecycle owner first disposes the old effect (removing the
    // observer, stopping the map) and then registers on the new one.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(observer)
        MapViewDisposable(lifecycle, observer, view)
    }

    // The factory returns the caller's view instead of creating one, and the empty update means
    // recomposition never touches the map.
    AndroidView(
        factory = { view },
        update = { }
    )
}

/**
 * Buildings and shadow layers are always switched together; if the style is not loaded or a layer
 * is absent, that part does nothing.
 */
fun setLayersVisible(map: MapboxMap, isVisible: Boolean) {
    val style = map.getStyle()
    val buildingsLayer = style?.getLayer(MapLayers.buildings)
    val shadowLayer = style?.getLayer(MapLayers.shadow)
    buildingsLayer?.visibility(if (isVisible) Visibility.VISIBLE else Visibility.NONE)
    shadowLayer?.visibility(if (isVisible) Visibility.VISIBLE else Visibility.NONE)
}

fun MapboxMap.setCameraTo(lat: Double, lng: Double, zoom: Double) {
    // Point.fromLngLat takes longitude first, so lng and lat are passed in that order.
    val cameraPosition = CameraOptions.Builder()
        .center(Point.fromLngLat(lng, lat))
        .zoom(zoom)
        .build()
    setCamera(cameraPosition)
}

fun MapboxMap.fitCamera(points: List<Poi>) {
    setCamera(cameraForPoints(this, points))
}

private fun cameraForPoints(
    map: MapboxMap,
    features: List<Poi>,
    zoomOut: Int = 0,
): CameraOptions {
    // The fit uses 60 px padding on every side; a missing zoom counts as 0.0 below, so it also
    // triggers a recompute. If every fit gives zoom 2.5, the calls run with zoomOut 0, 1, 2 and 3,
    // and the fourth result is returned.
    val cameraOptions =
        CameraFitter.cameraFor(
            map,
            features.map { Point.fromLngLat(it.coordinate.longitude, it.coordinate.latitude) },
            EdgeInsets(60.0, 60.0, 60.0, 60.0)
        )
    // Recomputes up to three more times while the fitted zoom is 3 or less
    if ((cameraOptions.zoom ?: 0.0) <= 3.0 && zoomOut < 3) {
        return cameraForPoints(map, features, zoomOut + 1)
    }
    return cameraOptions
}

/**
 * Each zone yields one polygon whose single ring is built from circleInCoordinates, in list order.
 */
fun toFeatures(audioZones: List<AudioZone>): List<com.mapbox.geojson.Feature> =
    audioZones.map { zone ->
        Feature.fromGeometry(
            Polygon.fromLngLats(
                listOf(
                    zone.circleInCoordinates.map { p ->
                        Point.fromLngLat(p.longitude, p.latitude)
                    }
                )
            )
        ).apply {
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, which aborts the whole mapping.
            addStringProperty("color", ColorUtils.toRgbaString(Color.parseColor(zone.color)))
        }
    }

@Composable
private fun rememberMapLifecycle(
    map: MapView,
): LifecycleEventObserver = remember {
    LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> map.onStart()
            Lifecycle.Event.ON_STOP -> map.onStop()
            Lifecycle.Event.ON_DESTROY -> map.onDestroy()
            else -> Unit
        }
    }
}

fun setFeatures(style: Style, features: List<Feature>) {
    // The zones source is added on first use
    var source = style.getSource(MapSources.zonesCircles) as GeoJsonSource?
    if (source == null) {
        // The source is read back from the style after adding it; if that lookup still returns
        // null, no features are set.
        style.addSource(geoJsonSource(MapSources.zonesCircles))
        source = style.getSource(MapSources.zonesCircles) as GeoJsonSource?
    }
    // Each call replaces the whole feature collection rather than appending to it.
    source?.featureCollection(FeatureCollection.fromFeatures(features))
}
