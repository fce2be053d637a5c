/*
 * Runs a guide's place map: it builds place markers and route lines from the guide loaded at
 * construction, draws them on a Mapbox style with clustering, icon images and a selection marker,
 * and turns map taps into place selection, deselection or cluster zooms. Selection lives in
 * selectedPlaceState and selectedPoint. handlePlaceSelection fills the card, the liked flag and
 * the selected source, while syncAudioState keeps isPlaying and audioFileId in step with the
 * background service state. Subclasses supply the view, key prefix, clustering switch, initial
 * state and the flow of points. initMap builds the view once and loads the style, whose callback
 * runs setupMapView, the show-on-map focus and camera restore in that order; a theme change
 * reloads the style and keeps the camera. Camera and selection are kept in the SavedStateHandle
 * under prefixed keys, and getUiState merges eleven flows into one MapState.
 */
package map

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.main.ThemeMode
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import com.quavimex.cleverguide.common.entity.Guide
import com.quavimex.cleverguide.common.entity.Place
import com.quavimex.cleverguide.common.entity.Route
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.ImageHolder
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.Style
import com.mapbox.maps.extension.localization.localizeLabels
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import app.color.ColorUtils
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.animation.MapAnimationOptions.Companion.mapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.logo.logo
import com.mapbox.maps.plugin.scalebar.scalebar
import flowutil.combineStates
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.model.DialogType
import mapconfig.MapLayers
import mapconfig.MapSources
import app.player.PlaybackState
import app.model.Poi
import app.model.Position
import mapmodel.RouteLine
import app.utils.LocaleUpdater
import app.utils.FeatureMapper
import app.map.player.MapState
import app.map.PointCameraFocuser
import app.map.setCameraTo
import placecard.PlaceCard
import app.model2.Badge
import app.download.GuideRepository
import app.download.PrefsRepository
import app.guide.AnalyticsService
import app.guide.AppContext
import app.guide.PreferencesViewModel
import app.guide.DirectionsLauncher
import app.guide.FileStorage
import app.guide.LocationPermissionManager
import app.guide.NavTarget
import app.guide.NavigationController
import app.guide.PlaceIdStore
import app.guide.PlaceLookup
import app.guide.RouteCatalog
import app.guide.ShowOnMapContext
import app.guide.RouteSelection
import app.helpers.PreferenceHelper
import java.util.Locale

/**
 * Abstract base for map screens. Each subclass decides the key prefix, clustering, view ownership
 * and the flow of points, while this class keeps selection, audio sync, camera saving and all
 * style work.
 */
