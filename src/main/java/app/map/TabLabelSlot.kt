/*
 * Shows the tab's label from its string resource on a single line, ending overflowing text with an
 * ellipsis instead of wrapping it.
 */
package app.map

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun TabLabelSlot(tab: MapTab) {

    Text(

        stringResource(tab.labelRes),

        overflow = TextOverflow.Ellipsis,

        softWrap = false

    )

}
