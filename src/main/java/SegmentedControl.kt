/*
 * Draws a row of equally wide text segments with a sliding highlight under the selected one. The
 * highlight's x offset is animated from the selected index and drawn behind the row's content. The
 * labels are recolored within the same span by a blend in an offscreen layer, so only the part of
 * the gray text under the highlight takes the selected color. A tap reports its index upward, and
 * the caller must pass it back as selectedIndex for the highlight to move.
 */
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

@Composable
fun SegmentedControlRow(
    modifier: Modifier = Modifier,
    selectedIndex: Int,
    items: List<String>,
    onSelectionChange: (Int) -> Unit,
) {
    // Serves as both the corner radius and the inner padding, so the segments sit 8.dp inside the
    // rounded background.
    val buttonSize = 8.dp
    BoxWithConstraints(
        modifier = modifier
            .padding(6.dp)
            .height(56.dp)
            .clip(RoundedCornerShape(buttonSize))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(buttonSize),
    ) {
        // With no items nothing is laid out, which also keeps items.size out of the divisions
        // below.
        if (items.isNotEmpty()) {
            // maxWidth is the width left after both paddings; for example, 300.dp with three items
            // gives 100.dp per segment.
            val itemWidth = maxWidth / items.size
            // Animates linearly over 250 ms to selectedIndex * itemWidth, so index 2 with 100.dp
            // segments slides to 200.dp.
            val indicatorOffset by animateDpAsState(
                targetValue = selectedIndex * itemWidth,
                animationSpec = tween(
                    durationMillis = 250,
                    easing = LinearEasing,
                ),
                label = "indicator offset",
            )
            // A segment-sized box that follows the animated offset and carries a shadow, with no
            // fill of its own.
            Box(
                modifier = Modifier
                    .offset(x = indicatorOffset)
                    .shadow(4.dp, RoundedCornerShape(8.dp))
                    .width(itemWidth)
                    .fillMaxHeight(),
            )

            val buttonColor = MaterialTheme.colorScheme.primary
            val selectedTextColor = MaterialTheme.colorScheme.onPrimary
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .drawWithContent {
                        // The fill is inset 8.dp on every side of the segment, so the padding is
                        // added once to the left and top and subtracted twice from each size.
                        val padding = 8.dp.toPx()
                        val inset = padding * 2
                        drawRoundRect(
                            color = buttonColor,
                            topLeft = Offset(indicatorOffset.toPx() + padding, padding),
                            size = Size(size.width / items.size - inset, size.height - inset),
                            cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx()),
                        )
                        // Drawn after the fill so the fill stays under the labels; the layer
                        // confines the SrcIn blend to the pixels the text drew.
                        drawInLayer {
                            drawContent()
                            // SrcIn keeps this color only where the gray text already drew, so
                            // labels inside the selected span turn onPrimary and the rest stay
                            // gray.
                            drawRoundRect(
                                color = selectedTextColor,
                                topLeft = Offset(indicatorOffset.toPx(), 0f),
                                size = Size(size.width / items.size, size.height),
                                cornerRadius = CornerRadius(8.dp.toPx(), 8.dp.toPx()),
                                blendMode = BlendMode.SrcIn,
                            )
                        }
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each segment is itemWidth wide and reports its own index when tapped, with no
                // ripple.
                items.forEachIndexed { index, label ->
                    Box(
                        modifier = Modifier
                            .width(itemWidth)
                            .fillMaxHeight()
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) { onSelectionChange(index) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = label,
                            color = Color.Gray,
                            fontSize = 19.sp,
                        )
                    }
                }
            }
        }
    }
}

// Runs [block] inside an offscreen layer so that blend modes only affect what the block draws.
fun ContentDrawScope.drawInLayer(block: ContentDrawScope.() -> Unit) {
    val canvas = drawContext.canvas.nativeCanvas
    // Null bounds save a layer covering the whole canvas, and the returned count lets the restore
    // pop exactly this layer.
    val saveLayer = canvas.saveLayer(null, null)
    block()
    // Restoring composites the layer onto the canvas; skipping it would leave later drawing inside
    // the layer.
    canvas.restoreToCount(saveLayer)
}
