/*
 * Builds a horizontally scrolling row of filter chips for a route list. filterChips lays out
 * search, price, people count, format, ways of travel and duration chips in that order. Each chip
 * turns part of AldeLiaFilterState into a short label and hands it to FilterChipItem, which draws
 * a rounded clickable box whose colors switch when the filter is set. Clicking a chip only calls
 * its bottom-sheet callback, and no chip changes the state. formatChip and priceChip collect
 * activeFilters as State so they recompose on change, while the other chips read plain fields.
 */
package app.bridevia

import com.quavimex.cleverguide.R
import app.dialog.currencySymbol
import app.icons.FaIconType
import app.icons.AppIcon
import app.icons.IconRegistry
import com.quavimex.cleverguide.common.base.Format
import com.quavimex.cleverguide.common.base.WayOfTravel
import app.theme.surfaceVariant
import app.theme.LocalDensity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun wayOfTravelChip(aldeLiaUiState: AldeLiaFilterState, showWayOfTravelBottomSheet: () -> Unit) {
    // "Способы передвижения"
    var wayOfTravel = ""
    if (aldeLiaUiState.waysOfTravel.isNotEmpty()) {
        // Sorting by enum ordinal keeps the label order fixed no matter in which order the ways
        // were picked.
        val res = aldeLiaUiState.waysOfTravel.sortedWith { a, b ->
            a.ordinal.compareTo(
                b.ordinal
            )
        }
        for ((index, way) in res.withIndex()) {
            var preRes = wayOfTravelLabel(way)
            // Only the first label keeps its capitalization and later ones are lowercased, so
            // labels "Bus" and "Car" read "Bus, car".
            if (index != 0)
                preRes = preRes.lowercase()
            wayOfTravel += preRes
            // separator only between items, not after the last one
            if (index + 1 != res.size)
                wayOfTravel += ", "
            // The check runs after each append, so the text is cut as soon as it passes 21
            // characters. The suffix shows the total number selected, not how many were hidden:
            // three ways reaching 25 characters give the first 21 characters plus "... (3)".
            if (wayOfTravel.length > 21) {
                wayOfTravel = wayOfTravel.substring(0, 21) + "... (${res.size})"
                break
            }
        }
    }
    // With nothing selected the chip shows the generic more-options title and is drawn as not set.
    val name = if (wayOfTravel.isEmpty()) {
        stringResource(R.string.aldelia_filters_more_options)
    } else {
        wayOfTravel
    }
    FilterChipItem(name, wayOfTravel.isNotEmpty(), onClick = showWayOfTravelBottomSheet)
}

