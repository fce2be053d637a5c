/*
 * Shows a modal sheet for picking a route format filter, with one checkbox row per format.
 * formatFilterSheet takes the sheet's visibility, reset flag and apply, dismiss and reset
 * callbacks from the format-specific fields of AldeLiaFilterState, and fills the sheet with rows
 * for Format.Private and Format.Group. Each row reads the active format from the shared
 * AldeLiaActiveFilters state to set its check mark, and reports taps through onFormatSelect
 * without changing that state itself.
 */
package app.aldelia

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.quavimex.cleverguide.common.base.Format
import app.bridevia.AldeLiaActiveFilters
import app.bridevia.AldeLiaFilterState
import app.theme.LocalDensity as LocalDimensions
import com.quavimex.cleverguide.R

/**
 * Format sheet. Visibility, the Reset flag (a format is applied), apply, dismiss and reset use the
 * format-specific fields.
 */
@Composable
fun formatFilterSheet(
    aldeLiaUiState: AldeLiaFilterState,
    aldeLiaActiveFilters: State<AldeLiaActiveFilters>
) {
    AldeLiaModalSheet(
        aldeLiaUiState.isFormatSheetVisible,
        stringResource(R.string.Format),
        aldeLiaUiState.formatErrorMessage != null,
        aldeLiaUiState.onFormatApply,
        aldeLiaUiState.onFormatDismiss,
        aldeLiaUiState.onFormatReset,
        aldeLiaUiState
    ) {
        // Both rows share one select callback, so the state holder, not this sheet, decides what
        // selecting a format does to the active filters.
        FormatOption(
            aldeLiaActiveFilters,
            Format.Private,
            stringResource(R.string.Gateway),
            stringResource(R.string.OnlyPrivateRoutes),
            aldeLiaUiState.onFormatSelect
        )

        FormatOption(
            aldeLiaActiveFilters,
            Format.Group,
            stringResource(R.string.ProxyGroup),
            stringResource(R.string.OnlyRoutesConfiguredViaGroups),
            aldeLiaUiState.onFormatSelect
        )
    }
}

@Composable
fun FormatOption(
    aldeLiaActiveFilters: State<AldeLiaActiveFilters>,
    format: Format,
    title: String,
    description: String,
    selectFormat: (Format) -> Unit
) {
    val dimensions = LocalDimensions.current
    // Reading the State's value during composition makes the row recompose when the active format
    // changes; the box is checked only while the two formats are equal.
    val selected = format == aldeLiaActiveFilters.value.format

    Row(
        modifier = Modifier
            .padding(vertical = dimensions.paddingExtraMedium)
            .clickable {
                // The whole row and the checkbox both call selectFormat with this row's format, so
                // tapping the text or the box has the same effect.
                selectFormat(format)
            },
        verticalAlignment = Alignment.Top
    ) {
        // onCheckedChange ignores the new checked value, so tapping an already checked box still
        // reports this format as selected.
        Checkbox(
            checked = selected,
            onCheckedChange = {
                selectFormat(format)
            },
            modifier = Modifier.align(Alignment.Top),
            colors = CheckboxDefaults.colors(
                MaterialTheme.colors.secondary,
                Color.Gray,
                Color.White
            )
        )

        Column {
            Text(title, color = MaterialTheme.colors.onBackground, fontSize = 18.sp)

            Text(description, color = Color.Gray, fontSize = 16.sp)
        }
    }
}
