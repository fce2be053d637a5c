package slider

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * The track of a seek bar: the played part ([value], 0..1) in [underLineColor], the rest in
 * [overLineColor], with a short mark at each fraction of [ticks]. Presses go to
 * [interactionSource] while seeking is allowed.
 */
@Composable
fun TickSlider(
    modifier: Modifier,
    value: Float,
    interactionSource: MutableInteractionSource,
    ticks: List<Float>,
    isSeekAllowed: Boolean,
    overLineColor: Color,
    underLineColor: Color,
    strokeWidth: Dp,
) {
    Canvas(modifier.clickable(interactionSource, null, enabled = isSeekAllowed) {}) {
        val y = size.height / 2
        val played = size.width * value.coerceIn(0f, 1f)
        val stroke = strokeWidth.toPx()
        drawLine(overLineColor, Offset(played, y), Offset(size.width, y), stroke)
        drawLine(underLineColor, Offset(0f, y), Offset(played, y), stroke)
        ticks.forEach { tick ->
            val x = size.width * tick
            drawLine(underLineColor, Offset(x, y - 2 * stroke), Offset(x, y + 2 * stroke), stroke)
        }
    }
}

/**
 * The thumb of a seek bar, a round knob of [size] with a [strokeWidth] dp ring, placed [value]
 * from the start of the track; it is drawn only while seeking is possible.
 */
@Composable
fun Slider(
    modifier: Modifier,
    value: Dp,
    interactionSource: MutableInteractionSource,
    isSeekable: Boolean,
    size: DpSize,
    underLineColor: Color,
    strokeWidth: Float,
) {
    if (isSeekable) {
        Box(
            modifier
                .offset(x = value - size.width / 2)
                .size(size)
                .background(Color.White, CircleShape)
                .border(strokeWidth.dp, underLineColor, CircleShape)
                .clickable(interactionSource, null) {}
        )
    }
}
