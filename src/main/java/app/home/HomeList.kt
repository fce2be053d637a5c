/*
 * Renders the home list tab as one vertically scrolling column. HomeListScreen gets a
 * HomeListViewModel from Hilt, HomeListWithViewModel reads its state and scroll state, and
 * HomeList draws the header images, then the title and description, then a bottom spacer, in that
 * order.
 */
package app.home

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.home.list.HomeListState
import app.home.list.HomeListViewModel
import app.map.HeaderSection
import app.map.TitleAndDescription
import app.ui.BottomSpacer

@Composable
fun HomeListScreen(modifier: Modifier = Modifier) {
    val vm: HomeListViewModel = hiltViewModel()
    HomeListWithViewModel(modifier, vm)
}

@Composable
fun HomeListWithViewModel(modifier: Modifier = Modifier, viewModel: HomeListViewModel) {
    // The scroll state belongs to the view model, so the scroll position lasts as long as that
    // view model does, not only while this composable is in composition.
    HomeList(modifier, viewModel.state, viewModel.scrollState)
}

@Composable
fun HomeList(
    modifier: Modifier = Modifier,
    state: HomeListState,
    scrollState: ScrollState
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
            .background(MaterialTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HeaderSection(state.imagePaths)
        TitleAndDescription(state.title, state.description)
        BottomSpacer()
    }
}
