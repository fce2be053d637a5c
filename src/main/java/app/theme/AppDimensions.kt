package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing steps in dp; the defaults rise strictly from 2 to 30.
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
    // The search fields of the home and route top bars.
    val searchStartPadding: Dp = 8.dp,
    val searchEndPadding: Dp = 8.dp,
    val underlineEndPadding: Dp = 8.dp,
    val paddingStart: Dp = 8.dp,
    val paddingEnd: Dp = 8.dp,
    val paddingTiny: Dp = 2.dp,
)
