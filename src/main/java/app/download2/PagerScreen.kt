/*
 * Builds a full-screen onboarding pager with a row of arrow buttons on top, a horizontal pager
 * showing one OnboardingItem per page, and a bottom slot whose content depends on the current
 * page. All three parts read one shared PagerState, so a swipe or a button press updates the
 * arrows and the bottom slot together. Button clicks go through private helpers that launch the
 * animated scroll in the composition's coroutine scope. While LoadingState reports loading, the
 * pager starts on its last page, and both swiping and the back arrow are turned off.
 */
@file:OptIn(ExperimentalPagerApi::class)

package app.download2

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppDimensions
import app.theme.LocalDensity
import app.theme.secondaryContainer
import app.download.ui.PermissionSection
import app.map.FadeMessage
import com.quavimex.cleverguide.R
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PagerScreen(
    items: List<OnboardingItem>,
    state: LoadingState
) {
    val scope = rememberCoroutineScope()

    // rememberPagerState only uses this value on first composition; with 4 items and loading set,
    // the pager opens on page 3, otherwise on page 0.
    val initialPage = if (state.isLoading) items.size - 1 else 0
    val pagerState = rememberPagerState(initialPage = initialPage)

    Column(
        modifier = Modifier
            .fillMaxSize()
            // the pages' texts are white: they stand on the dark palette's background in both themes
            .background(secondaryContainer)
    ) {
        // Top: Navigation Buttons
        NavigationButtons(
            state = pagerState,
            enabled = !state.isLoading,
            onPrevious = { scrollBackward(pagerState, scope) },
            onNext = { scrollToLast(pagerState, items, scope) }
        )

        // Middle: Content
        HorizontalPager(
            count = items.size,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = pagerState,
            userScrollEnabled = !state.isLoading
        ) { page ->
            OnboardingPager(items[page], pagerState)
        }

        // Bottom: hint, indicators or permission section
        NavigationSlot(
            enabled = state.isEnabled,
            state = pagerState,
            count = items.size,
            page = pagerState.currentPage,
            onClick = { scrollForward(pagerState, items, scope) }
        )
    }
}

/**
 * Back arrow handler: moves back one page only when the current page is at least 1; on page 0,
 * nextPage is 1, the check fails and no scroll is launched.
 */
private fun scrollBackward(state: PagerState, scope: CoroutineScope) {
    val nextPage = state.currentPage + 1
    if (nextPage > 1) {
        scope.launch { state.animateScrollToPage(state.currentPage - 1) }
    }
}

/**
 * Forward arrow handler: jumps straight to the last page rather than the next one, so from page 1
 * of 5 it scrolls to page 4; on the last page nothing is launched.
 */
private fun scrollToLast(state: PagerState, items: List<OnboardingItem>, scope: CoroutineScope) {
    val nextPage = state.currentPage + 1
    if (nextPage < items.size) {
        scope.launch { state.animateScrollToPage(items.size - 1) }
    }
}

/**
 * Used by the hint on page 0 to advance exactly one page; on the last page currentPage + 1 equals
 * items.size, so no scroll is launched.
 */
private fun scrollForward(state: PagerState, items: List<OnboardingItem>, scope: CoroutineScope) {
    val nextPage = state.currentPage + 1
    if (nextPage < items.size) {
        scope.launch { state.animateScrollToPage(state.currentPage + 1) }
    }
}
@Composable
fun NavigationButtons(state: PagerState, enabled: Boolean, onPrevious: () -> Unit = {}, onNext: () -> Unit = {}) {
    // The screen's dimensions are read from the LocalDensity composition local and supply the
    // row's padding and the forward button's padding.
    val dim: AppDimensions = LocalDensity.current
    Box (
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(dim.paddingExtraSmall),
    ) {
        // The back arrow needs both a page after the first and the enabled flag, while the forward
        // arrow below ignores enabled and is hidden only on the last page.
        if (state.currentPage != 0 && enabled) {
            TextButton(
                onClick = onPrevious,
                modifier = Modifier.align(Alignment.TopStart),
                contentPadding = PaddingValues(0.dp)
            ) {
                Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
            }
        }
        if (state.currentPage != state.pageCount - 1) {
            TextButton(
                onClick = onNext,
                modifier = Modifier.align(Alignment.TopEnd),
                contentPadding = PaddingValues(dim.paddingExtraSmall)
            ) {
                Icon(imageVector = Icons.Filled.ArrowForward, contentDescription = null)
            }
        }
    }
}

@Composable
fun BoxScope.PageIndicators(count: Int, current: Int) {
    Row(
        modifier = Modifier.align(Alignment.Center),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Draws one dot for every page, including the first and last, although NavigationSlot
        // shows the indicators only on middle pages.
        repeat(count) { iteration ->
            PageDot(iteration == current)
        }
    }
}

@Composable
fun PageDot(selected: Boolean) {
    // The selected dot stretches from 10 to 25 dp on a spring with damping ratio 0.5, so its width
    // overshoots slightly before settling.
    val dotWidth = animateDpAsState(
        if (selected) 25.dp else 10.dp,
        animationSpec = spring(dampingRatio = 0.5f)
    )
    val lightGray = Color(0xFFF8E2E7)
    Box(
        modifier = Modifier
            .height(10.dp)
            .width(dotWidth.value)
            .clip(CircleShape)
            .background(if (selected) MaterialTheme.colorScheme.primary else lightGray)
    )
}

@Composable
fun NavigationSlot(enabled: Boolean, state: PagerState, count: Int, page: Int, onClick:() -> Unit = {}) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
    ) {
        // Reads the current page and page count; the values are not used
        if (state.currentPage > 0) {
            state.currentPage
            state.pageCount
        }
        // Branches are tried in order, so with a single page, page 0 matches the first branch and
        // the hint shows instead of the permission section.
        when (state.currentPage) {
            0 -> {
                FadeMessage(
                    text = stringResource(R.string.swipe_to_begin),
                    visible = true,
                    modifier = Modifier.align(Alignment.BottomCenter),
                    onClick = onClick
                )
            }
            state.pageCount - 1 -> {
                PermissionSection(4006, enabled, Modifier.align(Alignment.BottomCenter))
            }
            else -> {
                // page comes from the caller; PagerScreen passes pagerState.currentPage, so the
                // highlighted dot is the page this when is branching on.
                PageIndicators(count, page)
            }
        }
    }
}
