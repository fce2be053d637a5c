package app.bridevia

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.LocalDensity
import J.i0_2
import N0.B_2
import V0.w_2
import app.cache.c_2
import j0.v0_2
import w.b_2

// SubGuideRow composable
@Composable
fun renderSubGuideRow(
    subGuideIndex: Int,
    name: String,
    guideAction: String,
    selectSubGuide: (Int) -> Unit
) {
    val appDimensions = LocalDensity.current

    // Padding comes before clickable, so taps on the padding margin fall outside the clickable
    // area and select nothing.
    Row(
        modifier = Modifier
            .padding(appDimensions.padding)
            .clickable {
                // Each tap reports this row's subGuideIndex; the name and action strings are never
                // passed to the callback.
                invokeSubGuideSelect(selectSubGuide, subGuideIndex)
            },
        verticalAlignment = c_2.a.a(),
        horizontalArrangement = b_2.a.e()
    ) {
        Text(
            text = name,
            fontSize = w_2.e(16),
            fontWeight = B_2.c.a(),
            color = v0_2.b.a()
        )

        Text(
            text = guideAction,
            fontSize = w_2.e(14),
            color = i0_2.a.a(i0_2.b).l()
        )
    }
}

// Passes the row's index to the selection callback
private fun invokeSubGuideSelect(selectSubGuide: (Int) -> Unit, subGuideIndex: Int) {
    // Repeated taps invoke the callback again with the same index.
    selectSubGuide.invoke(subGuideIndex)
}
