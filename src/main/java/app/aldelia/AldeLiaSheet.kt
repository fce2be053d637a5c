/*
 * Shows a full-height Material 3 bottom sheet that frames a filter's controls, with a title row
 * and close button above and an apply button and reset link below. AldeLiaModalSheet draws the
 * frame, and each AldeLiaFilterBottomSheetContainer overload only maps its own parameters onto it.
 * The caller owns visibility: the sheet is composed only while the visible flag is true, and every
 * way of closing it goes through the dismiss callback. The same AldeLiaFilterState goes to the
 * caller's content lambda and to the apply label's route count.
 */
package app.aldelia

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quavimex.cleverguide.R
import app.icons.AppIcon
import app.icons.IconRegistry
import app.bridevia.AldeLiaFilterState
import app.theme.LocalDensity as LocalAppDimensions

/**
 * Keeps no state besides the sheet state, so hiding it depends on the caller turning visible to
 * false, usually from dismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AldeLiaModalSheet(
    visible: Boolean,
    title: String,
    enabled: Boolean,
    onApply: () -> Unit,
    dismiss: () -> Unit,
    reset: () -> Unit,
    aldeLiaUiState: AldeLiaFilterState,
    content: @Composable ColumnScope.(AldeLiaFilterState) -> Unit,
) {
    // Remembered before the visibility check, so one state object lasts across show and hide.
    // skipPartiallyExpanded = true means the sheet opens straight to full height, with no
    // half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // App theme dimensions, read through the import alias, supply every padding and the corner
    // radius used below.
    val dimensions = LocalAppDimensions.current
    if (visible) {
        // The empty dragHandle lambda draws no handle. A swipe down or a tap on the scrim still
        // reaches dismiss through onDismissRequest.
        ModalBottomSheet(
            containerColor = MaterialTheme.colorScheme.background,
            onDismissRequest = { dismiss() },
            sheetState = sheetState,
            dragHandle = {},
        ) {
            Column(modifier = Modifier
                .padding(start = dimensions.paddingLarge, top = dimensions.paddingLarge, end = dimensions.paddingLarge, bottom = dimensions.paddingLarge)) {
                // SpaceBetween pushes the title to the left and the close button to the far right.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween){
                    Text(
                        title,
                        modifier = Modifier.padding(bottom = dimensions.paddingMedium),
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Close button
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier
                            .background(
                                MaterialTheme.colorScheme.onBackground.copy(alpha = 0.05f),
                                RoundedCornerShape(dimensions.cornerRadius)
                            )
                            .width(dimensions.paddingLarge)
                            .height(dimensions.paddingLarge)
                            .padding(dimensions.paddingSmall)
                            .clickable { dismiss() }
                    ){
                        // The close box is square at paddingLarge per side. clickable comes after
                        // the inner padding, so only the area inside that padding takes taps.
                        AppIcon(IconRegistry.close, size = 21.dp, tint = MaterialTheme.colorScheme.onBackground)
                    }
                }
                // The caller's controls get the same state object that feeds the route count shown
                // on the apply button.
                content(aldeLiaUiState)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                        .padding(top = dimensions.paddingLarge, end = dimensions.paddingExtraSmall, bottom = dimensions.paddingMedium),
                    horizontalArrangement = Arrangement.SpaceBetween
                ){
                    // The apply button has a fixed width and no enabled gate, so it calls onApply
                    // whenever it is tapped.
                    Button(
                        onClick = onApply,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                        modifier = Modifier.width(170.dp).clip(RoundedCornerShape(dimensions.paddingSmall)),
                    ) {
                        // The localized label and the live count are joined by a space. With a
                        // count of 12, the label reads "<apply_filter text> 12".
                        Text("${stringResource(R.string.apply_filter)} ${aldeLiaUiState.filteredRoutesCount}")
                    }
                    // When enabled is false, the reset text turns gray and clickable(enabled =
                    // false) ignores taps, so reset never runs.
                    Text(
                        color = if (enabled) MaterialTheme.colorScheme.onBackground else Color.Gray,
                        text = stringResource(R.string.reset_button),
                        modifier = Modifier.clickable(enabled = enabled) { reset() },
                    )
                }
            }
        }
    }
}

/**
 * The people sheet's frame: [onNext] applies, [onBack] resets (enabled by [isBackButtonEnabled]),
 * [onClose] dismisses.
 */
@Composable
fun AldeLiaFilterBottomSheetContainer(
    isOpen: Boolean,
    title: String,
    isBackButtonEnabled: Boolean,
    onClose: () -> Unit,
    onBack: () -> Unit,
    onNext: () -> Unit,
    uiState: AldeLiaFilterState,
    content: @Composable ColumnScope.(AldeLiaFilterState) -> Unit,
) = AldeLiaModalSheet(isOpen, title, isBackButtonEnabled, onNext, onClose, onBack, uiState, content)

/**
 * The range sheets' frame: shown while [visible] is true, [onApply] applies the range,
 * [onReset] resets it (enabled by [resetEnabled]); [subtitle] heads the content.
 */
@Composable
fun AldeLiaFilterBottomSheetContainer(
    title: String,
    subtitle: String,
    resetEnabled: Boolean,
    visible: Boolean,
    onApply: () -> Unit,
    onReset: () -> Unit,
    range: AldeLiaRangeState,
    content: @Composable ColumnScope.(AldeLiaFilterState) -> Unit,
) = AldeLiaModalSheet(
    visible, title, resetEnabled, onApply, range.filters.onDismiss, onReset, range.filters
) {
    // The gray subtitle sits between the header and the caller's content. Dismissal uses
    // range.filters.onDismiss, so the range state decides how the sheet closes.
    Text(subtitle, color = Color.Gray)
    // it is range.filters, the same state that drives the apply count.
    content(it)
}
