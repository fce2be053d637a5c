/*
 * Backs a routes screen with two lists: guide routes grouped from the locally held guide, and
 * paged partner products fetched through ItemRepository with a SearchFilter. The constructor
 * builds the grouped routes and wires a screen state whose filter state receives this class's
 * handlers as callbacks. It then starts the first page fetch and the filter-range fetch, a
 * debounced watcher on the draft filters, and scroll restoration. Filter edits first change
 * activeFilters, a draft; apply handlers copy the draft into the filter state and into
 * appliedFilter, the request filter, then reload from page 1. While only the draft changes, just a
 * product count is requested.
 */
package app.bridevia

import android.util.Log
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.background.DownloadContext
import app.download.GuideRepository
import app.guide.AnalyticsService
import app.guide.ItemRepository
import app.guide.LocalizedResources
import app.guide.NavTarget
import app.guide.NavigationController
import app.guide.NetworkChecker
import app.guide.PreferencesViewModel
import app.guide.RouteCatalog
import app.guide.DeviceInfo
import app.guide.FileStorage
import app.model.TourStop
import app.model2.GuideInfo
import app.model2.PagingResults
import app.model2.PartnerProduct
import app.model2.SearchFilter
import app.utils.LocaleUpdater
import com.quavimex.cleverguide.common.base.Format
import com.quavimex.cleverguide.common.base.Resource
import com.quavimex.cleverguide.common.base.WayOfTravel
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * View model behind the routes screen; all list, filter and sort state lives in viewStateHolder,
 * except the request filter and the slider scales kept in private fields below.
 */
