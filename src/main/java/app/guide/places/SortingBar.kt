/*
 * Draws a sort chip for a places grid; it holds no state of its own, only reads the caller's
 * LazyGridState and sort values, and sends taps back through the openSortingPanel callback.
 */
package app.guide.places

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.icons.AppIcon
import app.icons.IconRegistry
import app.theme.LocalDensity

/**
 * Floating bar with the current sort ([sortType], and an arrow for [sortingDirection], up when
 * ascending); a tap opens the sort panel. It hides while the grid is scrolled away from its top.
 */
@Composable
fun SortingBar(
    modifier: Modifier,
    sortType: String,
    sortOptions: List<String>,
    lazyGridState: LazyGridState,
    sortingDirection: Boolean,
    openSortingPanel: () -> Unit,
) {
    val dim = LocalDensity.current
    // derivedStateOf turns the scroll index into a Boolean, so the bar recomposes only when the
    // first visible item changes to or from index 0, not on every scroll step.
    val atTop by remember { derivedStateOf { lazyGridState.firstVisibleItemIndex == 0 } }
    // An empty sortOptions list hides the bar even at the top of the grid.
    AnimatedVisibility(visible = atTop && sortOptions.isNotEmpty(), modifier = modifier) {
        // The first padding lies outside the rounded background and the second inside it, so the
        // click area matches the coloured chip without the outer margin.
        Row(
            modifier = Modifier
                .padding(dim.paddingSmall)
                .background(MaterialTheme.colors.secondary, RoundedCornerShape(dim.paddingLarge))
                .clickable { openSortingPanel() }
                .padding(horizontal = dim.paddingExtraMedium, vertical = dim.paddingSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIcon(IconRegistry.filter, Modifier.padding(end = dim.paddingSmall), 16.dp, Color.White)
            // For example, sortType "Name" with true shows "Name ↑", and with false shows "Name
            // ↓".
            Text(sortType + if (sortingDirection) " \u2191" else " \u2193", color = Color.White)
        }
    }
}
