package app.dialog

import androidx.compose.runtime.Composable
import app.icons.AlertDialogOptions

/**
 * Passes onConfirm as onPositiveAction and every other argument unchanged, so callers get these
 * defaults: cancelable, divider and close button shown, not full screen.
 */
@Composable
fun ConfirmDialog(
    title : String,
    description : String,
    positiveActionText : String,
    negativeActionText : String,
    icon : AlertDialogOptions,
    isCancelable: Boolean = true,
    showDivider : Boolean = true,
    showCloseButton : Boolean = true,
    fullScreen : Boolean = false,
    onDismiss : () -> Unit,
    onConfirm : () -> Unit,
    positiveActionButton: (@Composable () -> Unit)? = null
) {
    alertDialogImpl(
        title = title,
        description = description,
        positiveActionText = positiveActionText,
        negativeActionText = negativeActionText,
        positiveActionButton = positiveActionButton,
        icon = icon,
        onDismiss = onDismiss,
        onPositiveAction = onConfirm,
        showDivider = showDivider,
        showCloseButton = showCloseButton,
        fullScreen = fullScreen,
        isCancelable = isCancelable
    )
}
