package app.icons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Stands for the FontAwesome icon composable (`FaIcon`), whose icon font is not part of the app:
 * the glyph of [icon] is drawn as a plain shape of [size] in [tint] (a disc, a ring for the outline
 * set, a triangle for play, two bars for pause). The glyph is kept as the node's content description.
 */
@Composable
fun AppIcon(
    icon: FaIconType,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    tint: Color = LocalContentColor.current,
) {
    Canvas(modifier.size(size).semantics { contentDescription = icon.glyph.toString() }) {
        val r = this.size.minDimension / 2.5f
        when (icon.glyph) {
            // play: a triangle pointing right; pause: two bars
            '\uF04B' -> drawPath(Path().apply { moveTo(center.x - r, center.y - r); lineTo(center.x + r, center.y); lineTo(center.x - r, center.y + r) }, tint)
            '\uF04C' -> for (x in listOf(-r, r / 3)) drawRect(tint, Offset(center.x + x, center.y - r), Size(r * 2 / 3, 2 * r))
            // the regular (outline) set draws a ring, the others a disc: an unliked heart against a liked one
            else -> drawCircle(tint, r, style = if (icon is FaIconType.IconSetA) Stroke(r / 3) else Fill)
        }
    }
}
