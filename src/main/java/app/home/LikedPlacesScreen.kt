package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text as MaterialText
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.model.DialogType
import app.theme.LocalDensity
import app.guide.places.GuideUiState
import app.guide.places.GuidePlacesViewModel
import app.guide.places.SortOptionsDialog
import app.guide.places.SortingBar
import app.aldelia.PermissionDialog
import app.map.PlaceGrid
import app.model2.Route as Place
import com.quavimex.cleverguide.R

/**
 * Wires GuidePlacesViewModel into LikedPlacesContent and saves scroll state on pause, stop and disposal.
 */
@Composable
fun LikedPlacesScreen(
    modifier: Modifier = Modifier,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
) {
    // The view model, taken from the ViewModelStore for Compose
    val viewModel: GuidePlacesViewModel = androidx.hilt.navigation.compose.hiltViewModel()

    // The UI state, collected from its Flow
    val uiState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
    // Collected with collectAsState, so unlike uiState above it keeps collecting while the
    // lifecycle is stopped.
    val places by viewModel.likedPlaces.collectAsState()

    // Shows the screen
    LikedPlacesContent(
        modifier = modifier,
        state = uiState,
        likedPlaces = places,
        tabList = viewModel.tabTitles,
        listState = viewModel.scrollPosition,
        favoriteListState = viewModel.savedScrollPosition,
        sortOptions = viewModel.sortOptions,
        allPlaceCount = viewModel.totalPlaces,
        placeCount = viewModel.itemCount.value,
        isAscending = viewModel.isAscending,
        selectPlace = viewModel::navigateToPlace,
        closeSortingPanel = viewModel::hideBottomSheet,
        openSortingPanel = viewModel::showBottomSheet,
        selectSortOption = { viewModel.setSortOption(it) },
        onRequestPermissionClosing = viewModel::checkLocationPermission,
        changeSortingDirection = viewModel::toggleAscending,
        applySort = viewModel::refreshPlaces,
        onTabIndexChange = viewModel::setSelectedTab
    )

    // Loads the location
    LaunchedEffect(viewModel.lastLocation) {
        // Keyed on lastLocation, so loadLocation runs on first composition and again whenever that
        // value changes. It is cancelled when the screen leaves composition.
        viewModel.updateLocation()
    }

    // Lifecycle: watches whether the screen was left
    DisposableEffect(lifecycleOwner) {
        // Keyed on lifecycleOwner, so a new owner removes the old observer in onDispose before the
        // new one is added.
        val observer = LifecycleEventObserver { _, event ->
            // On pause or stop the scroll state is saved
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                // Both events fire on a normal move to the background, so saveScrollState runs
                // twice in a row and must tolerate that.
                viewModel.saveScrollState()
            }
        }

        // Registers the observer with the lifecycle
        lifecycleOwner.lifecycle.addObserver(observer)

        // Removed when the screen is left
        onDispose {
            // Also saves when the screen leaves composition while the owner stays resumed, where
            // neither ON_PAUSE nor ON_STOP fires.
            viewModel.saveScrollState()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Composable
 * Draws the UI only
 */
@Composable
fun LikedPlacesContent(
    /** The current UI state */
    state: GuideUiState,

    /** The liked places */
    likedPlaces: List<Place>,

    /** The tab titles */
    tabList: List<String>,

    /** Scroll state of the general list */
    listState: LazyGridState,

    /** Scroll state of the liked list */
    favoriteListState: LazyGridState,

    /** The sort options */
    sortOptions: List<String>,

    /** The count shown on the first tab */
    allPlaceCount: Int,

    /** The count shown on the other tabs */
    placeCount: Int,

    /** Whether the order is ascending */
    isAscending: Boolean,

    /** Called when a place is selected */
    selectPlace: (Int) -> Unit,

    /** Closes the sort dialog */
    closeSortingPanel: () -> Unit,

    /** Opens the sort dialog */
    openSortingPanel: () -> Unit,

    /** Selects a sort option */
    selectSortOption: (String) -> Unit,

    /** Called when the permission dialog closes */
    onRequestPermissionClosing: () -> Unit,

    /** Toggles ascending and descending */
    changeSortingDirection: () -> Unit,

    /** Applies the sort */
    applySort: () -> Unit,

    /** Changes the tab */
    onTabIndexChange: (Int) -> Unit,

    modifier: Modifier = Modifier,
) {
    // Reads the dimensions CompositionLocal (the value is unused)
    val appDimensions = LocalDensity.current

    // The permission dialog sits outside the inner column, so it can show on either tab.
    Column(modifier = modifier) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // One index drives both the TabRow and the content below it. Values other than 0 and 1
            // show tabs with no content.
            val selectedTabIndex = state.selectedTab
            TabRow(
                selectedTabIndex = selectedTabIndex, // the selected tab
                containerColor = MaterialTheme.colors.surface,

                // The underline indicator of the tabs
                indicator = { tabPositions: List<TabPosition> ->
                    if (selectedTabIndex < tabPositions.size) {
                        // Skips the indicator when selectedTab has no matching tab, for example
                        // when tabList is shorter than the index. Reading
                        // tabPositions[selectedTabIndex] would throw there.
                        TabRowDefaults.Indicator(
                            // The modifier moves the indicator to the selected tab
                            modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex]),
                            color = MaterialTheme.colors.primary
                        )
                    }
                },

                // Each tab
                tabs = {
                    tabList.forEachIndexed { index, title ->
                        Tab(
                            selected = selectedTabIndex == index,              // whether this tab is selected
                            onClick = { onTabIndexChange(index) },      // a tap passes the tab's index
                            selectedContentColor = MaterialTheme.colors.primary,    // text colour when selected
                            unselectedContentColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),// text colour when not selected
                            text = {
                                Text("$title (${if (index == 0) allPlaceCount else placeCount})")       // the first tab shows allPlaceCount, the others placeCount
                            }
                        )
                    }
                },
            )

            // The main content
            when (selectedTabIndex) {
                // The general tab
                0 -> {
                    Box(modifier = Modifier.fillMaxHeight()) {
                        // The general tab lists state.places, not likedPlaces.
                        PlaceGrid(
                            places = state.places,
                            selectPlace = selectPlace,// an item tapped
                            listState = listState
                        )

                        // Sorting UI
                        val sortedItem = state.selectedSort
                        // Declared after the grid inside the Box, so it draws over the grid's
                        // bottom edge. It shares listState with the grid.
                        SortingBar(
                            modifier = Modifier.align(Alignment.BottomCenter),
                            sortType = sortedItem,
                            sortOptions = sortOptions,
                            lazyGridState = listState,
                            sortingDirection = isAscending,
                            openSortingPanel = openSortingPanel,
                        )

                        // The sort sheet
                        SortOptionsDialog(
                            visible = state.sheetVisible,
                            sortOptions = sortOptions,
                            selectedSortOption = state.selectedSort,
                            ascending = isAscending,
                            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
                            close = closeSortingPanel,
                            apply = applySort,
                            selectSortOption = selectSortOption,
                            changeSortingDirection = changeSortingDirection,
                        )
                    }
                }

                // The liked tab
                1 -> {
                    Box(modifier = Modifier.fillMaxHeight()) {
                        // With no liked places, only the message is shown and favoriteListState
                        // stays unattached.
                        if (likedPlaces.isNotEmpty()){
                            PlaceGrid(
                                places = likedPlaces,
                                selectPlace = selectPlace,// an item tapped
                                listState = favoriteListState
                            )
                        }else{
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ){
                                MaterialText(
                                    text = stringResource(R.string.no_saved_places),
                                    color = MaterialTheme.colors.onBackground
                                )
                            }
                        }
                    }
                }
            }
        }

        // The permission request dialog
        PermissionDialog(
            DialogType.Sorting,
            {},
            {},
            state.showPermissionDialog,
            { onRequestPermissionClosing() },
            {},
        )
    }
}
