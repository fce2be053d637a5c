package app.map.player

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import app.background.BackgroundManager
import app.background.BackgroundServiceContext
import app.theme.ThemeService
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
import app.guide.VisitHistoryService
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
                         visitHistoryService: VisitHistoryService,
                         themeService: ThemeService,
) : BaseMapViewModel(guideRepository, permissionsManager, fileService, backgroundManager, preferenceRepository, savedStateHandle, appContext, navigator, backgroundServiceContext, showOnMapContext, placeManager, routeManager, mapsService, analyticsService, likeService, visitHistoryService, themeService) {

    companion object

    override val keyPrefix: String
        get() = "MAP"

    /**
     * This calls the overridable buildPlaceItems while the object is still being constructed, so
     * that override may only use state the base class has already set up.
     */
    override val routesFlow = MutableStateFlow(buildPlaceItems())

    override val mapState = createMapUiState()

    val filter = createRoutesFlow()


    override val isMapboxEnabled: Boolean
        get() = true

    init {
        // This runs after routesFlow, mapState and filter are initialised, since initialisers and
        // init blocks execute in declaration order. The !! throws NullPointerException if
        // filterState holds null at construction.
        LocaleUpdater.setLocale(
            appContext.filterState.value!!, appContext.lastFolder
        )
    }

    /**
     * The view is built from the place list captured once at construction, after the locale has
     * been set above.
     */
    override val mapView = createMapView(routesFlow.value)

    // Refreshes the map view on every emission of the player's flow.
    private fun bindMapView(k: MapView?) {
        // A null view starts no collection, so the map is never refreshed.
        k?.let { view ->
            viewModelScope.launch {
                // collectLatest cancels a refresh still suspended when a newer id arrives.
                // Collection ends with viewModelScope when the ViewModel is cleared.
                audioPlayerController.playingIdFlow().collectLatest {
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


    // With categories present, only places known to the player are listed.
    override fun buildPlaceItems(): List<Poi> {

        return if (guideRepository.getGuide().categories.isNullOrEmpty()) {
            super.buildPlaceItems()
        } else {
            // playableIds() is called once for each place inside the filter.
            super.buildPlaceItems().filter { it.poiId in audioPlayerController.playableIds() }
        }
    }

    override fun onStyleLoaded(mapView: MapView, style: Style) {
    }
}
