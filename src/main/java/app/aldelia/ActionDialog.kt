/*
 * Shows a confirmation dialog built from the action_dialog strings and the action icon while show
 * is true, and draws nothing otherwise.
 */
package app.aldelia

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quavimex.cleverguide.R
import app.dialog.ConfirmDialog
import app.icons.IconRegistry

@Composable
fun showActionDialog(show: Boolean, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    if (show) {
        // Confirming runs onConfirm first and then onDismiss, so a caller that clears its show
        // flag in onDismiss hides the dialog after acting.
        ConfirmDialog(
            title = stringResource(R.string.action_dialog_title),
            description = stringResource(R.string.action_dialog_body),
            positiveActionText = stringResource(R.string.action_dialog_confirm),
            negativeActionText = stringResource(R.string.action_dialog_cancel),
            icon = IconRegistry.getActionIcon(),
            onDismiss = onDismiss,
            onConfirm = {
                onConfirm()
                onDismiss()
            }
        )
    }
}
