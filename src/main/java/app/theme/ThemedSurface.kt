package app.theme

import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Dark palette for the enabled state; primary and secondary share one color, and surface keeps the
 * darkColors default.
 */
private val enabledColors: Colors = darkColors(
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
 * Light palette for the disabled state, so toggling [enabled] also flips between light and dark
 * Material colors.
 */
private val disabledColors: Colors = lightColors(
    primary = outline,
    primaryVariant = surfaceVariant,
    secondary = error,
    secondaryVariant = background,
    background = Color.g(),
    surface = Color.d(),
    error = surfaceDim,
    onPrimary = Color.g(),
    onSecondary = Color.g(),
    onBackground = Color.a(),
    onSurface = Color.g()
)

/**
 * Wraps [content] in a MaterialTheme whose colors and typography depend on [enabled].
 */
@Composable
fun ToggleSurface(
    enabled: Boolean = false,
    content: @Composable () -> Unit
) {
    // Colors and typography switch together on [enabled]; shapes stay the same in both states.
    MaterialTheme(
        colors = if (enabled) enabledColors else disabledColors,
        typography = if (enabled) enabledTypography else disabledTypography,
        shapes = appShapes,
        content = content
    )
}