class RoutesViewModel(

    private val guideRepository: GuideRepository,
    private val resourcesProvider: LocalizedResources,
    private val fileService: FileStorage,
    private val navigator: NavigationController,


    private val appContext: PreferencesViewModel,
    private val downloadBackgroundServiceContext: DownloadContext,
    private val routeManager: RouteCatalog ,
    private val partnerService: ItemRepository,
    private val deviceService: DeviceInfo,
    private val connectivityService: NetworkChecker,
    private val analyticsService: AnalyticsService,

    private val savedStateHandle: SavedStateHandle, // To save and restore scroll state
) : ViewModel() {

    /**
     * Slider percentages are scaled against maxPrice and maxDuration. They stay 0 until
     * fetchFilterData succeeds, so before that every slider position other than an end maps to 0.
     */
    private var maxPrice: Float = 0f
    private var minPrice: Float = 0f
    private var maxDuration: Float = 0f
    private var minDuration: Float = 0f



    companion object {
        /**
         * Keys under which saveScrollState writes the free grid's first visible index and offset,
         * and restoreScrollState reads them back.
         */
        private const val FIRST_VISIBLE_ITEM_INDEX_KEY = "FIRST_VISIBLE_ITEM_INDEX_STATE"
        private const val FIRST_VISIBLE_ITEM_OFFSET_KEY = "FIRST_VISIBLE_ITEM_SCROLL_OFFSET_STATE"
    }


    /**
     * Never reassigned, so isFirstLoad always returns true.
     */
    private val isReady = true

    /**
     * One grid state per tab; only lazyGridState's position goes through SavedStateHandle.
     */
    val lazyGridState = LazyGridState()
    val paidLazyGridState = LazyGridState()
    /**
     * Request filter passed to searchItems for every page. Apply handlers and applySort change it
     * in place, and the next reloadAldeLia sends it. Price bounds go in startId and endId,
     * duration in minDays and maxDays, ways of travel in movementType, format in filter, people in
     * limit, sort index in sortOrder and the ascending flag in enabled.
     */
    private val appliedFilter = SearchFilter()

    /**
     * These five resolved strings double as sort option values: sortIndexFor and sortLabelFor
     * compare and return them. If two of them resolved to the same text, the first matching branch
     * would win.
     */
    private val labelAll: String = resourcesProvider.getString(2131820621)

    private val labelCheap: String = resourcesProvider.getString(2131820622)

    private val labelMedium: String= resourcesProvider.getString(2131820623)

    private val labelLong: String= resourcesProvider.getString(2131820619)

    private val labelFull: String= resourcesProvider.getString(2131820624)

    /**
     * List position here runs 0..4, while the sort index that sortIndexFor derives from the same
     * labels runs 1..5.
     */
    val sortOptions = listOf(labelAll, labelCheap,
        labelMedium, labelLong, labelFull)
    val partnerOptions = listOf(
        resourcesProvider.getString(2131820591),
        resourcesProvider.getString(2131820720)
    )

    /**
     * Both fields hold the same object, assigned in init; everything after construction reads and
     * writes through viewStateHolder.
     */
    private val viewState: AldeLiaScreenStateImpl
    val viewStateHolder: AldeLiaScreenState

    init {
        // Must run before viewState is built, since the grouped routes are its first constructor
        // argument.
        val groupedRoutes = buildGroupedRoutes()
        observeDownloads()
        // The !! throws if no activity is held, which makes construction fail.
        LocaleUpdater.setLocale(appContext.activity.value!!, appContext.language)

        // The callbacks hand this class's private handlers to the filter state, so the screen
        // drives filtering only through filterState. The filtering flag starts as true when there
        // is no connection.
        viewState = AldeLiaScreenStateImpl(
            groupedRoutes,
            emptyList(),
            -1,
            0,
            PaginationState(),
            AldeLiaFilterStateImpl(
                MutableStateFlow(AldeLiaActiveFilters()),
                0, 0,
                0, 0, 0,
                !connectivityService.hasInternetConnection(),
                labelAll,
                true,
                "",
                ::onDismissBottomSheet,
                ::onFromDurationChange,
                ::onToDurationChange,
                ::onFromChange,
                ::onToChange,
                ::selectFormat,
                ::selectWayOfTravel,
                ::selectNumberOfPeople,
                ::selectSearch,
                ::onApplyPartnerFilter,
                ::onApplyWayOfTravel,
                ::onApplyFormat,
                ::onApplySearch,
                ::onApplyDuration,
                ::onApplyNumberOfPeople,
                ::resetFormat,
                ::resetWayOfTravel,
                ::resetPartnerFilter,
                ::resetSearch,
                ::resetDuration,
                ::resetNumberOfPeople,
                ::addPerson,
                ::removePerson,
            ),
        )
        // Every call below goes through viewStateHolder, so loading, filter observation and scroll
        // restoration have to stay after this assignment.
        viewStateHolder = viewState
        loadRoutesOnStart()
        observeFilters()
        restoreScrollState()
    }

    /**
     * Fetches only while the paid list is empty. With routes already shown, a refresh just updates
     * the filtering flag. Routes and the filter data that define the slider ranges load in
     * parallel.
     */
    private fun loadRoutesOnStart() {
        if (connectivityService.hasInternetConnection()) {
            if (viewStateHolder.aldeLia.isEmpty()) {
                viewModelScope.launch {
                    fetchRoutesPage()
                }
                viewModelScope.launch {
                    fetchFilterData()
                }
            }
            // Runs only in the connected branch, so this normally writes false; while offline
            // nothing in this method changes state.
            viewStateHolder.filterState.setFiltering(!connectivityService.hasInternetConnection())
        }
    }

    /**
     * Groups the guide's routes by guideId. Each key becomes a GuideInfo for the sub-guide with
     * that id, falling back to the root guide from getGuide() when no sub-guide matches. Its
     * action label and enabled flag follow isGuideDownloaded.
     */
    private fun buildGroupedRoutes(): Map<GuideInfo, List<TourStop>> {
        val kmSymbol = resourcesProvider.getString(2131821203)

        return guideRepository.getGuide().routes.groupBy { it.guideId }.mapKeys { (guideId, _) ->
            val guide = guideRepository.getGuide().guides?.firstOrNull { it.id == guideId } ?: guideRepository.getGuide()
            val allowedRoutes = appContext.isGuideDownloaded(guide.id)
            val paidLabel = labelForPaid(allowedRoutes)
                GuideInfo(
                    guideId = guide.id,
                    guideName = guide.name,
                    guideAction = paidLabel,
                    enabled = allowedRoutes)
        }
            .mapValues { (_, routes) ->
                routes.map { route ->
                    val dist = route.distance
                    // The image path is taken only from the first image; a route with no images
                    // gets null.
                    val img = if (route.images.isNotEmpty()) {
                        fileService.getImagePath(route.images.first())
                    } else null
                    // Distance is converted from metres and formatted to two decimals: 1234 gives
                    // 1.234, shown as "1.23" followed by the unit symbol. String.format uses the
                    // default locale, so the separator can be a comma. A null or zero distance
                    // leaves the thumbnail null.
                    val distance = if (dist != null && dist != 0) {
                        String.format("%.2f", dist * 0.001) + " $kmSymbol"
                    } else {
                        null
                    }
                    // The route number both prefixes the name, as in "3. Name", and fills order as
                    // text.
                    val routeNumber = routeManager.getRouteNumber(route)
                    TourStop(
                        stopId = route.id,

                        name = "$routeNumber. " + route.name,

                        description = route.description,
                        imageUrl = img,
                        order = routeNumber.toString(),
                        // Only place ids that exist in the guide are counted
                        duration = route.places.filter { placeId ->
                            guideRepository.getGuide().places.any { it.id == placeId }
                        }.size,

                        thumbnail = distance,

                        locked = appContext.isRouteDownloaded(route.id)
                    )
                }
            }
    }

    /**
     * Chooses between two strings by whether the guide is downloaded; observeDownloads reuses it
     * with true when a guide finishes.
     */
    private fun labelForPaid(allowed: Boolean): String {
        return if (allowed) resourcesProvider.getString(2131820761) else resourcesProvider.getString(2131820681)
    }

    /**
     * Turns a sort label into the index sent as sortOrder: labelLong gives 4. Any text not among
     * the four labels, labelAll included, gives 1. sortLabelFor does the reverse mapping.
     */
    private fun sortIndexFor(option: String): Int = when (option) {
        labelCheap -> 2
        labelMedium -> 3
        labelLong -> 4
        labelFull -> 5
        else -> 1
    }

    /**
     * Each emitted id is matched against route stopIds first. Only when no route matches is it
     * tried as a guide id, so an id shared by a route and a guide is always taken as the route.
     */
    private fun observeDownloads() {
        viewModelScope.launch {
            downloadBackgroundServiceContext.downloadedIds.collect { id ->
                val route = viewStateHolder.routes.flatMap { it.value }.firstOrNull { it.stopId == id }
                // A route whose lockedState is already true is left alone.
                if (route != null && !route.lockedState.value) {
                    route.lockedState.value = true
                } else if (route == null) {
                    // A whole guide finished downloading: mark it and all of its routes
                    val guide = viewStateHolder.routes.keys.firstOrNull { it.guideId == id }
                    // The != true test covers both a missing guide and a false flag. With a null
                    // guide, the safe calls do nothing and routes[null] yields no list.
                    if (guide?.enabledState?.value != true) {
                        guide?.enabledState?.value = true
                        // Re-read after the assignment; if enabledState is null, the write above
                        // was skipped, so the label is not changed.
                        if (guide != null && guide.enabledState?.value == true) {
                            guide.guideActionState.value = labelForPaid(true)
                        }
                        viewStateHolder.routes[guide]?.forEach { it.lockedState.value = true }
                    }
                }
            }
        }
    }

    /**
     * Only a draft left unchanged for 1000 ms reaches the collector, and an equal draft in a row
     * is dropped. Null bounds are replaced by the filter state's limits for the checks only; the
     * count request receives the raw nullable values.
     */
    @OptIn(FlowPreview::class)
    private fun observeFilters() {
        viewModelScope.launch {
            viewStateHolder.filterState.activeFilters
                .debounce(1000L)
                .distinctUntilChanged()
                .collect { filters ->
                    Log.d("RoutesViewModel", "Update total count. ")
                    val filterState = viewStateHolder.filterState
                    val fromPrice = filters.fromPrice ?: filterState.minPrice
                    val toPrice = filters.toPrice ?: filterState.maxPrice
                    val fromDuration = filters.fromDuration ?: filterState.minDuration
                    val toDuration = filters.toDuration ?: filterState.maxDuration
                    Log.d("RoutesViewModel",
                        "fromDuration: ${filters.fromDuration}. toDuration: ${filters.toDuration}. " +
                                "Default fromDuration: ${filterState.minDuration}. Default toDuration: ${filterState.maxDuration}")
                    // Before filter data arrives, the price limits are both 0, so fromPrice <
                    // toPrice fails and no count is requested. With limits 12..480, from null and
                    // to 200 resolve to 12 and 200 and pass.
                    if (connectivityService.hasInternetConnection()
                        && fromPrice >= filterState.minPrice && toPrice <= filterState.maxPrice
                        && fromPrice < toPrice && fromDuration < toDuration
                        && fromDuration >= filterState.minDuration && toDuration <= filterState.maxDuration) {
                        Log.d("RoutesViewModel", "Passed all checks")
                        fetchFilteredRoutes(
                            filters.fromPrice,
                            filters.toPrice,
                            filters.fromDuration,
                            filters.toDuration,
                            filters.waysOfTravel,
                            filters.format,
                            filters.search,
                            filters.numberOfPeople
                        )
                    }
                }
        }
    }

    /**
     * Validates the draft duration the same way observeFilters does. An invalid range returns
     * early and leaves the sheet open: from 6 and to 6 fail from >= to.
     */
    private fun onApplyDuration() {
        analyticsService.logEvent("Paid route filter duration clicked")
        val filterState = viewStateHolder.filterState
        val activeFilters = filterState.activeFilters
        val min = filterState.minDuration
        val max = filterState.maxDuration

        val from = activeFilters.value.fromDuration ?: min
        val to = activeFilters.value.toDuration ?: max

        if (from < min || to > max || from >= to) return
        // Committed values go to the filter state and to the request filter, keeping nulls as
        // nulls so an open end sends no bound.
        filterState.fromDuration = activeFilters.value.fromDuration
        filterState.toDuration = activeFilters.value.toDuration
        appliedFilter.maxDays = activeFilters.value.toDuration
        appliedFilter.minDays = activeFilters.value.fromDuration

        // Reloads whenever the range is valid, whether or not it changed, unlike the format,
        // search, people and travel handlers.
        onDismissBottomSheet(true)

    }

    private fun onApplyFormat() {
        trackFilterClick("format") {
            val filterState = viewStateHolder.filterState
            // The change flag is computed before any write, and it decides whether
            // trackFilterClick reloads the list.
            val changed = filterState.activeFilters.value.format != appliedFilter.filter
            filterState.setFormatFilter(filterState.activeFilters.value.format)
            appliedFilter.filter = filterState.format
            changed
        }
    }

    private fun onApplyNumberOfPeople() {
        trackFilterClick("number of people") {
            val filterState = viewStateHolder.filterState
            val changed = filterState.activeFilters.value.numberOfPeople != appliedFilter.limit
            filterState.setNumberOfPeople(filterState.activeFilters.value.numberOfPeople)
            appliedFilter.limit = filterState.activeFilters.value.numberOfPeople
            changed
        }
    }

    /**
     * Same flow as onApplyDuration, for the price pair written into endId and startId.
     */
    private fun onApplyPartnerFilter() {
        analyticsService.logEvent("Paid route filter prices clicked")
        val filterState = viewStateHolder.filterState
        val activeFilters = filterState.activeFilters
        val min = filterState.minPrice
        val max = filterState.maxPrice

        val from = activeFilters.value.fromPrice ?: min
        val to = activeFilters.value.toPrice ?: max

        if (from < min || to > max || from >= to) return
        filterState.fromPrice = activeFilters.value.fromPrice
        filterState.toPrice = activeFilters.value.toPrice
        appliedFilter.endId = activeFilters.value.toPrice
        appliedFilter.startId = activeFilters.value.fromPrice

        onDismissBottomSheet(true)
    }

    private fun onApplySearch() {
        trackFilterClick("search") {
            val filterState = viewStateHolder.filterState
            val changed = filterState.activeFilters.value.search != appliedFilter.search
            filterState.setSearch(filterState.activeFilters.value.search)
            appliedFilter.search = filterState.searchText
            changed
        }
    }

    private fun onApplyWayOfTravel() {
        trackFilterClick("way of travel") {
            val filterState = viewStateHolder.filterState
            // Must be computed before the clear below: after the first apply,
            // appliedFilter.movementType and filterState.waysOfTravel are the same list object, so
            // clearing one empties the other.
            val changed = waysChanged(filterState.activeFilters.value.waysOfTravel, appliedFilter.movementType)
            filterState.waysOfTravel.clear()
            filterState.waysOfTravel.addAll(filterState.activeFilters.value.waysOfTravel)
            // Shares the list object rather than copying it, so later in-place edits of
            // filterState.waysOfTravel also reach the request filter.
            appliedFilter.movementType = filterState.waysOfTravel
            changed
        }
    }

    /**
     * The sheet always closes; the list reloads only when apply reports a change.
     */
    private fun trackFilterClick(label: String, apply: () -> Boolean) {
        analyticsService.logEvent("Paid route filter $label clicked")
        onDismissBottomSheet(apply())
    }

    /**
     * Compares position by position with reference equality, so order matters: [A, B] against [B,
     * A] counts as changed. Two empty lists count as equal.
     */
    private fun waysChanged(newWays: List<WayOfTravel>, oldWays: List<WayOfTravel>): Boolean {
        val areEqual =
            newWays.size == oldWays.size && newWays.indices.all { newWays[it] === oldWays[it] }
        return !areEqual
    }

    /**
     * Hides every sheet, then overwrites the draft with the filter state's committed values. A
     * dismissed sheet therefore discards unapplied edits. Apply handlers call this after
     * committing, so for their own field the sync finds nothing to change.
     */
    private fun onDismissBottomSheet(needsReset: Boolean = false) {
        viewStateHolder.filterState.setPriceFilterShown(false)
        viewStateHolder.filterState.setFormatFilterShown(false)
        viewStateHolder.filterState.setWayOfTravelFilterShown(false)
        viewStateHolder.filterState.setDurationFilterShown(false)
        viewStateHolder.filterState.setSearchFilterShown(false)
        viewStateHolder.filterState.setNumberOfPeopleFilterShown(false)

        // Sync activeFilters with viewStateHolder profile
        val profile = viewStateHolder.filterState
        // Edits go into a copy so that the StateFlow is given a new value at most once, after all
        // fields are compared.
        val filters = profile.activeFilters.value.copy()
        var hasChanges = false

        // Search
        if (filters.search != profile.searchText) {
            filters.search = profile.searchText
            hasChanges = true
        }

        // People
        if (filters.numberOfPeople != profile.numberOfPeople) {
            filters.numberOfPeople = profile.numberOfPeople
            hasChanges = true
        }

        // Format
        if (filters.format != profile.format) {
            filters.format = profile.format
            hasChanges = true
        }

        // Ways of travel
        if (waysChanged(filters.waysOfTravel, profile.waysOfTravel)) {
            Log.d("RoutesViewModel", "Reset ways of travel")
            // A fresh list is used so the draft does not share the filter state's list.
            filters.waysOfTravel = profile.waysOfTravel.toMutableList()
            hasChanges = true
        }

        // Prices
        if (filters.fromPrice != profile.fromPrice) {
            filters.fromPrice = profile.fromPrice
            hasChanges = true
        }
        if (filters.toPrice != profile.toPrice) {
            filters.toPrice = profile.toPrice
            hasChanges = true
        }

        // Duration
        if (filters.toDuration != profile.toDuration) {
            filters.toDuration = profile.toDuration
            hasChanges = true
        }
        if (filters.fromDuration != profile.fromDuration) {
            filters.fromDuration = profile.fromDuration
            hasChanges = true
        }

        // Apply changes only if any field changed
        if (hasChanges) {
            // One assignment means observers, including the debounced count watcher, see a single
            // emission rather than one per field.
            profile.activeFilters.value = filters
        }

        // Reload the list with the applied filters
        if (needsReset) {
            reloadAldeLia()
        }
    }

    /**
     * Stops the pagination spinner and shows the message, with a fixed fallback when the message
     * is null; the filtering flag is set to true.
     */
    private fun showRequestError(message: String?) {
        viewStateHolder.setPaginationState(
            viewStateHolder.paginationState.copy(
                isLoading = false
            )
        )
        viewStateHolder.setError(message ?: "Unexpected Error")
        Log.d("RequestError_PaidProducts", message ?: "")
        viewStateHolder.filterState.setFiltering(true)
    }

    /**
     * An empty list gets the full-screen loading state; a non-empty one gets the pagination
     * spinner instead.
     */
    private fun showPageLoading() {
        if (viewStateHolder.aldeLia.isEmpty()) viewStateHolder.setLoading(true)

        if (viewStateHolder.aldeLia.isNotEmpty()) viewStateHolder.setPaginationState(
            viewStateHolder.paginationState.copy(
                isLoading = true
            )
        )

    }

    /**
     * Appends the page to what is shown and stores the server's total count.
     */
    private fun onRoutesLoaded(results: PagingResults<PartnerProduct>) {
        viewStateHolder.setAldeLia(aldeLia = viewStateHolder.aldeLia + results.items)
        viewStateHolder.setTotalCount(results.totalCount)
        viewStateHolder.setLoading(false)
        viewStateHolder.setError("")

        // The page number is advanced so paginationState.page holds the next page to request.
        // Paging ends on an empty page or at 500 items: 480 items plus a page of 20 reaches 500
        // and stops it.
        val newSize = viewStateHolder.aldeLia.size
        viewStateHolder.setPaginationState(
            viewStateHolder.paginationState.copy(
                isLoading = false,
                page = viewStateHolder.paginationState.page + 1,
                endReached = results.items.isEmpty() || newSize >= 500
            )
        )

    }
    /**
     * Converts a slider percent into a price. 100 or NaN gives null, meaning no upper bound; with
     * maxPrice 480, position 25 gives round(120) = 120. The draft is replaced only when the value
     * differs.
     */
    private fun onToChange(value: Float) {
        val newValue = if (value == 100f || value.isNaN()) null
        else Math.round(maxPrice * (value / 100))
        val activeFilters = viewStateHolder.filterState.activeFilters
        Log.d("RoutesViewModel", "On to change start. Value: $value. " +
                "To aldeLiaActiveFilters price: ${activeFilters.value.toPrice}. toPrice: ${maxPrice}. newValue: ${newValue}"
        )
        if (activeFilters.value.toPrice != newValue) {
            activeFilters.value = activeFilters.value.copy(toPrice = newValue)
            Log.d("RoutesViewModel", "On to change update to new value: ${newValue}")
        }
    }

    /**
     * Same scaling for duration: with maxDuration 12, position 50 gives 6, and 100 gives null.
     */
    private fun onToDurationChange(value: Float) {
        val newValue = if (value == 100f || value.isNaN()) null
        else Math.round(maxDuration * (value / 100))
        val activeFilters = viewStateHolder.filterState.activeFilters
        if (activeFilters.value.toDuration != newValue) {
            activeFilters.value = activeFilters.value.copy(toDuration = newValue)
        }
    }

    private fun addPerson() {
        val activeFilters = viewStateHolder.filterState.activeFilters
        val newValue = activeFilters.value.numberOfPeople + 1
        // Keeps the count at 29 or below: 28 becomes 29, while 29 stays because 30 fails the test.
        if (newValue < 30) {
            activeFilters.value = activeFilters.value.copy(numberOfPeople = newValue)
        }
    }

    private fun removePerson() {
        val activeFilters = viewStateHolder.filterState.activeFilters
        // Never lowers the count below 1.
        if (activeFilters.value.numberOfPeople > 1) {
            val newValue = activeFilters.value.numberOfPeople - 1
            activeFilters.value = activeFilters.value.copy(numberOfPeople = newValue)
        }
    }

    /**
     * Resets by feeding the sliders' end positions, 0 and 100, which the change handlers turn into
     * null bounds. Runs only when a draft bound is set.
     */
    private fun resetDuration() {
        val activeFilters = viewStateHolder.filterState.activeFilters
        if (activeFilters.value.fromDuration != null
            || activeFilters.value.toDuration != null) {
            onFromDurationChange(0f)
            onToDurationChange(100f)
        }
    }

    private fun resetFormat() {
        // The test reads the committed format, not the draft one.
        if (viewStateHolder.filterState.format != null) {
            val activeFilters = viewStateHolder.filterState.activeFilters
            activeFilters.value = activeFilters.value.copy(format = null)
        }
    }

    private fun resetNumberOfPeople() {
        // The test reads the committed count; 1 is the reset value.
        if (viewStateHolder.filterState.numberOfPeople != 1) {
            val activeFilters = viewStateHolder.filterState.activeFilters
            activeFilters.value = activeFilters.value.copy(numberOfPeople = 1)
        }
    }

    /**
     * Same end-position reset as resetDuration, for the price bounds.
     */
    private fun resetPartnerFilter() {
        val activeFilters = viewStateHolder.filterState.activeFilters
        if (activeFilters.value.fromPrice != null
            || activeFilters.value.toPrice != null) {
            onFromChange(0f)
            onToChange(100f)
        }
    }

    private fun resetSearch() {
        // The test reads the committed search text; an empty string is the reset value.
        if (viewStateHolder.filterState.searchText.isNotEmpty()) {
            val activeFilters = viewStateHolder.filterState.activeFilters
            activeFilters.value = activeFilters.value.copy(search = "")
        }
    }

    private fun resetWayOfTravel() {
        val activeFilters = viewStateHolder.filterState.activeFilters
        if (activeFilters.value.waysOfTravel.isNotEmpty()) {
            // Builds a new empty list instead of clearing in place, so the list held by the
            // previous draft is untouched.
            val ways = activeFilters.value.waysOfTravel.toMutableList()
            ways.clear()
            activeFilters.value = activeFilters.value.copy(waysOfTravel = ways)
        }
    }

    private fun selectFormat(format: Format): Unit {
        Log.d("RoutesViewModel", "Select format")
        val activeFilters = viewStateHolder.filterState.activeFilters
        // Selecting the format already chosen clears it, so the control toggles.
        if (activeFilters.value.format == format) {
            activeFilters.value = activeFilters.value.copy(format = null)
        } else {
            activeFilters.value = activeFilters.value.copy(format = format)
        }
    }

    private fun selectNumberOfPeople(amount: Int) {
        // Sets the count directly, without the 1..29 bounds that addPerson and removePerson keep.
        viewStateHolder.filterState.activeFilters.value = (viewStateHolder.filterState.activeFilters.value).copy(numberOfPeople = amount)
    }

    private fun selectSearch(search: String) {
        viewStateHolder.filterState.activeFilters.value = (viewStateHolder.filterState.activeFilters.value).copy(search = search)
    }

    /**
     * Empties the list, marks the total as unknown with -1 and resets the page to 1, then fetches
     * page 1 with the current appliedFilter.
     */
    private fun reloadAldeLia() {
        viewModelScope.launch {
            viewStateHolder.setAldeLia(emptyList())
            viewStateHolder.setTotalCount(-1)
            viewStateHolder.setPaginationState(
                viewStateHolder.paginationState.copy(
                    page = 1
                )
            )
            fetchRoutesPage()
        }
    }

    /**
     * Requests one page with appliedFilter and routes each Loading, Success and Failure emission
     * to the matching screen update. collectLatest keeps the caller suspended until the flow
     * completes.
     */
    private suspend fun fetchRoutesPage(page: Int = 1) {

        val result = run {
            partnerService.searchItems(
                page,
                appliedFilter
            )
        }

        result.distinctUntilChanged().collectLatest { aldeLia ->
            when (aldeLia) {
                is Resource.Loading -> showPageLoading()
                is Resource.Success -> {
                    aldeLia.data?.let { onRoutesLoaded(it) }
                }
                is Resource.Failure -> {
                    showRequestError(aldeLia.message)
                }
            }
        }
    }

    /**
     * The filter data define the slider ranges. maxPrice is the rounded starting price times 40,
     * e.g. 12.4 gives 480. The duration range is always 0..12.
     */
    private suspend fun fetchFilterData() {
        val filterDataResult = run {
            partnerService.fetchFilterData()
        }
        filterDataResult.distinctUntilChanged().collectLatest { fd ->
            when (fd) {
                is Resource.Loading -> {}
                is Resource.Success -> {
                    val filterState = viewStateHolder.filterState
                    // Rounding happens before the multiplication, so 12.4 becomes 12 and then 480.
                    val newMaxPrice = Math.round(fd.data?.fromPrice ?: 0f) * 40
                    maxPrice = newMaxPrice.toFloat()
                    minPrice = (Math.round((fd.data?.fromPrice ?: 0f) * 100.0) / 100.0).toFloat()
                    filterState.maxPrice = newMaxPrice
                    // The minimum is truncated for the filter state, so 12.4 becomes 12, while the
                    // private minPrice keeps it rounded to two decimals.
                    filterState.minPrice = fd.data?.fromPrice?.toInt() ?: 0
                    maxDuration = (Math.round(12 * 100.0) / 100.0).toFloat()
                    minDuration = (Math.round(0 * 100.0) / 100.0).toFloat()
                    filterState.maxDuration = 12
                    filterState.minDuration = 0

                    // Recalculate the filter values from the current slider positions
                    onFromChange(filterState.fromPriceSlider)
                    onToChange(filterState.toPriceSlider)
                    onFromDurationChange(filterState.fromDurationSlider)
                    onToDurationChange(filterState.toDurationSlider)
                    Log.d("RoutesViewModel",
                        "Duration To: ${fd.data?.toDuration}. Duration From: ${fd.data?.fromDuration}")
                }

                is Resource.Failure -> {
                    Log.d("RequestError_FilterData", fd.message ?: "")
                }
            }
        }
        // The prices' currency, as the tour pages show it
        partnerService.fetchPriceCurrency().collect { if (it is Resource.Success) viewStateHolder.filterState.currency = it.data!! }
    }

    /**
     * Builds a separate SearchFilter from the draft values and requests only a count, so the shown
     * list and appliedFilter are not touched until an apply handler runs.
     */
    private suspend fun fetchFilteredRoutes(
        fromPrice: Int?,
        toPrice: Int?,
        fromDuration: Int?,
        toDuration: Int?,
        waysOfTravel: List<WayOfTravel>,
        format: Format?,
        search: String,
        numberOfPeople: Int,
    ) {
        val filters = SearchFilter(
            startId = fromPrice,
            endId = toPrice,
            minDays = fromDuration,
            maxDays = toDuration,
            movementType = waysOfTravel.toMutableList(),
            filter = format,
            search = search,
            limit = numberOfPeople
        )

        val countResult = run {

            // Only the count is requested here. The list itself is fetched with appliedFilter.
            partnerService.countItems(filters)
        }
        countResult.distinctUntilChanged().collectLatest { routeCount ->
            when (routeCount) {
                is Resource.Loading -> {}
                is Resource.Success -> {

                    // The count is passed as returned, even when its data is null.
                    viewStateHolder.filterState.setProductCount(routeCount.data)
                }

                is Resource.Failure -> {
                    Log.d("RequestError_ProductCount", routeCount.message ?: "")
                }
            }
        }
    }

    fun onTabIndexChange(selectedTab: Int): Unit {
        viewStateHolder.setSelectedTab(selectedTab)

        // The message follows the tab stored after the update; index 1 logs the paid-routes
        // message and any other index logs the other.
        val value = if (viewStateHolder.selectedTab == 1)
            "Route tab change to Paid routes"
        else "Route tab change to All routes"

        analyticsService.logEvent(value)
    }

    fun openPaidRoute(route: PartnerProduct) {
        analyticsService.logEvent("Paid route click")
        // Route string is the target label, a slash, then the product id.
        navigator.navigateTo("${NavTarget.RoutePaidDetailsTarget.label}/${route.id}")
    }

    fun refresh() {
        // Fetches only while the paid list is empty and the device is online; otherwise it at most
        // updates the filtering flag.
        loadRoutesOnStart()
    }

    fun openSortingPanel() {
        analyticsService.logEvent("Paid route open sorting panel")
        viewStateHolder.filterState.setSortPanelShown(true)
    }

    /**
     * The sort takes effect only here, by writing it into the request and reloading from page 1.
     * changeSortingDirection and selectSortOption change only the panel state.
     */
    fun applySort() {
        appliedFilter.sortOrder = sortIndexFor(viewStateHolder.filterState.selectedSortOption)
        appliedFilter.enabled = viewStateHolder.filterState.isSortAscending

        reloadAldeLia()
        viewStateHolder.filterState.setSortPanelShown(false)
        analyticsService.logEvent("Paid route apply sort")
    }

    /**
     * Flips only the panel's direction; appliedFilter changes when applySort runs.
     */
    fun changeSortingDirection() {
        viewStateHolder.filterState.setSortAscending(!(viewStateHolder.filterState.isSortAscending))
    }

    fun saveScrollState() {
        // Only the free routes grid's position is saved; paidLazyGridState is not.
        savedStateHandle[FIRST_VISIBLE_ITEM_INDEX_KEY] = lazyGridState.firstVisibleItemIndex
        savedStateHandle[FIRST_VISIBLE_ITEM_OFFSET_KEY] =
            lazyGridState.firstVisibleItemScrollOffset
    }

    /**
     * Only the free routes grid's position is saved and restored. Both keys must be present.
     * scrollToItem suspends, so it is launched in the view model scope.
     */
    fun restoreScrollState() {

        val index: Int? = savedStateHandle[FIRST_VISIBLE_ITEM_INDEX_KEY]
        val offset: Int? = savedStateHandle[FIRST_VISIBLE_ITEM_OFFSET_KEY]
        if (index != null && offset != null) {
            viewModelScope.launch {
                lazyGridState.scrollToItem(
                    index,
                    offset
                )
            }
        }
    }

    /**
     * Discards unapplied panel edits by rebuilding direction and option from appliedFilter: a
     * stored sortOrder of 3 restores labelMedium.
     */
    fun closeSortingPanel() {
        viewStateHolder.filterState.setSortAscending(appliedFilter.enabled)
        viewStateHolder.filterState.setSelectedSortOption(sortLabelFor(appliedFilter.sortOrder))
        viewStateHolder.filterState.setSortPanelShown(false)
    }

    private fun selectWayOfTravel(method: WayOfTravel) {
        Log.d("RoutesViewModel", "Select way of travel $method")
        val activeFilters = viewStateHolder.filterState.activeFilters
        // Works on a new list, adding or removing the method, so each tap gives the draft a new
        // list.
        val current = activeFilters.value.waysOfTravel.toMutableList()
        if (current.contains(method)) {
            current.remove(method)
        } else {
            current.add(method)
        }
        activeFilters.value = activeFilters.value.copy(waysOfTravel = current)
        Log.d("RoutesViewModel", "Selected ${(activeFilters.value.waysOfTravel.size)} ways of travel")
    }

    /**
     * Before a sheet opens, its count shows the current list total until the debounced count
     * request replaces it.
     */
    private fun seedCount() = viewStateHolder.filterState.setProductCount(viewStateHolder.totalCount)
    fun showDurationBottomSheet() { seedCount(); viewStateHolder.filterState.setDurationFilterShown(true) }
    fun showFormatBottomSheet() { seedCount(); viewStateHolder.filterState.setFormatFilterShown(true) }
    fun showNumberOfPeopleBottomSheet() { seedCount(); viewStateHolder.filterState.setNumberOfPeopleFilterShown(true) }
    fun showPartnerPriceFilterBottomSheet() {
        seedCount()
        viewStateHolder.filterState.setPriceFilterShown(true)
    }
    fun showSearchBottomSheet() { seedCount(); viewStateHolder.filterState.setSearchFilterShown(true) }
    fun showWayOfTravelBottomSheet() { seedCount(); viewStateHolder.filterState.setWayOfTravelFilterShown(true) }

    /**
     * Converts a slider percent into a lower duration bound. 0 or NaN gives null, meaning no lower
     * bound; with maxDuration 12, position 25 gives 3.
     */
    private fun onFromDurationChange(value: Float) {
        val newValue = if (value == 0f || value.isNaN()) null
        else Math.round(maxDuration * (value / 100))
        val activeFilters = viewStateHolder.filterState.activeFilters
        if (activeFilters.value.fromDuration != newValue) {
            activeFilters.value = activeFilters.value.copy(fromDuration = newValue)
        }
    }

    /**
     * Same lower-bound conversion for price: with maxPrice 480, position 10 gives 48.
     */
    private fun onFromChange(value: Float) {
        val newValue = if (value == 0f || value.isNaN()) null
        else Math.round(maxPrice * (value / 100))
        val activeFilters = viewStateHolder.filterState.activeFilters
        if (activeFilters.value.fromPrice != newValue) {
            activeFilters.value = activeFilters.value.copy(fromPrice = newValue)
        }
    }

    fun selectSortOption(sortOption: String, sortBy: String? = null) {
        // Changes only the panel's selection; applySort turns it into a request.
        viewStateHolder.filterState.setSelectedSortOption(sortOption)
    }

    /**
     * page already holds the next page number. The first page comes only from loadRoutesOnStart or
     * reloadAldeLia, so nothing is fetched here while the list is empty.
     */
    suspend fun getAldeLiaPaginated() {
        if (viewStateHolder.aldeLia.isEmpty()) return
        if (viewStateHolder.paginationState.endReached) return
        // Requests the stored next page, so each call after a successful load moves one page on.
        fetchRoutesPage(viewStateHolder.paginationState.page)
    }
    fun isFirstLoad(): Boolean {

        return isReady
    }
    fun selectRoute(id: Int) {
        navigator.navigateTo("${NavTarget.RouteDetailsTarget.label}/$id")
    }
    fun selectSubGuide(id: Int) {
        navigator.navigateTo("${NavTarget.SubGuideTarget.label}/$id")
    }


    /**
     * Inverse of sortIndexFor for the indices 2..5; every other value, 1 included, maps back to
     * labelAll.
     */
    fun sortLabelFor(index: Int): String = when (index) {
        2 -> labelCheap
        3 -> labelMedium
        4 -> labelLong
        5 -> labelFull
        else -> labelAll
    }

}
