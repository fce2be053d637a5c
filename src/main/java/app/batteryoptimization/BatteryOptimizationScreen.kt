/*
 * Shows a battery-settings dialog whose visibility comes from a view model's state, with three
 * tappable rows that send the user to system settings screens. BatteryOptimizationScreen gets the
 * view model through Hilt and passes its state and method references to BatteryOptimizationDialog,
 * which holds no state of its own and only calls them back. Each SettingItem is a clickable card.
 * A tap goes to the view model, which records that a setting was opened and then launches the
 * matching system screen. The confirm button calls close, which hides the dialog through the same
 * state object.
 */
package app.batteryoptimization

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.dialog.alertDialogImpl
import app.icons.IconRegistry
import app.theme.background
import app.theme.LocalDensity as LocalDimensions
import app.strings.StringKeys

@Composable
fun BatteryOptimizationScreen(showDialogInitial: Boolean = false) {
    // hiltViewModel resolves the instance from the current ViewModelStoreOwner, so recompositions
    // reuse the same view model and its state instead of creating new ones.
    val viewModel: BatteryViewModel = hiltViewModel()
    val uiState = viewModel.getUiState()

    // Method references keep the dialog free of view-model types, so it can be driven by any
    // UiState and plain lambdas.
    BatteryOptimizationDialog(
        state = uiState,
        turnOffBackgroundLimit = viewModel::turnOffBackgroundLimit,
        turnOffBatteryOptimization = viewModel::turnOffBatteryOptimization,
        turnOnAutostart = viewModel::turnOnAutostart,
        close = viewModel::close,
        showDialog = showDialogInitial
    )
}

@Composable
fun BatteryOptimizationDialog(
    state: UiState,
    turnOffBackgroundLimit: () -> Unit,
    turnOffBatteryOptimization: () -> Unit,
    turnOnAutostart: () -> Unit,
    close: () -> Unit,
    showDialog: Boolean
) {
    // The dialog is suppressed while showDialog is true.
    if (state.isDialogVisible() && !showDialog) {
        // With no cancel caption, accept is the only button, and it goes through close, which hides
        // the dialog and may save the push flag.
        alertDialogImpl(
            icon = IconRegistry.getIcon20(),
            title = stringResource(StringKeys.batteryDialogTitle),
            description = stringResource(StringKeys.batteryDialogDescription),
            onConfirm = close,
            positiveActionText = stringResource(StringKeys.batteryDialogConfirm),
            negativeActionText = "",
            containerColor = background,
            contentColor = Color.Black,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            fullScreen = false,
            content = {
                val dimensions = LocalDimensions.current
                Column(
                    modifier = Modifier.padding(dimensions.paddingMedium)
                ) {
                    Text(
                        text = stringResource(StringKeys.batteryDialogIntro),
                        modifier = Modifier.padding(start = dimensions.paddingMedium),
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                    // Rows render in the order they are listed here. Each card runs only the
                    // lambda passed to it, so reordering the items does not change what each one
                    // opens.
                    SettingItem(
                        text = stringResource(StringKeys.backgroundLimitTitle),
                        subText = stringResource(StringKeys.backgroundLimitSubtitle),
                        action = turnOffBackgroundLimit
                    )
                    SettingItem(
                        text = stringResource(StringKeys.batteryOptimizationTitle),
                        subText = stringResource(StringKeys.batteryOptimizationSubtitle),
                        action = turnOffBatteryOptimization
                    )
                    SettingItem(
                        text = stringResource(StringKeys.autostartTitle),
                        subText = stringResource(StringKeys.autostartSubtitle),
                        action = turnOnAutostart
                    )
                }
            }
        )
    }
}

/**
 * Draws one card that calls action when tapped. Modifier order matters here: the first padding is
 * an outer margin, shadow and background then paint the rounded card, and the second padding
 * insets the content. height(85.dp) applies to that inset area, so the card is 85dp plus two
 * paddingMedium tall. Because clickable comes after both paddings, only the inner region reacts to
 * taps, not the padded rim of the card.
 */
@Composable
fun SettingItem(
    text: String,
    subText: String,
    action: () -> Unit
) {
    val dimensions = LocalDimensions.current
    val shape = RoundedCornerShape(dimensions.cornerRadius)
    Box(
        modifier = Modifier.padding(dimensions.paddingMedium)
                .shadow(5.dp, shape)
                .background(Color.White, shape)
                .padding(dimensions.paddingMedium)
                .height(85.dp)
                .fillMaxWidth()
                .clickable { action() }
    ) {
        // CenterStart centres the two lines vertically within the fixed 85dp height. The title
        // spans the full width, while the subtitle is sized to its own text.
        Column(
            modifier = Modifier.align(Alignment.CenterStart).fillMaxWidth()
        ) {
            Text(
                text = text,
                modifier = Modifier.align(Alignment.Start).fillMaxWidth(),
                color = Color.Black,
                fontSize = 16.sp,
                textAlign = TextAlign.Start
            )
            Text(
                text = subText,
                color = Color.Black,
                fontSize = 14.sp,
                textAlign = TextAlign.Start
            )
        }
    }
}
