package app.aldelia

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.dialog.TextInputField
import app.bridevia.AldeLiaActiveFilters
import app.bridevia.AldeLiaFilterState
import app.theme.LocalDimensions

/**
 * Search sheet with one text field bound to the active search filter.
 */
@Composable
fun AldeLiaFilterSheet(
    aldeLiaUiState: AldeLiaFilterState,
    aldeLiaActiveFilters: State<AldeLiaActiveFilters>
) {
    val dimensions = LocalDimensions.current

    // The error flag is true whenever errorMessage is non-null. Dismiss, apply and reset come from
    // the shared filter state.
    AldeLiaModalSheet(
        aldeLiaUiState.isVisible,
        stringResource(R.string.Filters),
        aldeLiaUiState.errorMessage != null,
        aldeLiaUiState.onDismiss,
        aldeLiaUiState.onApply,
        aldeLiaUiState.onReset,
        aldeLiaUiState
    ) {
        Row(
            modifier = Modifier.padding(top = dimensions.paddingMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the current search from the active filters and sends each edit straight to
            // onSearchChange.
            TextInputField(
                if (aldeLiaActiveFilters.value.search == "") ""
                else aldeLiaActiveFilters.value.search.toString(),
                Modifier.fillMaxWidth(),
                stringResource(R.string.RouteNameOrNumber),
                { aldeLiaUiState.onSearchChange(it) }
            )
        }
    }
}
