package app.theme

import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme

/**
 * Dark palette; primary and secondary share one color, and surface keeps the
 * darkColors default.
 */
private val darkPalette: Colors = darkColors(
    primary = onError,
    primaryVariant = primaryContainer,
    secondary = onError,
    secondaryVariant = primaryContainer,
    background = secondaryContainer,
    error = primaryContainer,
    onPrimary = onBackground,
    onSecondary = onBackground,
    onBackground = onBackground,
    onSurface = onBackground,
    onError = onBackground
)

/**
 * Light palette, so toggling [isDark] also flips between light and dark
 * Material colors.
 */
private val lightPalette: Colors = lightColors(
    primary = outline,
    primaryVariant = surfaceVariant,
    secondary = error,
    secondaryVariant = background,
    background = Color.White,
    surface = Color.DarkGray,
    error = surfaceDim,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color.Black,
    onSurface = Color.White,
    onError = Color.Black
)

/**
 * Wraps [content] in a MaterialTheme whose colors and typography depend on [isDark], and in a
 * Material 3 theme of the same palette.
 */
@Composable
fun ThemedSurface(
    isDark: Boolean = false,
    content: @Composable () -> Unit
) {
    // Colors and typography switch together on [isDark]; shapes stay the same in both states.
    MaterialTheme(
        colors = if (isDark) darkPalette else lightPalette,
        typography = if (isDark) darkTypography else lightTypography,
        shapes = appShapes,
    ) {
        androidx.compose.material3.MaterialTheme(
            colorScheme = (if (isDark) darkPalette else lightPalette).toColorScheme(),
        ) {
            // Material 3 text with no colour of its own stands on the background
            CompositionLocalProvider(LocalContentColor provides androidx.compose.material3.MaterialTheme.colorScheme.onBackground, content = content)
        }
    }
}

/**
 * The Material 3 scheme of a Material palette: the same roles, light or dark as the palette is. The
 * light palette's surface is dark grey under white (its dialogs), while Material 3 screens set their
 * onSurface text on the white background, so there surface and onSurface are the background's pair.
 */
private fun Colors.toColorScheme() = if (isLight) {
    lightColorScheme(
        primary = primary, onPrimary = onPrimary, secondary = secondary, onSecondary = onSecondary,
        background = background, onBackground = onBackground, surface = background, onSurface = onBackground,
        error = error, onError = onError
    )
} else {
    darkColorScheme(
        primary = primary, onPrimary = onPrimary, secondary = secondary, onSecondary = onSecondary,
        background = background, onBackground = onBackground, surface = surface, onSurface = onSurface,
        error = error, onError = onError
    )
}
