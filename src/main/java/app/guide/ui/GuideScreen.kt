/*
 * Renders the guide detail screen. GuideRoute gets the Hilt-provided SubGuideViewModel and passes
 * its details, scroll state and back action into the stateless GuideContent. GuideContent shows a
 * scrollable column with the top bar, image carousel and header. While the guide is not
 * downloaded, it also shows a popup pinned to the bottom. Because isDownloaded reads Compose
 * state, a change to it removes the popup and the header padding on the next recomposition.
 */
package app.guide.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.download.ui.AnimatedPermissionPopup
import app.map.PageHeader
import app.map.ImageCarousel
import app.utils.isScrollAtStart

@Composable
fun GuideRoute() {
    // The ViewModel comes from the nearest ViewModelStoreOwner, so the same instance and its
    // scroll state are reused across recompositions.
    val viewModel: SubGuideViewModel = hiltViewModel()

    GuideContent(
        state = viewModel.details,
        scrollState = viewModel.scrollState,
        onBackClicked = viewModel::goBack
    )
}

@Composable
fun GuideContent(
    state: GuideDetails,
    scrollState: ScrollState,
    onBackClicked: () -> Unit
) {
    // The Box lets the bottom popup overlay the scrolling column instead of being laid out after
    // it.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .wrapContentSize()
                .verticalScroll(scrollState)
                .align(Alignment.TopCenter)
                .background(MaterialTheme.colors.background)
        ) {
            BackTopBar(title = state.name, onBackClicked)
            ImageCarousel(state.imagePaths)
            // The header gets 60.dp of padding only while the bottom popup is shown, and 0.dp once
            // the guide is downloaded.
            PageHeader(
                audioFileId = state.audioFileId,
                description = state.description,
                padding = if (!state.isDownloaded) 60.dp else 0.dp
            )
        }

        if (!state.isDownloaded) {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .align(Alignment.BottomCenter)
            ) {
                // The popup is keyed to this guide's id with reload off, and its isNetworkOn
                // argument comes from whether the column is scrolled to its start.
                AnimatedPermissionPopup(
                    resourceId = state.guideId,
                    reload = false,
                    isNetworkOn = scrollState.isScrollAtStart(),
                    modifier = Modifier
                )
            }
        }
    }
}
