package app.details

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavimex.cleverguide.R
import app.icons.AppIcon
import app.icons.AppIcons
import app.model2.PartnerProductDetails
import app.model2.PartnerProductReview
import app.aldelia.reviewsContent
import app.bridevia.PaginationState as ReviewsPaginationState
import app.theme.LocalDensity as LocalDimensions
import app.utils.ResourceHelper

/**
 * Shows the reviews title, then hands the list, paging state and callbacks to reviewsContent.
 * Its content is a rating summary and up to five cards, or an empty message. product must be
 * non-null, because the !! on its rating throws otherwise.
 */
@Composable
fun ReviewsSection(
    product: PartnerProductDetails?,
    reviews: List<PartnerProductReview>?,
    reviewCount: Int,
    sheetPadding: Dp,
    showLoadMore: Boolean,
    reviewsPaginationState: ReviewsPaginationState,
    isSheetVisible: Boolean,
    openReviewBottomSheet: (Boolean) -> Unit,
    getReviewsPaginated: suspend () -> Unit,
) {
    val dimensions = LocalDimensions.current
    Spacer(Modifier.fillMaxWidth().height(dimensions.xxl))
    // Section title
    Text(
        text = stringResource(R.string.reviews_section_title),
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.padding(top = dimensions.xs, bottom = dimensions.sm)
    )

    // Reviews empty state or content
    val displayReviews = reviews ?: emptyList()

    // A null list is passed on as an empty one, so reviewsContent never receives null.
    reviewsContent(
        displayReviews,
        sheetPadding,
        showLoadMore,
        reviewsPaginationState,
        reviewCount,
        product!!.rating,
        isSheetVisible,
        openReviewBottomSheet,
        getReviewsPaginated,
    ) {
        Column {
            // The rating summary appears only when there is at least one review. The spacer below
            // is always drawn.
            if (!reviews.isNullOrEmpty()) {
                PriceSection(product, Modifier.padding(vertical = dimensions.md))
            }
            Spacer(Modifier.fillMaxWidth().height(dimensions.md))
            if (!reviews.isNullOrEmpty()) {
                // reviewCount becomes ReviewsList's second parameter. That parameter decides
                // whether the more-reviews hint appears and which number it prints.
                ReviewsList(reviews, reviewCount)
            } else {
                // This text covers both a null list and an empty one.
                Text(
                    text = stringResource(R.string.screen_title_reviews),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}

/**
 * Renders up to five review cards in a horizontally scrollable row, followed by a hint
 * when there are more reviews.
 */
@Composable
fun ReviewsList(reviews: List<PartnerProductReview>, reviewCount: Int) {
    val dimensions = LocalDimensions.current
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState())
    ) {
        // Show up to 5 reviews
        reviews.take(5).forEach { review ->
            ReviewCard(
                review = review,
                modifier = Modifier.padding(end = dimensions.sm),
                compactMode = false
            )
        }
        // At most five cards are drawn. The hint appears only when this value is above 5. For
        // example, 6 shows five cards plus the hint, while 5 shows the cards alone.
        if (reviewCount > 5) {
            // The column is 235 dp tall, the same fixed height as a non-compact card, so the hint
            // is centred against the cards.
            Column(
                modifier = Modifier
                    .width(135.dp).height(235.dp).padding(dimensions.sm),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AppIcon(
                    AppIcons.AddCircle,
                    Modifier.padding(bottom = dimensions.sm),
                    24.dp,
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
                )
                // The text has three lines: the hint, then the label with the number, then the
                // word pluralForm picks for that number.
                Text(
                    stringResource(R.string.more_reviews_hint) + " \n " +
                            stringResource(R.string.total_reviews_label) + " " +
                            reviewCount + " \n " +
                            ResourceHelper.pluralForm(
                                reviewCount,
                                stringResource(R.string.review_singular),
                                stringResource(R.string.review_plural),
                                stringResource(R.string.review_zero)
                            ),
                    color = MaterialTheme.colorScheme.primary,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
    Spacer(Modifier.fillMaxWidth().height(dimensions.xxl))
}
