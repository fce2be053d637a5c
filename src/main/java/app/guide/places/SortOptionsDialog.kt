/*
 * Shows a sliding panel where the user picks one sort key from a list, flips the sort direction
 * and confirms. The composable keeps no state of its own. The caller passes the visibility, the
 * options, the current choice and the direction, and each tap only calls back through
 * selectSortOption, changeSortingDirection or apply. The caller must therefore pass the new values
 * back in before the panel shows them.
 */
package app.guide.places

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavimex.cleverguide.R
import app.icons.AppIcon
import app.icons.IconRegistry
import app.theme.LocalDensity

/**
 * Every parameter is read again on each recomposition, so the panel always draws the values it was
 * last given.
 */
@Composable
fun SortOptionsDialog(
    visible: Boolean,
    sortOptions: List<String>,
    selectedSortOption: String,
    ascending: Boolean,
    modifier: Modifier,
    close: () -> Unit,
    apply: () -> Unit,
    selectSortOption: (option: String) -> Unit,
    changeSortingDirection: () -> Unit
) {
    // Spacing comes from the app's own LocalDensity, imported from app.theme rather than from
    // Compose, and its padding fields size the gaps below.
    val dim = LocalDensity.current
    // Both transitions use an offset equal to the full width, so the panel enters from the right
    // edge and leaves toward it. The spring with damping 0.4 overshoots and bounces on entry,
    // while the exit is a plain 150 ms linear slide.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = slideInHorizontally(
            animationSpec = spring(
                dampingRatio = 0.4f,
                stiffness = 200f
            ),
            initialOffsetX = { it }
        ),
        exit = slideOutHorizontally(
            animationSpec = tween(durationMillis = 150, easing = LinearEasing),
            targetOffsetX = { it }
        )
    ) {
        // The opaque background surface hides whatever lies under the panel during and after the
        // slide.
        Surface(
            color = MaterialTheme.colors.background
        ) {
            Column {
                // Thin divider line above the header
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.15f))
                )

                // Bottom alignment lines up the 18 sp title and the 14 sp direction label along
                // their lower edges.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(
                        stringResource(R.string.sort_options_title),
                        modifier = Modifier.padding(dim.paddingExtraSmall),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colors.onBackground.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.h4
                    )

                    // The label shows the current direction, not the one a tap would switch to. It
                    // changes only once the caller passes in the flipped ascending value.
                    Text(
                        text = stringResource(if (ascending) R.string.sort_asc else R.string.sort_desc),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colors.secondary,
                        style = MaterialTheme.typography.h4,
                        modifier = Modifier
                            .padding(dim.paddingExtraSmall)
                            .clickable { changeSortingDirection() }
                    )
                }

                Column {
                    // Options are drawn in list order, and an empty list leaves only the header
                    // and the button. Because selection is matched by value, duplicate strings
                    // each get a row and all of them highlight together.
                    for (sortOption in sortOptions) {
                        // If selectedSortOption matches no entry, no row is highlighted.
                        val selected = sortOption == selectedSortOption
                        val background = if (selected) {
                            MaterialTheme.colors.primary
                        } else MaterialTheme.colors.background
                        // The whole row width is clickable, and a tap passes that row's own string
                        // back.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(background)
                                .clickable { selectSortOption(sortOption) },
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Two padding calls stack, so the start inset is paddingSmall plus
                            // paddingExtraMedium.
                            Text(
                                sortOption,
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .padding(dim.paddingSmall)
                                    .padding(start = dim.paddingExtraMedium),
                                color = if (selected) Color.White else MaterialTheme.colors.onBackground,
                                fontSize = 16.sp
                            )

                            // SpaceBetween pushes the check icon to the right end, and only the
                            // selected row has one.
                            if (selected) {
                                AppIcon(
                                    IconRegistry.check,
                                    modifier = Modifier
                                        .padding(dim.paddingSmall)
                                        .padding(end = dim.paddingExtraMedium),
                                    size = 28.dp,
                                    tint = Color.White
                                )
                            }
                        }
                    }
                }

                // The fixed 55 dp height includes the padding applied after it, so the visible
                // button is shorter by paddingSmall plus paddingMedium. Pressing it only calls
                // apply and does not hide the panel.
                Button(
                    onClick = { apply() },
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth()
                        .height(55.dp)
                        .padding(horizontal = dim.paddingExtraMedium)
                        .padding(top = dim.paddingSmall, bottom = dim.paddingMedium),
                    shape = RoundedCornerShape(dim.paddingExtraSmall),
                    colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.secondary)
                ) {
                    // The label is uppercased at runtime, so the string resource itself can stay
                    // in normal case.
                    Text(stringResource(R.string.label_apply_filters).uppercase())
                }
            }
        }
    }
}
