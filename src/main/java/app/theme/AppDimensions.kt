/*
 * Gathers the app's spacing, padding and corner sizes in one immutable data class whose every
 * field has a dp default. AppDimensions() gives the standard set, and copy can change single
 * values.
 */
package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Many fields have the same value, such as paddingSmall, smallPadding, paddingXxs and xs, which
 * are all 4.dp. They are still separate fields, so copy(xs = 6.dp) changes only xs and leaves the
 * others at 4.dp.
 */
data class AppDimensions(
    val paddingExtraSmall: Dp = 2.dp,
    val paddingSmall: Dp = 4.dp,
    val paddingBiggerSmall: Dp = 5.dp,
    val paddingMedium: Dp = 8.dp,
    val paddingExtraMedium: Dp = 12.dp,
    val paddingSmallerLarge: Dp = 18.dp,
    val paddingLarge: Dp = 24.dp,
    val paddingExtraLarge: Dp = 30.dp,
    // Named spacings of single widgets.
    val smallPadding: Dp = 4.dp,
    val contentPadding: Dp = 8.dp,
    val iconPadding: Dp = 8.dp,
    val cornerRadius: Dp = 8.dp,
    val titlePadding: Dp = 12.dp,
    val topBarTitlePadding: Dp = 4.dp,
    val topBarEndPadding: Dp = 8.dp,
    val verticalPadding: Dp = 12.dp,
    val itemSpacing: Dp = 8.dp,
    // Steps of the paid tour page and its sheets.
    val paddingXxxs: Dp = 2.dp,
    val paddingXxs: Dp = 4.dp,
    val paddingXs: Dp = 8.dp,
    val paddingXl: Dp = 16.dp,
    val paddingXxl: Dp = 20.dp,
    val xs: Dp = 4.dp,
    val sm: Dp = 8.dp,
    val md: Dp = 12.dp,
    val lg: Dp = 16.dp,
    val xl: Dp = 20.dp,
    val xxl: Dp = 24.dp,
    val top: Dp = 12.dp,
    val textPadding: Dp = 8.dp,
    val bottom: Dp = 24.dp,
    // The search fields of the home and route top bars.
    val searchStartPadding: Dp = 8.dp,
    val searchEndPadding: Dp = 8.dp,
    val underlineEndPadding: Dp = 8.dp,
    val paddingStart: Dp = 8.dp,
    val paddingEnd: Dp = 8.dp,
    val paddingTiny: Dp = 2.dp,
)
