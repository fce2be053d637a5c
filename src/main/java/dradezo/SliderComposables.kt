/*
 * Exposes two composable lambdas that wrap slider components in the theme's primary colour, so
 * callers can pass them around as values.
 */
package dradezo

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import slider.Slider
import slider.TickSlider

object SliderComposables {

    /**
     * Draws a TickSlider with ticks at the given fractions. The over-line is primary at 35% alpha
     * and the under-line is full primary, with a 2 dp stroke.
     */
    val sliderOverlay: @Composable (Modifier, Float, MutableInteractionSource, List<Float>, Boolean) -> Unit =
        { modifier, value, interactionSource, tickFractions, isSeekable ->
            TickSlider(
                modifier = modifier,
                value = value,
                interactionSource = interactionSource,
                ticks = tickFractions,
                isSeekAllowed = isSeekable,
                overLineColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.35f),
                underLineColor = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
        }

    /**
     * Here the slider value is a Dp width, not a fraction, and the stroke width is a plain Float.
     */
    val slider: @Composable (Modifier, Dp, MutableInteractionSource, Boolean, DpSize) -> Unit =
        { modifier, width, interactionSource, isSeekable, size ->
            Slider(
                modifier = modifier,
                value = width,
                interactionSource = interactionSource,
                isSeekable = isSeekable,
                size = size,
                underLineColor = MaterialTheme.colorScheme.primary,
                strokeWidth = 1.3f
            )
        }
}