@Composable
fun FilterChipItem(text: String, filterAdded: Boolean, onClick: () -> Unit = {}, iconFilter: FaIconType? = null) {
    val dimensions = LocalDensity.current
    // A set filter takes surfaceVariant from app.theme, while an unset one takes the Material
    // color scheme's surfaceVariant.
    val color = if (filterAdded)
        surfaceVariant
    else
        MaterialTheme.colorScheme.surfaceVariant
    // Modifier order matters here. The outer padding is a margin outside the clip, while
    // background and click area cover the inner padding, so the whole visible pill is tappable.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .padding(dimensions.paddingSmall)
            .clip(RoundedCornerShape(dimensions.paddingBiggerSmall))
            .background(color = color)
            .clickable { onClick() }
            .padding(
                start = dimensions.paddingExtraMedium,
                top = dimensions.paddingSmall + dimensions.paddingExtraSmall,
                end = dimensions.paddingExtraMedium,
                bottom = dimensions.paddingSmall + dimensions.paddingExtraSmall
            )
    ) {
        Row(
            modifier = Modifier.align(Alignment.CenterStart),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is drawn only when iconFilter is given, and in this file only searchChip
            // passes one.
            if (iconFilter != null) {
                // Icon and text share the same color rule, near-white when set and dimmed
                // onSurface otherwise.
                val iconColor = if (filterAdded)
                    Color.White.copy(alpha = 0.95f)
                else
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                AppIcon(
                    iconFilter,
                    Modifier.padding(horizontal = dimensions.paddingExtraSmall),
                    20.dp,
                    iconColor
                )
            }

            val textColor = if (filterAdded)
                Color.White.copy(alpha = 0.95f)
            else
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
            Text(
                text = text,
                modifier = Modifier.padding(start = dimensions.paddingSmall),
                color = textColor,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}

/**
 * It must be composable because stringResource reads resources from the composition.
 */
@Composable
fun wayOfTravelLabel(wayOfTravel: WayOfTravel): String {
    // The when is used as an expression with no else, so a new WayOfTravel constant will not
    // compile until it is mapped here.
    val res = when (wayOfTravel) {
        WayOfTravel.Other -> R.string.aldelia_filters_more_options_other
        WayOfTravel.Museum -> R.string.aldelia_filters_more_options_museum
        WayOfTravel.Watership -> R.string.aldelia_filters_more_options_watership
        WayOfTravel.Motorcycle -> R.string.aldelia_filters_more_options_motorcycle
        WayOfTravel.Bicycle -> R.string.aldelia_filters_more_options_bicycle
        WayOfTravel.Bus -> R.string.aldelia_filters_more_options_bus
        WayOfTravel.Car -> R.string.aldelia_filters_more_options_car
        WayOfTravel.Foot -> R.string.aldelia_filters_more_options_foot
    }
    return stringResource(res)
}

@Composable
fun durationChip(aldeLiaUiState: AldeLiaFilterState, showDurationBottomSheet: () -> Unit) {
    val fromDurationText = aldeLiaUiState.fromDuration
    val toDurationText = aldeLiaUiState.toDuration
    // The four cases are from only, to only, both, or neither. Neither yields null, and the chip
    // then falls back to the duration title drawn as not set.
    val startText = if (fromDurationText != null && toDurationText == null) {
        val filterStart = stringResource(R.string.aldelia_filters_start)
        val hoursUnit = stringResource(R.string.aldelia_filters_the_days)
        "$filterStart $fromDurationText $hoursUnit"
    } else if (fromDurationText == null && toDurationText != null) {
        val filterEnd = stringResource(R.string.aldelia_filters_end)
        val hoursUnit = stringResource(R.string.aldelia_filters_the_days)
        "$filterEnd $toDurationText $hoursUnit"
    } else if (fromDurationText != null) {
        val hoursUnit = stringResource(R.string.aldelia_filters_the_days)
        "$fromDurationText—$toDurationText $hoursUnit"
    } else {
        null
    }
    // Whether the chip is highlighted depends on startText being non-null, so any bound set marks
    // the duration filter as active.
    val name = startText ?: stringResource(R.string.aldelia_filters_duration_title)
    FilterChipItem(name, startText != null, onClick = showDurationBottomSheet)
}

@Composable
fun formatChip(aldeLiaUiState: AldeLiaFilterState, showFormatBottomSheet: () -> Unit) {
    // Reading the filters as State redraws the chip when they change
    aldeLiaUiState.activeFilters.collectAsState().value
    // "Формат маршрута"
    val format = aldeLiaUiState.activeFilters.value.format?.let { format ->
        val formatId =
            if (aldeLiaUiState.activeFilters.value.format == Format.Group)
                // Group maps to one label, and any other non-null format maps to the
                // individual-route label.
                R.string.aldelia_filters_blagotropition
            else
                R.string.aldelia_filters_individual_route
        stringResource(formatId)
    }
    // A null format shows the format title and leaves the chip unhighlighted.
    val name = format ?: stringResource(R.string.aldelia_filters_format)
    FilterChipItem(name, format != null, onClick = showFormatBottomSheet)
}

@Composable
fun numberOfPeopleChip(aldeLiaUiState: AldeLiaFilterState, showNumberOfPersonBottomSheet: () -> Unit) {
    // The label always shows the count, even at the default, with a fixed suffix rather than a
    // string resource.
    val numberOfPeopleFormattedText = aldeLiaUiState.numberOfPeople.toString() + " " + "чел."
    FilterChipItem(
        numberOfPeopleFormattedText,
        aldeLiaUiState.numberOfPeople != 1,
        onClick = showNumberOfPersonBottomSheet
    )
}


@Composable
fun filterChips(aldeLiaUiState: AldeLiaFilterState,
                     aldeLiaActiveFilters: AldeLiaActiveFilters,
                     showPartnerPriceFilterBottomSheet: () -> Unit,
                     showWayOfTravelBottomSheet: () -> Unit,
                     showFormatBottomSheet: () -> Unit,
                     showSearchBottomSheet: () -> Unit,
                     showNumberOfPersonBottomSheet: () -> Unit,
                     showDurationBottomSheet: () -> Unit) {
    // horizontalScroll lets the six chips run past the screen width, and the start padding insets
    // only the first chip.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(start = LocalDensity.current.paddingMedium),
    ) {
        // Search
        searchChip(aldeLiaUiState, showSearchBottomSheet)

        // Price
        priceChip(aldeLiaUiState, showPartnerPriceFilterBottomSheet)

        // Number of Person
        numberOfPeopleChip(aldeLiaUiState, showNumberOfPersonBottomSheet)

        // Format
        formatChip(aldeLiaUiState, showFormatBottomSheet)

        // "Способы передвижения"
        wayOfTravelChip(aldeLiaUiState, showWayOfTravelBottomSheet)

        // Duration of route
        durationChip(aldeLiaUiState, showDurationBottomSheet)

    }
}

@Composable
fun priceChip(aldeLiaUiState: AldeLiaFilterState, showPartnerPriceFilterBottomSheet: () -> Unit) {
    // Reading the filters as State redraws the chip when they change
    aldeLiaUiState.activeFilters.collectAsState().value
    // This uses the same four-way split as durationChip, with the currency symbol in place of the
    // days unit. For example, fromPrice 100 with no toPrice gives the start word, then 100, then
    // the symbol.
    val startText = if (aldeLiaUiState.activeFilters.value.fromPrice != null && aldeLiaUiState.activeFilters.value.toPrice == null) {
        val filterStart = stringResource(R.string.aldelia_filters_start)
        val currencyChar = currencySymbol(aldeLiaUiState.currency)
        "$filterStart ${aldeLiaUiState.activeFilters.value.fromPrice} $currencyChar"
    }
    else if (aldeLiaUiState.activeFilters.value.fromPrice == null && aldeLiaUiState.activeFilters.value.toPrice != null) {
        val filterEnd = stringResource(R.string.aldelia_filters_end)
        val currencyChar = currencySymbol(aldeLiaUiState.currency)
        "$filterEnd ${aldeLiaUiState.activeFilters.value.toPrice} $currencyChar"
    }
    else if (aldeLiaUiState.activeFilters.value.fromPrice != null) {
        val currencyChar = currencySymbol(aldeLiaUiState.currency)
        "${aldeLiaUiState.activeFilters.value.fromPrice}—${aldeLiaUiState.activeFilters .value.toPrice} $currencyChar"
    } else {
        null
    }
    // When no price bound is set, the price title is shown and the chip is drawn as not set.
    val name = startText ?: stringResource(R.string.aldelia_filters_price_title)
    FilterChipItem(name, startText != null, onClick = showPartnerPriceFilterBottomSheet)
}


@Composable
fun searchChip(aldeLiaUiState: AldeLiaFilterState, showSearchBottomSheet: () -> Unit) {
    val text = if (aldeLiaUiState.search != "") {
        // Queries longer than 15 characters are cut to 15 plus "...", so a 20-character query
        // shows its first 15 characters and an ellipsis.
        if (aldeLiaUiState.search.length > 15) {
            aldeLiaUiState.search.take(15) + "..."
        } else {
            aldeLiaUiState.search
        }
    } else {
        null
    }
    // An empty search gives an empty label, so the chip shows just the icon, unhighlighted.
    val name: String = text ?: ""


    // Highlighting uses isNullOrBlank, so a search of only spaces still shows those spaces as its
    // label but is drawn as not set.
    FilterChipItem(
        name, !text.isNullOrBlank(),
        onClick = showSearchBottomSheet,
        iconFilter = IconRegistry.getIcon16())
}