abstract class BaseMapViewModel(
    private val guideRepository: GuideRepository,
    private val permissionsManager: LocationPermissionManager,
    private val fileService: FileStorage,
    private val backgroundManager: BackgroundManager,
    private val preferenceRepository: PrefsRepository,
    private val savedStateHandle: SavedStateHandle,
    private val appContext: PreferencesViewModel,
    private val navigator: NavigationController,
    private val backgroundServiceContext: BackgroundServiceContext,
    private val showOnMapContext: ShowOnMapContext,
    private val placeManager: PlaceLookup,
    private val routeManager: RouteCatalog,
    private val mapsService: DirectionsLauncher,
    private val analyticsService: AnalyticsService,
    private val likeService: PlaceIdStore,
    private val visitHistoryService: RouteSelection,
    private val themeService: PreferenceHelper
) : ViewModel() {

    // Data
    private val guide: Guide = guideRepository.getGuide()

    // State flows
    private val showPermissionDialog = MutableStateFlow(false)
    /**
     * Feeds the fourth MapState slot, named loading in getUiState's lambda.
     */
    private val focusCurrentLocation = MutableStateFlow(false)
    /**
     * Mirrors whether the selected place is in likeService's ids. It is set on each selection and
     * flipped by onLikeClicked, which also persists the change.
     */
    private val isLiked = MutableStateFlow(false)
    /**
     * Audio file id that the background service reports, whether or not it belongs to the selected
     * place. It is null when the service has no state.
     */
    private val audioFileId = MutableStateFlow<Int?>(null)
    /**
     * True only while the service is PLAYING the selected card's audio; see syncAudioState.
     */
    private val isPlaying = MutableStateFlow(false)
    /**
     * Raised by onPlaceFeatureClicked when a tap would switch away from playing audio; only
     * dismissPlaceSwitch lowers it here.
     */
    private val showSwitchDialog = MutableStateFlow(false)
    /**
     * Card of the selected place, or null. isPlaying, selectedPoint, the saved place id and every
     * action on the selected place read it, so it is set before those are updated.
     */
    protected val selectedPlaceState = MutableStateFlow<PlaceCard?>(null)
    /**
     * Protected so subclasses can drive the skip and route-visibility slots of MapState; this
     * class only reads them.
     */
    protected val showSkip = MutableStateFlow(false)
    protected val isRouteVisible = MutableStateFlow(true)
    /**
     * Flow of the background service's playback state, where null means no state. syncAudioState
     * and handlePlaceSelection read its current value.
     */
    private val audioState = backgroundServiceContext.state
    /**
     * Permission type passed to every permissionsManager call.
     */
    private val orientation = DialogType.Orientation
    /**
     * Id of the last tapped place, kept so confirmPlaceSwitch can select it after the dialog. It
     * starts at 0.
     */
    private var pendingPlaceId = 0
    /**
     * Set true once the first style load finishes. It makes the click listener register once, lets
     * reloadPoints act, and makes later initMap calls return null.
     */
    private var mapReady = false
    /**
     * Selected place as a bare Poi with only id and coordinate. It is Compose state so a UI can
     * observe it, and a theme reload uses it to redraw the marker.
     */
    private val selectedPoint: MutableState<Poi?> = mutableStateOf(null)
    /**
     * Theme the current style was loaded with. loadStyle reads it to pick the light or dark style,
     * and each theme emission is compared against it.
     */
    private var mapStyleMode: ThemeMode = themeService.getStyle()

    /**
     * Kotlin runs initializers and init blocks in textual order, so this runs before routeLines is
     * built. The dialog flag is whatever check returns for the orientation type.
     */
    init {
        showPermissionDialog.value = permissionsManager.check(orientation)
    }

    /**
     * Built once during construction from getRouteList(). Nothing in this class reassigns it
     * later.
     */
    private val routeLines = MutableStateFlow(buildRouteLines())

    init {
        // Seeds isPlaying and audioFileId from the service's current value before any collector
        // runs.
        syncAudioState()

        viewModelScope.launch {
            // Short delay before observing the background service state
            delay(50)
            // observeBackgroundState launches its own collector, so this coroutine only waits and
            // then returns. Every later emission re-runs syncAudioState.
            observeBackgroundState()
        }

        viewModelScope.launch {
            // A theme emission that differs from mapStyleMode reloads the style on the live view
            // with keepCamera true and no place to focus, so the camera and the current selection
            // marker survive. An emission equal to the stored theme does nothing.
            themeService.observeStyle().collect { theme ->
                if (theme != mapStyleMode) {
                    mapStyleMode = theme
                    val view = getMapView()
                    val activity = appContext.activity.value
                    // Without a view or activity the new theme is still recorded in mapStyleMode,
                    // so the next style load picks it up.
                    if (view != null && activity != null) {
                        // Passes routes.value as the list, so markers are rebuilt from the current
                        // points, and isMapboxEnabled() as the clustering switch, the same as
                        // initMap does.
                        loadStyle(view.getMapboxMap(), view, routes.value, activity, isMapboxEnabled(), true, null)
                    }
                }
            }
        }
    }

    // Abstract methods for platform-specific implementation
    abstract fun getKeyPrefix(): String

    /**
     * Passed to loadStyle as the cluster flag of the points source.
     */
    abstract fun isMapboxEnabled(): Boolean

    /**
     * Called inside each style load, after mapReady is set and before focusPlace, so it runs again
     * after every theme reload.
     */
    abstract fun setupMapView(view: MapView, style: Style)

    /**
     * Initial value of the StateFlow built by getUiState.
     */
    abstract fun getInitialState(): MapState

    /**
     * May return null before the view exists; the camera, style and tracking helpers here check
     * for that.
     */
    abstract fun getMapView(): MapView?

    abstract val routes: MutableStateFlow<List<Poi>>

    // Helper functions
    private fun key(name: String) = getKeyPrefix() + name

    /**
     * Gives cluster-0, cluster-15, cluster-50 and cluster-100 for the thresholds in
     * addClusterLayers. The click query in loadStyle lists these same four ids by hand, so a new
     * threshold has to be added there too.
     */
    private fun clusterId(level: Int): String = "cluster-$level"

    /**
     * Parses each route's points string of pipe-separated latitude,longitude pairs. For
     * "55.75,37.61|55.76,37.62|" the trailing empty piece is dropped and two Positions result,
     * latitude first. A pair without a comma or with a non-numeric part throws while the view
     * model is being constructed.
     */
    private fun buildRouteLines(): List<RouteLine> =
        getRouteList().map { route ->
            val points = route.points.split("|")
                .filter { it.length > 0 }
                .map { pair ->
                    val parts = pair.split(",")
                    Position(parts[0].toDouble(), parts[1].toDouble())
                }
            // Route ids become strings. The color is carried unchanged, so drawRoutes falls back
            // to its default only when it is null.
            RouteLine(route.id.toString(), points, route.color)
        }

    /**
     * Builds one Poi per guide place, in guide order. Liked and visited flags are read from the
     * services on every call, which is why refreshMapView calls this again to pick up changes.
     */
    open fun createPoints(): List<Poi> {
        // A guide without categories is treated as having none.
        val categories = guide.categories ?: emptyList()
        return guide.places.map { place ->
            val point = Poi(
                poiId = place.id,
                title = place.name,
                favorite = likeService.getIds().contains(place.id),
                audioEnabled = visitHistoryService.getVisitedIds().contains(place.id),
                coordinate = Position(place.latitude, place.longitude),
                category = place.categoryId?.toString()
            )
            // A place on a colored route gets that color's hex as its icon id; otherwise the Poi
            // keeps its default icon.
            point.icon = getRouteColorForPoint(point) ?: point.icon
            // First category whose id equals the place's categoryId; places without a categoryId
            // never match.
            val category = categories.firstOrNull { place.categoryId != null && it.id == place.categoryId }
            if (category != null) {
                // Category icons replace the numbered marker
                point.playing = false
                if (category.icon != null) {
                    // A category icon wins over the route color, so a place that is on a route and
                    // in a category with an icon shows the category icon.
                    point.icon = category.icon!!
                }
            }
            point
        }
    }

    /**
     * Uses the first route in guide order that lists the place. A color "#3CB44B" is lowercased to
     * "#3cb44b" and loses its first character, giving "3cb44b", which is one of the image ids
     * registered in loadStyle.
     */
    fun getRouteColorForPoint(point: Poi): String? {
        val route = guide.routes.firstOrNull { it.places.contains(point.poiId) }
        if (route?.color != null) {
            return route.color!!.lowercase(Locale.ROOT).substring(1)
        }
        return null
    }

    // Map setup
    protected fun initMap(
        list: List<Poi>? = null,
        audioZones: List<Any> = emptyList(),
        poi: Poi? = null
    ): MapView? {
        // The show-on-map id is taken before the checks below, so it is cleared even when this
        // call builds no view.
        val placeId = consumeShowOnMapPlaceId()
        // A view is built only while no style has finished loading. Once mapReady is true every
        // later call returns null, so the caller must keep the first view it gets.
        if (appContext.activity.value != null && !mapReady) {
            val value = appContext.activity.value
            if (value != null && !value.isFinishing) {
                val activity = appContext.activity.value!!
                val mapView = MapView(activity)
                // The style loads asynchronously. Clustering, the camera fit and the place focus
                // all happen in its callback, after this function has already returned the view.
                loadStyle(mapView.getMapboxMap(), mapView, list, activity, isMapboxEnabled(), false, placeId)
                mapView.logo.updateSettings {
                    enabled = true
                    position = 53
                    marginTop = 12.0f
                    marginRight = 80.0f
                }
                mapView.scalebar.updateSettings {
                    enabled = false
                }
                // The location puck uses two drawable ids for its bearing and shadow images, and
                // its size follows the zoom expression below.
                mapView.location.updateSettings {
                    enabled = true
                    locationPuck = (
                        LocationPuck2D(
                            bearingImage = ImageHolder.from(2131165520),
                            shadowImage = ImageHolder.from(2131165518),
                            scaleExpression = Expression.interpolate {
                                linear()
                                zoom()
                                stop {
                                    literal(0.0)
                                    literal(0.6)
                                }
                                stop {
                                    literal(20.0)
                                    literal(1.0)
                                }
                            }.toJson()
                        )
                    )
                }
                return mapView
            }
        }
        // Null when there is no activity, when the activity is finishing, or when the map has
        // already loaded a style.
        return null
    }

    /**
     * Loads the light or dark style and, in its callback, rebuilds every source and layer this
     * class uses, because a newly loaded style replaces the previous one's sources and layers.
     * keepCamera is false for the first load and true for theme reloads; placeId is non-null only
     * when it comes from initMap.
     */
    private fun loadStyle(
        map: MapboxMap,
        view: MapView,
        list: List<Poi>?,
        activity: Activity,
        cluster: Boolean,
        keepCamera: Boolean,
        placeId: Int?
    ) {
        // Light uses the outdoors style; any other ThemeMode uses the dark style.
        val styleUri =
            if (mapStyleMode == ThemeMode.Light) "mapbox://styles/mapbox/outdoors-v12" else "mapbox://styles/mapbox/dark-v11"

        // Labels are localized again on every load, because each newly loaded style brings its own
        // labels.
        map.loadStyle(styleUri) { style ->
            style.localizeLabels(Locale("ru"))
            // The listener outlives style reloads (theme changes), so only the first load adds it.
            if (!mapReady) map.addOnMapClickListener { point ->
                val mapboxMap = view.getMapboxMap()
                // Queries rendered features at the tapped pixel on the points layer and the four
                // cluster layers only, so taps on route lines or base-map labels count as
                // empty-map taps.
                mapboxMap.queryRenderedFeatures(
                    RenderedQueryGeometry(mapboxMap.pixelForCoordinate(point)),
                    RenderedQueryOptions(
                        listOf(MapLayers.points, "cluster-0", "cluster-15", "cluster-50", "cluster-100"),
                        null
                    )
                ) { renderedFeatures ->
                    if (renderedFeatures.isValue && renderedFeatures.value!!.isNotEmpty()) {
                        // Only the first returned feature is used when several overlap.
                        val feature = renderedFeatures.value!![0].queriedFeature.feature
                        // Cluster features carry a boolean cluster property and place features do
                        // not, so hasProperty is checked first.
                        if (feature.hasProperty("cluster") && feature.getBooleanProperty("cluster")) {
                            // Zoom to the leaves of the tapped cluster
                            mapboxMap.getGeoJsonClusterLeaves(MapSources.points, feature) { leaves ->
                                if (leaves.value != null &&
                                    leaves.value!!.featureCollection != null &&
                                    leaves.value!!.featureCollection!!.isNotEmpty()
                                ) {
                                    // Each leaf geometry is cast to Point. The camera is then
                                    // fitted around all the leaves with 60 px padding on each side
                                    // and flown there over 1000 ms.
                                    val points = leaves.value!!.featureCollection!!.map { it.geometry() as Point }
                                    val options = mapboxMap.cameraForCoordinates(
                                        points,
                                        EdgeInsets(60.0, 60.0, 60.0, 60.0)
                                    )
                                    mapboxMap.flyTo(options, mapAnimationOptions { duration(1000L) })
                                }
                            }
                        } else {
                            // Place features must carry a numeric id property holding the place
                            // id, which is read here as an Int.
                            onPlaceFeatureClicked(feature.getNumberProperty("id").toInt())
                        }
                    } else {
                        // Also reached when the query returns an error, since isValue is then
                        // false.
                        onEmptyMapClicked()
                    }
                }
                // Returning true marks the click as handled by this listener.
                true
            }

            // Routes are added before the points source, so their lines draw below markers and
            // clusters.
            if (routeLines.value.isNotEmpty()) {
                drawRoutes(style, routeLines.value)
            }

            // With a null or empty list only the routes are drawn: no images, point layer, cluster
            // layers or selected source are added, and the camera is not fitted.
            if (!list.isNullOrEmpty()) {
                // Registers images under the ids that point icon properties name: each route color
                // hex, then variants suffixed _like, _pass and _pass_like, then category icons and
                // the selection image. The first argument is the drawable name and the second is
                // the style image id. They are added before the layers that use them.
                addIconFromResource(style, "small_icon", "74afad", activity)
                addIconFromResource(style, "small_icon_3cb44b", "3cb44b", activity)
                addIconFromResource(style, "small_icon_e6194b", "e6194b", activity)
                addIconFromResource(style, "small_icon_000075", "000075", activity)
                addIconFromResource(style, "small_icon_42d4f4", "42d4f4", activity)
                addIconFromResource(style, "small_icon_4363d8", "4363d8", activity)
                addIconFromResource(style, "small_icon_469990", "469990", activity)
                addIconFromResource(style, "small_icon_800000", "800000", activity)
                addIconFromResource(style, "small_icon_808000", "808000", activity)
                addIconFromResource(style, "small_icon_911eb4", "911eb4", activity)
                addIconFromResource(style, "small_icon_9a6324", "9a6324", activity)
                addIconFromResource(style, "small_icon_a9a9a9", "a9a9a9", activity)
                addIconFromResource(style, "small_icon_aaffc3", "aaffc3", activity)
                addIconFromResource(style, "small_icon_bfef45", "bfef45", activity)
                addIconFromResource(style, "small_icon_e6194b", "e6194b", activity)
                addIconFromResource(style, "small_icon_e6beff", "e6beff", activity)
                addIconFromResource(style, "small_icon_f032e6", "f032e6", activity)
                addIconFromResource(style, "small_icon_f58231", "f58231", activity)
                addIconFromResource(style, "small_icon_fabebe", "fabebe", activity)
                addIconFromResource(style, "small_icon_ffd8b1", "ffd8b1", activity)
                addIconFromResource(style, "small_icon_ffe119", "ffe119", activity)
                addIconFromResource(style, "small_icon_fffac8", "fffac8", activity)
                addIconFromResource(style, "small_icon_like", "74afad_like", activity)
                addIconFromResource(style, "small_icon_3cb44b_like", "3cb44b_like", activity)
                addIconFromResource(style, "small_icon_e6194b_like", "e6194b_like", activity)
                addIconFromResource(style, "small_icon_000075_like", "000075_like", activity)
                addIconFromResource(style, "small_icon_42d4f4_like", "42d4f4_like", activity)
                addIconFromResource(style, "small_icon_4363d8_like", "4363d8_like", activity)
                addIconFromResource(style, "small_icon_469990_like", "469990_like", activity)
                addIconFromResource(style, "small_icon_800000_like", "800000_like", activity)
                addIconFromResource(style, "small_icon_808000_like", "808000_like", activity)
                addIconFromResource(style, "small_icon_911eb4_like", "911eb4_like", activity)
                addIconFromResource(style, "small_icon_9a6324_like", "9a6324_like", activity)
                addIconFromResource(style, "small_icon_a9a9a9_like", "a9a9a9_like", activity)
                addIconFromResource(style, "small_icon_aaffc3_like", "aaffc3_like", activity)
                addIconFromResource(style, "small_icon_bfef45_like", "bfef45_like", activity)
                addIconFromResource(style, "small_icon_e6194b_like", "e6194b_like", activity)
                addIconFromResource(style, "small_icon_e6beff_like", "e6beff_like", activity)
                addIconFromResource(style, "small_icon_f032e6_like", "f032e6_like", activity)
                addIconFromResource(style, "small_icon_f58231_like", "f58231_like", activity)
                addIconFromResource(style, "small_icon_fabebe_like", "fabebe_like", activity)
                addIconFromResource(style, "small_icon_ffd8b1_like", "ffd8b1_like", activity)
                addIconFromResource(style, "small_icon_ffe119_like", "ffe119_like", activity)
                addIconFromResource(style, "small_icon_fffac8_like", "fffac8_like", activity)
                addIconFromResource(style, "small_icon_pass", "74afad_pass", activity)
                addIconFromResource(style, "small_icon_3cb44b_pass", "3cb44b_pass", activity)
                addIconFromResource(style, "small_icon_e6194b_pass", "e6194b_pass", activity)
                addIconFromResource(style, "small_icon_000075_pass", "000075_pass", activity)
                addIconFromResource(style, "small_icon_42d4f4_pass", "42d4f4_pass", activity)
                addIconFromResource(style, "small_icon_4363d8_pass", "4363d8_pass", activity)
                addIconFromResource(style, "small_icon_469990_pass", "469990_pass", activity)
                addIconFromResource(style, "small_icon_800000_pass", "800000_pass", activity)
                addIconFromResource(style, "small_icon_808000_pass", "808000_pass", activity)
                addIconFromResource(style, "small_icon_911eb4_pass", "911eb4_pass", activity)
                addIconFromResource(style, "small_icon_9a6324_pass", "9a6324_pass", activity)
                addIconFromResource(style, "small_icon_a9a9a9_pass", "a9a9a9_pass", activity)
                addIconFromResource(style, "small_icon_aaffc3_pass", "aaffc3_pass", activity)
                addIconFromResource(style, "small_icon_bfef45_pass", "bfef45_pass", activity)
                addIconFromResource(style, "small_icon_e6194b_pass", "e6194b_pass", activity)
                addIconFromResource(style, "small_icon_e6beff_pass", "e6beff_pass", activity)
                addIconFromResource(style, "small_icon_f032e6_pass", "f032e6_pass", activity)
                addIconFromResource(style, "small_icon_f58231_pass", "f58231_pass", activity)
                addIconFromResource(style, "small_icon_fabebe_pass", "fabebe_pass", activity)
                addIconFromResource(style, "small_icon_ffd8b1_pass", "ffd8b1_pass", activity)
                addIconFromResource(style, "small_icon_ffe119_pass", "ffe119_pass", activity)
                addIconFromResource(style, "small_icon_fffac8_pass", "fffac8_pass", activity)
                addIconFromResource(style, "small_icon_pass_like", "74afad_pass_like", activity)
                addIconFromResource(style, "small_icon_3cb44b_pass_like", "3cb44b_pass_like", activity)
                addIconFromResource(style, "small_icon_e6194b_pass_like", "e6194b_pass_like", activity)
                addIconFromResource(style, "small_icon_000075_pass_like", "000075_pass_like", activity)
                addIconFromResource(style, "small_icon_42d4f4_pass_like", "42d4f4_pass_like", activity)
                addIconFromResource(style, "small_icon_4363d8_pass_like", "4363d8_pass_like", activity)
                addIconFromResource(style, "small_icon_469990_pass_like", "469990_pass_like", activity)
                addIconFromResource(style, "small_icon_800000_pass_like", "800000_pass_like", activity)
                addIconFromResource(style, "small_icon_808000_pass_like", "808000_pass_like", activity)
                addIconFromResource(style, "small_icon_911eb4_pass_like", "911eb4_pass_like", activity)
                addIconFromResource(style, "small_icon_9a6324_pass_like", "9a6324_pass_like", activity)
                addIconFromResource(style, "small_icon_a9a9a9_pass_like", "a9a9a9_pass_like", activity)
                addIconFromResource(style, "small_icon_aaffc3_pass_like", "aaffc3_pass_like", activity)
                addIconFromResource(style, "small_icon_bfef45_pass_like", "bfef45_pass_like", activity)
                addIconFromResource(style, "small_icon_e6194b_pass_like", "e6194b_pass_like", activity)
                addIconFromResource(style, "small_icon_e6beff_pass_like", "e6beff_pass_like", activity)
                addIconFromResource(style, "small_icon_f032e6_pass_like", "f032e6_pass_like", activity)
                addIconFromResource(style, "small_icon_f58231_pass_like", "f58231_pass_like", activity)
                addIconFromResource(style, "small_icon_fabebe_pass_like", "fabebe_pass_like", activity)
                addIconFromResource(style, "small_icon_ffd8b1_pass_like", "ffd8b1_pass_like", activity)
                addIconFromResource(style, "small_icon_ffe119_pass_like", "ffe119_pass_like", activity)
                addIconFromResource(style, "small_icon_fffac8_pass_like", "fffac8_pass_like", activity)
                // Category image ids use hyphens because createPoints copies category.icon values
                // into Poi.icon unchanged, while the drawable names use underscores.
                addIconFromResource(style, "fa_camera", "fa-camera", activity)
                addIconFromResource(style, "fa_landmark", "fa-landmark", activity)
                addIconFromResource(style, "fa_snowboarding", "fa-snowboarding", activity)
                addIconFromResource(style, "fa_pepper_hot", "fa-pepper-hot", activity)
                addIconFromResource(style, "fa_compact_disc", "fa-compact-disc", activity)
                addIconFromResource(style, "fa_camera_movie", "fa-camera-movie", activity)
                addIconFromResource(style, "fa_shopping_cart", "fa-shopping-cart", activity)
                addIconFromResource(style, "fa_store_alt", "fa-store-alt", activity)
                addIconFromResource(style, "fa_prescription_bottle_alt", "fa-prescription-bottle-alt", activity)
                addIconFromResource(style, "fa_envelope", "fa-envelope", activity)
                addIconFromResource(style, "fa_book_reader", "fa-book-reader", activity)
                addIconFromResource(style, "fa_hotel", "fa-hotel", activity)
                addIconFromResource(style, "fa_hospital", "fa-hospital", activity)
                addIconFromResource(style, "fa_utensils", "fa-utensils", activity)
                addIconFromResource(style, "fa_beer", "fa-beer", activity)
                addIconFromResource(style, "fa_hamburger", "fa-hamburger", activity)
                addIconFromResource(style, "fa_coffee", "fa-coffee", activity)
                addIconFromResource(style, "fa_birthday_cake", "fa-birthday-cake", activity)
                addIconFromResource(style, "fa_farm", "fa-farm", activity)
                addIconFromResource(style, "fa_acorn", "fa-acorn", activity)
                addIconFromResource(style, "fa_eye", "fa-eye", activity)
                addIconFromResource(style, "fa_wheat", "fa-wheat", activity)
                addIconFromResource(style, "fa_water", "fa-water", activity)
                addIconFromResource(style, "fa_mountain", "fa-mountain", activity)
                addIconFromResource(style, "fa_archway", "fa-archway", activity)
                addIconFromResource(style, "fa_umbrella_beach", "fa-umbrella-beach", activity)
                addIconFromResource(style, "fa_tree", "fa-tree", activity)
                addIconFromResource(style, "fa_monument", "fa-monument", activity)
                addIconFromResource(style, "fa_vihara", "fa-vihara", activity)
                addIconFromResource(style, "fa_church", "fa-church", activity)
                addIconFromResource(style, "fa_mosque", "fa-mosque", activity)
                addIconFromResource(style, "fa_landmark", "fa-landmark", activity)
                addIconFromResource(style, "fa_train", "fa-train", activity)
                addIconFromResource(style, "fa_subway", "fa-subway", activity)
                addIconFromResource(style, "fa_bus_alt", "fa-bus-alt", activity)
                addIconFromResource(style, "fa_plane_arrival", "fa-plane-arrival", activity)
                addIconFromResource(style, "speaker", "speaker", activity)
                // Image drawn by the selected layer in addSelectedLayer.
                addIconFromResource(style, "small_icon_selected", "small_icon_selected", activity)
                addIconFromResource(style, "fa_camera_like", "fa-camera_like", activity)
                addIconFromResource(style, "fa_landmark_like", "fa-landmark_like", activity)
                addIconFromResource(style, "fa_snowboarding_like", "fa-snowboarding_like", activity)
                addIconFromResource(style, "fa_pepper_hot_like", "fa-pepper-hot_like", activity)
                addIconFromResource(style, "fa_compact_disc_like", "fa-compact-disc_like", activity)
                addIconFromResource(style, "fa_camera_movie_like", "fa-camera-movie_like", activity)
                addIconFromResource(style, "fa_shopping_cart_like", "fa-shopping-cart_like", activity)
                addIconFromResource(style, "fa_store_alt_like", "fa-store-alt_like", activity)
                addIconFromResource(style, "fa_prescription_bottle_alt_like", "fa-prescription-bottle-alt_like", activity)
                addIconFromResource(style, "fa_envelope_like", "fa-envelope_like", activity)
                addIconFromResource(style, "fa_book_reader_like", "fa-book-reader_like", activity)
                addIconFromResource(style, "fa_hotel_like", "fa-hotel_like", activity)
                addIconFromResource(style, "fa_hospital_like", "fa-hospital_like", activity)
                addIconFromResource(style, "fa_utensils_like", "fa-utensils_like", activity)
                addIconFromResource(style, "fa_beer_like", "fa-beer_like", activity)
                addIconFromResource(style, "fa_hamburger_like", "fa-hamburger_like", activity)
                addIconFromResource(style, "fa_coffee_like", "fa-coffee_like", activity)
                addIconFromResource(style, "fa_birthday_cake_like", "fa-birthday-cake_like", activity)
                addIconFromResource(style, "fa_farm_like", "fa-farm_like", activity)
                addIconFromResource(style, "fa_acorn_like", "fa-acorn_like", activity)
                addIconFromResource(style, "fa_eye_like", "fa-eye_like", activity)
                addIconFromResource(style, "fa_wheat_like", "fa-wheat_like", activity)
                addIconFromResource(style, "fa_water_like", "fa-water_like", activity)
                addIconFromResource(style, "fa_mountain_like", "fa-mountain_like", activity)
                addIconFromResource(style, "fa_archway_like", "fa-archway_like", activity)
                addIconFromResource(style, "fa_umbrella_beach_like", "fa-umbrella-beach_like", activity)
                addIconFromResource(style, "fa_tree_like", "fa-tree_like", activity)
                addIconFromResource(style, "fa_monument_like", "fa-monument_like", activity)
                addIconFromResource(style, "fa_vihara_like", "fa-vihara_like", activity)
                addIconFromResource(style, "fa_church_like", "fa-church_like", activity)
                addIconFromResource(style, "fa_mosque_like", "fa-mosque_like", activity)
                addIconFromResource(style, "fa_landmark_like", "fa-landmark_like", activity)
                addIconFromResource(style, "fa_train_like", "fa-train_like", activity)
                addIconFromResource(style, "fa_subway_like", "fa-subway_like", activity)
                addIconFromResource(style, "fa_bus_alt_like", "fa-bus-alt_like", activity)
                addIconFromResource(style, "fa_plane_arrival_like", "fa-plane-arrival_like", activity)
                // cluster comes from isMapboxEnabled(), so clustering is on or off for the whole
                // points source.
                addPointsLayer(style, list, cluster)
                // Only the first load fits the camera to every point with 60 px padding; a theme
                // reload keeps the user's camera.
                if (!keepCamera) {
                    viewModelScope.launch {
                        val options = map.cameraForCoordinates(
                            list.map { Point.fromLngLat(it.coordinate.longitude, it.coordinate.latitude) },
                            EdgeInsets(60.0, 60.0, 60.0, 60.0)
                        )
                        map.setCamera(options)
                    }
                }
                // Cluster circles and counts are added after the point layer, so they draw above
                // it.
                addClusterLayers(style)
                // The selected layer is added last, so the selection marker draws above points and
                // clusters. A reload that keeps the camera keeps the current selection's marker.
                addSelectedPointLayer(style, if (keepCamera) selectedPoint.value else null)
            }
            // Set even when the list was empty; reloadPoints then finds no points source and
            // changes nothing.
            mapReady = true
            // The order matters: subclass view setup runs first, then the show-on-map focus, then
            // restoreCameraState. A saved camera position and saved selection are applied after
            // the focus, except on a reload that keeps the camera (a theme change).
            setupMapView(view, style)
            // On theme reloads placeId is null, so focusPlace only reapplies the content locale.
            focusPlace(view, placeId)
            if (!keepCamera) restoreCameraState()
        }
    }

    /**
     * Looks the drawable up by name in the app's package and adds it to the style as a non-SDF
     * image under imageId.
     */
    private fun addIconFromResource(
        style: Style,
        resourceName: String,
        imageId: String,
        context: Context
    ) {
        // getIdentifier returns 0 when no drawable has that name.
        val resourceId = context.resources.getIdentifier(
            resourceName,
            "drawable",
            context.packageName
        )
        val bitmap = BitmapFactory.decodeResource(context.resources, resourceId)
        style.addImage(imageId, bitmap, false)
    }

    /**
     * Creates the points GeoJSON source from FeatureMapper's features and a symbol layer over it.
     * With clustering on, points within 30 px are merged up to zoom 14 and shown apart above it.
     */
    private fun addPointsLayer(style: Style, list: List<Poi>, cluster: Boolean) {
        val collection = FeatureCollection.fromFeatures(FeatureMapper.toFeatures(list))
        style.addSource(
            geoJsonSource(MapSources.points) {
                cluster(cluster)
                clusterMaxZoom(14L)
                clusterRadius(30L)
                featureCollection(collection)
            }
        )
        style.addLayer(
            symbolLayer(MapLayers.points, MapSources.points) {
                // Each feature's icon property names the style image to draw, and its opacity
                // property sets the icon's opacity.
                iconImage(Expression.get { literal("icon") })
                // The order property is shown as text only when requireCounter is true; any other
                // value gives an empty label. A feature with requireCounter true and order 4 is
                // labelled "4".
                textField(
                    Expression.switchCase {
                        eq {
                            get { literal("requireCounter") }
                            literal(true)
                        }
                        get { literal("order") }
                        literal("")
                    }
                )
                iconOpacity(Expression.get { literal("opacity") })
                textSize(11.0)
                // The text is moved up by 2.3 ems, which places the number above the icon, and is
                // drawn in red at size 11.
                textOffset(listOf(-0.01, -2.3))
                textColor("#FF0000")
                // Overlap is allowed for icons and text, so collision never hides a marker or its
                // number.
                iconAllowOverlap(true)
                textAllowOverlap(true)
            }
        )
    }

    /**
     * Adds one circle layer per count band plus a count-label layer. All of them sit on the points
     * source and are filtered or labelled by point_count.
     */
    private fun addClusterLayers(style: Style) {
        // toList keeps insertion order, from the highest threshold down, so each band's upper
        // bound is the previous pair's threshold.
        val layers = mapOf(
            100 to Color.RED,
            50 to Color.YELLOW,
            15 to Color.BLUE,
            0 to Color.GREEN
        ).toList()
        for (i in layers.indices) {
            val layer = layers[i]
            val circles = CircleLayer(clusterId(layer.first), MapSources.points)
            circles.circleRadius(18.0)
            circles.circleColor(layer.second)
            circles.circleOpacity(0.75)
            circles.circleBlur(0.3)
            // The first band has no upper bound and covers 100 or more points. The later bands are
            // [50,100), [15,50) and [0,15), so a cluster of 37 points falls in cluster-15 and is
            // drawn blue.
            val filter = if (i == 0) {
                Expression.gte {
                    toNumber { get { literal("point_count") } }
                    literal(layer.first.toLong())
                }
            } else {
                Expression.all {
                    // has point_count keeps unclustered place features, which lack the property,
                    // out of the lowest band, where toNumber of a missing value gives 0 and would
                    // pass the >= 0 test.
                    has { literal("point_count") }
                    gte {
                        toNumber { get { literal("point_count") } }
                        literal(layer.first.toLong())
                    }
                    lt {
                        toNumber { get { literal("point_count") } }
                        literal(layers[i - 1].first.toLong())
                    }
                }
            }
            circles.filter(filter)
            style.addLayer(circles)
        }
        // The count label is added after the circles so the numbers draw over them. Its color -1
        // is opaque white as an ARGB int.
        style.addLayer(
            symbolLayer(MapLayers.clusterCount, MapSources.points) {
                textField(Expression.format { formatSection(Expression.toString { get { literal("point_count") } }) })
                textSize(15.0)
                textColor(-1)
                textIgnorePlacement(true)
                textAllowOverlap(true)
            }
        )
    }

    /**
     * Adds an empty selected source and a symbol layer that draws small_icon_selected at each of
     * its features. It runs once per style load.
     */
    private fun addSelectedLayer(style: Style) {
        style.addSource(geoJsonSource(MapSources.selected))
        style.addLayer(
            symbolLayer(MapLayers.selected, MapSources.selected) {
                iconImage("small_icon_selected")
                iconAllowOverlap(true)
                textAllowOverlap(true)
            }
        )
    }

    /**
     * Creates the selected layer, then fills it with poi, or leaves it empty when poi is null.
     */
    private fun addSelectedPointLayer(style: Style, poi: Poi?) {
        addSelectedLayer(style)
        updateSelectedSource(style, poi)
    }

    /**
     * Replaces the selected source's features with the one poi, or with none to hide the marker. A
     * null style, as when no view exists, is ignored; the cast expects the source added by
     * addSelectedLayer.
     */
    private fun updateSelectedSource(style: Style?, poi: Poi?) {
        if (style != null) {
            val source = style.getSource(MapSources.selected) as GeoJsonSource
            val collection = FeatureCollection.fromFeatures(if (poi != null) listOf(FeatureMapper.toFeature(poi)) else emptyList())
            source.featureCollection(collection)
        }
    }

    /**
     * Adds the routes source and line layer, one LineString feature per route, with the route
     * color stored as an RGBA string property. A route without a color uses #74afad, the same hex
     * as the small_icon image id.
     */
    fun drawRoutes(style: Style, routes: List<RouteLine>) {
        val features = routes.map { route ->
            val points = route.points.map { Point.fromLngLat(it.longitude, it.latitude) }
            val feature = Feature.fromGeometry(LineString.fromLngLats(points))
            // Color.parseColor throws on a hex string without its leading #.
            feature.addStringProperty("color", ColorUtils.toRgbaString(Color.parseColor(route.color ?: "#74afad")))
            feature
        }
        val collection = FeatureCollection.fromFeatures(features)
        style.addSource(geoJsonSource(MapSources.routes) { featureCollection(collection) })
        style.addLayer(
            lineLayer(MapLayers.routes, MapSources.routes) {
                lineColor(Expression.get { literal("color") })
                lineWidth(3.0)
                lineCap(LineCap.ROUND)
                lineJoin(LineJoin.ROUND)
            }
        )
    }

    /**
     * Rebuilds the points from the guide and the like and visited services, publishes them through
     * routes, and pushes them into the existing points source. It does nothing when view is null.
     */
    fun refreshMapView(view: MapView?) {
        if (view != null) {
            routes.value = createPoints()
            reloadPoints(view, routes.value)
            // Each later show-on-map request (the first is taken in initMap) selects and centres its place
            consumeShowOnMapPlaceId()?.let { focusPlace(view, it) }
        }
    }

    /**
     * Only replaces the points source's data; images and layers stay as loaded. Before the first
     * style load, or when the style has no points source, nothing changes.
     */
    private fun reloadPoints(view: MapView, list: List<Poi>?) {
        if (mapReady) {
            Log.v("TourMap", "PointList reinitialized")
            val source = view.getMapboxMap().getStyle()?.getSource(MapSources.points)
            if (source != null && source is GeoJsonSource) {
                // refreshMapView always passes a non-null list, so the !! holds for that caller.
                val collection = FeatureCollection.fromFeatures(FeatureMapper.toFeatures(list!!))
                source.featureCollection(collection)
            }
        }
    }

    // Camera state
    fun restoreCameraState() {
        // The camera is moved only when zoom, latitude and longitude are all saved and a view
        // exists. The saved place is then reselected with zoomToPoint true, so it ends up selected
        // rather than toggled off.
        viewModelScope.launch {
            val zoom = getSavedZoom()
            val lat = getSavedLatitude()
            val lng = getSavedLongitude()
            if (zoom != null && lng != null && lat != null) {
                if (getMapView()?.getMapboxMap() != null) {
                    getMapView()!!.getMapboxMap().setCameraTo(lat, lng, zoom)
                }
            }
            val placeId = getSavedPlaceId()
            if (placeId != null) {
                val place = guideRepository.getGuide().places.first { it.id == placeId }
                selectPlace(place.id, true)
            }
        }
    }

    /**
     * Keys are the subclass prefix plus a suffix, so a prefix "tour" gives "tour_LAT_STATE".
     * Subclasses with different prefixes keep separate camera state in the same handle.
     */
    fun getSavedLatitude(): Double? = savedStateHandle.get<Double>(key("_LAT_STATE"))

    fun getSavedLongitude(): Double? = savedStateHandle.get<Double>(key("_LNG_STATE"))

    fun getSavedPlaceId(): Int? = savedStateHandle.get<Int>(key("_SELECTED_PLACE_STATE"))

    fun getSavedZoom(): Double? = savedStateHandle.get<Double>(key("_ZOOM_STATE"))

    private fun saveLatitude(value: Double) {
        savedStateHandle[key("_LAT_STATE")] = value
    }

    private fun saveLongitude(value: Double) {
        savedStateHandle[key("_LNG_STATE")] = value
    }

    /**
     * Stores null when nothing is selected, which getSavedPlaceId then reports as no saved place.
     */
    private fun saveSelectedPlaceId(value: Int?) {
        savedStateHandle[key("_SELECTED_PLACE_STATE")] = value
    }

    private fun saveZoom(value: Double) {
        savedStateHandle[key("_ZOOM_STATE")] = value
    }

    /**
     * Each camera field is saved only when a view and map exist. The selected place id is written
     * on every call, so saving with no selection clears an earlier saved id.
     */
    fun saveCameraState() {
        if (getMapView()?.getMapboxMap()?.cameraState?.zoom != null) {
            saveZoom(getMapView()!!.getMapboxMap().cameraState.zoom)
        }
        if (getMapView()?.getMapboxMap()?.cameraState?.center?.latitude() != null) {
            saveLatitude(getMapView()!!.getMapboxMap().cameraState.center.latitude())
        }
        if (getMapView()?.getMapboxMap()?.cameraState?.center?.longitude() != null) {
            saveLongitude(getMapView()!!.getMapboxMap().cameraState.center.longitude())
        }
        saveSelectedPlaceId(selectedPlaceState.value?.id)
    }

    // Place selection
    open suspend fun selectPlace(
        id: Int,
        zoomToPoint: Boolean = false,
        isTracking: Boolean = false
    ) {
        // Places that placeManager does not know are ignored.
        val place = placeManager.findPlaceById(id) ?: return
        handlePlaceSelection(place, zoomToPoint, isTracking)
    }

    /**
     * Same as selectPlace, except that the place is found by its audio file id.
     */
    suspend fun selectPlaceByAudioId(id: Int, zoomToPoint: Boolean, isTracking: Boolean) {
        val place = placeManager.findPlaceByAudioId(id) ?: return
        handlePlaceSelection(place, zoomToPoint, isTracking)
    }

    /**
     * Selection driven by tracking: zoomToPoint and isTracking are both true, so the current audio
     * is not stopped and an already selected place stays selected.
     */
    suspend fun selectTrackedPlace(audioId: Int?) {
        if (audioId == null) {
            return
        }
        selectPlaceByAudioId(audioId, true, true)
    }

    /**
     * Fills the card for a place and updates every state tied to selection, or toggles the
     * selection off when the same place is tapped again.
     */
    private suspend fun handlePlaceSelection(
        place: Place,
        zoomToPoint: Boolean,
        isTracking: Boolean
    ) {
        // Places absent from the current points list cannot be selected, so a subclass that
        // filters routes also filters selection.
        if (routes.value.none { it.poiId == place.id }) {
            return
        }
        // The place number is its 1-based position in getPlaces() when it is there, otherwise in
        // guide.places. The third place in the list gets 3, and a place in neither list gets 0.
        val placeNumber = (if (getPlaces().indexOf(place) > -1) getPlaces() else guide.places).indexOf(place) + 1
        val imageId = place.images?.firstOrNull()
        // Only the place's first image is used for the card.
        val imagePath = if (imageId != null) fileService.getImagePath(imageId) else null
        // One badge per guide route that contains the place, numbered by routeManager.
        val placeRoutes = guide.routes
            .filter { it.places.contains(place.id) }
            .map { Badge(it.id, it.name, routeManager.getRouteNumber(it), it.color) }

        // Another place's audio is playing: stop it unless tracking
        if (audioState.value != null) {
            // With tracking on, the current audio keeps playing even when it belongs to another
            // place.
            if (audioState.value!!.audioFileId != place.audioFileId && !isTracking) {
                stopPlayingAudio()
            }
        }

        // Tapping the already selected place deselects it
        if (selectedPlaceState.value != null && selectedPlaceState.value!!.id == place.id && !zoomToPoint) {
            // A plain tap on the selected place (zoomToPoint false) deselects it, which stops
            // audio, and clears the marker.
            deselectPlace()
            updateSelectedSource(getMapView()?.getMapboxMap()?.getStyle(), null)
            return
        }

        // Title example: placeNumber 3 and name Museum give "3. Museum".
        selectedPlaceState.value = PlaceCard(
            id = place.id,
            title = "$placeNumber. ${place.name}",
            imagePath = imagePath,
            routes = placeRoutes,
            audioId = place.audioFileId
        )
        isLiked.value = likeService.getIds().contains(place.id)
        // updateSelectedPoint reads selectedPlaceState, so it must run after the card is set.
        updateSelectedPoint(selectedPlaceState.value)
        // isPlaying follows the new card at once, not only on the next service state.
        syncAudioState()
        val style = getMapView()?.getMapboxMap()?.getStyle()
        // The marker Poi carries only id and coordinate, like the one built in
        // updateSelectedPoint.
        updateSelectedSource(
            style,
            Poi(poiId = place.id, coordinate = Position(place.latitude, place.longitude))
        )
    }

    /**
     * Stops audio unconditionally, clears the card and selectedPoint, then recomputes isPlaying,
     * which is now false. It does not touch the map marker; callers clear that with
     * updateSelectedSource.
     */
    protected open suspend fun deselectPlace() {
        stopPlayingAudio()
        selectedPlaceState.value = null
        updateSelectedPoint(null)
        syncAudioState()
    }

    /**
     * Derives selectedPoint from selectedPlaceState.value, not from card. It is null when nothing
     * is selected or when the id is not a guide place.
     */
    private fun updateSelectedPoint(card: PlaceCard?) {
        val place = guide.places.firstOrNull {
            val value = selectedPlaceState.value
            value != null && it.id == value.id
        }
        selectedPoint.value =
            if (place != null) Poi(poiId = place.id, coordinate = Position(place.latitude, place.longitude)) else null
    }

    /**
     * Called for each tap on a place feature. If the selected place's audio is playing and compact
     * is off, the switch waits for the dialog; otherwise the place is selected at once, which
     * toggles it off if it is already selected.
     */
    fun onPlaceFeatureClicked(id: Int) {
        pendingPlaceId = id
        // Ask before switching away from a playing place
        if (isPlaying.value && selectedPlaceState.value != null && !preferenceRepository.compact) {
            // showSwitchDialog feeds the switchDialog slot of MapState. dismissPlaceSwitch clears it.
            showSwitchDialog.value = true
            return
        }
        viewModelScope.launch {
            selectPlace(id)
        }
    }

    /**
     * Turns compact on, so later taps switch without asking, then selects the remembered place.
     */
    fun confirmPlaceSwitch() {
        viewModelScope.launch {
            preferenceRepository.toggleCompact(true)
            selectPlace(pendingPlaceId)
        }
    }

    /**
     * Hides the dialog without selecting pendingPlaceId.
     */
    fun dismissPlaceSwitch() {
        showSwitchDialog.value = false
    }

    /**
     * Reapplies the content language through LocaleUpdater. For a non-null placeId it centres the
     * camera on that place and selects it with zoomToPoint true. It needs a current activity, and
     * the place must be in the guide.
     */
    fun focusPlace(mapView: MapView, placeId: Int?) {
        LocaleUpdater.setLocale(appContext.activity.value!!, appContext.contentLanguage)
        if (placeId != null) {
            val place = guideRepository.getGuide().places.first { it.id == placeId }
            viewModelScope.launch {
                mapView.getMapboxMap().setCamera(
                    CameraOptions.Builder()
                        .center(Point.fromLngLat(place.longitude, place.latitude))
                        .build()
                )
                selectPlace(place.id, true)
            }
        }
    }

    /**
     * Reads the one-shot show-on-map id and clears it, so only the first caller gets it. Later
     * calls return null until something sets it again.
     */
    fun consumeShowOnMapPlaceId(): Int? {
        val id = showOnMapContext.placeId
        var result: Int? = null
        if (id != null) {
            result = showOnMapContext.placeId
            showOnMapContext.placeId = null
        }
        return result
    }

    // Like functionality
    fun onLikeClicked() {
        // The like is flipped and persisted only when a place is selected; the analytics event is
        // sent in either case.
        if (selectedPlaceState.value != null) {
            isLiked.value = !isLiked.value
            if (isLiked.value) {
                likeService.add(selectedPlaceState.value!!.id)
            } else {
                likeService.remove(selectedPlaceState.value!!.id)
            }
        }
        analyticsService.reportEvent(
            "Like clicked",
            mutableMapOf("from" to "map")
        )
    }

    // Place visibility and info
    open fun isPlaceVisible(id: Int): Boolean = !backgroundServiceContext.isActive()

    /**
     * A tap on empty map is ignored while the background service is active and its tour state has
     * a triggered audio file. Otherwise the selection and its marker are cleared, which also stops
     * audio.
     */
    fun onEmptyMapClicked() {
        if (backgroundServiceContext.isActive()) {
            if (backgroundServiceContext.tourState()?.triggeredAudioFileId != null) {
                return
            }
        }
        viewModelScope.launch {
            deselectPlace()
            updateSelectedSource(getMapView()?.getMapboxMap()?.getStyle(), null)
        }
    }

    /**
     * Navigates to the details route "label/id" only when isPlaceVisible, which by default is true
     * only while the background service is inactive.
     */
    fun openPlaceDetails(id: Int) {
        if (isPlaceVisible(id)) {
            navigator.navigateTo("${NavTarget.PlaceDetailsTarget.label}/$id")
        }
    }

    /**
     * Unlike openPlaceDetails, this makes no visibility check.
     */
    open fun openSelectedPlace() {
        if (selectedPlaceState.value != null) {
            navigator.navigateTo("${NavTarget.PlaceDetailsTarget.label}/${selectedPlaceState.value!!.id}")
        }
    }

    /**
     * Reports the event and opens directions to the selected place's coordinates. It does nothing
     * when no guide place matches the selection.
     */
    fun showDirectionsForSelectedPlace() {
        val place = guide.places.firstOrNull {
            val value = selectedPlaceState.value
            value != null && it.id == value.id
        }
        if (place != null) {
            viewModelScope.launch {
                analyticsService.reportEvent("Show directions for map")
                mapsService.showDirections(place.latitude, place.longitude)
            }
        }
    }

    /**
     * Calls blockType for the orientation type, then asks check again so the dialog flag reflects
     * the new answer.
     */
    fun requestLocationPermission() {
        permissionsManager.blockType(orientation)
        showPermissionDialog.value = permissionsManager.check(orientation)
    }

    /**
     * If the view is missing, waits 200 ms once and looks again; if there is still no view,
     * nothing is registered. Otherwise a PointCameraFocuser for the view is added as an
     * indicator-position listener, and each call adds another one.
     */
    fun enableLocationTracking() {
        viewModelScope.launch {
            if (getMapView() == null) {
                delay(200)
            }
            if (getMapView() != null) {
                getMapView()!!.location.addOnIndicatorPositionChangedListener(PointCameraFocuser(getMapView()!!))
            }
        }
    }

    fun onMapClosed() {}

    // Audio playback
    fun pauseAudio() {
        viewModelScope.launch {
            backgroundManager.pause()
        }
    }

    /**
     * When the selected place has audio, reports the play event with the audio id and card title,
     * then starts playback. It uses play when the service is not active and forcePlay with a null
     * second argument when it is.
     */
    open fun playAudioOnMap() {
        if (selectedPlaceState.value?.audioId != null) {
            viewModelScope.launch {
                analyticsService.reportEvent(
                    "play on map",
                    mutableMapOf(
                        "audio_id" to (selectedPlaceState.value?.audioId ?: ""),
                        "place_name" to (selectedPlaceState.value?.title ?: "")
                    )
                )

                if (!backgroundServiceContext.isActive()) {
                    backgroundManager.play(selectedPlaceState.value!!.audioId!!)
                } else {
                    backgroundManager.forcePlay(selectedPlaceState.value!!.audioId!!, null)
                }
            }
        }
    }

    /**
     * stopPlayback is called only when the selected place has audio, whichever audio is actually
     * playing.
     */
    fun stopAudioOnMap() {
        if (selectedPlaceState.value?.audioId != null) {
            viewModelScope.launch {
                backgroundManager.stopPlayback()
            }
        }
    }

    /**
     * Used by deselectPlace and handlePlaceSelection; stopIfPlaying is called unconditionally
     * here.
     */
    open suspend fun stopPlayingAudio() {
        backgroundManager.stopIfPlaying()
    }

    /**
     * isPlaying is true only when the service state is PLAYING and its audio id equals the card's.
     * With the service playing audio 7, a card with audio 7 gives true; a card with audio 9, or no
     * card, gives false while audioFileId stays 7.
     */
    private fun syncAudioState() {
        if (audioState.value != null) {
            val state = audioState.value!!
            isPlaying.value = state.state == PlaybackState.PLAYING &&
                selectedPlaceState.value?.audioId == state.audioFileId
            audioFileId.value = state.audioFileId
        } else {
            isPlaying.value = false
            audioFileId.value = null
        }
    }

    /**
     * Collects audioState for the view model's lifetime; each emission recomputes the derived
     * flags from the current values.
     */
    private fun observeBackgroundState() {
        viewModelScope.launch {
            audioState.collect {
                syncAudioState()
            }
        }
    }

    // UI state
    fun getUiState(): StateFlow<MapState> =
        combineStates(
            routes,
            routeLines,
            showPermissionDialog,
            focusCurrentLocation,
            selectedPlaceState,
            isPlaying,
            audioFileId,
            showSwitchDialog,
            showSkip,
            isRouteVisible,
            isLiked
        ) { points, lines, permission, loading, card, playing, audioId, switchDialog, loaded, routeVisible, liked ->
            MapState(points, lines, permission, loading, card, liked, playing, audioId, switchDialog, loaded, routeVisible)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), getInitialState())

    /**
     * MapState takes liked as its sixth argument, right after the card. This order differs from
     * the combineStates inputs above, so keep both in step.
     */
    fun currentState(): MapState =
        MapState(
            routes.value,
            routeLines.value,
            showPermissionDialog.value,
            focusCurrentLocation.value,
            selectedPlaceState.value,
            isLiked.value,
            isPlaying.value,
            audioFileId.value,
            showSwitchDialog.value,
            showSkip.value,
            isRouteVisible.value
        )

    // Getters for subclass access
    fun getPlaceManager(): PlaceLookup = placeManager

    /**
     * Open so a subclass can change the list used for place numbering in handlePlaceSelection.
     */
    open fun getPlaces(): List<Place> = guide.places

    fun getPreferenceRepository(): PrefsRepository = preferenceRepository

    /**
     * Read once during construction by buildRouteLines to build routeLines.
     */
    open fun getRouteList(): List<Route> = guide.routes

    fun getSavedStateHandle(): SavedStateHandle = savedStateHandle

    /**
     * Returns the live Compose state itself, so writes through it change the marker that a theme
     * reload redraws.
     */
    fun getSelectedPoint(): MutableState<Poi?> = selectedPoint

    fun getAppContext(): AppContext = appContext

    fun getBackgroundManager(): BackgroundManager = backgroundManager

    fun getBackgroundServiceContext(): BackgroundServiceContext = backgroundServiceContext

    fun getGuideRepository(): GuideRepository = guideRepository

    /**
     * The guide fetched once at construction; restoreCameraState and focusPlace call
     * guideRepository.getGuide() again instead.
     */
    fun getGuide(): Guide = guide

    fun getNavigator(): NavigationController = navigator

    companion object
}
