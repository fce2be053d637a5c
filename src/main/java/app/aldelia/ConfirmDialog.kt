/*
 * Shows the booking confirmation dialog with the confirm_book strings and the alert icon while
 * show is true; the caller owns that show flag.
 */
package app.aldelia

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quavimex.cleverguide.R
import app.dialog.ConfirmDialog
import app.icons.IconRegistry

@Composable
fun showConfirmDialog(show: Boolean, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    if (show) {
        // Confirming calls onConfirm and then onDismiss in that order, so the action completes
        // before the caller's dismiss handling hides the dialog.
        ConfirmDialog(
            title            = stringResource(R.string.confirm_book_title),
            description             = stringResource(R.string.confirm_book_body),
            positiveActionText      = stringResource(R.string.confirm_book_confirm),
            negativeActionText      = stringResource(R.string.confirm_book_cancel),
            icon          = IconRegistry.getAlertIcon(),
            onDismiss        = onDismiss,
            onConfirm        = { onConfirm(); onDismiss() }
        )
    }
}
