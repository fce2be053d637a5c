package app.aldelia

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.dialog.ConfirmDialogContent
import com.quavimex.cleverguide.R

/**
 * Shown while [visible] when the reward ad before a tour start could not be watched; its one
 * button calls [onConfirm], which closes it.
 */
@Composable
fun ActionConfirmDialog(visible: Boolean, onConfirm: () -> Unit) {
    if (visible) {
        ConfirmDialogContent(
            title = stringResource(R.string.reward_ad_required_title),
            text = stringResource(R.string.reward_ad_required_text),
            onConfirm = onConfirm,
            onDismiss = onConfirm,
            buttonText = stringResource(R.string.reward_ad_required_confirm),
        )
    }
}

/**
 * Explains, while [visible], that the places of the route are now listed from its end; its one
 * button calls [onConfirm], which closes it.
 */
@Composable
fun ConfirmDialog(visible: Boolean, onConfirm: () -> Unit) {
    if (visible) {
        ConfirmDialogContent(
            title = stringResource(R.string.reverse_order_title),
            text = stringResource(R.string.reverse_order_text),
            onConfirm = onConfirm,
            onDismiss = onConfirm,
            buttonText = stringResource(R.string.reverse_order_confirm),
        )
    }
}
