/*
 * Hosts the main tabbed screen: a Scaffold with a top bar and a bottom tab bar around content that
 * crossfades between the home list, route grid, map and liked places. The selected tab index lives
 * in HomeViewModel. The bottom bar writes it back through selectTab, and each recomposition maps
 * it to a MapTab destination.
 */
package app.home

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.map.drawBottomTabBar
import app.map.MapTab as Destination
import app.map.player.MapRoute

@Composable
fun HomeScreen() {
    val vm: HomeViewModel = hiltViewModel()
    // The effect is keyed on contextTabId, so it runs again only when that value changes, and a
    // non-null value switches to the map tab.
    LaunchedEffect(vm.contextTabId) {
        if (vm.contextTabId != null) {
            vm.selectTab(Destination.MAP.value, false)
        }
    }
    val selected = vm.selectedTab.value
    val destination = Destination.fromValue(selected)
    Scaffold(
        topBar = {
            drawTopBar(destination, vm.isCategoriesAvailable(), vm::goToSettings, vm::goToMapFilter)
        },
        bottomBar = {
            drawBottomTabBar(
                destination,
                { index ->
                    vm.selectTab(index, false)
                }
            )
        }
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding)
        // The lambda's destination shadows the outer one and is the tab Crossfade is drawing,
        // which during a transition can be the previous tab.
        Crossfade(
            targetState = destination,
            modifier = contentModifier
        ) { destination ->
            when (destination) {
                Destination.HOME -> HomeListScreen(contentModifier)
                Destination.ROUTES -> RouteGridScreen()
                Destination.MAP -> MapRoute()
                Destination.PLACES -> LikedPlacesScreen()
            }
        }
    }
}
