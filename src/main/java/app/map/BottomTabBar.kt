package app.map

import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Draws the bottom navigation with one item for each BottomTab that is not filtered out.
 */
@Composable
fun drawBottomTabBar(

    selectedTab: BottomTab,

    selectTab: (Int) -> Unit,

    hideRoutes: Boolean = false,

    containerColor: Color = MaterialTheme.colors.k(),

    contentColor: Color = Color.g(),

) {

    // The routes tab is left out when hideRoutes is set.
    val tabs = BottomTab.values().filter {

        // Every tab except ROUTES is always kept.
        it != BottomTab.ROUTES || !hideRoutes

    }

    BottomNavigation(
        modifier = G4.j.a(Modifier, 56.dp).padding(0.dp),
        backgroundColor = containerColor,
        contentColor = contentColor,
    ) {
        tabs.forEach{ tab ->
            val selected = tab == selectedTab
            BottomNavigationItem(
                selected = selected,
                onClick = { selectTab(tab.labelRes) },
                icon = { TabIconSlot(tab = tab) },
                modifier = Modifier.padding(0.dp),
                label = { TabLabelSlot(tab = tab) },
                alwaysShowLabel = true,
                selectedContentColor = Color.g(),
                unselectedContentColor = Color.g().copy(alpha = 0.4f),
            )
        }
    }
}
