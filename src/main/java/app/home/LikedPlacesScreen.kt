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
    // ViewModel = Compose 用に自動的に ViewModelStore から取得
    val viewModel: GuidePlacesViewModel = androidx.hilt.navigation.compose.hiltViewModel()

    // UI 状態を Flow から取得
    val uiState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
    // Collected with collectAsState, so unlike uiState above it keeps collecting while the
    // lifecycle is stopped.
    val places by viewModel.likedPlaces.collectAsState()

    // 画面の UI を表示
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

    // 位置情報を読み込む
    LaunchedEffect(viewModel.lastLocation) {
        // Keyed on lastLocation, so loadLocation runs on first composition and again whenever that
        // value changes. It is cancelled when the screen leaves composition.
        viewModel.updateLocation()
    }

    // ライフサイクル（画面を離れたかどうかの監視）
    DisposableEffect(lifecycleOwner) {
        // Keyed on lifecycleOwner, so a new owner removes the old observer in onDispose before the
        // new one is added.
        val observer = LifecycleEventObserver { _, event ->
            // 一時停止 or 停止時はスクロール状態保存
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                // Both events fire on a normal move to the background, so saveScrollState runs
                // twice in a row and must tolerate that.
                viewModel.saveScrollState()
            }
        }

        // Lifecycle にObserver登録
        lifecycleOwner.lifecycle.addObserver(observer)

        // この画面を離れたら破棄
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
 * UI のみを担当
 */
@Composable
fun LikedPlacesContent(
    /** 現在のUI状態 */
    state: GuideUiState,

    /** お気に入り場所リスト */
    likedPlaces: List<Place>,

    /** タブ名 */
    tabList: List<String>,

    /** 一般リストのスクロール状態 */
    listState: LazyGridState,

    /** お気に入りリストのスクロール状態 */
    favoriteListState: LazyGridState,

    /** ソート種類 */
    sortOptions: List<String>,

    /** 最初のタブに表示する件数 */
    allPlaceCount: Int,

    /** その他のタブに表示する件数 */
    placeCount: Int,

    /** 昇順／降順状態 */
    isAscending: Boolean,

    /** 場所選択イベント */
    selectPlace: (Int) -> Unit,

    /** ソートダイアログを閉じる */
    closeSortingPanel: () -> Unit,

    /** ソートダイアログを開く */
    openSortingPanel: () -> Unit,

    /** ソート変更処理 */
    selectSortOption: (String) -> Unit,

    /** パーミッションダイアログ閉じる */
    onRequestPermissionClosing: () -> Unit,

    /** 昇順／降順処理 */
    changeSortingDirection: () -> Unit,

    /** ソート適用 */
    applySort: () -> Unit,

    /** タブ変更 */
    onTabIndexChange: (Int) -> Unit,

    modifier: Modifier = Modifier,
) {
    // 寸法の CompositionLocal を参照（値は未使用）
    val appDimensions = LocalDensity.current

    // The permission dialog sits outside the inner column, so it can show on either tab.
    Column(modifier = modifier) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // One index drives both the TabRow and the content below it. Values other than 0 and 1
            // show tabs with no content.
            val selectedTabIndex = state.selectedTab
            TabRow(
                selectedTabIndex = selectedTabIndex, // 選択中のタブ
                containerColor = MaterialTheme.colors.surface,

                // タブの下線付きインジケータ
                indicator = { tabPositions: List<TabPosition> ->
                    if (selectedTabIndex < tabPositions.size) {
                        // Skips the indicator when selectedTab has no matching tab, for example
                        // when tabList is shorter than the index. Reading
                        // tabPositions[selectedTabIndex] would throw there.
                        TabRowDefaults.Indicator(
                            // モデファイアを使ってインジケータを選択中のタブの位置に移動
                            modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex]),
                            color = MaterialTheme.colors.primary
                        )
                    }
                },

                // 各タブ
                tabs = {
                    tabList.forEachIndexed { index, title ->
                        Tab(
                            selected = selectedTabIndex == index,              // このタブが選択中か
                            onClick = { onTabIndexChange(index) },      // タブクリックで変更されたindexを渡す
                            selectedContentColor = MaterialTheme.colors.primary,    // 選択時の文字色
                            unselectedContentColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),// 非選択時の文字色
                            text = {
                                Text("$title (${if (index == 0) allPlaceCount else placeCount})")       // 最初のタブは allPlaceCount、それ以外は placeCount
                            }
                        )
                    }
                },
            )

            // メインコンテンツ
            when (selectedTabIndex) {
                // 一般タブ
                0 -> {
                    Box(modifier = Modifier.fillMaxHeight()) {
                        // The general tab lists state.places, not likedPlaces.
                        PlaceGrid(
                            places = state.places,
                            selectPlace = selectPlace,// 項目クリック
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

                        // シート内容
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

                // お気に入りタブ
                1 -> {
                    Box(modifier = Modifier.fillMaxHeight()) {
                        // With no liked places, only the message is shown and favoriteListState
                        // stays unattached.
                        if (likedPlaces.isNotEmpty()){
                            PlaceGrid(
                                places = likedPlaces,
                                selectPlace = selectPlace,// 項目クリック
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

        // 権限リクエストダイアログ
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
