/*
 * Shows one selected route on a Mapbox map, with a circular audio zone and a speaker icon for each
 * of the route's places. The route is resolved from the saved "routeId" argument and cached in
 * _activeRoute. createPoints builds the route's points, in normal or reversed order, and can add
 * the guide's other places after them. Field order matters: routePoints is built before mapView,
 * which reads it through the overridden routes. Coroutines started in init react to navigation
 * filters, background playback state, the show-other-places preference and reversed order.
 * Selection changes rebuild speakerZones, with the selected place's zone last, and push them to
 * the style as GeoJSON features.
 */
package app.map.audio

import android.graphics.Color
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.Color as UiColor
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.quavimex.cleverguide.common.entity.Place
import com.quavimex.cleverguide.common.entity.Route
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import app.color.ColorUtils
import app.download.GuideRepository
import app.download.PrefsRepository
import app.guide.AnalyticsService
import app.guide.PreferencesViewModel
import app.guide.DirectionsLauncher
import app.guide.FileStorage
import app.guide.LocationPermissionManager
import app.guide.NavTarget
import app.guide.NavigationController
import app.guide.Filter
import app.guide.PlaceIdStore
import app.guide.PlaceLookup
import app.guide.RouteCatalog
import app.guide.ShowOnMapContext
import app.guide.RouteSelection
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.map.player.MapState
import app.player.PlaybackState
import mapconfig.MapLayers
import mapconfig.MapSources
import app.map.setLayersVisible
import app.map.setFeatures
import app.model.Poi
import app.model.Position
import app.model2.AudioZone
import app.states.TourBackgroundServiceState
import app.helpers.PreferenceHelper
import app.theme.outline as RouteZoneColor
import app.theme.accentOrange as SelectedZoneColor
import app.theme.toHexString as toHexColor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import map.BaseMapViewModel

/**
 * Adds route-specific behaviour on top of BaseMapViewModel and passes every constructor argument
 * on to it.
 */
