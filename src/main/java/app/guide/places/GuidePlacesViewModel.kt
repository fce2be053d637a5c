/*
 * Turns the guide's places into filtered, sorted display items for a grid screen and a
 * liked-places list, and exposes the screen state as one flow. Five mutable flows (places, sheet
 * visibility, sort label, permission flag and selected tab) are combined into uiStateFlow.
 * Navigation filter events set the search text, like-store emissions rebuild the liked list and
 * its count, and permission results trigger a one-time location fetch that rebuilds places with
 * distances. The grid scroll position is kept in the SavedStateHandle and restored at creation.
 * Construction requires the preferences activity state to already hold a value.
 */
package app.guide.places

import app.model.DialogType
import app.download.GuideRepository
import app.guide.FileStorage
import app.guide.Filter
import app.guide.LocationPermissionManager
import app.guide.LocationService
import app.guide.LocalizedResources
import app.guide.NavTarget
import app.guide.NavigationController
import app.guide.PlaceIdStore
import app.guide.PlaceLookup
import app.guide.PreferencesViewModel
import app.guide.RouteCatalog
import app.model2.PermissionsResult
import app.model2.Route
import app.utils.DistanceFormatter
import app.utils.LocaleUpdater
import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavimex.cleverguide.R
import com.quavimex.cleverguide.common.entity.Guide
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GuidePlacesViewModel(
    private val guideRepository: GuideRepository,
    private val fileService: FileStorage,
    private val resourcesProvider: LocalizedResources,
    private val locationService: LocationService,
    private val navigator: NavigationController,
    private val routeManager: RouteCatalog,
    private val placeManager: PlaceLookup,
    private val appContext: PreferencesViewModel,
    private val permissionsManager: LocationPermissionManager,
    private val likeService: PlaceIdStore,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    companion object {
        /**
         * Keys for the saved grid position; restoreScrollState acts only when both keys are
         * present.
         */
        private const val FIRST_VISIBLE_ITEM_INDEX_KEY = "FIRST_VISIBLE_ITEM_INDEX_STATE"
        private const val SCROLL_OFFSET_KEY = "FIRST_VISIBLE_ITEM_SCROLL_OFFSET_STATE"
    }

    /**
     * buildPlaceItems picks the sort by comparing the current label with these strings, so they
     * act as the sort identifiers.
     */
    private val defaultSortLabel = resourcesProvider.getString(R.string.sort_default)
    private val distanceSortLabel = resourcesProvider.getString(R.string.sort_distance)
    private val nameSortLabel = resourcesProvider.getString(R.string.sort_name)

    /**
     * Unit labels passed to DistanceFormatter.formatDistance for every item.
     */
    private val distanceShortLabel = resourcesProvider.getString(R.string.distance_short)
    private val distanceLongLabel = resourcesProvider.getString(R.string.distance_long)
    private val isBottomSheetVisible = MutableStateFlow(false)
    // The selected tab, read as GuideUiState.selectedTab.
    private val _selectedTab = MutableStateFlow(0)
    /**
     * Stays null until updateLocation fetches a fix. While it is null, every distance is 0 and a
     * distance sort falls back to guide order.
     */
    val lastLocation = MutableStateFlow<Location?>(null)
    /**
     * Null means no name filter. It is not part of uiStateFlow, so a change shows only after the
     * places are rebuilt.
     */
    private val searchText = mutableStateOf<String?>(null)
    val scrollPosition = LazyGridState()
    val savedScrollPosition = LazyGridState()
    /**
     * Exposed to the UI as showPermissionDialog.
     */
    private val hasLocationPermission = MutableStateFlow(false)
    private val locationPermissionTag = DialogType.Sorting

    private val _currentSort = MutableStateFlow(defaultSortLabel)

    // Sort options exposed to the UI
    val sortOptions = listOf(defaultSortLabel, distanceSortLabel, nameSortLabel)

    val tabTitles = listOf(
        resourcesProvider.getString(R.string.continue_button),
        resourcesProvider.getString(R.string.text_permissions)
    )
    /**
     * This is Compose state outside the combined flow. Toggling it does not reorder the places
     * until the next refreshPlaces or search change.
     */
    private val _ascending = mutableStateOf(true)
    val isAscending: Boolean get() = _ascending.value
    /**
     * Holds the number of liked ids. It is set in init and again on every like-store emission.
     */
    val itemCount = mutableStateOf(0)
    /**
     * Read once at construction; later changes to the guide do not update it.
     */
    val totalPlaces = guideRepository.getGuide().places.size

    /**
     * Built during property initialization, so the labels declared above must come first; declared
     * below, they would still be null here. lastLocation is still null, so all distances are 0.
     */
    private val _places = MutableStateFlow(
        buildPlaceItems(guideRepository.getGuide(), _currentSort.value, searchText.value, isAscending, emptyList(), false)
    )

    /**
     * An empty search string matches every name, so only the liked-id filter narrows this list.
     */
    val likedPlaces = MutableStateFlow(
        buildPlaceItems(guideRepository.getGuide(), defaultSortLabel, "", true, likeService.getIds(), true)
    )

    /**
     * Serves only as the initial value of uiStateFlow before the combine emits.
     */
    private val uiState = GuideUiState(
        places = _places.value,
        sheetVisible = isBottomSheetVisible.value,
        selectedSort = _currentSort.value,
        showPermissionDialog = hasLocationPermission.value,
        selectedTab = 0
    )

    /**
     * An emission from any of the five flows produces a fresh GuideUiState. The upstream stays
     * active for 5000 ms after the last subscriber leaves.
     */
    val uiStateFlow: StateFlow<GuideUiState> = combine(
        _places, isBottomSheetVisible, _currentSort, hasLocationPermission, _selectedTab
    ) { places, sheetVisible, sort, hasPermission, selectedTab ->
        GuideUiState(
            places = places,
            sheetVisible = sheetVisible,
            selectedSort = sort,
            showPermissionDialog = hasPermission,
            selectedTab = selectedTab
        )
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = uiState
        )

    init {
        _currentSort.value = defaultSortLabel
        itemCount.value = likeService.getIds().size
        observeUiEvents()
        // The collectors are launched before the locale is set, and scrolling is restored last.
        setupEmpty()
        // Throws if activityState has no value when the view model is created.
        val context = appContext.activityState.value!!
        LocaleUpdater.setLocale(context, appContext.contentLanguage)
        observeLocationPermission()
        observePlaceCounts()
        restoreScrollState()
    }

    /**
     * Blocks the sorting dialog type first, then stores whether that type is allowed as the dialog
     * flag.
     */
    fun checkLocationPermission() {
        permissionsManager.blockType(locationPermissionTag)
        val hasPermission = permissionsManager.isTypeAllowed(locationPermissionTag)
        hasLocationPermission.value = hasPermission
    }

    fun setSelectedTab(index: Int) {
        _selectedTab.value = index
    }

    fun showBottomSheet() {
        isBottomSheetVisible.value = true
    }

    /**
     * The permission-result path passes true, so its callback leaves the dialog flag unchanged.
     * Only a granted request fetches a location and rebuilds the places, which also closes the
     * sheet. Setting the current sort again stores an equal value, so the flow does not emit.
     */
    suspend fun updateLocation(flag: Boolean = false) {
        val granted = permissionsManager.requestLocation {
            if (!flag) {
                hasLocationPermission.value = it
            }
        }
        if (granted) {
            lastLocation.value = locationService.fetchLocationOnce()
            refreshPlaces()
        }
        setSortOption(_currentSort.value, searchText.value)
    }

    fun restoreScrollState() {
        val firstVisibleItemIndex = savedStateHandle.get<Int>(FIRST_VISIBLE_ITEM_INDEX_KEY)
        val scrollOffset = savedStateHandle.get<Int>(SCROLL_OFFSET_KEY)
        // Scrolling is a suspend call on the grid state, so it runs in viewModelScope.
        if (firstVisibleItemIndex != null && scrollOffset != null) viewModelScope.launch {
            scrollPosition.scrollToItem(
                firstVisibleItemIndex,
                scrollOffset
            )
        }
    }

    /**
     * Stores the values that restoreScrollState reads when the view model is next created with
     * this handle.
     */
    fun saveScrollState() {
        savedStateHandle[FIRST_VISIBLE_ITEM_INDEX_KEY] = scrollPosition.firstVisibleItemIndex
        savedStateHandle[SCROLL_OFFSET_KEY] = scrollPosition.firstVisibleItemScrollOffset
    }

    fun navigateToPlace(index: Int) {
        // For example, index 3 becomes the PlaceDetailsTarget label followed by "/3".
        navigator.navigateTo(NavTarget.PlaceDetailsTarget.label + "/$index")
    }

    /**
     * Only stores the label; the places are re-sorted on the next rebuild.
     */
    fun setSortOption(sortOption: String, searchText: String? = null) {
        _currentSort.value = sortOption
    }


    fun setAscending(value: Boolean) {
        _ascending.value = value
    }

    private fun observeUiEvents() {
        viewModelScope.launch {
            // Collects for the view model's lifetime and hands each Filter to EventCollector.
            navigator.actionFlow.collect(EventCollector())
        }
    }

    private fun setupEmpty() {


    }

    /**
     * Rebuilds from the whole guide with the current sort and direction. Unlike refreshPlaces, it
     * leaves the sheet as it is.
     */
    private fun onSearchChanged(text: String?) {
        searchText.value = text
        setSortOption(_currentSort.value, searchText.value)
        _places.value = buildPlaceItems(
            guideRepository.getGuide(),
            _currentSort.value,
            searchText.value,
            isAscending = isAscending,
            emptyList(),
            false
        )
    }

    fun refreshPlaces() {
        _places.value = buildPlaceItems(
            guideRepository.getGuide(),
            _currentSort.value,
            searchText = searchText.value,
            isAscending = isAscending,
            emptyList(),
            false
        )
        isBottomSheetVisible.value = false
    }

    fun hideBottomSheet() {
        isBottomSheetVisible.value = false
    }

    fun toggleAscending() {
        setAscending(!isAscending)
    }

    /**
     * Filters names by search text without regard to case ("ab" matches "Cabin"), maps each place
     * to a Route with its routes, first image, distance and place number, optionally keeps only
     * the given ids, then sorts.
     */
    private fun buildPlaceItems(
        guide: Guide,
        sortOption: String,
        searchText: String?,
        isAscending: Boolean,
        placeIds: List<Int>,
        isByIds: Boolean,
    ): List<Route> {
        val filteredPlaces = guide.places.filter { place ->
            searchText == null || place.name.contains(searchText, ignoreCase = true)
        }

        val currentLocation = lastLocation.value

        val items = filteredPlaces.map { place ->
            val routesForPlace = routeManager.getRoutesForPoi(place.id)
            // The first image name must be a decimal integer string, because toInt throws on
            // anything else.
            val imagePath = place.images?.firstOrNull()?.let { fileName ->
                fileService.getImagePath(fileName.toInt())
            }

            val distance: Float =
                if (currentLocation != null) {
                    DistanceFormatter.distanceMeters(
                        currentLocation.latitude,
                        currentLocation.longitude,
                        place.latitude,
                        place.longitude
                    )
                } else {
                    0f
                }
            val distanceText =
                DistanceFormatter.formatDistance(distance, distanceShortLabel, distanceLongLabel)

            Route(
                place.id,
                place.name,
                imagePath,
                routesForPlace,
                place.audioFileId,
                placeManager.getPlaceNumber(place).toString(),
                distance,
                distanceText
            )
        }.filter {
            // The id filter runs after mapping, so every place is still built in liked mode.
            if (isByIds) {
                placeIds.contains(it.id)
            } else {
                true
            }
        }

        return when {
            // Distance order applies only when a location exists; otherwise this branch falls to
            // the guide order. sortedWith is stable, so ties keep guide order.
            sortOption == distanceSortLabel && currentLocation != null -> {
                if (isAscending) items.sortedWith(DistanceComparator()) else items.sortedWith(
                    DistanceDescComparator()
                )
            }

            sortOption == nameSortLabel -> {
                if (isAscending) items.sortedWith(NameComparator())
                else items.sortedWith(NameDescComparator())
            }

            else -> items
        }
    }

    // Comparators for sorting place items
    class DistanceComparator : Comparator<Route> {
        override fun compare(a: Route, b: Route): Int = compareValues(a.distance, b.distance)
    }

    class DistanceDescComparator : Comparator<Route> {
        override fun compare(a: Route, b: Route): Int = compareValues(b.distance, a.distance)
    }

    class NameComparator : Comparator<Route> {
        /**
         * Leading spaces, straight quotes and « are dropped before comparing, so "«Museum»" sorts
         * as "Museum»". String comparison is case-sensitive, so "Zoo" sorts before "apple".
         */
        override fun compare(a: Route, b: Route): Int = compareValues(
            a.name.trimStart(' ', '"', '«'),
            b.name.trimStart(' ', '"', '«')
        )
    }

    class NameDescComparator : Comparator<Route> {
        /**
         * The operands are swapped to give descending name order with the same trimming.
         */
        override fun compare(a: Route, b: Route): Int = compareValues(
            b.name.trimStart(' ', '"', '«'),
            a.name.trimStart(' ', '"', '«')
        )
    }

    private fun observePlaceCounts() {
        viewModelScope.launch {
            // The emitted value is ignored; each emission only triggers a fresh read of the stored
            // ids.
            likeService.flow.collect(PlaceCountCollector())
        }
    }

    private fun observeLocationPermission() {
        viewModelScope.launch {
            permissionsManager.eventFlow.collect(PermissionCollector())
        }
    }
    private inner class EventCollector : FlowCollector<Filter>{
        override suspend fun emit(value: Filter) {
            when(value) {
                // UnsetFilter opens a dialog, a search filter applies its text, NoFilter clears
                // the search, and any other filter does nothing.
                Filter.UnsetFilter -> {
                    navigator.showDialog()
                }
                is Filter.FilterSearch -> {
                    onSearchChanged(value.searchText)
                }
                Filter.NoFilter -> {
                    onSearchChanged(null)
                }
                else -> {}
            }
        }
    }
    private inner class PlaceCountCollector: FlowCollector<String?>{
        override suspend fun emit(value: String?) {
            // The ids are read again from the store, not taken from the emitted value.
            val likedIds = likeService.getIds()
            itemCount.value = likedIds.size
            likedPlaces.value = buildPlaceItems(
                guideRepository.getGuide(),
                defaultSortLabel,
                searchText = "",
                isAscending = true,
                likedIds,
                true
            )
        }
    }
    private inner class PermissionCollector: FlowCollector<PermissionsResult>{
        override suspend fun emit(value: PermissionsResult) {
            // The two checks are independent: fine location must appear anywhere in the requested
            // permissions, and any entry in the results must be granted.
            if (value.permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && value.grantResults.contains(
                    PackageManager.PERMISSION_GRANTED
                )) {
                // Passing true keeps the dialog flag unchanged while still fetching a location and
                // rebuilding the places.
                updateLocation(true)
            }
        }
    }
}
