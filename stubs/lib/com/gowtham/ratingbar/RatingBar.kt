// Stand-in for com.gowtham.ratingbar (RatingBar, RatingBarStyle) of compose-ratingbar
// (com.github.a914-gowtham:compose-ratingbar, not served on Maven Central): the parameters the app
// passes. The stars are plain solid five-pointed shapes, filled with the active colour up to the
// value (partly for a fraction) and with the inactive colour beyond it.
package com.gowtham.ratingbar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/** How the stars are painted. */
sealed class RatingBarStyle(val activeColor: Color) {
    /** Solid stars: [activeColor] for the rating, [inActiveColor] for the rest. */
    class Fill(
        activeColor: Color = Color(0xFFFFCA00),
        val inActiveColor: Color = Color(0x66FFCA00)
    ) : RatingBarStyle(activeColor)
}

/**
 * A row of [numOfStars] stars showing [value]. Unless [isIndicator], a tap on the n-th star sets
 * the rating to n and reports it to [onValueChange] and then [onRatingChanged].
 */
@Composable
fun RatingBar(
    value: Float,
    modifier: Modifier = Modifier,
    numOfStars: Int = 5,
    size: Dp = 32.dp,
    spaceBetween: Dp = 6.dp,
    isIndicator: Boolean = false,
    style: RatingBarStyle = RatingBarStyle.Fill(),
    onValueChange: (Float) -> Unit,
    onRatingChanged: (Float) -> Unit
) {
    val inactive = (style as? RatingBarStyle.Fill)?.inActiveColor ?: style.activeColor.copy(alpha = 0.4f)
    Row(
        modifier = modifier.semantics { contentDescription = "$value / $numOfStars" },
        horizontalArrangement = Arrangement.spacedBy(spaceBetween)
    ) {
        for (index in 0 until numOfStars) {
            val fill = (value - index).coerceIn(0f, 1f)
            val tap = if (isIndicator) Modifier else Modifier.pointerInput(index) {
                detectTapGestures {
                    val rating = (index + 1).toFloat()
                    onValueChange(rating)
                    onRatingChanged(rating)
                }
            }
            Canvas(modifier = tap.size(size)) {
                drawStar(inactive)
                if (fill > 0f) clipRect(right = this.size.width * fill) { drawStar(style.activeColor) }
            }
        }
    }
}

private fun DrawScope.drawStar(color: Color) {
    val outer = size.minDimension / 2
    val inner = outer * 0.4f
    val center = Offset(size.width / 2, size.height / 2)
    val path = Path()
    for (i in 0 until 10) {
        val radius = if (i % 2 == 0) outer else inner
        val angle = -PI / 2 + i * PI / 5
        val x = center.x + radius * cos(angle).toFloat()
        val y = center.y + radius * sin(angle).toFloat()
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    drawPath(path, color)
}
