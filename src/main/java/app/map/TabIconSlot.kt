/*
 * Draws the tab's icon, with no description for accessibility services.
 */
package app.map

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable

@Composable
fun TabIconSlot(tab: MapTab) {

    Icon(

        tab.icon,

        contentDescription = null

    )

}
