package app.partner

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.hilt.navigation.compose.hiltViewModel
import com.quavimex.cleverguide.R
import app.batteryoptimization.BatteryOptimizationScreen
import app.download.ui.AnimatedPermissionPopup
import app.map.FadeMessage
import app.map.ImageCarousel
import app.map.PageHeader
import app.model2.PartnerProduct
import app.aldelia.ActionConfirmDialog
import app.model.DialogType
import app.aldelia.PermissionDialog
import app.galdalin.showGaldaLinSheet
import app.utils.isScrollAtStart
import kotlinx.coroutines.launch

/**
 * The main screen for the Partner Tour feature.
 *
 * This is the stateful container that unwraps the ViewModel and connects it to the
 * stateless [PartnerScreenContent]. This follows the "Passing State Down" and "Passing Events Up"
 * pattern.
 */
@Composable
fun PartnerScreen(modifier: Modifier, selectMapTab: () -> Unit) {
    // 1. Get the ViewModel instance.
    val viewModel: TourViewModel = hiltViewModel()

    // 2. Call the stateless content composable.
    PartnerScreenContent(
        // State
        state = viewModel.uiStateFlow,
        scrollState = viewModel.scrollState,

        // Event to Lambda
        startRoute = { launchRouteCheck(viewModel, selectMapTab) },
        onRewardAdViewRequiredDialogConfirm = { viewModel.hideLoading() },
        onLocationPermissionDialogClose = { locationPermed -> viewModel.setTourVisible(locationPermed) },
        openPaidRoute = { viewModel.openRoute(it) },
        getGaldaLinPaginated = { viewModel.refreshTours() },
    )
}

/**
 * The stateless UI for the Partner Tour screen.
 *
 * @param state The current [PartnerUiState].
 * @param scrollState The [ScrollState] for making content scrollable.
 * @param startRoute Action to start the tour route.
 * @param onRewardAdViewRequiredDialogConfirm Action from the reward ad dialog.
 * @param onLocationPermissionDialogClose Action when the permission dialog is closed.
 * @param openPaidRoute Action to open a paid route.
 * @param getGaldaLinPaginated Action to load partner products page by page.
 */
@Composable
fun PartnerScreenContent(
    state: PartnerUiState,
    scrollState: ScrollState,
    startRoute: () -> Unit,
    onRewardAdViewRequiredDialogConfirm: () -> Unit,
    onLocationPermissionDialogClose: (Boolean) -> Unit,
    openPaidRoute: (PartnerProduct) -> Unit,
    getGaldaLinPaginated: suspend () -> Unit,
) {
    // The Box lets the bottom overlays and dialogs stack above the scrolling column, and later
    // children draw on top of earlier ones.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .wrapContentHeight()
                .verticalScroll(scrollState)
                .align(Alignment.TopCenter)
                .background(MaterialTheme.colorScheme.background),
        ) {
            ImageCarousel(state.imagePaths)
            PageHeader(
                audioFileId = state.audioFileId,
                description = state.description,
                padding = 60.dp,
            ) {
                // A null price currency is passed as an empty string.
                showGaldaLinSheet(
                    galdaLin = state.products,
                    openPaidRoute = openPaidRoute,
                    priceCurrency = state.priceCurrency ?: "",
                    title = stringResource(R.string.main_screen_partner_paid_routes_title),
                    totalCount = state.totalCount,
                    getGaldaLinPaginated = getGaldaLinPaginated,
                    partnerProductPaginationState = state.productsPaging,
                )
            }
        }
        // When the route is downloaded, the bottom message starts the route on click. Otherwise the
        // permission popup shows in its place, with no click action.
        if(state.isRouteDownloaded) {
            FadeMessage(
                text = if (state.isTourRunning) {
                    stringResource(R.string.permission_screen_result_denied_descr_3)
                } else {
                    stringResource(R.string.permission_screen_result_denied_descr_2)
                },
                visible = scrollState.isScrollAtStart(),
                modifier = Modifier.align(Alignment.BottomCenter),
                onClick = startRoute,
            )
        } else {
            // The wrapping Box anchors the popup at the bottom while sizing it to its content.
            Box(modifier = Modifier.wrapContentHeight().align(Alignment.BottomCenter)) {
                AnimatedPermissionPopup(
                    resourceId = state.routeId,
                    reload = false,
                    isNetworkOn = scrollState.isScrollAtStart(),
                    modifier = Modifier,
                )
            }
        }

        // The dialog stays visible while isRewardAdRequired is true, and confirming asks the
        // ViewModel to close it.
        ActionConfirmDialog(
            visible = state.isRewardAdRequired,
            onConfirm = onRewardAdViewRequiredDialogConfirm
        )

        // Visibility follows isPermissionDialogVisible. Declining reports false and allowing
        // reports true to the ViewModel, and the closing action and the content are empty here.
        PermissionDialog(
            dialogType = DialogType.Orientation,
            onRequestPermissionClosing = { onLocationPermissionDialogClose(false) },
            onRequestPermission = { onLocationPermissionDialogClose(true) },
            visible = state.isPermissionDialogVisible,
            onDialogClosing = {},
            content = {}
        )

        // This is shown exactly when the route is not downloaded, the same condition that picks the
        // permission popup above.
        BatteryOptimizationScreen(!state.isRouteDownloaded)
    }
}

/**
 * Launches a check in the ViewModel's scope whether a tour can start,
 * and if so, calls the navigation callback.
 */
private fun launchRouteCheck(viewModel: TourViewModel, selectMapTab: () -> Unit) {
    // This runs in the ViewModel's scope, not the composition's, so the check keeps going if the
    // screen leaves composition. selectMapTab runs after startTour returns, and only when it
    // returns true.
    viewModel.viewModelScope.launch {
        if (viewModel.startTour()) {
            selectMapTab()
        }
    }
}
