/*
 * Shows the search filter sheet, a modal sheet holding one text field for a route name or number.
 * Unlike the format sheet, it uses the general visibility, error and callback fields of
 * AldeLiaFilterState. The field's value is read from the active filters' search value, and each
 * edit is passed to onSearchChange.
 */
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
import app.theme.LocalDensity as LocalDimensions
import com.quavimex.cleverguide.R

@Composable
fun searchFilterSheet(
    aldeLiaUiState: AldeLiaFilterState,
    aldeLiaActiveFilters: State<AldeLiaActiveFilters>
) {
    val dimensions = LocalDimensions.current

    // Reset is enabled while a search is applied (errorMessage is non-null). Apply, dismiss and
    // reset come from the shared filter state.
    AldeLiaModalSheet(
        aldeLiaUiState.isVisible,
        stringResource(R.string.Filters),
        aldeLiaUiState.errorMessage != null,
        aldeLiaUiState.onApply,
        aldeLiaUiState.onDismiss,
        aldeLiaUiState.onReset,
        aldeLiaUiState
    ) {
        Row(
            modifier = Modifier.padding(top = dimensions.paddingMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The value passed here comes from the active filters, so it shows typed text only
            // after onSearchChange has updated them and the sheet recomposes.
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
