/*
 * Builds the ways-of-travel sheet from one AldeLiaActiveFilters value passed in directly rather
 * than as a State, so the checkmarks change only when the caller recomposes with a new value.
 * Every tap goes to onWayOfTravelSelect on the shared AldeLiaFilterState, and the sheet keeps no
 * state of its own.
 */
package app.aldelia

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import app.bridevia.AldeLiaActiveFilters
import app.bridevia.AldeLiaFilterState
import app.bridevia.wayOfTravelLabel
import com.quavimex.cleverguide.R
import com.quavimex.cleverguide.common.base.WayOfTravel

/**
 * Ways-of-travel sheet: a checkbox row per way, checked for the pending selection; a tap toggles
 * the way. Reset is enabled while any way is picked.
 */
@Composable
fun wayOfTravelFilterSheet(aldeLiaUiState: AldeLiaFilterState, aldeLiaActiveFilters: AldeLiaActiveFilters) {
    // Arguments are positional: visibility, title, reset enabled, apply, dismiss, reset. Dismiss
    // uses the shared onDismiss rather than a way-of-travel callback.
    AldeLiaModalSheet(
        aldeLiaUiState.isWayOfTravelSheetVisible,
        stringResource(R.string.aldelia_filters_more_options),
        aldeLiaActiveFilters.waysOfTravel.isNotEmpty(),
        aldeLiaUiState.onWayOfTravelApply,
        aldeLiaUiState.onDismiss,
        aldeLiaUiState.onWayOfTravelReset,
        aldeLiaUiState
    ) {
        // One row per WayOfTravel constant, in declaration order, so a new constant gets a row
        // here with no change.
        WayOfTravel.values().forEach { way ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { aldeLiaUiState.onWayOfTravelSelect(way) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Checkbox handles taps on itself, so a tap anywhere in the row calls
                // onWayOfTravelSelect once. The checked value passed to onCheckedChange is
                // ignored.
                Checkbox(
                    checked = way in aldeLiaActiveFilters.waysOfTravel,
                    onCheckedChange = { aldeLiaUiState.onWayOfTravelSelect(way) },
                    colors = CheckboxDefaults.colors(MaterialTheme.colors.secondary, Color.Gray, Color.White)
                )
                // The colour comes from the material theme, as the checkbox colours do, although
                // Text is the material3 one.
                Text(wayOfTravelLabel(way), color = MaterialTheme.colors.onBackground, fontSize = 18.sp)
            }
        }
    }
}
