/*
 * Builds the route screen: RouteScreen gets its view model through Hilt and hands plain state
 * values and callbacks to RouteScaffold, which draws the top bar, the bottom tab bar, the content
 * of the selected tab and two confirmation dialogs. Tab changes from the bar or the partner screen
 * go back to the view model through selectTab, and the new selectedTab value then recomposes the
 * scaffold. A pending showOnMapTabId also forces the map tab.
 */
package app.search

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.guide2.PlacesScreen
import app.map.MapTab
import app.map.audio.MapAudioRoute
import app.map.drawBottomTabBar
import app.aldelia.ConfirmDialog
import app.aldelia.showConfirmDialog
import app.partner.PartnerScreen

@Composable
fun RouteScreen() {
    val viewModel = hiltViewModel<RouteScreenViewModel>()
    // Switch to the map tab while a place waits to be shown on the map.
    LaunchedEffect(viewModel.showOnMapTabId) {
        // The effect reruns each time this id changes; null means nothing is pending, so the
        // current tab stays.
        if (viewModel.showOnMapTabId != null) {
            viewModel.selectTab(MapTab.MAP.value, true)
        }
    }
    RouteScaffold(
        state = viewModel.state.value,
        selectedTab = viewModel.selectedTab.value,
        selectTab = { tab -> viewModel.selectTab(tab, true) },
        onBackClicked = viewModel::onBackClicked,
        onDismissStartedRouteWarning = viewModel::onDismissStartedRouteWarning,
        onConfirmStartedRouteWarning = viewModel::onConfirmStartedRouteWarning,
        onConfirmReverseOrderExplanation = viewModel::onConfirmReverseOrderExplanation,
    )
}

@Composable
fun RouteScaffold(
    state: RouteState,
    selectedTab: Int,
    selectTab: (selectedTab: Int) -> Unit,
    onBackClicked: () -> Unit,
    onDismissStartedRouteWarning: () -> Unit,
    onConfirmStartedRouteWarning: () -> Unit,
    onConfirmReverseOrderExplanation: () -> Unit,
) {
    // Always enabled, so system back goes to onBackClicked instead of the default back handling.
    BackHandler(enabled = true) { onBackClicked() }
    // Shadows the Int parameter with the MapTab value that fromValue maps it to, for the bar and
    // the content below.
    val selectedTab = MapTab.fromValue(selectedTab)
    // The dialogs are drawn inside the content slot after the Crossfade, so they sit over
    // whichever tab is showing.
    Scaffold(
        topBar = {
            searchTopBar(
                selectedTab, 
                state.title, 
                onBackClicked,
                state.showFilterIcon,
            )
        },
        bottomBar = {
            drawBottomTabBar(selectedTab, selectTab, true)
        },
        content = { innerPadding ->
            val contentModifier = Modifier.padding(innerPadding)
            Crossfade(selectedTab, contentModifier) { destination ->
                when (destination) {
                    // Every tab other than MAP and PLACES falls to PartnerScreen, whose callback
                    // switches back to the map tab.
                    MapTab.MAP -> { MapAudioRoute() }
                    MapTab.PLACES -> { PlacesScreen() }
                    else -> { PartnerScreen(contentModifier) { selectTab(MapTab.MAP.value) } }
                }
            }
            
            showConfirmDialog(
                state.showStartedRouteWarning,
                onConfirmStartedRouteWarning,
                onDismissStartedRouteWarning,
            )

            ConfirmDialog(state.showReverseOrderExplanation, onConfirmReverseOrderExplanation)
        }
    )
}
