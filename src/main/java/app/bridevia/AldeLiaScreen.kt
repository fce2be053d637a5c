/*
 * Builds the screen that lists partner products as route cards, with filter chips, a route count,
 * sorting controls and filter bottom sheets. AldeLiaContent reads the current filters from the
 * filtersFlow of the AldeLiaFilterState and gives them to the chip row and to the sheets. It then
 * shows one of three states: a no-internet screen, a loading spinner while the count is -1, or the
 * count heading over a grid. The grid state is shared by the grid, the load-more indicator and the
 * sorting bar. addGridItems fills that grid with one card per product plus a pagination footer.
 */
package app.bridevia

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.map.NoInternetScreen
import app.model2.PartnerProduct
import app.aldelia.durationFilterSheet
import app.aldelia.formatFilterSheet
import app.aldelia.numberOfPeopleFilterSheet
import app.aldelia.partnerPriceFilterSheet
import app.aldelia.searchFilterSheet
import app.aldelia.wayOfTravelFilterSheet
import app.galdalin.LoadMoreIndicator
import app.guide.places.SortOptionsDialog
import app.guide.places.SortingBar
import app.theme.LocalDensity as LocalAppDimens
import app.utils.ResourceHelper
import com.quavimex.cleverguide.R

/**
 * Emits the chips first, then the branch chosen from hasNoInternet and aldeLiaCount, then every
 * filter sheet; all callbacks are passed through unchanged to the child composables.
 */
