/*
 * Draws one tappable row that pairs a guide's name with its action-state label and hands taps back
 * to the caller. The row keeps no state of its own: everything it shows comes from its parameters,
 * and what a selection does is decided by the caller's callback.
 */
package app.bridevia

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.theme.LocalDensity

// SubGuideRow composable
@Composable
fun renderSubGuideRow(
    guideId: Int,
    guideName: String,
    guideActionState: String,
    selectSubGuide: (Int) -> Unit
) {
    val appDimensions = LocalDensity.current

    // SpaceBetween pushes the name to the start and the state label to the end. Clickable follows
    // padding, so only the area inside the padding responds to taps.
    Row(
        modifier = Modifier
            .padding(appDimensions.paddingMedium)
            .clickable {
                // Each tap reports this row's guideId; the name and action strings are never
                // passed to the callback.
                invokeSubGuideSelect(selectSubGuide, guideId)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = guideName,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colors.onBackground
        )

        Text(
            text = guideActionState,
            fontSize = 14.sp,
            color = MaterialTheme.colors.secondary
        )
    }
}

// Passes the row's index to the selection callback
private fun invokeSubGuideSelect(selectSubGuide: (Int) -> Unit, subGuideIndex: Int) {
    // Runs the callback directly inside the click handler, with the row's guideId arriving as
    // subGuideIndex.
    selectSubGuide.invoke(subGuideIndex)
}
