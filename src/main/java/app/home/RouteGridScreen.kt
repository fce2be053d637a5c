/*
 * Shows a routes screen with an optional segmented tab row on top, then either the partner-product
 * content or a grid of routes grouped by guide. RouteGridScreen gets RoutesViewModel through Hilt,
 * reads its state holder and passes those values and method references into RouteGridContent.
 * RouteGridContent keeps no state of its own. Both grid scroll states belong to the view model,
 * and the screen asks the view model to save scroll state on pause, on stop and when it leaves
 * composition.
 */
package app.home

import SegmentedControlRow
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.model.TourStop
import app.model2.GuideInfo
import app.model2.PartnerProduct
import app.bridevia.AldeLiaContent
import app.bridevia.AldeLiaUiState
import app.bridevia.PaginationState
import app.bridevia.RouteCard
import app.bridevia.RoutesViewModel
import app.bridevia.renderSubGuideRow
import app.theme.LocalDensity

/**
 * Picks what to draw from two inputs. The tab row appears only when showTabs is true.
 * AldeLiaContent appears only when showTabs is true and selectedTabIndex is not 0. In every other
 * case the route grid is drawn, so showTabs false with selectedTabIndex 1 still gives the grid.
 */
@Composable
fun RouteGridContent(
    routeGroups: Map<GuideInfo, List<TourStop>>,
    lazyGridState: LazyGridState,
    paidLazyGridState: LazyGridState,
    selectedTabIndex: Int,
    aldeLia: List<PartnerProduct>,
    aldeLiaCount: Int,
    paginationState: PaginationState,
    aldeLiaUiState: AldeLiaUiState,
    sortOptions: List<String>,
    tabList: List<String>,
    showTabs: Boolean,
    onTabIndexChange: (Int) -> Unit,
    selectRoute: (Int) -> Unit,
    selectSubGuide: (Int) -> Unit,
    getAldeLiaPaginated: suspend () -> Unit,
    openPaidRoute: (PartnerProduct) -> Unit,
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
    applySort: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This LocalDensity comes from app.theme, not Compose's unit density. Its paddingMedium is
    // reused for the tab row and the grid.
    val density = LocalDensity.current

    Column(
        modifier = modifier
            .statusBarsPadding()
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
    ) {
        if (showTabs) {
            Column {
                SegmentedControlRow(
                    modifier = Modifier.padding(density.paddingMedium),
                    selectedIndex = selectedTabIndex,
                    items = tabList,
                    onSelectionChange = onTabIndexChange
                )
            }
        }

        // The tab index only counts while the tabs are visible, so hiding the tabs always falls
        // back to the route grid.
        if (selectedTabIndex != 0 && showTabs) {
            if (showTabs) {
                AldeLiaContent(
                    aldeLiaCount = aldeLiaCount,
                    paidLazyGridState = paidLazyGridState,
                    paginationState = paginationState,
                    aldeLia = aldeLia,
                    sortOptions = sortOptions,
                    getAldeLiaPaginated = getAldeLiaPaginated,
                    openPaidRoute = openPaidRoute,
                    aldeLiaUiState = aldeLiaUiState,
                    showPartnerPriceFilterBottomSheet = showPartnerPriceFilterBottomSheet,
                    showWayOfTravelBottomSheet = showWayOfTravelBottomSheet,
                    showFormatBottomSheet = showFormatBottomSheet,
                    showSearchBottomSheet = showSearchBottomSheet,
                    showNumberOfPeopleBottomSheet = showNumberOfPeopleBottomSheet,
                    showDurationBottomSheet = showDurationBottomSheet,
                    refresh = refresh,
                    openSortingPanel = openSortingPanel,
                    closeSortingPanel = closeSortingPanel,
                    selectSortOption = selectSortOption,
                    changeSortingDirection = changeSortingDirection,
                    applySort = applySort
                )
            }
        } else {
            // Adaptive fits as many columns as possible at a minimum of 150dp each and shares out
            // the spare width. For example, a 320dp-wide grid gets two 160dp columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),
                modifier = Modifier.padding(density.paddingMedium),
                state = lazyGridState
            ) {
                // Groups are drawn in the map's iteration order. A full-width guide header comes
                // before every group except the first, and only when there are two or more groups.
                // A single group therefore shows its tours with no header.
                routeGroups.toList().forEachIndexed { i, (guide, tours) ->                             // TourStop(model) routes
                    if (routeGroups.size > 1 && i > 0) {
                        // The header is a single grid item that spans the whole row, so the group's
                        // tours start below it.
                        items(
                            count = 1,
                            span = { GridItemSpan(maxLineSpan) }
                        ) {
                            // The header reads each guide's guideActionState.value during
                            // composition, so a change to that value redraws the header.
                            renderSubGuideRow(
                                guideId = guide.guideId,
                                guideName = guide.guideName,
                                guideActionState = guide.guideActionState.value,
                                selectSubGuide = selectSubGuide
                            )
                        }
                    }

                    // This i is the tour's index within its group and shadows the group index from
                    // the outer forEachIndexed.
                    items(tours.size) { i ->
                        val thisRoute = tours[i]
                        // The result is the same for every card in the grid. It is false only when
                        // there are at least two groups and at least one guide's enabledState is
                        // false. For example, with two guides where one is disabled, all cards are
                        // disabled, including the other guide's. The isNotEmpty check adds
                        // nothing, because size > 1 already implies it.
                        val routeEnabled = !(routeGroups.isNotEmpty() &&
                                routeGroups.size > 1 &&
                                !routeGroups.keys.all { it.enabledState.value })

                        // Selection follows the card's own guide enabledState, while enabled
                        // follows the grid-wide rule above. A click passes the tour's stopId to
                        // selectRoute.
                        RouteCard(
                            route = thisRoute,
                            selected = guide.enabledState.value,
                            enabled = routeEnabled
                        ) { selectRoute(thisRoute.stopId) }
                    }
                }
            }
        }
    }
}

