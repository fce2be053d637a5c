package app.dialog

import androidx.compose.runtime.Composable
import app.icons.FaIconType

/**
 * Passes onConfirm and the texts to alertDialogImpl; isCancelable lets back press and outside taps
 * dismiss, positiveActionButton is shown as extra content above the buttons. Callers get these
 * defaults: cancelable, divider and close button shown, not full screen.
 */
@Composable
fun ConfirmDialog(
    title : String,
    description : String,
    positiveActionText : String,
    negativeActionText : String,
    icon : FaIconType,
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
        content = positiveActionButton,
        icon = icon,
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        fullScreen = fullScreen,
        dismissOnBackPress = isCancelable,
        dismissOnClickOutside = isCancelable
    )
}
