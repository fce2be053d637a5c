package app.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * The app's spacing steps. MainActivity provides them (`LocalDensity provides AppDimensions()`);
 * the name is the app's own, not androidx's screen density.
 */
val LocalDensity = staticCompositionLocalOf { AppDimensions() }

/** Typography of the dark theme. */
val darkTypography = Typography(defaultFontFamily = FontFamily.SansSerif)

/** Typography of the light theme. */
val lightTypography = Typography(defaultFontFamily = FontFamily.SansSerif)

/** Shapes shared by both themes. */
val appShapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(10.dp)
)
