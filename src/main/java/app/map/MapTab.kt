package app.map

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector
import com.quavimex.cleverguide.R

/**
 * The tabs of the bottom bar on the home and route screens. [value] is the id the tab view models
 * keep and the bar sends when a tab is tapped.
 */
enum class MapTab(val value: Int, @StringRes val labelRes: Int, val icon: ImageVector) {
    HOME(0, R.string.tab_home, Icons.Filled.Home),
    ROUTES(1, R.string.tab_routes, Icons.AutoMirrored.Filled.List),
    MAP(2, R.string.tab_map, Icons.Filled.LocationOn),
    PLACES(3, R.string.tab_places, Icons.Filled.Star);

    companion object {
        /** The tab with this id; an unknown id gives HOME, the first tab. */
        fun fromValue(value: Int): MapTab = values().firstOrNull { it.value == value } ?: HOME
    }
}