@Composable
public fun AldeLiaContent(
    aldeLiaCount: Int,
    paidLazyGridState: LazyGridState,
    paginationState: PaginationState,
    aldeLia: List<PartnerProduct>,
    sortOptions: List<String>,
    getAldeLiaPaginated: suspend () -> Unit,
    openPaidRoute: (PartnerProduct) -> Unit,
    aldeLiaUiState: AldeLiaFilterState,
    showPartnerPriceFilterBottomSheet: () -> Unit,
    showWayOfTravelBottomSheet: () -> Unit,
    showFormatBottomSheet: () -> Unit,
    showSearchBottomSheet: () -> Unit,
    showNumberOfPeopleBottomSheet: () -> Unit,
    showDurationBottomSheet: () -> Unit,
    refresh: () -> Unit,
    openSortingPanel: () -> Unit,
    closeSortingPanel: () -> Unit,
    selectSortOption: (String) -> Unit,
    changeSortingDirection: () -> Unit,
    applySort: () -> Unit
) {
    // The State object is kept, not just its value, because most filter sheets below take the
    // State itself; each new emission of filtersFlow recomposes this function with the new
    // filters.
    val filtersState = aldeLiaUiState.filtersFlow.collectAsState()
    val filters = filtersState.value
    // LocalAppDimens is the import alias of app.theme.LocalDensity and supplies the paddings used
    // below, not screen density.
    val appDimensions = LocalAppDimens.current
    // The chips are called outside the branch, so they are composed in the no-internet, loading
    // and loaded states alike.
    filterChips(
        aldeLiaUiState,
        filters,
        showPartnerPriceFilterBottomSheet,
        showWayOfTravelBottomSheet,
        showFormatBottomSheet,
        showSearchBottomSheet,
        showNumberOfPeopleBottomSheet,
        showDurationBottomSheet
    )
    // hasNoInternet takes priority over the count, so a known count is hidden while this flag is
    // set; the lambda given to NoInternetScreen calls refresh.
    if (aldeLiaUiState.hasNoInternet) {
        NoInternetScreen { refresh() }
    } else {
        // -1 means the routes count is not known yet
        if (aldeLiaCount == -1) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            ) {
                CircularProgressIndicator()
                Text(
                    text = stringResource(R.string.loading_price),
                    color = Color.Black,
                    modifier = Modifier.padding(top = appDimensions.paddingMedium)
                )
            }
        } else {
            // The text is the number, a space, then one of three string resources that
            // ResourceHelper.pluralForm picks from the count; for example, 12 gives "12 " followed
            // by the form returned for 12.
            val routesCountText = aldeLiaCount.toString() + " " + ResourceHelper.pluralForm(
                aldeLiaCount,
                stringResource(R.string.param_m_form),
                stringResource(R.string.param_m_plural_form1),
                stringResource(R.string.param_m_plural_form2)
            )
            Text(
                text = routesCountText,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.padding(
                    start = appDimensions.paddingMedium,
                    top = appDimensions.paddingExtraMedium,
                    end = appDimensions.paddingMedium,
                    bottom = appDimensions.paddingExtraMedium
                )
            )
            // The Box stacks its children in order, so the sorting bar and the sort dialog are
            // drawn over the top of the grid.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The grid, LoadMoreIndicator and SortingBar all receive paidLazyGridState, so
                // they all work from this grid's scroll position.
                LazyVerticalGrid(
                    state = paidLazyGridState,
                    columns = GridCells.Fixed(1),
                    // room for the sorting bar above the first card
                    contentPadding = PaddingValues(top = 40.dp),
                    modifier = Modifier.padding(
                        start = appDimensions.paddingMedium,
                        end = appDimensions.paddingMedium
                    )
                ) {
                    // this is the LazyGridScope of the grid, passed in explicitly because
                    // addGridItems is a plain function, not an extension.
                    addGridItems(aldeLia, openPaidRoute, aldeLiaUiState, paginationState, this)
                }
                // The suspend lambda hands the call to getAldeLiaPaginated; when to call it is
                // decided by LoadMoreIndicator from the shared grid state.
                LoadMoreIndicator(paidLazyGridState) { ->
                    getAldeLiaPaginated()
                }
                // The sort type and direction shown in the bar come from the UI state; the bar
                // itself only reports a request to open the panel.
                SortingBar(
                    modifier = Modifier.align(Alignment.TopCenter),
                    sortType = aldeLiaUiState.sortType,
                    sortOptions = sortOptions,
                    lazyGridState = paidLazyGridState,
                    sortingDirection = aldeLiaUiState.sortingDirection,
                    openSortingPanel = openSortingPanel
                )
                // Visibility is driven by isSortPanelOpen, and sortingDirection is passed as the
                // ascending flag; the dialog has a fixed height of 330 dp at the top of the Box.
                SortOptionsDialog(
                    visible = aldeLiaUiState.isSortPanelOpen,
                    sortOptions = sortOptions,
                    selectedSortOption = aldeLiaUiState.sortType,
                    ascending = aldeLiaUiState.sortingDirection,
                    modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().height(330.0F.dp),
                    close = closeSortingPanel,
                    apply = applySort,
                    selectSortOption = selectSortOption,
                    changeSortingDirection = changeSortingDirection
                )
            }
        }
    }
    // The sheets are composed after the branch, so they exist in every state;
    // wayOfTravelFilterSheet gets a snapshot of the value, while the others get the State object.
    partnerPriceFilterSheet(aldeLiaUiState, filtersState)
    wayOfTravelFilterSheet(aldeLiaUiState, filtersState.value)
    formatFilterSheet(aldeLiaUiState, filtersState)
    searchFilterSheet(aldeLiaUiState, filtersState)
    numberOfPeopleFilterSheet(aldeLiaUiState, filtersState)
    durationFilterSheet(aldeLiaUiState, filtersState)
}

// Route cards followed by a footer that shows progress while the next page loads.
private fun addGridItems(
    aldeLia: List<PartnerProduct>,
    openPaidRoute: (PartnerProduct) -> Unit,
    aldeLiaUiState: AldeLiaFilterState,
    paginationState: PaginationState,
    lazyGridScope: LazyGridScope
) {
    // Items are addressed by index into aldeLia, so the list must not change size between
    // counting and reading within a pass.
    lazyGridScope.items(aldeLia.size) { index ->
        PaidRouteContent(
            partnerProduct = aldeLia.get(index),
            openPaidRoute = openPaidRoute,
            priceCurrency = aldeLiaUiState.currency
        )
    }
    // The footer item is always added, so the grid holds aldeLia.size + 1 items; it shows a
    // spinner only while the next page is loading and is empty otherwise.
    lazyGridScope.item {
        // paginationState.isLoading is checked inside the footer's own content, so the footer's
        // slot stays in the grid even when it draws nothing.
        if (paginationState.isLoading) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier.fillMaxSize().padding(16.dp)
            ) {
                CircularProgressIndicator()
            }
        }
    }
}
