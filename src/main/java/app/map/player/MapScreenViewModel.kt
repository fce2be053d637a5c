package app.map.player

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.helpers.PreferenceHelper
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.download.GuideRepository
import app.download.PrefsRepository
import app.guide.AnalyticsService
import app.guide.DirectionsLauncher
import app.guide.FileStorage
import app.guide.LocationPermissionManager
import app.guide.NavigationController
import app.guide.PlaceIdStore
import app.guide.PlaceLookup
import app.guide.PreferencesViewModel
import app.guide.RouteCatalog
import app.guide.ShowOnMapContext
import app.guide.RouteSelection
import app.model.Poi
import app.utils.LocaleUpdater
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import map.BaseMapViewModel
import kotlinx.coroutines.launch

class MapScreenViewModel(guideRepository: GuideRepository,
                         permissionsManager: LocationPermissionManager,
                         fileService: FileStorage,
                         backgroundManager: BackgroundManager,
                         preferenceRepository: PrefsRepository,
                         savedStateHandle: SavedStateHandle,
                         appContext: PreferencesViewModel,
                         navigator: NavigationController,
                         backgroundServiceContext: BackgroundServiceContext,
                         showOnMapContext: ShowOnMapContext,
                         placeManager: PlaceLookup,
                         routeManager: RouteCatalog,
                         mapsService: DirectionsLauncher,
                         analyticsService: AnalyticsService,
                         likeService: PlaceIdStore,
                         visitHistoryService: RouteSelection,
                         themeService: PreferenceHelper,
) : BaseMapViewModel(guideRepository, permissionsManager, fileService, backgroundManager, preferenceRepository, savedStateHandle, appContext, navigator, backgroundServiceContext, showOnMapContext, placeManager, routeManager, mapsService, analyticsService, likeService, visitHistoryService, themeService) {

    companion object {}

    override fun getKeyPrefix(): String = "MAP"

    /**
     * This calls the overridable createPoints while the object is still being constructed, so
     * that override may only use state the base class has already set up.
     */
    override val routes = MutableStateFlow(createPoints())

    override fun getInitialState(): MapState = currentState()

    val mapState = getUiState()


    override fun isMapboxEnabled(): Boolean = true

    init {
        // This runs after routes and mapState are initialised, since initialisers and
        // init blocks execute in declaration order. The !! throws NullPointerException if
        // no activity is set at construction.
        LocaleUpdater.setLocale(
            appContext.activity.value!!, appContext.contentLanguage
        )
    }

    /**
     * The view is built from the place list captured once at construction, after the locale has
     * been set above.
     */
    private val mapView = initMap(routes.value)

    override fun getMapView(): MapView? = mapView

    // Refreshes the map view on every emission of the selected map categories.
    private fun bindMapView(mapView: MapView?) {
        // A null view starts no collection, so the map is never refreshed.
        mapView?.let { view ->
            viewModelScope.launch {
                // collectLatest cancels a refresh still suspended when a newer id arrives.
                // Collection ends with viewModelScope when the ViewModel is cleared.
                getAppContext().selectedIdsFlow.collectLatest {
                    refreshMapView(view)
                }
            }
        }
    }

    /**
     * This must stay below mapView's declaration. Placed earlier, it would read the property
     * before initialisation and see null.
     */
    init {
        bindMapView(mapView)
    }


    // With categories present, only places of the categories selected in the map filter are listed.
    override fun createPoints(): List<Poi> {

        return if (getGuide().categories.isNullOrEmpty()) {
            super.createPoints()
        } else {
            // selectedIds() is read once for each place inside the filter.
            super.createPoints().filter { it.category?.toIntOrNull() in getAppContext().selectedIds() }
        }
    }

    override fun setupMapView(view: MapView, style: Style) {
    }
}
