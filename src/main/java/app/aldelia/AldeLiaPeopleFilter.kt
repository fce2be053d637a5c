/*
 * Renders one filter step in a bottom sheet that asks for the number of people, using a
 * three-segment stepper. The sheet container takes its open flag, navigation callbacks and step
 * data from the filter state. The stepper shows the count held in the active-filters State and
 * hands taps to the state's decrement and increment callbacks, so no limits are applied here.
 * ActionTextButton draws each segment, and its per-corner radii let the three segments read as one
 * rounded control.
 */
package app.aldelia

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.bridevia.AldeLiaActiveFilters
import app.bridevia.AldeLiaFilterState
import app.theme.LocalDensity as LocalAppDimensions
import com.quavimex.cleverguide.R

@Composable
fun numberOfPeopleFilterSheet(
    aldeLiaUiState: AldeLiaFilterState,
    aldeLiaActiveFilters: State<AldeLiaActiveFilters>,
) {
    // Spacing values come from the app theme's composition local, imported under an alias.
    val spacings = LocalAppDimensions.current
    val paddingMedium = spacings.paddingMedium
    // The back button is disabled only on the first step: stepNumber 1 gives false, while 2 or
    // higher gives true.
    AldeLiaFilterBottomSheetContainer(
        isOpen = aldeLiaUiState.isOpen,
        title = stringResource(id = R.string.paid_routes_title_filter),
        isBackButtonEnabled = (aldeLiaUiState.stepNumber != 1),
        onClose = aldeLiaUiState.onDismiss,
        onBack = aldeLiaUiState.onBack,
        onNext = aldeLiaUiState.onPrimaryAction,
        uiState = aldeLiaUiState
    ) {
        Row(
            modifier = Modifier
                .padding(top = paddingMedium)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.aldelia_number_of_people_question),
                color = MaterialTheme.colors.onBackground,
            )

            // Stepper: decrement, current count (not clickable), increment
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Only the outer corners are rounded: this segment gets 10dp start corners and the
                // plus segment gets 10dp end corners. The middle segment keeps the 0dp defaults,
                // so the segments meet with square edges.
                ActionTextButton(
                    text = "—",
                    topStart = 10.dp,
                    bottomStart = 10.dp,
                    fontSize = 24.sp,
                    action = aldeLiaUiState.onDecrement,
                )
                // Reading value here makes this composable recompose when the count changes. The
                // empty action still makes the segment clickable, but a tap does nothing.
                ActionTextButton(
                    text = "${aldeLiaActiveFilters.value.numberOfPeople}",
                    fontSize = 24.sp,
                    action = {},
                )
                ActionTextButton(
                    text = "+",
                    topEnd = 10.dp,
                    bottomEnd = 10.dp,
                    fontSize = 24.sp,
                    action = aldeLiaUiState.onIncrement,
                )
            }
        }
    }
}

@Composable
fun ActionTextButton(
    text: String,
    topStart: Dp = 0.dp,
    topEnd: Dp = 0.dp,
    bottomEnd: Dp = 0.dp,
    bottomStart: Dp = 0.dp,
    fontSize: TextUnit = 16.sp,
    action: () -> Unit,
) {
    // The background has no shape, so only the border follows the rounded corners. Padding is
    // applied last, so it sits inside the border and the clickable area.
    Row(
        modifier = Modifier
            .background(Color.White)
            .clickable { action.invoke() }
            .border(
                border = BorderStroke(1.dp, SolidColor(Color.Black.copy(alpha = 0.05f))),
                shape = RoundedCornerShape(
                    topStart = topStart,
                    topEnd = topEnd,
                    bottomEnd = bottomEnd,
                    bottomStart = bottomStart
                )
            )
            .padding(horizontal = 15.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = Color.Black,
                fontSize = fontSize
            )
        }
    }
}
