/*
 * Draws one product review as a rounded, translucent card with three stacked parts: a header row
 * with the author's picture (or a person placeholder) and name, a row of read-only stars with the
 * creation date, and the comment body. The compactMode flag drives two choices: whether the fixed
 * 300×235 dp frame is added to the caller's modifier, and whether the body is plain Text or an
 * ExpandableText. Paddings and corner radii come from the dimensions read from LocalDimensions, so
 * changing that provider changes the card's spacing and rounding.
 */
package app.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavimex.cleverguide.R
import app.map.ExpandableText
import app.map.PlaceImage
import app.icons.AppIcon
import app.icons.AppIcons
import app.model2.PartnerProductReview
import app.theme.LocalDensity as LocalDimensions
import com.gowtham.ratingbar.RatingBar
import com.gowtham.ratingbar.RatingBarStyle

/**
 * Renders a single product review in a rounded card.
 *
 * @param compactMode If true, the card keeps the size given by [modifier] and shows the whole comment;
 * otherwise it has a fixed size and a collapsible comment
 */
@Composable
fun ReviewCard(
    review: PartnerProductReview,
    modifier: Modifier,
    compactMode: Boolean,
) {
    // Read once per composition; its xs, sm, md, lg and xl values are reused for every padding and
    // corner below.
    val dimensions = LocalDimensions.current

    // Modifier order matters here: size first, then clip before background so the translucent fill
    // is cut to the rounded corners, then padding inside that fill. The bottom inset is lg while
    // the other sides are md, so in the fixed frame the content area is 300 dp minus two md insets
    // wide.
    Column(
        modifier = (if (!compactMode) modifier.height(235.dp).width(300.dp) else modifier)
            .clip(RoundedCornerShape(dimensions.sm))
            .background(Color.White.copy(alpha = 0.15f))
            .padding(
                start = dimensions.md,
                top = dimensions.md,
                end = dimensions.md,
                bottom = dimensions.lg
            )
    ) {
        // Centers the 35 dp avatar box and the name on the same vertical line.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Top: 35dp rounded author image
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(dimensions.xl))
                    .background(Color.Gray.copy(alpha = 0.1f))
                    .width(35.dp)
                    .height(35.dp),
                contentAlignment = Alignment.Center
            ) {
                // The branch is chosen on the URL being non-null; the ?: "" below only satisfies
                // the type, because the property is read again through the nullable avatar.
                if (review.avatar?.medium != null) {
                    // The image is clipped with the sm radius while its enclosing box uses xl, so
                    // the picture's corners are rounded less than the box around it.
                    PlaceImage(
                        review.avatar?.medium ?: "",
                        Modifier
                            .clip(RoundedCornerShape(dimensions.sm))
                            .align(Alignment.Center)
                    )
                } else {
                    // Placeholder when the author has no image
                    AppIcon(
                        AppIcons.PersonOutline,
                        Modifier.align(Alignment.Center),
                        24.dp,
                        Color.White.copy(alpha = 0.5f)
                    )
                }
            }

            // The name follows the avatar with an sm gap and is shown as given, without truncation
            // settings.
            Text(
                review.name,
                modifier = Modifier.padding(start = dimensions.sm),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // Rating stars and date
        Row(
            modifier = Modifier.padding(top = dimensions.xs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With isIndicator set to true and empty callbacks, the bar only displays the value; a
            // null rating becomes 0f, so no stars are filled.
            RatingBar(
                value = review.rating?.toFloat() ?: 0f,
                size = 14.dp,
                spaceBetween = 1.dp,
                isIndicator = true,
                style = RatingBarStyle.Fill(activeColor = MaterialTheme.colorScheme.primary),
                onValueChange = {},
                onRatingChanged = {}
            )
            // The date string is printed unformatted; a null created_on yields empty text while
            // the start padding still applies.
            Text(
                text = review.created_on.orEmpty(),
                modifier = Modifier.padding(start = dimensions.sm),
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 14.sp,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Compact cards have no fixed height, so the full comment can be shown; fixed cards need
        // the collapsible variant to stay within 235 dp.
        if (compactMode) {
            // No maxLines is set, so the whole comment renders; a null text becomes an empty
            // string, and the top and bottom padding still reserve space.
            Text(
                text = review.text.orEmpty(),
                modifier = Modifier.padding(top = dimensions.md, bottom = dimensions.lg),
                color = MaterialTheme.colorScheme.onSurface,
                lineHeight = 16.sp
            )
        } else {
            // Collapsed to 8 lines with a "more" link
            ExpandableText(
                modifier = Modifier.padding(top = dimensions.md, bottom = dimensions.lg),
                style = TextStyle(color = MaterialTheme.colorScheme.onSurface),
                text = review.text.orEmpty(),
                collapsedMaxLine = 8,
                showMoreText = " " + stringResource(R.string.read_more),
                showMoreStyle = SpanStyle(color = Color.White),
                showLessText = "",
                showLessStyle = SpanStyle(color = Color.White),
                fontSize = 16.sp
            )
        }
    }
}