/**
 * Connects RoutesViewModel to the stateless RouteGridContent and ties scroll-state saving to the
 * lifecycle of the given owner.
 */
@Composable
fun RouteGridScreen(
    modifier: Modifier = Modifier,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
) {
    // The view model is scoped to the nearest ViewModelStoreOwner, so it outlives recomposition.
    // If no owner is provided, checkNotNull throws IllegalStateException with the message shown.
    val viewModel: RoutesViewModel = hiltViewModel(
        checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
    )

    // The state-holder values are read directly on each composition, and the callbacks are bound
    // method references. Tab labels come from partnerOptions, and tab visibility comes from
    // isFirstLoad().
    RouteGridContent(
        routeGroups = viewModel.viewStateHolder.routeGroups,
        lazyGridState = viewModel.lazyGridState,
        paidLazyGridState = viewModel.paidLazyGridState,
        selectedTabIndex = viewModel.viewStateHolder.selectedTabIndex,
        aldeLia = viewModel.viewStateHolder.aldeLia,
        aldeLiaCount = viewModel.viewStateHolder.aldeLiaCount,
        paginationState = viewModel.viewStateHolder.paginationState,
        aldeLiaUiState = viewModel.viewStateHolder.aldeLiaUiState,
        sortOptions = viewModel.sortOptions,
        tabList = viewModel.partnerOptions,
        showTabs = viewModel.isFirstLoad(),
        onTabIndexChange = viewModel::onTabIndexChange,
        selectRoute = viewModel::selectRoute,
        selectSubGuide = viewModel::selectSubGuide,
        getAldeLiaPaginated = viewModel::getAldeLiaPaginated,
        openPaidRoute = viewModel::openPaidRoute,
        showPartnerPriceFilterBottomSheet = viewModel::showPartnerPriceFilterBottomSheet,
        showWayOfTravelBottomSheet = viewModel::showWayOfTravelBottomSheet,
        showFormatBottomSheet = viewModel::showFormatBottomSheet,
        showSearchBottomSheet = viewModel::showSearchBottomSheet,
        showNumberOfPeopleBottomSheet = viewModel::showNumberOfPeopleBottomSheet,
        showDurationBottomSheet = viewModel::showDurationBottomSheet,
        refresh = viewModel::refresh,
        openSortingPanel = viewModel::openSortingPanel,
        closeSortingPanel = viewModel::closeSortingPanel,
        selectSortOption = viewModel::selectSortOption,
        changeSortingDirection = viewModel::changeSortingDirection,
        applySort = viewModel::applySort,
        modifier = modifier
    )

    // Observe the lifecycle to save scroll when screen is paused, stopped or disposed
    DisposableEffect(lifecycleOwner) {
        // Only ON_PAUSE and ON_STOP trigger a save, and every other event is ignored. Leaving the
        // foreground normally sends pause and then stop, so saveScrollState can run twice in a
        // row.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                // Save when app goes to background or screen is left
                viewModel.saveScrollState()
            }
        }

        // When an observer is added to a lifecycle that is already started or resumed, it is
        // replayed ON_CREATE, ON_START and ON_RESUME, and none of these triggers a save.
        lifecycleOwner.lifecycle.addObserver(observer)

        // Remove observer on disposal
        onDispose {
            // Also save immediately when composable is disposed
            viewModel.saveScrollState()
            // The effect is keyed on lifecycleOwner. If the owner changes, this dispose block runs
            // for the old owner, which saves and unregisters, and then the observer is registered
            // on the new owner.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
