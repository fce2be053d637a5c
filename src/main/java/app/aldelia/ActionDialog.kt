package app.aldelia

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.dialog.ConfirmDialog
import app.icons.IconRegistry

@Composable
fun showActionDialog(show: Boolean, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    if (show) {
        // Confirming runs onConfirm and then onDismiss, so one caller flag closes the dialog on
        // either button; nothing renders while show is false.
        ConfirmDialog(
            title = stringResource(R.string.action_dialog_title),
            text = stringResource(R.string.action_dialog_body),
            confirmText = stringResource(R.string.action_dialog_confirm),
            dismissText = stringResource(R.string.action_dialog_cancel),
            iconSet = IconRegistry.getActionIcon(),
            onDismiss = onDismiss,
            onConfirm = {
                onConfirm()
                onDismiss()
            }
        )
    }
}
