package app.icons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Stands for the FontAwesome icon composable (`FaIcon`), whose icon font is not part of the app:
 * the glyph of [icon] is drawn as a plain solid circle of [size] in [tint]. The glyph is kept as the
 * node's content description.
 */
@Composable
fun AppIcon(
    icon: AlertDialogOptions,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    tint: Color = LocalContentColor.current,
) {
    Canvas(modifier.size(size).semantics { contentDescription = icon.glyph.toString() }) {
        drawCircle(tint, radius = this.size.minDimension / 2.5f)
    }
}
