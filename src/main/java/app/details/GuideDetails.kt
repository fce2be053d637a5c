/*
 * Renders the partner block of a product details screen in Compose: a title row with the name, a
 * type label and a round partner image, then rows for rating or review count, people count, time
 * with the partner, and the description. The isLicensed flag switches the layout in both the title
 * and the info section. Labels get their singular or plural wording from
 * ResourceHelper.pluralForm, fed with a count and three localized forms. iconLabel draws one
 * icon-and-text row and draws nothing at all when its count is null.
 */
package app.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.FaIconType
import app.icons.AppIcon
import app.icons.IconRegistry
import app.map.ExpandableText
import app.map.PlaceImage
import app.model2.PartnerProductDetails
import app.theme.LocalDensity
import app.utils.ResourceHelper
import com.quavimex.cleverguide.R

/**
 * Returns a localized suffix with a leading space so it can be appended straight to another
 * string. For guideType "agency", the type "ticket" selects the ticket string and any other type
 * selects the tour suffix. A null or unrecognized guideType gives an empty string.
 */
@Composable
fun typeSuffix(guideType: String?, type: String): String {
    return when (guideType) {
        "agency" -> " " + stringResource(if (type == "ticket") R.string.ticket else R.string.tour_suffix)
        "team" -> " " + stringResource(R.string.team_suffix)
        "guide" -> " " + stringResource(R.string.guide_suffix)
        else -> ""
    }
}

/**
 * Maps guideType to a localized title. The "guide" case joins two strings with a space, and a null
 * or unmatched guideType falls back to R.string.or.
 */
@Composable
fun titleFor(guideType: String?, type: String): String {
    return when (guideType) {
        "agency" -> stringResource(if (type == "ticket") R.string.ticket else R.string.tour)
        "team" -> stringResource(R.string.team)
        "guide" -> "${stringResource(R.string.guide)} ${stringResource(R.string.person)}"
        else -> stringResource(R.string.or)
    }
}

/**
 * Emits the title row and then the info rows into the caller's layout with no container of its
 * own, so the caller decides how they are stacked.
 */
@Composable
fun GuideDetails(details: PartnerProductDetails, isLicensed: Boolean) {
    // Title
    titleSection(details, isLicensed)
    // Partner info
    infoSection(details, isLicensed)
}

@Composable
fun infoSection(details: PartnerProductDetails, isLicensed: Boolean) {
    val ctx = LocalDensity.current

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unlicensed partners see the rating and review count as plain text. A null rating or a
        // null review count leaves an empty Text in place rather than removing it.
        if (!isLicensed) {
            AppIcon(
                IconRegistry.icon23,
                size = 18.dp,
                tint = Color.Yellow
            )
            Text(
                modifier = Modifier.padding(start = ctx.paddingSmall),
                text = details.guideRating?.toString() ?: "",
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                modifier = Modifier.padding(start = ctx.paddingMedium),
                text = if (details.guideReviewCount == null) "" else "${details.guideReviewCount} " +
                        ResourceHelper.pluralForm(
                            details.guideReviewCount ?: 0,
                            stringResource(R.string.review),
                            stringResource(R.string.review2),
                            stringResource(R.string.reviews)
                        ),
                color = Color.Gray,
            )
        } else {
            // Licensed partners get the iconLabel form, which leaves out the whole row when
            // guideReviewCount is null.
            iconLabel(
                details.guideReviewCount,
                IconRegistry.icon42,
                ResourceHelper.pluralForm(
                    details.guideReviewCount ?: 0,
                    stringResource(R.string.review),
                    stringResource(R.string.review2),
                    stringResource(R.string.reviews)
                )
            )
        }
    }
    // Drawn for both layouts, outside the Row above, and hidden by iconLabel when
    // guideNumberOfPersonsPaid is null.
    iconLabel(
        details.guideNumberOfPersonsPaid,
        IconRegistry.icon43,
        ResourceHelper.pluralForm(
            details.guideNumberOfPersonsPaid ?: 0,
            stringResource(R.string.pluralPeopleZero),
            stringResource(R.string.pluralPeopleOne),
            stringResource(R.string.pluralPeopleOther)
        )
    )
    // Past twelve months the time with the partner is shown in whole years
    val months = details.guideNumberOfMonthsWithPartner
    // The number and the wording use the same test, so they always agree. For example, 13 months
    // gives 13 / 12 = 1 with the year forms, and 25 gives 2. Exactly 12 stays as 12 with the month
    // forms because the check is strictly greater than 12.
    iconLabel(
        if (months > 12) months / 12 else months,
        IconRegistry.icon44,
        "${
            ResourceHelper.pluralForm(
                if (months > 12) months / 12 else months,
                if (months > 12) stringResource(R.string.pluralYearsZero) else stringResource(R.string.pluralMonthsZero),
                if (months > 12) stringResource(R.string.pluralYearsOne) else stringResource(R.string.pluralMonthsOne),
                if (months > 12) stringResource(R.string.pluralYearsOther) else stringResource(R.string.pluralMonthsOther)
            )
        } ${stringResource(R.string.withUs)}"
    )
    // Licensed partners get the description through ExpandableText, collapsed to 4 lines with a
    // read-more label. Unlicensed partners get the full text at once in a plain Text.
    if (isLicensed) {
        ExpandableText(
            text = details.guideDescription,
            modifier = Modifier.padding(
                top = ctx.paddingSmallerLarge,
                bottom = ctx.paddingSmallerLarge
            ),
            collapsedMaxLine = 4,
            showMoreText = " ${stringResource(R.string.read_more)}",
            showMoreStyle = SpanStyle(color = Color.Gray),
            showLessText = "",
            showLessStyle = SpanStyle(color = Color.Gray),
            style = TextStyle(color = MaterialTheme.colorScheme.onSurface)
        )
    } else {
        Text(
            modifier = Modifier.padding(
                top = ctx.paddingSmallerLarge,
                bottom = ctx.paddingSmallerLarge
            ),
            text = details.guideDescription,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

@Composable
fun titleSection(details: PartnerProductDetails, isLicensed: Boolean) {
    val ctx = LocalDensity.current

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title all the width the 60dp image leaves, so a long name wraps
        // instead of pushing the image off the row. In the licensed case one extra glyph is
        // appended after the type title.
        Text(
            modifier = Modifier.weight(1f),
            text = "${details.guideFirstName} \u2014 ${titleFor(details.guideType, details.type)}${
                if (isLicensed) " \u3009" else ""
            }",
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            fontSize = 18.sp
        )
        // A 60dp square clipped with 30dp corners (half the side) renders as a circle, and the
        // image crops to fill it without letterboxing.
        PlaceImage(
            details.guidePartnerLabel, Modifier
                .width(60.dp)
                .height(60.dp)
                .clip(RoundedCornerShape(30.dp))
        )
    }
}

@Composable
fun iconLabel(count: Int?, icon: FaIconType, ending: String) {
    val ctx = LocalDensity.current
    // A null count skips the whole row, so callers can pass nullable counts directly to hide
    // labels that have no data. A zero count is still drawn, for example as "0" followed by the
    // ending.
    if (count != null) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIcon(
                icon,
                size = 18.dp,
                tint = MaterialTheme.colorScheme.primary
            )

            Text(
                modifier = Modifier.padding(start = ctx.paddingSmall),
                text = "$count $ending",
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
