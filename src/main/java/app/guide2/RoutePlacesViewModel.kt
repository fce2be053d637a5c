/*
 * Shows the places of the current route as Route items, each with its distance from the device
 * location, filtered by an optional name query and published through results. Two collectors,
 * launched in viewModelScope, feed navigator actions and permission results back into
 * setSearchQuery, refreshResults and requestLocation. The device location is fetched only after
 * access is granted, and each change rebuilds the list. The grid's scroll position is saved to and
 * restored from SavedStateHandle.
 */
package app.guide2

import android.location.Location
import androidx.compose.runtime.mutableStateOf
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.download.GuideRepository
import app.background.DownloadContext
import app.guide.FileStorage
import app.guide.LocalizedResources
import app.guide.LocationPermissionManager
import app.guide.LocationService
import app.guide.NavTarget
import app.guide.NavigationController
import app.guide.PlaceLookup
import app.guide.PreferencesViewModel
import app.guide.RouteCatalog
import app.model2.Route
import app.search.RouteViewModel
import app.utils.DistanceFormatter
import com.quavimex.cleverguide.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RoutePlacesViewModel (
    guideRepository: GuideRepository,
    private val fileService: FileStorage,
    resourcesProvider: LocalizedResources,
    private val locationService: LocationService,
    navigator: NavigationController,
    savedStateHandle: SavedStateHandle,
    appContext: PreferencesViewModel,
    private val routeManager: RouteCatalog,
    private val placeManager: PlaceLookup,
    downloadBackgroundServiceContext: DownloadContext,
    val permissionsManager: LocationPermissionManager
) : RouteViewModel(downloadBackgroundServiceContext,savedStateHandle, guideRepository, appContext) {
    /**
     * Exposed internally so GuideEventCollector can open the dialog through it.
     */
    internal val navigator = navigator
    companion object {
        private const val STATE_KEY_FIRST_INDEX = "FIRST_VISIBLE_ITEM_INDEX_STATE"
        private const val STATE_KEY_SCROLL_OFFSET = "FIRST_VISIBLE_ITEM_SCROLL_OFFSET_STATE"
    }

    /**
     * Unit labels are read once at construction and passed to every distance format.
     */
    private val labelMeters = resourcesProvider.getString(R.string.meter)
    private val labelKilometers = resourcesProvider.getString(R.string.kilometer)
    override fun onRouteDownloaded() {
        refreshResults()
    }
    /**
     * Replaced as a whole list on each refresh.
     */
    val results = MutableStateFlow(listOf<Route>())

    internal fun refreshResults(query:String?=null) {
        val placesWithDistance =filterPlaces(query)
        results.value = placesWithDistance
    }

    private val searchQuery = mutableStateOf<String?>(null)
    /**
     * Stores the query so later refreshes from requestLocation reuse it, then filters at once.
     */
    internal fun setSearchQuery(query:String?){
        searchQuery.value = query
        refreshResults(searchQuery.value)
    }
    /**
     * Collection lasts until viewModelScope is cancelled, and each event calls back into this view
     * model.
     */
    private fun observeUiEvents() {
        viewModelScope.launch {
            navigator.actionFlow.collect(GuideEventCollector(this@RoutePlacesViewModel))
        }
    }

    private fun observeLocationPermission() {
        viewModelScope.launch {
            permissionsManager.eventFlow.collect(LocationPermissionCollector(this@RoutePlacesViewModel))
        }
    }

    val location = MutableStateFlow<Location?>(null) // Current device location
    /**
     * Builds the list of places on the current route with their distance from the current location,
     * keeping only those whose name contains [query] when one is given.
     *
     * @return A list of [Route] objects for the places of the current route.
     */
    private fun filterPlaces(query:String?=null):  List<Route> {
     // Null entries from the lookup are dropped, so only resolved places are mapped.
     val currentRoutePlaces = placeManager.resolveRoutePlaces(route).filterNotNull()
        // The query filter runs after mapping and ignores case, e.g. "cat" matches "Cathedral".
        return currentRoutePlaces.mapIndexed {indx,place ->
            val image = place.images?.firstOrNull()?.let {
                fileService.getImagePath(it) }

            // Without a known location the distance is 0f, so every place shows zero until
            // requestLocation stores a location.
            val distance = location.value?.let { currentLocation->
                DistanceFormatter.distanceMeters(
                    currentLocation.latitude,
                    currentLocation.longitude,
                    place.latitude,
                    place.longitude
                )
            }?: 0f
            val formattedDistance = DistanceFormatter.formatDistance(
                distance,// Distance in meters
                shortKmTranslation = labelKilometers,
                shortMTranslation = labelMeters  // unit labels
            )

            // Route carries the place fields: image path as code, audio file id as price, and
            // order as the position found by indexOf plus one, e.g. the third place gives "3".
            Route(
                id = place.id,
                name = place.name,
                code = image,
                routes = emptyList(),
                price = place.audioFileId,
                order = (currentRoutePlaces.indexOf(place)+1).toString(),
                distance = distance,
                unit = formattedDistance
            )
        }.filter { (query == null || it.name.contains(query,true))}
    }
    val scrollState = LazyGridState()
    private fun restoreScrollState() {
        val savedIndex = savedStateHandle.get<Int>(STATE_KEY_FIRST_INDEX)
        val savedOffset = savedStateHandle.get<Int>(STATE_KEY_SCROLL_OFFSET)
        // Restores only when both values were saved; scrollToItem suspends, so it runs in
        // viewModelScope.
        if (savedIndex != null && savedOffset != null) {
            viewModelScope.launch {
                scrollState.scrollToItem(savedIndex, savedOffset)
            }
        }
    }

    /**
     * Writes under the same keys that restoreScrollState reads.
     */
    fun saveScrollState() {
        savedStateHandle[STATE_KEY_FIRST_INDEX] = scrollState.firstVisibleItemIndex
        savedStateHandle[STATE_KEY_SCROLL_OFFSET] = scrollState.firstVisibleItemScrollOffset
    }
    fun navigateToDetail(index: Int) {
        val target = NavTarget.PlaceDetailsTarget
        // With index 2 and route id 7 the path is the target label followed by /2?routeId=7.
        val destination = "${target.label}/${index}?routeId=${this.route.id}"
        navigator.navigateTo(destination)
    }

    private val locationPermissionTag = app.model.DialogType.Sorting
    /**
     * Asks the permission manager for access; its callback value becomes showPermissionDialog
     * unless forceRefresh is true.
     */
    suspend fun requestLocation(forceRefresh: Boolean = false) {
        val ok = permissionsManager.requestLocation() {
            // A forced refresh leaves the dialog flag unchanged.
            if (!forceRefresh) {
                showPermissionDialog.value = it
            }
        }
        // The location is fetched only when access is granted, but the list is rebuilt either way
        // with the stored query.
        if (ok)
            location.value = locationService.fetchLocationOnce()
        refreshResults(searchQuery.value)
    }
    val showPermissionDialog = mutableStateOf(false)

    fun refreshPermissions() {
        // showPermissionDialog takes whether the sorting type is still allowed after it is blocked.
        permissionsManager.blockType(locationPermissionTag)
        showPermissionDialog.value = permissionsManager.isTypeAllowed(locationPermissionTag)
    }

    /**
     * Kotlin runs initializers in declaration order, so this block, placed last, sees every
     * property above already set; placed earlier, it would touch state not yet initialized.
     */
    init {
        refreshResults()
        observeUiEvents()
        observeLocationPermission()

        // Restore scrolling position and state
        restoreScrollState()

    }
}
