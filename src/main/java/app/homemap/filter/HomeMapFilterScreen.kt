/*
 * Renders the home map filter screen: a header with a back action sits above a single-column
 * scrolling list, where each category group shows a bold title row followed by one tappable row
 * per filter option. HomeMapFilterScreen gets the Hilt view model and hands its group list, grid
 * state and two callbacks to FilterGrid. FilterGrid passes the selection callback on to each
 * FilterListItem. Tapping a row only calls back into the view model, and the row's colour is read
 * again from the option's selected state each time it composes.
 */
package app.homemap.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.LifecycleOwner
import app.icons.AppIcons
import app.icons.FaIconType
import app.icons.AppIcon
import app.model2.GuideSection
import app.model2.FilterOption as HomeMapFilterListItem
import app.ui.filter.TopBar as FilterHeader
import app.utils.ResourceHelper

@Composable
fun HomeMapFilterScreen(lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current) {
    // The grid state and group list belong to the view model, so they last as long as it does
    // rather than being recreated with this composable.
    val viewModel = hiltViewModel<HomeMapFilterViewModel>()

    FilterGrid(
        filteredCategoryGroups = viewModel.filteredCategoryGroups,
        lazyGridState = viewModel.lazyGridState,
        selectFilter = viewModel::selectFilter,
        goBack = viewModel::goBack
    )
}

@Composable
fun FilterListItem(filterListItem: HomeMapFilterListItem, selectFilter: (HomeMapFilterListItem) -> Unit) {
    Row(
        modifier = Modifier
            .clickable { selectFilter(filterListItem) }
            .height(50.dp)
            .padding(start = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selected rows use the theme's primary colour for both icon and label, and unselected
        // rows use a fixed grey.
        val color = if (filterListItem.selectedState.value) MaterialTheme.colorScheme.primary
        else ResourceHelper.parseColor("#666666")
        // Items without a symbol fall back to the default circle icon
        AppIcon(
            icon = if (filterListItem.symbol?.code != null) FaIconType.IconSetC(0, filterListItem.symbol)
            else AppIcons.defaultCircleIcon,
            tint = color
        )
        Text(
            text = filterListItem.text,
            color = color,
            modifier = Modifier.padding(start = 10.dp)
        )
    }
}

@Composable
fun FilterGrid(
    filteredCategoryGroups: List<GuideSection>,
    lazyGridState: LazyGridState,
    selectFilter: (HomeMapFilterListItem) -> Unit,
    goBack: () -> Unit
) {
    Column(modifier = Modifier
        .background(color = MaterialTheme.colorScheme.surface)
        .fillMaxWidth()) {
        FilterHeader(goBack)
        // One fixed column makes the grid act as a vertical list, and the state passed in keeps
        // the scroll position between compositions.
        LazyVerticalGrid(
            modifier = Modifier
                .navigationBarsPadding()
                .background(color = MaterialTheme.colorScheme.surface),
            state = lazyGridState,
            columns = GridCells.Fixed(1)
        ) {
            // Each group adds one title entry plus one entry per option, so groups of 3 and 2
            // options give 7 entries in all; no keys are supplied, so entries are identified by
            // position.
            filteredCategoryGroups.forEach { item ->
                // Group title
                items(1) {
                    Box(
                        modifier = Modifier
                            .height(60.dp)
                            .padding(start = 25.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = item.title,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                items(item.items.count()) { itemIndex ->
                    val filterOption = item.items[itemIndex]
                    FilterListItem(
                        selectFilter = selectFilter,
                        filterListItem = filterOption
                    )
                }
            }
        }
    }
}
