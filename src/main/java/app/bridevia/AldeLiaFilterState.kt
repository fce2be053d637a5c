package app.bridevia

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.aldelia.toPercent
import com.quavimex.cleverguide.common.base.Format
import com.quavimex.cleverguide.common.base.WayOfTravel
import kotlinx.coroutines.flow.MutableStateFlow

/** The names the paid list, its chips and its sheets use for the filter state. */
typealias AldeLiaFilterState = AldeLiaFilterStateImpl
typealias AldeLiaUiState = AldeLiaFilterStateImpl

/**
 * Filters and sort panel of the paid list. [activeFilters] holds the edits of the open sheet; the
 * committed values (format, search, people, ways, price and duration bounds) change only when a
 * sheet is applied. The callbacks come from RoutesViewModel.
 */
class AldeLiaFilterStateImpl(
    val activeFilters: MutableStateFlow<AldeLiaActiveFilters>,
    minPrice: Int,
    maxPrice: Int,
    minDuration: Int,
    maxDuration: Int,
    productCount: Int,
    hasNoInternet: Boolean,
    selectedSortOption: String,
    sortAscending: Boolean,
    currency: String,
    val onDismiss: () -> Unit,
    val onFromDurationChange: (Float) -> Unit,
    val onToDurationChange: (Float) -> Unit,
    val onFromPriceChange: (Float) -> Unit,
    val onToPriceChange: (Float) -> Unit,
    val onFormatSelect: (Format) -> Unit,
    val onWayOfTravelSelect: (WayOfTravel) -> Unit,
    val onNumberOfPeopleSelect: (Int) -> Unit,
    val onSearchChange: (String) -> Unit,
    val onPriceApply: () -> Unit,
    val onWayOfTravelApply: () -> Unit,
    val onFormatApply: () -> Unit,
    /** Applies the search. */
    val onApply: () -> Unit,
    val onDurationApply: () -> Unit,
    /** Applies the number of people. */
    val onPrimaryAction: () -> Unit,
    val onFormatReset: () -> Unit,
    val onWayOfTravelReset: () -> Unit,
    val onPriceReset: () -> Unit,
    /** Resets the search. */
    val onReset: () -> Unit,
    val onDurationReset: () -> Unit,
    /** Resets the number of people. */
    val onBack: () -> Unit,
    val onIncrement: () -> Unit,
    val onDecrement: () -> Unit,
) {
    val filtersFlow get() = activeFilters

    /** The prices' currency code from the server, e.g. "USD". */
    var currency by mutableStateOf(currency)

    // Limits of the range sliders, from the server's filter data
    var minPrice by mutableStateOf(minPrice)
    var maxPrice by mutableStateOf(maxPrice)
    var minDuration by mutableStateOf(minDuration)
    var maxDuration by mutableStateOf(maxDuration)

    // Committed filters
    var fromPrice by mutableStateOf<Int?>(null)
    var toPrice by mutableStateOf<Int?>(null)
    var fromDuration by mutableStateOf<Int?>(null)
    var toDuration by mutableStateOf<Int?>(null)
    var format by mutableStateOf<Format?>(null)
        private set
    var searchText by mutableStateOf("")
        private set
    private val people = mutableStateOf(1)
    val waysOfTravel: MutableList<WayOfTravel> = mutableStateListOf()

    val numberOfPeople get() = people.value
    val search get() = searchText

    /** Slider positions (percent) of the pending bounds; no upper bound is the right end. */
    val fromPriceSlider get() = toPercent(activeFilters.value.fromPrice, maxPrice)
    val toPriceSlider get() = activeFilters.value.toPrice?.let { toPercent(it, maxPrice) } ?: 100f
    val fromDurationSlider get() = toPercent(activeFilters.value.fromDuration, maxDuration)
    val toDurationSlider get() = activeFilters.value.toDuration?.let { toPercent(it, maxDuration) } ?: 100f

    /** "Show N" of the open sheet. */
    var filteredRoutesCount by mutableStateOf<Int?>(productCount)
        private set
    var hasNoInternet by mutableStateOf(hasNoInternet)
        private set

    // Sort panel; the direction is ascending when true
    private val sortOption = mutableStateOf(selectedSortOption)
    private val ascending = mutableStateOf(sortAscending)
    val selectedSortOption get() = sortOption.value
    val sortType get() = sortOption.value
    val isSortAscending get() = ascending.value
    val sortingDirection get() = ascending.value
    var isSortPanelOpen by mutableStateOf(false)
        private set

    // Which sheet is shown
    var isPriceSheetVisible by mutableStateOf(false)
        private set
    var isFormatSheetVisible by mutableStateOf(false)
        private set
    var isWayOfTravelSheetVisible by mutableStateOf(false)
        private set
    var isDurationSheetVisible by mutableStateOf(false)
        private set
    /** The search sheet. */
    var isVisible by mutableStateOf(false)
        private set
    /** The number-of-people sheet. */
    var isOpen by mutableStateOf(false)
        private set

    // What the sheets read to enable Reset: the committed search, format and people
    val errorMessage get() = searchText.ifEmpty { null }
    val formatErrorMessage get() = format
    val stepNumber get() = numberOfPeople
    val onFormatDismiss get() = onDismiss

    fun setFiltering(noInternet: Boolean) { hasNoInternet = noInternet }
    fun setFormatFilter(value: Format?) { format = value }
    fun setNumberOfPeople(value: Int) { people.value = value }
    fun setSearch(value: String) { searchText = value }
    fun setProductCount(value: Int?) { filteredRoutesCount = value }
    fun setSortPanelShown(shown: Boolean) { isSortPanelOpen = shown }
    fun setSortAscending(value: Boolean) { ascending.value = value }
    fun setSelectedSortOption(value: String) { sortOption.value = value }
    fun setPriceFilterShown(shown: Boolean) { isPriceSheetVisible = shown }
    fun setFormatFilterShown(shown: Boolean) { isFormatSheetVisible = shown }
    fun setWayOfTravelFilterShown(shown: Boolean) { isWayOfTravelSheetVisible = shown }
    fun setDurationFilterShown(shown: Boolean) { isDurationSheetVisible = shown }
    fun setSearchFilterShown(shown: Boolean) { isVisible = shown }
    fun setNumberOfPeopleFilterShown(shown: Boolean) { isOpen = shown }
}
