/*
 * Renders a bottom navigation bar with one item for each MapTab value, and can leave out the
 * routes tab. The caller owns the selection. It passes in the current tab, receives the tapped
 * tab's integer value through selectTab, and must recompose with the new selectedTab for the
 * highlight to move.
 */
package app.map

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun drawBottomTabBar(

    selectedTab: MapTab,

    selectTab: (Int) -> Unit,

    hideRoutes: Boolean = false,

    containerColor: Color = MaterialTheme.colors.secondaryVariant,

    contentColor: Color = MaterialTheme.colors.onBackground,

) {

    // The routes tab is left out when hideRoutes is set.
    val tabs = MapTab.values().filter {

        it != MapTab.ROUTES || !hideRoutes

    }

    BottomNavigation(
        modifier = Modifier.height(56.dp).padding(0.dp),
        backgroundColor = containerColor,
        contentColor = contentColor,
    ) {
        // Items appear in the declaration order of MapTab.values(), minus any tab the filter
        // dropped.
        tabs.forEach{ tab ->
            val selected = tab == selectedTab
            // Selected and unselected items share contentColor, but unselected ones drop to 40%
            // alpha; labels show on every item, not only the selected one.
            BottomNavigationItem(
                selected = selected,
                onClick = { selectTab(tab.value) },
                icon = { TabIconSlot(tab = tab) },
                modifier = Modifier.padding(0.dp),
                label = { TabLabelSlot(tab = tab) },
                alwaysShowLabel = true,
                selectedContentColor = contentColor,
                unselectedContentColor = contentColor.copy(alpha = 0.4f),
            )
        }
    }
}
