/*
 * Draws a fixed-height chip holding an icon that reflects enabled and, optionally, a count. A
 * count of -1 selects a square, icon-only chip that uses the caller's horizontalArrangement. A
 * count of 0 or more shows the number in a 70 dp chip, with the icon and the number spread apart.
 * Counts below -1 give the wide chip with no number. A click handler and a border are added only
 * when onClick is non-null and borderWidth is non-zero.
 */
package app.map

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.AppIcon
import app.icons.IconRegistry
import app.theme.LocalDensity

@Composable
fun ChipContent(
    enabled: Boolean,
    count: Int,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    borderWidth: Dp = 1.dp,
    chipHeight: Dp = 40.dp,
    tint: Color = MaterialTheme.colors.secondary,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Center,
    iconSize: Dp = 24.dp,
) {
    // dim supplies the corner radius for the border and the small inner padding of the row.
    val dim = LocalDensity.current

    // When count is -1 the chip is square (chipHeight by chipHeight, 40 by 40 dp by default).
    // Any other value gives a 70 dp wide chip.
    var chipModifier =
        modifier
            .width(if (count == -1) chipHeight else 70.dp)
            .height(chipHeight)
    // clickable is attached only when a handler is given, so a chip without onClick gets no click
    // indication or click semantics.
    if (onClick != null) {
        chipModifier = chipModifier.clickable { onClick() }
    }
    // A zero border width draws no border
    val borderedModifier =
        if (borderWidth != 0.dp) chipModifier.border(borderWidth, tint, RoundedCornerShape(dim.cornerRadius)) else chipModifier

    Box(borderedModifier) {
        // With a count shown, SpaceBetween puts the icon at the left and the number at the right;
        // the horizontalArrangement parameter only affects the square chip.
        Row(
            modifier = Modifier.fillMaxWidth().padding(dim.paddingSmall),
            horizontalArrangement = if (count == -1) horizontalArrangement else Arrangement.SpaceBetween,
            verticalAlignment = verticalAlignment,
        ) {
            // enabled only picks which registry icon is drawn; tint and clickability stay the same
            // either way.
            AppIcon(if (enabled) IconRegistry.enabledIcon else IconRegistry.disabledIcon, Modifier, iconSize, tint)
            // The test includes 0, so a zero count is still shown as "0"; -1 and any lower value
            // show no number.
            if (count > -1) {
                Text(count.toString(), color = tint, fontSize = 20.sp)
            }
        }
    }
}
