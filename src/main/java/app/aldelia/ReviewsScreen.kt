/*
 * Shows caller-supplied review content that opens a modal sheet listing every loaded review when
 * tapped. The caller owns whether the sheet is visible: a tap reports true through
 * openReviewBottomSheet, and the sheet only renders while isSheetVisible is true. Dismissing the
 * sheet or using its title bar close action reports false. Inside the sheet, a one-column lazy
 * grid shows a rating summary, one ReviewCard per review and a trailing loading slot.
 * LoadMoreIndicator watches the same grid state and can call the suspend getReviewsPaginated to
 * fetch more.
 */
package app.aldelia

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.details.ReviewCard
import app.model2.PartnerProductReview
import app.bridevia.PaginationState
import app.galdalin.LoadMoreIndicator
import app.theme.LocalDensity as LocalAppDimensions
import app.utils.ResourceHelper
import app.map.LabelText
import app.map.drawTitleBar
import com.gowtham.ratingbar.RatingBar
import com.gowtham.ratingbar.RatingBarStyle

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun reviewsContent(
    reviews: List<PartnerProductReview>,
    sheetPadding: Dp,
    showLoadMore: Boolean,
    reviewsPaginationState: PaginationState,
    reviewCount: Int,
    averageRating: Double?,
    isSheetVisible: Boolean,
    openReviewBottomSheet: (Boolean) -> Unit,
    getReviewsPaginated: suspend () -> Unit,
    content: @Composable (List<PartnerProductReview>) -> Unit
) {
    // skipPartiallyExpanded = true opens the sheet straight to full height with no half-height
    // stop. This state is remembered even while the sheet is hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val appDimensions = LocalAppDimensions.current

    // Tapping anywhere on the content opens the reviews sheet
    Box(Modifier.fillMaxSize().clickable { openReviewBottomSheet(true) }) {
        content(reviews)
    }

    if (isSheetVisible) {
        // Because this is remembered inside the visibility branch, it is dropped when the sheet
        // closes, so reopening the sheet starts at the top of the list.
        val gridState = rememberLazyGridState()

        // Swiping the sheet down or tapping outside it reports false to the caller. The empty
        // dragHandle removes the default handle.
        ModalBottomSheet(
            onDismissRequest = { openReviewBottomSheet(false) },
            sheetState = sheetState,
            containerColor = MaterialTheme.colorScheme.background,
            dragHandle = {}
        ) {
            val displayMetrics = LocalContext.current.resources.displayMetrics
            val screenHeight = displayMetrics.heightPixels
            // Converts the screen height from pixels to dp using the current density. For example,
            // 2400 px at density 3.0 gives 800.dp.
            val screenHeightDp = with(LocalDensity.current) { screenHeight.toDp() }

            val offsetY by remember { mutableStateOf(0f) }

            val scrollState = rememberScrollState()
            LaunchedEffect(Unit) {
                scrollState.scrollTo(offsetY.toInt())
            }

            // Caps the sheet's height at the screen height minus 45.dp, so an 800.dp screen allows
            // at most 755.dp.
            Column(Modifier.heightIn(max = screenHeightDp - 45.dp).padding(horizontal = sheetPadding)) {
                drawTitleBar(stringResource(2131821088), { openReviewBottomSheet(false) })

                LazyVerticalGrid(
                    modifier = Modifier.padding(start = appDimensions.paddingMedium, end = appDimensions.paddingMedium),
                    columns = GridCells.Fixed(1),
                    state = gridState) {

                    // The summary is the first grid item, so it scrolls away together with the
                    // reviews.
                    item {
                        //Rating summary header
                        Column {
                            Spacer(Modifier.fillMaxWidth().height(appDimensions.paddingLarge))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    averageRating?.toString().orEmpty(),
                                    color = MaterialTheme.colorScheme.onBackground,
                                    fontSize = 34.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Column(
                                    Modifier.padding(start = appDimensions.paddingMedium),
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    // A null average draws zero filled stars. isIndicator makes
                                    // the bar display-only, which is why both change callbacks are
                                    // no-ops.
                                    val ratingStars = averageRating?.toFloat() ?: 0.0f
                                    RatingBar(
                                        value = ratingStars,
                                        size = 16.dp,
                                        spaceBetween = 1.dp,
                                        isIndicator = true,
                                        style = RatingBarStyle.Fill(activeColor = MaterialTheme.colorScheme.primary),
                                        onValueChange = {},
                                        onRatingChanged = {}
                                    )
                                    Text(
                                        "${stringResource(2131820612)} $reviewCount ${ResourceHelper.pluralForm(reviewCount, stringResource(2131820725), stringResource(2131820724), stringResource(2131820726))}",
                                        color = Color.Gray,
                                        fontSize = 12.sp
                                    )
                                }
                            }
                            Text(
                                stringResource(2131821081),
                                Modifier.padding(top = appDimensions.paddingMedium, bottom = appDimensions.paddingSmall),
                                color = MaterialTheme.colorScheme.onBackground
                            )
                        }
                    }

                    // Each index from 0 until reviews.size gets one card. With an empty list, the
                    // grid holds only the summary and the trailing slot.
                    items(reviews.size) {
                        ReviewCard(reviews[it], modifier = Modifier.padding(bottom = appDimensions.paddingMedium), compactMode = true)
                    }

                    // This item is always in the grid, but it only draws something while a page is
                    // loading or showLoadMore is true.
                    item {
                        if(reviewsPaginationState.isLoading || showLoadMore) {
                            LabelText(Modifier.fillMaxWidth())
                        }
                    }
                }

                // Sits outside the grid but shares gridState with it. The lambda wraps the suspend
                // loader, which the indicator can call.
                LoadMoreIndicator(listState = gridState, onLoadMore = { getReviewsPaginated() })
            }
        }
    }
}