class RouteMapViewModel(
    savedStateHandle: SavedStateHandle,
    guideRepository: GuideRepository,
    permissionsManager: LocationPermissionManager,
    fileService: FileStorage,
    backgroundManager: BackgroundManager,
    preferenceRepository: PrefsRepository,
    appContext: PreferencesViewModel,
    navigator: NavigationController,
    backgroundServiceContext: BackgroundServiceContext,
    showOnMapContext: ShowOnMapContext,
    placeManager: PlaceLookup,
    routeManager: RouteCatalog,
    mapsService: DirectionsLauncher,
    analyticsService: AnalyticsService,
    visitHistoryService: RouteSelection,
    likeService: PlaceIdStore,
    themeService: PreferenceHelper,
) : BaseMapViewModel(
    guideRepository,
    permissionsManager,
    fileService,
    backgroundManager,
    preferenceRepository,
    savedStateHandle,
    appContext,
    navigator,
    backgroundServiceContext,
    showOnMapContext,
    placeManager,
    routeManager,
    mapsService,
    analyticsService,
    likeService,
    visitHistoryService,
    themeService
) {

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    private var _activeRoute: Route? = null

    /**
     * Seeded from the repository's current value and kept in step by observeShowOtherPlaces;
     * createPoints reads it to decide whether non-route places are appended.
     */
    private val showOtherPlaces = mutableStateOf(preferenceRepository.showOtherPlaces)
    /**
     * Changed only through applyMapboxVisibility; observeBackground compares against it, so only a
     * real change in service activity reapplies layer visibility.
     */
    private val backgroundEnabled = mutableStateOf(backgroundServiceContext.isActive())
    /**
     * Empty until the first updateLayersAfterSelection, so setupMapView first adds the layers with
     * no zones and then fills them.
     */
    private val speakerZones  = mutableStateOf<List<AudioZone>>(emptyList())

    /**
     * This must stay after _activeRoute and before mapView: createPoints sets _activeRoute
     * through getSelectedRoute, and mapView reads routes, which returns this flow.
     */
    private val routePoints = MutableStateFlow(createPoints())

    /**
     * routes is overridden to return routePoints, so the map is created from the route's
     * place items built just above.
     */
    private val mapView: MapView? = initMap(routes.value)

    val uiState: Flow<MapState> = getUiState()

    // -------------------------------------------------------------------------
    // Init
    // -------------------------------------------------------------------------

    init {
        // Of these observers, only the one started by observeNavigation refreshes the map, and
        // only on Filter.PendingFilter events.
        observeNavigation(navigator)
        observeBackground(backgroundServiceContext)
        // Brings the highlight in line with the current tour state at start-up; it does nothing
        // unless a place is already selected.
        updateHighlight(backgroundServiceContext.tourState())
        observeShowOtherPlaces()
        observeReversedOrder()
    }

    // -------------------------------------------------------------------------
    // Public API (screen bindings)
    // -------------------------------------------------------------------------

    fun getSpeakerZones(): MutableState<List<AudioZone>> = speakerZones

    /**
     * Hands out the state object itself, so the screen reads the same value that
     * applyMapboxVisibility writes.
     */
    fun getBackgroundEnabled(): MutableState<Boolean> = backgroundEnabled

    // -------------------------------------------------------------------------
    // Base contract
    // -------------------------------------------------------------------------

    override fun getInitialState(): MapState = currentState()

    /**
     * May be null if initMap returned null; zone updates and visibility changes then skip the map.
     */
    override fun getMapView(): MapView? = mapView

    /**
     * Nulls from resolveRoutePlaces are dropped, so route place ids with no resolved Place get no
     * audio zone.
     */
    override fun getPlaces(): List<Place> = getPlaceManager().resolveRoutePlaces(getSelectedRoute()).filterNotNull()

    /**
     * Keeps only the guide routes whose id equals the selected route's id.
     */
    override fun getRouteList(): List<Route> = getGuide().routes.filter { it.id == getSelectedRoute().id }

    override val routes: MutableStateFlow<List<Poi>>
        get() = routePoints

    override fun getKeyPrefix(): String = "ROUTE_MAP"

    override fun isMapboxEnabled(): Boolean = true

    /**
     * Besides the base rule, a place whose id equals the selected route's id is hidden.
     */
    override fun isPlaceVisible(placeId: Int): Boolean =
        super.isPlaceVisible(placeId) && placeId != getSelectedRoute().id

    /**
     * With place 12 on route 3, the path is the place-details label followed by "/12?routeId=3";
     * _activeRoute is already set during construction by createPoints.
     */
    override fun openSelectedPlace() {
        selectedPlaceState.value?.let { place ->
            getNavigator().navigateTo(
                "${NavTarget.PlaceDetailsTarget.label}/${place.id}?routeId=${_activeRoute!!.id}"
            )
        }
    }

    // -------------------------------------------------------------------------
    // Route argument resolution
    // -------------------------------------------------------------------------

    fun getSelectedRoute(): Route {
        // Resolved once and cached; later changes to the saved "routeId" are not seen.
        if (_activeRoute == null) {
            // A missing argument falls back to id 0.
            val routeId = getSavedStateHandle().get<Int>("routeId") ?: 0
            // first throws NoSuchElementException when the guide has no route with that id, which
            // happens during construction.
            _activeRoute = getGuide().routes.first { it.id == routeId }
        }
        return _activeRoute!!
    }

    /**
     * apply returns the same object, so the points built by super.createPoints are changed in
     * place rather than copied.
     */
    override fun createPoints(): List<Poi> {
        val allPlaces = super.createPoints()

        // Points follow the order of the route's place ids; an id with no matching point is
        // dropped.
        val routePlaces = getSelectedRoute().places
            .mapNotNull { placeId -> allPlaces.firstOrNull { it.poiId == placeId } }
            .map { p ->
                p.apply {
                    // This flips the flag rather than setting it, so the result depends on the
                    // value super.createPoints produced.
                    playing = !playing
                    // A null route colour keeps the icon set by the base class.
                    icon = getRouteColorForPoint(p) ?: icon
                }
            }

        // The reversed flag is read once per build, so a later change needs another build to take
        // effect.
        var result = if (getAppContext().reversedOrder.value) routePlaces.reversed() else routePlaces

        // Non-route places come after all route places, so they never take a rank inside the
        // route's sequence.
        if (showOtherPlaces.value) {
            val extra = allPlaces
                .filterNot { getSelectedRoute().places.contains(it.poiId) }
                .map { p ->
                    p.apply {
                        // These extra points never play and get a fixed radius of 0.5.
                        playing = false
                        val cats = getGuide().categories
                        // The icon is replaced by "fa-landmark" when the guide has no categories
                        // or the icon does not start with "fa".
                        if (cats.isNullOrEmpty() || !icon.startsWith("fa")) icon = "fa-landmark"
                        radius = 0.5
                    }
                }
            result = result + extra
        }

        // Ranks start at 1: route places [A, B] plus extra [C] become 1, 2, 3. indexOf returns the
        // first equal item, so equal items share a rank.
        return result.map { item ->
            item.apply { rank = result.indexOf(this) + 1 }
        }
    }

    // -------------------------------------------------------------------------
    // Selection / audio overrides
    // -------------------------------------------------------------------------

    override suspend fun deselectPlace() {
        // The base deselects first, so the rebuilt zone list has no zone in the selected colour.
        super.deselectPlace()
        updateLayersAfterSelection()
    }

    override suspend fun selectPlace(id: Int, zoomToPoint: Boolean, isTracking: Boolean) {
        // The base call runs first so that selectedPlaceState holds the new place before the
        // highlight and zones read it.
        super.selectPlace(id, zoomToPoint, isTracking)
        updateHighlight(getBackgroundServiceContext().tourState())
        updateLayersAfterSelection()
    }

    override suspend fun stopPlayingAudio() {
        // Does not call super; it only stops playback through the background manager.
        getBackgroundManager().stopPlayback()
    }

    // -------------------------------------------------------------------------
    // Map ready callback
    // -------------------------------------------------------------------------

    override fun setupMapView(view: MapView, style: Style) {
        // Layers are created before the visibility calls below, because setLayerVisibility looks
        // them up by id in the style.
        applySpeakerLayers(style, speakerZones.value)
        setLayerVisibility(view.mapboxMap, backgroundEnabled.value)
        applyMapboxVisibility(view, getBackgroundServiceContext().isActive())
        // Fills the zone source right away, since applySpeakerLayers above ran while speakerZones
        // could still be empty.
        updateLayersAfterSelection()
    }

    private fun updateLayersAfterSelection() {
        // Without a map nothing is rebuilt, so speakerZones keeps its last value.
        if (speakerZones != null && mapView != null) {
            speakerZones.value = buildZoneList()
            val features = toFeatures(speakerZones.value)
            val style = mapView.getMapboxMap().getStyle()
            // With no loaded style the zone list is still updated, but no features reach the map.
            if (style != null) {
                setFeatures(style, features)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Zone helpers
    // -------------------------------------------------------------------------

    private fun updateHighlight(state: TourBackgroundServiceState?) {
        // A null tour state or no selection leaves the highlight flag unchanged.
        if (state != null && selectedPlaceState.value != null) {
            val highlighted = selectedPlaceState.value!!.highlighted
            // True only when the selected place has an audio id and it equals the audio file the
            // tour last triggered.
            highlighted.value = selectedPlaceState.value!!.audioId != null &&
                    state.triggeredAudioFileId == selectedPlaceState.value!!.audioId
        }
    }

    // The selected place's zone goes last so it is drawn above the others
    private fun buildZoneList(): List<AudioZone> {
        // The selected place is looked up among all guide places, so it gets a zone even when it
        // is not on the route.
        val selected = getGuide().places.firstOrNull { place ->
            val current = selectedPlaceState.value
            current != null && place.id == current.id
        }
        // getPlaces() re-resolves the selected route's places on every call.
        val zones = getPlaces()
            .filterNot { selected != null && it.id == selected.id }
            .mapNotNull { toAudioZone(it, RouteZoneColor) }
            .toMutableList()
        // Added after the others so that it is drawn above them.
        toAudioZone(selected, SelectedZoneColor)?.let { zones.add(it) }
        return zones.toList()
    }

    private fun toAudioZone(place: Place?, color: UiColor): AudioZone? {
        if (place != null) {
            // The zone is centred on the place's audio coordinates, not its map position.
            val center = Position(place.audioLatitude, place.audioLongitude)
            val points = buildCircle(center, place.audioRadius)
            val colorHex = color.toHexColor()
            return AudioZone(points, center, colorHex)
        }
        return null
    }

    // Closed polygon approximating a circle of the given radius (metres) around the centre
    private fun buildCircle(center: Position, radius: Double): List<Position> {
        // With 8-degree steps there are 45 steps; the loop yields 46 points (0° and 360° coincide)
        // and the closing copy makes 47.
        val points = ArrayList<Position>()
        // One vertex every 8 degrees
        val steps = floor(360.0 / 8).toInt()
        // Angular distance on a sphere with the Earth's mean radius
        val angularDistance = radius / 6.371E6
        // Degrees to radians for the trigonometry below.
        val lat = center.latitude * PI / 180
        val lng = center.longitude * PI / 180
        for (i in 0..steps) {
            val bearing = i * 8.0 * PI / 180
            // Spherical destination-point formula: the latitude reached by travelling
            // angularDistance from the centre along bearing.
            val pointLat = asin(sin(lat) * cos(angularDistance) + cos(lat) * sin(angularDistance) * cos(bearing))
            val pointLng = atan2(
                sin(bearing) * sin(angularDistance) * cos(lat),
                cos(angularDistance) - sin(lat) * sin(pointLat)
            ) + lng
            // Back to degrees; the longitude is not wrapped into any range.
            points.add(Position(pointLat * 180 / PI, pointLng * 180 / PI))
        }
        // GeoJSON polygon rings must end with their first point.
        points.add(points[0])
        return points
    }

    private fun toFeatures(zones: List<AudioZone>): List<Feature> =
        zones.map { zone ->
            val points = zone.circleInCoordinates.map { Point.fromLngLat(it.longitude, it.latitude) }
            // GeoJSON takes longitude before latitude, hence the swapped arguments.
            val feature = Feature.fromGeometry(Polygon.fromLngLats(listOf(points)))
            // The fill layer reads this "color" property; parseColor throws
            // IllegalArgumentException on a colour string it cannot parse.
            feature.addStringProperty("color", ColorUtils.toRgbaString(Color.parseColor(zone.color)))
            feature
        }

    // -------------------------------------------------------------------------
    // Observers
    // -------------------------------------------------------------------------

    private fun observeNavigation(navigator: NavigationController) {
        viewModelScope.launch {
            navigator.actionFlow.collect { event ->
                if (event == Filter.PendingFilter) refreshMapView(mapView)
            }
        }
    }

    private fun observeBackground(backgroundServiceContext: BackgroundServiceContext) {
        viewModelScope.launch {
            backgroundServiceContext.state.collect {
                val enabled = backgroundServiceContext.isActive()

                // Compared before applyMapboxVisibility overwrites backgroundEnabled, so
                // visibility is reapplied only on a change.
                if (enabled != getBackgroundEnabled().value && mapView != null)
                    applyMapboxVisibility(mapView, enabled)

                // The route stays visible only while the background service is inactive.
                isRouteVisible.value = !backgroundServiceContext.isActive()
                // While active, skip shows unless the playback state is NONE; when inactive,
                // isActive() is false, so skip is hidden.
                val audioPlaying = if (enabled)
                    backgroundServiceContext.state.value?.state != PlaybackState.NONE
                else backgroundServiceContext.isActive()
                showSkip.value = audioPlaying
                updateHighlight(backgroundServiceContext.tourState())
            }
        }
    }

    private fun observeShowOtherPlaces() {
        viewModelScope.launch {
            // collectLatest cancels an unfinished refresh when a newer value arrives; the value is
            // stored before refreshMapView is called.
            getPreferenceRepository().showOtherPlacesFlow.collectLatest { show ->
                showOtherPlaces.value = show
                refreshMapView(mapView)
            }
        }
    }

    private fun observeReversedOrder() {
        viewModelScope.launch {
            // snapshotFlow emits the current value on collection and again after each change, so a
            // refresh runs once at start.
            snapshotFlow { getAppContext().reversedOrder.value }.collectLatest {
                refreshMapView(mapView)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Mapbox layer helpers
    // -------------------------------------------------------------------------

    private fun setLayerVisibility(map: MapboxMap, visible: Boolean) {
        // With no style, or no layer with that id, nothing changes.
        val style = map.getStyle()
        val zoneLayer = style?.getLayer(MapLayers.audioZones)
        val speakerLayer = style?.getLayer(MapLayers.speakers)
        zoneLayer?.visibility(if (visible) Visibility.VISIBLE else Visibility.NONE)
        speakerLayer?.visibility(if (visible) Visibility.VISIBLE else Visibility.NONE)
    }

    private fun applyMapboxVisibility(mapView: MapView, enabled: Boolean) {
        backgroundEnabled.value = enabled
        // Stores the flag first so the screen state and the map layers show the same value.
        setLayersVisible(mapView.mapboxMap, backgroundEnabled.value)
    }

    /**
     * Adds the zone fill layer and the speaker symbol layer below the anchor layer; both are
     * visible only between zoom levels 15 and 18.
     */
    fun applySpeakerLayers(
        style: Style,
        audioZones: List<AudioZone>,
    ) {
        configureSpeakerSource(style, toFeatures(audioZones))
        style.addLayerBelow(
            fillLayer(MapLayers.audioZones, MapSources.audioZones) {
                fillColor(get { literal("color") })
                fillOpacity(0.4)
                minZoom(15.0)
                maxZoom(18.0)
            },
            MapLayers.anchor
        )

        // Speaker icons sit at zone centres taken from the audioZones passed in.
        val speakerFeatures = audioZones.map { zone ->
            Feature.fromGeometry(Point.fromLngLat(zone.center.longitude, zone.center.latitude))
        }
        style.addSource(
            geoJsonSource(MapSources.speakers) {
                featureCollection(FeatureCollection.fromFeatures(speakerFeatures))
            }
        )
        style.addLayerBelow(
            symbolLayer(MapLayers.speakers, MapSources.speakers) {
                iconImage("speaker")
                iconAllowOverlap(true)
                iconIgnorePlacement(true)
                minZoom(15.0)
                maxZoom(18.0)
            },
            MapLayers.anchor
        )
    }

    private fun configureSpeakerSource(style: Style, features: List<Feature>) {
        // Reuses an existing zone source or adds an empty one, so the features can be set either
        // way.
        var source = style.getSource(MapSources.audioZones) as GeoJsonSource?
        if (source == null) {
            style.addSource(geoJsonSource(MapSources.audioZones))
            source = style.getSource(MapSources.audioZones) as GeoJsonSource?
        }
        if (source != null) {
            source.featureCollection(FeatureCollection.fromFeatures(features))
        }
    }
}
