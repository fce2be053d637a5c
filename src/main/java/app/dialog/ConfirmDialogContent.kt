package app.dialog

import androidx.compose.runtime.Composable
import app.icons.FaIconType
import app.icons.IconRegistry

/**
 * A dialog with a single button labelled [buttonText] that runs [onConfirm]; [hideButtons] leaves
 * even that out, for dialogs whose [content] carries their own actions. Blank [title] and [text]
 * are not shown.
 */
@Composable
fun ConfirmDialogContent(
    title: String,
    text: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit = {},
    buttonText: String = "",
    hideButtons: Boolean = false,
    icon: FaIconType = IconRegistry.getIcon20(),
    content: (@Composable () -> Unit)? = null,
) {
    // An empty dismiss label drops the dismiss button, so the one button fills the bar.
    alertDialogImpl(
        title = title,
        description = text,
        positiveActionText = buttonText,
        negativeActionText = "",
        icon = icon,
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        hideButtons = hideButtons,
        content = content,
        fullScreen = false
    )
}
